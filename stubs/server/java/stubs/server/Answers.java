/*
 * Replaces the content of www.jma.go.jp (bosai JSON tables, AMeDAS and forecast data, warnings, jmatile
 * target-time lists and radar/thunder PNG tiles, the gsi base-map tiles and mask tiles) and of
 * maps.googleapis.com/maps/api/geocode/xml. Every answer is computed from the Scenario and the current
 * time; nothing is canned. One instance answers one request.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Answers {
    /** A computed answer: HTTP status, content type and body. */
    record Reply(int status, String type, byte[] body) {
        static Reply text(int status, String type, String body) {
            return new Reply(status, type, body.getBytes(StandardCharsets.UTF_8));
        }

        static Reply error(int status) {
            return text(status, "text/plain; charset=UTF-8", "stub: status " + status + "\n");
        }
    }

    /**
     * The rain bands of RainfallAmountList: [lower, upper) mm/h (upper -1 = open) and the exact RGB a radar
     * tile pixel gets. A pixel is this RGB with alpha 255, or fully transparent for no rain.
     */
    static final int[][] BANDS = {
            {0, 1, 0xF2F2FF}, {1, 5, 0xA0D2FF}, {5, 10, 0x218CFF}, {10, 20, 0x0041FF},
            {20, 30, 0xFAF500}, {30, 50, 0xFF9900}, {50, 80, 0xFF2800}, {80, -1, 0xB40068}};
    /** Thunder levels 1..4 (display only; nothing in the app reads them back). */
    static final int[] THUNDER = {0xFFFF96, 0xFFC800, 0xC80000, 0x8000A0};
    /** Base map: ground and a grid every 64 px, both at least 5 per channel away from every band colour. */
    static final int MAP_GROUND = 0xE0E0E0, MAP_GRID = 0x808080;
    static final String JMA = "www.jma.go.jp", GOOGLE = "maps.googleapis.com";

    private static final ZoneOffset JST = ZoneOffset.ofHours(9);
    private static final DateTimeFormatter T14 = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    /** Forecast times go out as +0900: the host JDK's SimpleDateFormat cannot read +09:00. */
    private static final DateTimeFormatter ISO_0900 = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'+0900'");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern RADAR = Pattern.compile(
            "/bosai/jmatile/data/(nowc|rasrf)/(\\d{14})/([^/]+)/(\\d{14})/surf/(hrpns|thns|rasrf)/(\\d+)/(\\d+)/(\\d+)\\.png");
    private static final Pattern BASE_MAP = Pattern.compile("/tile/gsi/pale/(\\d+)/(\\d+)/(\\d+)\\.png");
    private static final Pattern MASK = Pattern.compile(
            "/bosai/jmatile/data/map/none/none/none/surf/mask/(\\d+)/(\\d+)/(\\d+)\\.png");
    private static final Pattern POINT = Pattern.compile("/bosai/amedas/data/point/([^/]+)/(\\d{8})_(\\d{2})\\.json");
    private static final Pattern FORECAST = Pattern.compile("/bosai/forecast/data/forecast/(\\d+)\\.json");
    private static final Pattern WARNING = Pattern.compile("/bosai/warning/data/warning/(\\d+)\\.json");

    private final Scenario s;
    private final Instant now;

    Answers(Scenario scenario, Instant now) {
        this.s = scenario;
        this.now = now;
    }

    /** The answer for a GET of path (query cut off at the first '?') on host. */
    Reply answer(String host, String path, String query) throws IOException {
        if (GOOGLE.equals(host)) {
            return path.equals("/maps/api/geocode/xml") ? geocode(query) : Reply.error(404);
        }
        switch (path) {
            case "/bosai/jmatile/data/nowc/targetTimes_N1.json": return json(n1());
            case "/bosai/jmatile/data/nowc/targetTimes_N2.json": return json(nowcFuture(s.targetTimes.n2Minutes, "hrpns"));
            case "/bosai/jmatile/data/nowc/targetTimes_N3.json": return json(nowcFuture(s.targetTimes.n3Minutes, "thns"));
            case "/bosai/jmatile/data/rasrf/targetTimes.json": return json(rasrf());
            case "/bosai/common/const/xy.json": return json(xy());
            case "/bosai/common/const/area.json": return json(area());
            case "/bosai/forecast/const/forecast_area.json": return json(forecastArea());
            case "/bosai/amedas/const/amedastable.json": return json(amedasTable());
            case "/bosai/amedas/data/latest_time.txt":
                return Reply.text(200, "text/plain; charset=UTF-8",
                        amedasLatest().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")) + "+09:00");
            default:
        }
        Matcher m;
        if ((m = RADAR.matcher(path)).matches()) {
            final boolean ok = m.group(1).equals("rasrf") == m.group(5).equals("rasrf");
            final Instant valid = parseT14(m.group(4));
            return ok && valid != null ? radar(m.group(5).equals("thns"), valid, tileArgs(m, 6)) : Reply.error(404);
        }
        if ((m = BASE_MAP.matcher(path)).matches()) {
            // Real gsi pale tiles are map imagery; here every base-map pixel is flat ground or a
            // grid line on the tile's own columns and rows 0, 64, 128 and 192.
            return tile(tileArgs(m, 1), (lat, lon, i, j) -> 0xFF000000 | (i % 64 == 0 || j % 64 == 0 ? MAP_GRID : MAP_GROUND));
        }
        if ((m = MASK.matcher(path)).matches()) {
            return tile(tileArgs(m, 1), (lat, lon, i, j) -> 0);
        }
        if ((m = POINT.matcher(path)).matches()) {
            return point(m.group(1), m.group(2), m.group(3));
        }
        if ((m = FORECAST.matcher(path)).matches()) {
            return forecast(m.group(1));
        }
        if ((m = WARNING.matcher(path)).matches()) {
            return warning(m.group(1));
        }
        return Reply.error(404);
    }

    // ---- target-time lists (times UTC yyyyMMddHHmmss; never empty) ----

    private JsonArray n1() {
        final Instant t0 = nowcLatest();
        final JsonArray out = new JsonArray();
        for (int k = 0; k <= Math.max(0, s.targetTimes.n1PastHours) * 12; k++) {
            final Instant t = t0.minus(Duration.ofMinutes(5L * k));
            out.add(targetTime(t, t, "hrpns", "hrpns_nd"));
        }
        return out;
    }

    /** N2/N3: basetime = latest nowcast, validtimes every 5 min after it; always reaches past now. */
    private JsonArray nowcFuture(int minutes, String element) {
        final Instant t0 = nowcLatest();
        final JsonArray out = new JsonArray();
        for (int k = 1; k <= minutes / 5 || !t0.plus(Duration.ofMinutes(5L * (k - 1))).isAfter(now.plusSeconds(60)); k++) {
            out.add(targetTime(t0, t0.plus(Duration.ofMinutes(5L * k)), element));
        }
        return out;
    }

    /** rasrf: past frames (basetime = validtime) every 30 min back, future frames hourly from the latest basetime. */
    private JsonArray rasrf() {
        final Instant r0 = floor(now.minus(Duration.ofMinutes(Math.max(1, s.lagMinutes.rasrf))), 30);
        final JsonArray out = new JsonArray();
        for (int k = Math.max(0, s.targetTimes.rasrfPastHours) * 2; k >= 0; k--) {
            final Instant t = r0.minus(Duration.ofMinutes(30L * k));
            out.add(targetTime(t, t, "rasrf"));
        }
        for (int h = 1; h <= s.targetTimes.rasrfFutureHours || !r0.plus(Duration.ofHours(h - 1)).isAfter(now.plusSeconds(60)); h++) {
            out.add(targetTime(r0, r0.plus(Duration.ofHours(h)), "rasrf"));
        }
        return out;
    }

    private Instant nowcLatest() {
        return floor(now.minus(Duration.ofMinutes(Math.max(0, s.lagMinutes.nowc))), 5);
    }

    private static JsonObject targetTime(Instant base, Instant valid, String... elements) {
        final JsonObject o = new JsonObject();
        o.addProperty("basetime", T14.format(base.atOffset(ZoneOffset.UTC)));
        o.addProperty("validtime", T14.format(valid.atOffset(ZoneOffset.UTC)));
        o.addProperty("member", "none");
        o.add("elements", GSON.toJsonTree(elements));
        return o;
    }

    // ---- tiles: 256 px Web-Mercator z/x/y, painted pixel by pixel ----

    interface Painter { int argb(double lat, double lon, int i, int j); }

    private Reply radar(boolean thunder, Instant valid, int[] zxy) throws IOException {
        if (zxy == null) {
            return Reply.error(404);
        }
        final double offsetMin = (valid.toEpochMilli() - now.toEpochMilli()) / 60000.0;
        final List<double[]> cells = new ArrayList<>(); // {lat, lon, radiusKm, value}
        if (thunder) {
            s.thunder.stream().filter(c -> c.fromMin <= offsetMin && offsetMin <= c.toMin).forEach(c ->
                    cells.add(moved(c.lat, c.lon, c.moveKmhNorth, c.moveKmhEast, offsetMin, c.radiusKm, c.level)));
        } else {
            s.rain.stream().filter(c -> c.fromMin <= offsetMin && offsetMin <= c.toMin).forEach(c ->
                    cells.add(moved(c.lat, c.lon, c.moveKmhNorth, c.moveKmhEast, offsetMin, c.radiusKm, c.mmPerHour)));
        }
        return tile(zxy, (lat, lon, i, j) -> {
            double v = 0;
            for (double[] c : cells) {
                if (c[3] > v && km(lat, lon, c[0], c[1]) <= c[2]) {
                    v = c[3];
                }
            }
            return thunder ? (v > 0 ? 0xFF000000 | THUNDER[(int) v - 1] : 0) : rainArgb(v);
        });
    }

    /** The opaque band colour for an amount in mm/h, or 0 (transparent) for no rain. */
    static int rainArgb(double mmPerHour) {
        if (mmPerHour <= 0) {
            return 0;
        }
        for (int[] b : BANDS) {
            if (b[0] <= mmPerHour && (b[1] == -1 || mmPerHour < b[1])) {
                return 0xFF000000 | b[2];
            }
        }
        return 0;
    }

    private static double[] moved(double lat, double lon, double kmhNorth, double kmhEast, double offsetMin,
                                  double radiusKm, double value) {
        final double h = offsetMin / 60;
        return new double[] {lat + kmhNorth * h / 111.195,
                lon + kmhEast * h / (111.195 * Math.cos(Math.toRadians(lat))), radiusKm, value};
    }

    private static Reply tile(int[] zxy, Painter painter) throws IOException {
        if (zxy == null) {
            return Reply.error(404);
        }
        final double n = Math.pow(2, zxy[0]);
        final BufferedImage img = new BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB);
        for (int j = 0; j < 256; j++) {
            final double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * (zxy[2] + (j + 0.5) / 256) / n))));
            for (int i = 0; i < 256; i++) {
                img.setRGB(i, j, painter.argb(lat, (zxy[1] + (i + 0.5) / 256) / n * 360 - 180, i, j));
            }
        }
        final ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        return new Reply(200, "image/png", png.toByteArray());
    }

    /** z, x, y from the matcher's groups first..first+2, or null if out of range. */
    private static int[] tileArgs(Matcher m, int first) {
        try {
            final int z = Integer.parseInt(m.group(first)), x = Integer.parseInt(m.group(first + 1)),
                    y = Integer.parseInt(m.group(first + 2));
            return z <= 22 && x < (1 << z) && y < (1 << z) ? new int[] {z, x, y} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ---- area tables ----

    private JsonObject xy() {
        final JsonObject class20s = new JsonObject();
        s.areas.class20s.keySet().forEach(code -> class20s.add(code, GSON.toJsonTree(s.class20Coordinate(code))));
        final JsonObject out = new JsonObject();
        out.add("offices", new JsonObject());
        out.add("class20s", class20s);
        return out;
    }

    private JsonObject area() {
        final JsonObject out = new JsonObject();
        // The real area.json fills centers with regional centres and their office children. Here
        // centers is always empty, and an office gets a parent only when the scenario sets one.
        out.add("centers", new JsonObject());
        out.add("offices", areaLevel(s.areas.offices, s.areas.class10s));
        out.add("class10s", areaLevel(s.areas.class10s, s.areas.class15s));
        out.add("class15s", areaLevel(s.areas.class15s, s.areas.class20s));
        out.add("class20s", areaLevel(s.areas.class20s, Map.of()));
        return out;
    }

    private static JsonObject areaLevel(Map<String, Scenario.Area> level, Map<String, Scenario.Area> below) {
        final JsonObject out = new JsonObject();
        level.forEach((code, a) -> {
            final JsonObject o = new JsonObject();
            o.addProperty("name", a.name);
            o.addProperty("enName", a.enName);
            if (a.officeName != null) {
                o.addProperty("officeName", a.officeName);
            }
            if (a.parent != null) {
                o.addProperty("parent", a.parent);
            }
            final JsonArray children = new JsonArray();
            below.forEach((c, b) -> {
                if (code.equals(b.parent)) {
                    children.add(c);
                }
            });
            if (!below.isEmpty()) {
                o.add("children", children);
            }
            out.add(code, o);
        });
        return out;
    }

    /** Per office, one entry per class10 listing the stations in that class10. */
    private JsonObject forecastArea() {
        final JsonObject out = new JsonObject();
        s.areas.class10s.forEach((c10, a) -> {
            final JsonArray ids = new JsonArray();
            s.stations.stream().filter(st -> c10.equals(st.class10)).forEach(st -> ids.add(st.id));
            if (ids.isEmpty()) {
                return;
            }
            final JsonObject entry = new JsonObject();
            entry.addProperty("class10", c10);
            entry.add("amedas", ids);
            if (!out.has(a.parent)) {
                out.add(a.parent, new JsonArray());
            }
            out.getAsJsonArray(a.parent).add(entry);
        });
        return out;
    }

    /** Stations with lat/lon as [degrees, minutes]. */
    private JsonObject amedasTable() {
        final JsonObject out = new JsonObject();
        for (Scenario.Station st : s.stations) {
            final JsonObject o = new JsonObject();
            o.addProperty("type", "A");
            o.add("lat", GSON.toJsonTree(degMin(st.lat)));
            o.add("lon", GSON.toJsonTree(degMin(st.lon)));
            o.addProperty("kjName", st.kjName);
            o.addProperty("enName", st.enName);
            out.add(st.id, o);
        }
        return out;
    }

    private static double[] degMin(double deg) {
        final double whole = Math.floor(deg);
        return new double[] {whole, Math.round((deg - whole) * 60 * 1e4) / 1e4};
    }

    // ---- AMeDAS observations ----

    /** Latest observation time, JST, on a 10-minute step. */
    private LocalDateTime amedasLatest() {
        final Instant t = floor(now.minus(Duration.ofMinutes(Math.max(0, s.lagMinutes.amedas))), 10);
        return LocalDateTime.ofInstant(t, JST);
    }

    /** The 3-hour file from HH:00 JST: a record every 10 min, up to the latest observation time. */
    private Reply point(String id, String day, String hour) {
        final Scenario.Station st = s.stations.stream().filter(x -> id.equals(x.id)).findFirst().orElse(null);
        final LocalDateTime start;
        try {
            start = LocalDate.parse(day, DateTimeFormatter.BASIC_ISO_DATE).atTime(Integer.parseInt(hour), 0);
        } catch (java.time.DateTimeException | NumberFormatException e) {
            return Reply.error(404);
        }
        final LocalDateTime latest = amedasLatest();
        if (st == null || start.isAfter(latest)) {
            return Reply.error(404);
        }
        final JsonObject out = new JsonObject();
        for (LocalDateTime t = start; t.isBefore(start.plusHours(3)) && !t.isAfter(latest); t = t.plusMinutes(10)) {
            final JsonObject rec = new JsonObject();
            // Each record holds only temp, maxTemp and minTemp, each as [value, 0]. Real AMeDAS
            // point files also carry elements such as humidity, pressure, precipitation and wind,
            // and their second entry is a quality flag that is not always 0.
            observed(rec, "temp", st.temp);
            observed(rec, "maxTemp", st.maxTemp);
            observed(rec, "minTemp", st.minTemp);
            out.add(t.format(T14), rec);
        }
        return json(out);
    }

    private static void observed(JsonObject rec, String key, Double value) {
        if (value != null) {
            final JsonArray a = new JsonArray();
            a.add(value);
            a.add(0);
            rec.add(key, a);
        }
    }

    // ---- forecast and warnings ----

    /**
     * The office's short-range forecast: timeSeries[1] holds rain probabilities per class10 for 6-hour slots
     * from today 00:00 JST; timeSeries[2] holds per station [max, max] (05/11 report, today) or [min, max]
     * (17 report, tomorrow). Offices 014030 and 460040 are served under 014100 and 460100, as JMA does.
     */
    private Reply forecast(String code) {
        final List<String> c10s = new ArrayList<>();
        s.areas.class10s.forEach((c10, a) -> {
            if (code.equals(a.parent) || code.equals(forecastOffice(a.parent))) {
                c10s.add(c10);
            }
        });
        if (!s.areas.offices.containsKey(code) && c10s.isEmpty()) {
            return Reply.error(404);
        }
        final ZonedDateTime today = now.atZone(JST).toLocalDate().atStartOfDay(JST);
        final int hourNow = now.atZone(JST).getHour();
        final Integer fixedHour = s.forecast.reportHourJst;
        final ZonedDateTime report = fixedHour != null ? today.plusHours(fixedHour)
                : hourNow >= 17 ? today.plusHours(17) : hourNow >= 11 ? today.plusHours(11)
                : hourNow >= 5 ? today.plusHours(5) : today.minusHours(7);

        final JsonArray weatherAreas = new JsonArray(), popAreas = new JsonArray(), tempAreas = new JsonArray();
        int slots = 0;
        for (String c10 : c10s) {
            // Weather entries hold only each class10's name and code. In the real forecast, the
            // first time series also lists weatherCodes, weathers and winds for each area.
            weatherAreas.add(areaEntry(c10, s.areas.class10s.get(c10).name, null, null));
            final List<Integer> pops = s.forecast.pops.get(c10);
            if (pops != null) {
                popAreas.add(areaEntry(c10, s.areas.class10s.get(c10).name, "pops", pops.stream().map(String::valueOf).toList()));
                slots = Math.max(slots, pops.size());
            }
        }
        final boolean evening = report.getHour() >= 17;
        for (Scenario.Station st : s.stations) {
            final Scenario.MaxMin t = s.forecast.temps.get(st.id);
            if (t != null && c10s.contains(st.class10)) {
                tempAreas.add(areaEntry(st.id, st.kjName, "temps",
                        List.of(number(evening ? t.min : t.max), number(t.max))));
            }
        }
        final List<String> popTimes = new ArrayList<>();
        for (int i = 0; i < slots; i++) {
            popTimes.add(ISO_0900.format(today.plusHours(6L * i)));
        }
        final ZonedDateTime tempDay = evening ? report.toLocalDate().plusDays(1).atStartOfDay(JST) : today;
        final JsonObject first = new JsonObject();
        first.addProperty("publishingOffice", "気象庁");
        first.addProperty("reportDatetime", ISO_0900.format(report));
        final JsonArray series = new JsonArray();
        series.add(timeSeries(List.of(ISO_0900.format(today)), weatherAreas));
        series.add(timeSeries(popTimes, popAreas));
        series.add(timeSeries(List.of(ISO_0900.format(tempDay), ISO_0900.format(tempDay.plusHours(9))), tempAreas));
        first.add("timeSeries", series);
        final JsonArray out = new JsonArray();
        // The reply array has one element. The real forecast file holds two: the short-range
        // forecast followed by the weekly one.
        out.add(first);
        return json(out);
    }

    private static String forecastOffice(String office) {
        return "014030".equals(office) ? "014100" : "460040".equals(office) ? "460100" : office;
    }

    private static JsonObject timeSeries(List<String> times, JsonArray areas) {
        final JsonObject o = new JsonObject();
        o.add("timeDefines", GSON.toJsonTree(times));
        o.add("areas", areas);
        return o;
    }

    private static JsonObject areaEntry(String code, String name, String key, List<String> values) {
        final JsonObject area = new JsonObject();
        area.addProperty("name", name);
        area.addProperty("code", code);
        final JsonObject o = new JsonObject();
        o.add("area", area);
        if (key != null) {
            o.add(key, GSON.toJsonTree(values));
        }
        return o;
    }

    private static String number(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }

    /** areaTypes[0]: the office's class10s; areaTypes[1]: its class20s with their warnings. */
    private Reply warning(String office) {
        if (!s.areas.offices.containsKey(office)) {
            return Reply.error(404);
        }
        final JsonArray class10s = new JsonArray(), class20s = new JsonArray();
        s.areas.class10s.forEach((c10, a) -> {
            if (office.equals(a.parent)) {
                // Here class10 entries always get an empty warnings list, whereas the real warning
                // file can list warnings at class10 level too.
                class10s.add(warningArea(c10, List.of()));
            }
        });
        s.areas.class20s.keySet().forEach(c20 -> {
            if (office.equals(s.officeOfClass20(c20))) {
                class20s.add(warningArea(c20, s.warnings.getOrDefault(c20, List.of())));
            }
        });
        final JsonArray types = new JsonArray();
        for (JsonArray areas : List.of(class10s, class20s)) {
            final JsonObject t = new JsonObject();
            t.add("areas", areas);
            types.add(t);
        }
        // Only areaTypes is written. The real warning file also carries fields such as
        // publishingOffice, reportDatetime and headlineText.
        final JsonObject out = new JsonObject();
        out.add("areaTypes", types);
        return json(out);
    }

    private static JsonObject warningArea(String code, List<Scenario.Warning> warnings) {
        final JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.add("warnings", GSON.toJsonTree(warnings));
        return o;
    }

    // ---- geocoder (Google Geocoding API, XML) ----

    private Reply geocode(String query) {
        String latlng = null, address = null, language = null;
        for (String kv : query == null ? new String[0] : query.split("&")) {
            final int eq = kv.indexOf('=');
            final String k = eq < 0 ? kv : kv.substring(0, eq);
            final String v = eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8);
            // Only latlng, address and language are read, and key and every other parameter are
            // ignored; the real Geocoding API rejects a request without a valid key with status
            // REQUEST_DENIED.
            switch (k) {
                case "latlng" -> latlng = v;
                case "address" -> address = v;
                case "language" -> language = v;
                default -> { }
            }
        }
        final List<Scenario.Place> found = new ArrayList<>();
        if (latlng != null) {
            final double lat, lon;
            try {
                final String[] p = latlng.split(",");
                lat = Double.parseDouble(p[0].trim());
                lon = Double.parseDouble(p[1].trim());
            } catch (RuntimeException e) {
                return Reply.error(400);
            }
            s.places.stream().filter(p -> km(lat, lon, p.lat, p.lon) <= s.reverseRadiusKm)
                    .sorted(Comparator.comparingDouble(p -> km(lat, lon, p.lat, p.lon))).forEach(found::add);
        } else if (address != null && !address.isBlank()) {
            final String q = address.trim().toLowerCase(Locale.ROOT);
            for (Scenario.Place p : s.places) {
                // Address lookup here is a case-insensitive substring test against a place's names
                // (matching either way round) and against its ja and en labels (one way). It is
                // not the real geocoder's address parsing, so a query like "tokyo" matches every
                // place whose label contains it.
                if (p.names.stream().map(n -> n.toLowerCase(Locale.ROOT)).anyMatch(n -> n.contains(q) || q.contains(n))
                        || p.ja.toLowerCase(Locale.ROOT).contains(q) || p.en.toLowerCase(Locale.ROOT).contains(q)) {
                    found.add(p);
                }
            }
        } else {
            return Reply.error(400);
        }
        final boolean ja = "ja".equals(language);
        final StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<GeocodeResponse>\n <status>")
                .append(found.isEmpty() ? "ZERO_RESULTS" : "OK").append("</status>\n");
        for (Scenario.Place p : found) {
            // Each result carries only formatted_address and geometry/location. Real Geocoding API
            // results also include type, address_component, location_type, viewport and place_id
            // elements.
            xml.append(" <result>\n  <formatted_address>").append(escape(ja ? p.ja : p.en))
                    .append("</formatted_address>\n  <geometry>\n   <location>\n    <lat>").append(p.lat)
                    .append("</lat>\n    <lng>").append(p.lon).append("</lng>\n   </location>\n  </geometry>\n </result>\n");
        }
        return Reply.text(200, "application/xml; charset=UTF-8", xml.append("</GeocodeResponse>\n").toString());
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---- helpers ----

    private static Reply json(Object tree) {
        return Reply.text(200, "application/json; charset=UTF-8", GSON.toJson(tree));
    }

    private static Instant floor(Instant t, int minutes) {
        final long step = minutes * 60L;
        return Instant.ofEpochSecond(Math.floorDiv(t.getEpochSecond(), step) * step);
    }

    private static Instant parseT14(String text) {
        try {
            return LocalDateTime.parse(text, T14).toInstant(ZoneOffset.UTC);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    /** Great-circle distance in km. */
    static double km(double lat1, double lon1, double lat2, double lon2) {
        final double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        final double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
                + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
        return 2 * 6371.0088 * Math.asin(Math.sqrt(a));
    }
}
