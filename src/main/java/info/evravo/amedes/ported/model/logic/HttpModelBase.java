/*
 * Fetches text and JSON over HTTP and maps a longitude and latitude to a chain of weather area ids
 * and names. request opens a GET connection. requestText and requestJson check for status 200,
 * read the body and disconnect in a finally block. The caching requestJson keeps parsed results in
 * a static map keyed by the plain URL and returns an entry while it is younger than the given TTL.
 * resolveArea loads the coordinate and area documents through that cache, picks the nearest
 * lowest-level area, then follows parent links up to the office level.
 */
package info.evravo.amedes.ported.model.logic;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import info.evravo.amedes.common.model.entity.Location;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.io.IOUtils;
import org.riversun.promise.Action;
import org.riversun.promise.Func;
import org.riversun.promise.SyncPromise;

public abstract class HttpModelBase {
    /**
     * Used for both the connect and read timeouts: 5 * 60 * 1000 = 300,000 ms, five minutes each.
     */
    private static final int TIMEOUT = 5 * 60 * 1000;

    private static final String AREA_URL = "https://www.jma.go.jp/bosai/common/const/area.json";
    private static final String XY_URL = "https://www.jma.go.jp/bosai/common/const/xy.json";
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day, so resolveArea reuses a successful download of
     * each location document for a day within the process.
     */
    protected static final long LOCATIONAL_JSON_CACHE_TTL = 24 * 60 * 60 * 1000;

    /**
     * Shared by every subclass. Keys are the URLs given to the caching requestJson, before the
     * time parameter is added. Entries are only replaced, never removed.
     */
    private static final Map<String, JsonCacheEntry> jsonCache = new HashMap<>();

    /**
     * connect() runs before returning, so connection failures surface here as IOException; callers
     * read the status and body and must call disconnect().
     */
    protected static HttpURLConnection request(String urlStr) throws IOException {
        URL url = new URL(urlStr);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();

        connection.setRequestMethod("GET");
        connection.setRequestProperty("Accept-Language", "ja;q=0.7,en;q=0.3");
        connection.setRequestProperty("Accept", "text/xml");
        connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/89.0.4389.82 Safari/537.36");

        connection.setReadTimeout(TIMEOUT);
        connection.setConnectTimeout(TIMEOUT);

        connection.connect();
        return connection;
    }

