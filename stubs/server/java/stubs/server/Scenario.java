/*
 * Replaces: the real state of the world behind www.jma.go.jp and maps.googleapis.com (weather, areas,
 * stations, radar echoes, place names). This is the tester's input, read from a JSON scenario file
 * (stubs/scenario.json) or handed over as a JsonObject; every answer the stub server gives is computed
 * from it and from the current time. Field names are the JSON keys; missing keys keep the defaults below.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Scenario {
    /** Where the test puts the phone; the server does not use it, tests read it. */
    public Point device;
    /** How far the newest published data lags behind the real current time, in minutes. */
    public Lag lagMinutes = new Lag();
    public Times targetTimes = new Times();
    /** JMA's area tree: offices, class10s, class15s, class20s, keyed by area code. */
    public Areas areas = new Areas();
    /** Places known to the geocoder; a place also gives its class20 area a coordinate if the area has none. */
    public List<Place> places = new ArrayList<>();
    public List<Station> stations = new ArrayList<>();
    public Forecast forecast = new Forecast();
    /** Warnings per class20 code. */
    public Map<String, List<Warning>> warnings = new LinkedHashMap<>();
    public List<RainCell> rain = new ArrayList<>();
    public List<ThunderCell> thunder = new ArrayList<>();
    /** Reverse geocoding returns the places within this distance, nearest first. */
    public double reverseRadiusKm = 20;
    /** Forced HTTP status per path prefix (query ignored), e.g. {"/bosai/amedas/data/latest_time.txt": 500}. */
    public Map<String, Integer> failures = new LinkedHashMap<>();

    public static class Point { public double lat, lon; }

    public static class Lag { public int nowc = 5, rasrf = 30, amedas = 10; }

    public static class Times {
        public int n1PastHours = 3, n2Minutes = 60, n3Minutes = 60, rasrfPastHours = 12, rasrfFutureHours = 15;
    }

    public static class Areas {
        public Map<String, Area> offices = new LinkedHashMap<>();
        public Map<String, Area> class10s = new LinkedHashMap<>();
        public Map<String, Area> class15s = new LinkedHashMap<>();
        public Map<String, Area> class20s = new LinkedHashMap<>();
    }

    public static class Area {
        public String name, enName, parent, officeName;
        /** class20 only: the coordinate xy.json gives; if absent, the first place naming this class20 gives it. */
        public Double lat, lon;
    }

    public static class Place {
        /** Names a forward query matches (either containing the other, case-insensitive). */
        public List<String> names = new ArrayList<>();
        public double lat, lon;
        /** formatted_address for language=ja and for any other language. */
        public String ja, en;
        public String class20;
    }

    public static class Station {
        public String id, kjName, enName, class10;
        public double lat, lon;
        /** Observed values (degrees C) served at every 10-minute key; null leaves the element out. */
        public Double temp, maxTemp, minTemp;
    }

    public static class Forecast {
        /** JST hour of the report (5, 11 or 17); null takes the newest of those at or before now. */
        public Integer reportHourJst;
        /** Rain probabilities per class10, for 6-hour slots starting today 00:00 JST. */
        public Map<String, List<Integer>> pops = new LinkedHashMap<>();
        /** Forecast max and min per station id. */
        public Map<String, MaxMin> temps = new LinkedHashMap<>();
    }

    public static class MaxMin { public double max, min; }

    public static class Warning { public String code, status; }

    /** A disc of uniform rain, in place from fromMin to toMin (relative to now), moving at the given speed. */
    public static class RainCell {
        public double lat, lon, radiusKm, mmPerHour, moveKmhEast, moveKmhNorth;
        public double fromMin = -1e9, toMin = 1e9;
    }

    public static class ThunderCell {
        public double lat, lon, radiusKm, moveKmhEast, moveKmhNorth;
        public int level;
        public double fromMin = -1e9, toMin = 1e9;
    }

    /** Reads and checks a scenario; throws IllegalArgumentException naming the first inconsistency. */
    public static Scenario of(JsonObject json) {
        final Scenario s = new Gson().fromJson(json, Scenario.class);
        if (s.failures == null) {
            s.failures = new LinkedHashMap<>();
        }
        s.check();
        return s;
    }

    /** The class20's coordinate {lat, lon}, or null if neither it nor a place gives one. */
    public double[] class20Coordinate(String code) {
        final Area a = areas.class20s.get(code);
        if (a != null && a.lat != null && a.lon != null) {
            return new double[] {a.lat, a.lon};
        }
        for (Place p : places) {
            if (code.equals(p.class20)) {
                return new double[] {p.lat, p.lon};
            }
        }
        return null;
    }

    /** The office code above a class10, or null. */
    public String officeOfClass10(String class10) {
        final Area a = areas.class10s.get(class10);
        return a == null ? null : a.parent;
    }

    /** The office code above a class20, or null. */
    public String officeOfClass20(String class20) {
        final Area a20 = areas.class20s.get(class20);
        final Area a15 = a20 == null ? null : areas.class15s.get(a20.parent);
        return a15 == null ? null : officeOfClass10(a15.parent);
    }

    private void check() {
        checkParents(areas.class20s, areas.class15s, "class20");
        checkParents(areas.class15s, areas.class10s, "class15");
        checkParents(areas.class10s, areas.offices, "class10");
        areas.class20s.keySet().forEach(c -> need(class20Coordinate(c) != null, "class20 " + c + " has no coordinate"));
        places.forEach(p -> need(p.class20 == null || areas.class20s.containsKey(p.class20),
                "place " + p.names + ": unknown class20 " + p.class20));
        places.forEach(p -> need(p.ja != null && p.en != null, "place " + p.names + ": needs ja and en"));
        stations.forEach(st -> need(st.id != null && areas.class10s.containsKey(st.class10),
                "station " + st.id + ": unknown class10 " + st.class10));
        forecast.pops.keySet().forEach(c -> need(areas.class10s.containsKey(c), "forecast.pops: unknown class10 " + c));
        forecast.temps.keySet().forEach(id -> need(stations.stream().anyMatch(st -> id.equals(st.id)),
                "forecast.temps: unknown station " + id));
        warnings.keySet().forEach(c -> need(areas.class20s.containsKey(c), "warnings: unknown class20 " + c));
        rain.forEach(c -> need(c.radiusKm > 0 && c.mmPerHour >= 0, "rain cell needs radiusKm > 0 and mmPerHour >= 0"));
        thunder.forEach(c -> need(c.radiusKm > 0 && c.level >= 1 && c.level <= 4, "thunder cell needs radiusKm > 0, level 1..4"));
    }

    private static void checkParents(Map<String, Area> children, Map<String, Area> parents, String what) {
        children.forEach((code, a) -> need(a.parent != null && parents.containsKey(a.parent),
                what + " " + code + ": unknown parent " + a.parent));
    }

    private static void need(boolean ok, String message) {
        if (!ok) {
            throw new IllegalArgumentException("scenario: " + message);
        }
    }
}
