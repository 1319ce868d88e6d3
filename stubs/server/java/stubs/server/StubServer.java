/*
 * Replaces the servers www.jma.go.jp and maps.googleapis.com (reached over https) for tests and for the
 * start harness, where there is no network. It is an HTTP forward proxy on 127.0.0.1: the JVM's
 * https.proxyHost/https.proxyPort point at it, it answers CONNECT for those two hosts with TLS (a
 * certificate for both names, made by keytool during the build into target/stub-tls/) and serves the
 * requests inside the tunnel from the scenario (see Answers). CONNECT to any other host gets 403 at once.
 * The app's URLs and https code are unchanged; only JVM settings and trust point it here.
 *
 * Use from a test:
 *   StubServer server = StubServer.start();   // stubs/scenario.json, a free port
 *   server.routeJvmHere();                     // https.proxyHost/Port + trust for HttpsURLConnection
 *   server.setScenario(json); server.fail("/bosai/amedas/", 500); server.requestPaths(); server.close();
 * Standalone: java -cp <test-classes>:<gson.jar> stubs.server.StubServer [scenario.json] [port]
 */
package stubs.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer implements Closeable {
    /** The only hosts served; every other CONNECT is refused. */
    public static final List<String> HOSTS = List.of(Answers.JMA, Answers.GOOGLE);
    /** Password of target/stub-tls/stub-server.p12 (key) and stub-trust.p12 (certificate), both PKCS12. */
    public static final String PASSWORD = "stubpass";

    /** One request as received: method, host, path (before the first '?'), query (after it, or null), status sent. */
    public record Request(Instant time, String method, String host, String path, String query, int status) { }

    private final ServerSocket listener;
    private final SSLContext tls;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        final Thread t = new Thread(r, "stub-server");
        t.setDaemon(true);
        return t;
    });
    private final Map<String, Integer> failures = new ConcurrentHashMap<>();
    private final List<Request> log = new ArrayList<>();
    private volatile Scenario scenario;
    private static boolean sunJsseReady;
    private volatile JsonObject scenarioJson;

    private StubServer(JsonObject scenario, int port) throws IOException {
        setScenario(scenario);
        tls = serverTls();
        listener = new ServerSocket(port, 100, InetAddress.getLoopbackAddress());
        pool.execute(this::acceptLoop);
    }

    // ---- public API ----

    /** Starts on a free port with stubs/scenario.json (or -Dstubs.scenario=path). */
    public static StubServer start() throws IOException {
        return start(defaultScenarioFile(), 0);
    }

    public static StubServer start(Path scenarioFile, int port) throws IOException {
        return new StubServer(readJson(scenarioFile), port);
    }

    public int port() {
        return listener.getLocalPort();
    }

    @Override
    public void close() {
        try {
            listener.close();
        } catch (IOException ignored) {
            // closing anyway
        }
        pool.shutdownNow();
    }

    /** Replaces the scenario for all later requests; throws IllegalArgumentException if it is inconsistent. */
    public void setScenario(JsonObject json) {
        this.scenario = Scenario.of(json);
        this.scenarioJson = json.deepCopy();
    }

    /** A copy of the current scenario, e.g. to change a field and set it again. */
    public JsonObject scenario() {
        return scenarioJson.deepCopy();
    }

    /** Later requests whose path starts with pathPrefix get this HTTP status (longest prefix wins). */
    public void fail(String pathPrefix, int status) {
        failures.put(pathPrefix, status);
    }

    /** Drops the failures set by fail() (those in the scenario's "failures" stay). */
    public void clearFailures() {
        failures.clear();
    }

    /** Every request so far, in arrival order, including refused CONNECTs (method CONNECT, path ""). */
    public List<Request> requests() {
        synchronized (log) {
            return List.copyOf(log);
        }
    }

    /** The paths of requests(), without queries. */
    public List<String> requestPaths() {
        return requests().stream().map(Request::path).toList();
    }

    public void clearRequests() {
        synchronized (log) {
            log.clear();
        }
    }

    /** The JVM settings that send https traffic here: https.proxyHost and https.proxyPort. */
    public Map<String, String> proxyProperties() {
        return Map.of("https.proxyHost", "127.0.0.1", "https.proxyPort", String.valueOf(port()));
    }

    /** Sets proxyProperties() as system properties and installs trust (installTrust()). */
    public void routeJvmHere() throws IOException {
        proxyProperties().forEach(System::setProperty);
        installTrust();
    }

    /**
     * Makes HttpsURLConnection trust the build's stub certificate (and the JDK's usual CAs) by setting its
     * default SSLSocketFactory, built with SunJSSE whatever provider comes first (Robolectric adds Conscrypt).
     */
    public static void installTrust() throws IOException {
        prepareSunJsse();
        try {
            final KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
            final Path cacerts = Path.of(System.getProperty("java.home"), "lib", "security", "cacerts");
            if (Files.isReadable(cacerts)) {
                try (InputStream in = Files.newInputStream(cacerts)) {
                    trust.load(in, null);
                }
            } else {
                trust.load(null, null);
            }
            trust.setCertificateEntry("stub-server", stubCertificate());
            final TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
            tmf.init(trust);
            final SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
            context.init(null, tmf.getTrustManagers(), null);
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        } catch (GeneralSecurityException e) {
            throw new IOException("stub trust: " + e, e);
        }
    }

    /** The -D settings that make a JVM trust the stub certificate without code (must be set at JVM start). */
    public static Map<String, String> trustStoreProperties() {
        final Map<String, String> p = new LinkedHashMap<>();
        p.put("javax.net.ssl.trustStore", tlsDir().resolve("stub-trust.p12").toString());
        p.put("javax.net.ssl.trustStorePassword", PASSWORD);
        p.put("javax.net.ssl.trustStoreType", "PKCS12");
        return p;
    }

    /** target/stub-tls, where the build's keytool step writes the key store (or -Dstubs.tls.dir). */
    public static Path tlsDir() {
        final String property = System.getProperty("stubs.tls.dir");
        if (property != null) {
            return Path.of(property);
        }
        final Path inWorkDir = Path.of("target", "stub-tls").toAbsolutePath();
        if (Files.isDirectory(inWorkDir)) {
            return inWorkDir;
        }
        try { // next to target/test-classes, where this class is compiled to
            final Path classes = Path.of(StubServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            return classes.resolveSibling("stub-tls");
        } catch (Exception e) {
            return inWorkDir;
        }
    }

    /** Runs the server until killed and prints its port and the JVM settings for the app's JVM. */
    public static void main(String[] args) throws Exception {
        final Path file = args.length > 0 ? Path.of(args[0]) : defaultScenarioFile();
        final StubServer server = start(file, args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("stub server on 127.0.0.1:" + server.port() + " with " + file);
        final StringBuilder flags = new StringBuilder();
        server.proxyProperties().forEach((k, v) -> flags.append(" -D").append(k).append('=').append(v));
        trustStoreProperties().forEach((k, v) -> flags.append(" -D").append(k).append('=').append(v));
        System.out.println("JVM settings:" + flags);
        Thread.currentThread().join();
    }

    // ---- plumbing ----

    private static Path defaultScenarioFile() {
        final String property = System.getProperty("stubs.scenario");
        if (property != null) {
            return Path.of(property);
        }
        final Path inWorkDir = Path.of("stubs", "scenario.json");
        return Files.exists(inWorkDir) ? inWorkDir : tlsDir().getParent().resolveSibling("stubs").resolve("scenario.json");
    }

    private static JsonObject readJson(Path file) throws IOException {
        return JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static KeyStore serverKeyStore() throws IOException, GeneralSecurityException {
        final File file = tlsDir().resolve("stub-server.p12").toFile();
        if (!file.isFile()) {
            throw new IOException(file + " is missing: it is made by the build (mvn generate-test-resources)");
        }
        final KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(file.toPath())) {
            keys.load(in, PASSWORD.toCharArray());
        }
        return keys;
    }

    private static Certificate stubCertificate() throws IOException, GeneralSecurityException {
        return serverKeyStore().getCertificate("stub");
    }

    /**
     * SunJSSE's static tables (named groups) fail to initialise for good if Conscrypt, which Robolectric puts
     * first, answers their AlgorithmParameters("EC") look-ups. So they are initialised once with Conscrypt
     * taken out for that moment and put back at the same place.
     */
    private static synchronized void prepareSunJsse() {
        if (sunJsseReady) {
            return;
        }
        final Provider[] providers = Security.getProviders();
        int position = 0;
        for (int i = 0; i < providers.length && position == 0; i++) {
            position = providers[i].getName().equals("Conscrypt") ? i + 1 : 0;
        }
        if (position > 0) {
            Security.removeProvider("Conscrypt");
        }
        try {
            final SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
            context.init(null, null, null);
            final SSLEngine engine = context.createSSLEngine("www.jma.go.jp", 443);
            engine.setUseClientMode(true);
            engine.beginHandshake();
            engine.wrap(ByteBuffer.allocate(0), ByteBuffer.allocate(engine.getSession().getPacketBufferSize()));
            sunJsseReady = true;
        } catch (GeneralSecurityException | IOException e) {
            System.err.println("stub server: SunJSSE warm-up: " + e);
        } finally {
            if (position > 0) {
                Security.insertProviderAt(providers[position - 1], position);
            }
        }
    }

    private static SSLContext serverTls() throws IOException {
        prepareSunJsse();
        try {
            final KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(serverKeyStore(), PASSWORD.toCharArray());
            final SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException("stub TLS: " + e, e);
        }
    }

    private void acceptLoop() {
        while (!listener.isClosed()) {
            try {
                final Socket socket = listener.accept();
                pool.execute(() -> handle(socket));
            } catch (IOException e) {
                if (!listener.isClosed()) {
                    System.err.println("stub server: accept failed: " + e);
                }
            } catch (java.util.concurrent.RejectedExecutionException e) {
                return;
            }
        }
    }

    private void handle(Socket raw) {
        try (raw) {
            raw.setSoTimeout(120_000);
            final InputStream in = raw.getInputStream();
            final OutputStream out = raw.getOutputStream();
            final String[] line = readHead(in);
            if (line == null) {
                return;
            }
            final String method = line[0], target = line[1];
            if (method.equals("CONNECT")) {
                final int colon = target.lastIndexOf(':');
                final String host = (colon < 0 ? target : target.substring(0, colon)).toLowerCase(Locale.ROOT);
                if (!HOSTS.contains(host) || colon < 0 || !target.substring(colon + 1).equals("443")) {
                    record(method, host, "", null, 403);
                    respond(out, new Answers.Reply(403, "text/plain", "stub: host refused\n".getBytes(StandardCharsets.UTF_8)));
                    return;
                }
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                try (SSLSocket tlsSocket = (SSLSocket) tls.getSocketFactory().createSocket(raw, null, false)) {
                    tlsSocket.startHandshake();
                    final String[] inner = readHead(tlsSocket.getInputStream());
                    if (inner != null) {
                        serve(tlsSocket.getOutputStream(), host, inner[0], inner[1]);
                    }
                }
            } else {
                record(method, "", target, null, 400);
                respond(out, Answers.Reply.error(400));
            }
        } catch (SocketException | javax.net.ssl.SSLException e) {
            // client went away or did not trust us; nothing to answer
        } catch (Exception e) {
            System.err.println("stub server: " + e);
        }
    }

    /** Answers one request: a forced failure, a computed answer, 405 for non-GET, or 500 if computing fails. */
    private void serve(OutputStream out, String host, String method, String target) throws IOException {
        final int q = target.indexOf('?');
        final String path = q < 0 ? target : target.substring(0, q);
        final String query = q < 0 ? null : target.substring(q + 1);
        Answers.Reply reply;
        final Integer forced = forcedStatus(path);
        if (!method.equals("GET")) {
            reply = Answers.Reply.error(405);
        } else if (forced != null) {
            reply = Answers.Reply.error(forced);
        } else {
            try {
                reply = new Answers(scenario, Instant.now()).answer(host, path, query);
            } catch (Exception e) {
                e.printStackTrace();
                reply = Answers.Reply.error(500);
            }
        }
        record(method, host, path, query, reply.status());
        respond(out, reply);
    }

    private Integer forcedStatus(String path) {
        String best = null;
        Integer status = null;
        for (Map<String, Integer> source : List.of(scenario.failures, failures)) {
            for (Map.Entry<String, Integer> e : source.entrySet()) {
                if (path.startsWith(e.getKey()) && (best == null || e.getKey().length() >= best.length())) {
                    best = e.getKey();
                    status = e.getValue();
                }
            }
        }
        return status;
    }

    private void record(String method, String host, String path, String query, int status) {
        synchronized (log) {
            log.add(new Request(Instant.now(), method, host, path, query, status));
        }
    }

    private static void respond(OutputStream out, Answers.Reply reply) throws IOException {
        final String head = "HTTP/1.1 " + reply.status() + " " + reason(reply.status()) + "\r\n"
                + "Content-Type: " + reply.type() + "\r\n"
                + "Content-Length: " + reply.body().length + "\r\n"
                + "Connection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(reply.body());
        out.flush();
    }

    private static String reason(int status) {
        return switch (status) {
            case 200 -> "OK";
            case 400 -> "Bad Request";
            case 403 -> "Forbidden";
            case 404 -> "Not Found";
            case 405 -> "Method Not Allowed";
            case 500 -> "Internal Server Error";
            case 503 -> "Service Unavailable";
            default -> "Status";
        };
    }

    /**
     * Reads a request line and its headers byte by byte (no read-ahead, so TLS can follow a CONNECT);
     * returns {method, target}, or null at end of stream.
     */
    private static String[] readHead(InputStream in) throws IOException {
        final String first = readLine(in);
        if (first == null || first.isEmpty()) {
            return null;
        }
        for (String header = readLine(in); header != null && !header.isEmpty(); header = readLine(in)) {
            // headers are not needed: routing is by CONNECT host and path
        }
        final String[] parts = first.split(" ");
        return parts.length < 2 ? null : new String[] {parts[0], parts[1]};
    }

    private static String readLine(InputStream in) throws IOException {
        final StringBuilder sb = new StringBuilder();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                return sb.length() == 0 ? null : sb.toString();
            }
            if (c != '\r') {
                sb.append((char) c);
            }
        }
        return sb.toString();
    }
}