    protected static String requestText(String urlStr) throws IOException {
        HttpURLConnection connection = request(urlStr);

        try {
            // Any status other than 200, including other 2xx codes such as 204, counts as a
            // failure.
            if (connection.getResponseCode() != 200) {
                throw new HttpRequestFailedException("HTTP request failed with " + connection.getResponseCode() + "(" + urlStr + ")");
            }

            StringWriter writer = new StringWriter();
            try (InputStream in = connection.getInputStream()) {
                // The body is decoded as UTF-8 whatever charset the response declares.
                IOUtils.copy(in, writer, "UTF-8");
            }

            return writer.toString();
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Returns the stored object while now - time < cacheTtlMillis: with a one-day TTL, an entry 23
     * hours old is returned and one 25 hours old is fetched again. A TTL of zero or less never
     * hits. If the download throws, the old entry stays in place.
     */
    protected static <T> T requestJson(String urlStr, TypeToken<T> typeToken, long cacheTtlMillis) throws IOException {
        JsonCacheEntry cacheEntry = jsonCache.get(urlStr);
        // Taken before the download, so an entry's age counts from the start of the request that
        // produced it.
        long now = new Date().getTime();

        if (cacheEntry != null
                && now - cacheEntry.time < cacheTtlMillis) {
            // Unchecked cast of whatever the first caller's TypeToken produced, so a given URL
            // must always be requested with the same type.
            return (T) cacheEntry.json;
        }

        T result = requestJson(urlStr, typeToken);

        JsonCacheEntry newCacheEntry = new JsonCacheEntry();
        newCacheEntry.time = now;
        newCacheEntry.json = result;
        // A null parse result is cached too and returned until it expires.
        jsonCache.put(urlStr, newCacheEntry);

        return result;
    }

    /**
     * The time query begins with '?', so the URL passed in must not already carry a query string.
     */
    protected static <T> T requestJson(String urlStr, TypeToken<T> typeToken) throws IOException {
        // The 14-digit UTC timestamp changes every second, so HTTP caches along the way see a new
        // URL each second.
        HttpURLConnection connection = request(urlStr + String.format(TIME_QUERY_PARAM_TEMPLATE, getDateStr()));

        try {
            if (connection.getResponseCode() != 200) {
                throw new HttpRequestFailedException("HTTP request failed with " + connection.getResponseCode() + "(" + urlStr + ")");
            }

            Gson gson = new GsonBuilder().create();
            Type type = typeToken.getType();

            try (InputStreamReader reader = new InputStreamReader(new BufferedInputStream(connection.getInputStream()))) {
                return gson.fromJson(reader, type);
            }
        } finally {
            connection.disconnect();
        }
    }

    protected final static String TIME_QUERY_PARAM_TEMPLATE = "?__time__=%s";

    protected static String getDateStr() {
        // A new formatter per call, because SimpleDateFormat instances are not thread-safe; the
        // pattern gives year down to seconds in UTC.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /**
     * Blocks until both documents are loaded and the lookup is done. A download error, a missing
     * class20 match and a broken parent link all come back as ResolveAreaException with the
     * original message.
     */
    protected static AreaIds resolveArea(Location location) throws ResolveAreaException {
        // One-element array as a mutable holder, because lambdas and catchFunc can capture only
        // effectively final locals.
        Exception[] exception = new Exception[] { null };
        AreaIds areaIds = new AreaIds();

        // The two fetches are independent; the next step gets their results as a list in the order
        // listed here, which the casts below rely on.
        SyncPromise.all(
                (action, value) -> {
                    action.resolve(requestJson(XY_URL, new TypeToken<XyJson>() {}, LOCATIONAL_JSON_CACHE_TTL));
                },

                (action, value) -> {
                    action.resolve(requestJson(AREA_URL, new TypeToken<AreaJson>() {}, LOCATIONAL_JSON_CACHE_TTL));
                }
        ).then((action, value) -> {
            // coordinates to nearest class20 area. ---------------------------------------------------
            List<Object> resolverArgs = (List<Object>) value;
            XyJson xyJson = (XyJson) resolverArgs.get(0);
            AreaJson areaJson = (AreaJson) resolverArgs.get(1);

            double minTempDistance = Double.MAX_VALUE;
            for (Map.Entry<String, List<Double>> entry : xyJson.class20s.entrySet()) {
                // Lists with fewer than two values are skipped; if all are skipped or the map is
                // empty, class20Id stays null and the check below throws.
                if (entry.getValue().size() < 2) {
                    continue;
                }

                // Index 1 pairs with longitude and index 0 with latitude. Example: longitude 10,
                // latitude 20 and entry [21, 13] give (10-13)^2 + (20-21)^2 = 9 + 1 = 10.
                double temp = distanceSquare(location.getLongitude(), location.getLatitude(), entry.getValue().get(1), entry.getValue().get(0));

                // Strict less-than keeps the first entry reached when two are equally close.
                if (temp < minTempDistance) {
                    areaIds.class20Id = entry.getKey();
                    minTempDistance = temp;
                }
            }

            if (areaIds.class20Id == null) {
                throw new ResolveAreaException("Could not find area: class20.");
            }

            // Climbs class20 to class15 to class10 to office, reading each name from its own
            // level's map; findParentId throws when an area or its parent is absent.
            areaIds.class20Name = areaJson.class20s.get(areaIds.class20Id).name;
            areaIds.class15Id = findParentId(areaIds.class20Id, areaJson.class20s);
            areaIds.class15Name = areaJson.class15s.get(areaIds.class15Id).name;
            areaIds.class10Id = findParentId(areaIds.class15Id, areaJson.class15s);
            areaIds.class10Name = areaJson.class10s.get(areaIds.class10Id).name;
            areaIds.officeId = findParentId(areaIds.class10Id, areaJson.class10s);
            areaIds.officeName = areaJson.offices.get(areaIds.officeId).name;

            action.resolve();
        }, catchFunc(exception)).then(resolveFunc, catchFunc(exception)).start();

        // areaIds and exception[0] are read right after start(), so the chain must have run to
        // completion by then.
        if (exception[0] != null) {
            throw new ResolveAreaException(exception[0].getMessage());
        }

        return areaIds;
    }

    /**
     * Throws instead of returning null, so the caller never looks up the next level with a missing
     * key.
     */
    private static String findParentId(String id, Map<String, Area> areas) throws ResolveAreaException {
        Area area = areas.get(id);
        if (area == null || area.parent == null) {
            throw new ResolveAreaException("Could not find area.");
        }

        return area.parent;
    }

    protected static final Func resolveFunc = new Func() {
        @Override
        public void run(Action action, Object o) throws Exception {
            action.resolve();
        }
    };

    /**
     * The handler records the rejected value in the caller's holder, logs it, then rethrows so
     * later handlers still see a rejection. The value must be an Exception or the cast fails.
     */
    protected static Func catchFunc(Exception[] exception) {
        return new Func() {
            @Override
            public void run(Action action, Object value) throws Exception {
                exception[0] = (Exception) value;
                Log.e("amedes", exception[0].getLocalizedMessage());
                throw exception[0];
            }
        };
    }

    /**
     * Squared Euclidean distance; the square root is skipped because only the order matters.
     * Example: (0, 0) and (3, 4) give 9 + 16 = 25.
     */
    protected static double distanceSquare(double x1, double y1, double x2, double y2) {
        double xDist = x1 - x2;
        double yDist = y1 - y2;

        return Math.pow(xDist, 2) + Math.pow(yDist, 2);
    }

    private static class JsonCacheEntry {
        public long time;
        public Object json;
    }

    /**
     * Shapes filled by Gson: field names must match the JSON keys, and keys missing from the
     * document leave fields null.
     */
    protected class XyJson {
        public Map<String, List<Double>> class20s;
        public Map<String, List<Double>> offices;
    }

    protected class AreaJson {
        public Map<String, Area> centers;
        public Map<String, Area> offices;
        public Map<String, Area> class10s;
        public Map<String, Area> class15s;
        public Map<String, Area> class20s;
    }

    protected static class AreaIds {
        public String class20Id;
        public String class20Name;
        public String class15Id;
        public String class15Name;
        public String class10Id;
        public String class10Name;
        public String officeId;
        public String officeName;
    }

    protected class Area {
        public String name;
        public String enName;
        public String officeName;
        public List<String> children;
        public String parent;
    }

    /**
     * Extends IOException, so callers that catch IOException also get non-200 failures.
     */
    protected static class HttpRequestFailedException extends IOException {
        public HttpRequestFailedException(String message) {
            super(message);
        }
    }

    protected static class ResolveAreaException extends Exception {
        public ResolveAreaException(String message) {
            super(message);
        }
    }
}
