/*
 * Shared by the weather models to turn resolved area ids into observation station ids.
 * getAmedasIdCandidates collects the station ids listed for the office's matching forecast areas.
 * findNearestAmedasId then sorts those ids by distance from the given location, using coordinates
 * from the station table. The two table URLs and the Gson shapes ForecastArea and Amedas match the
 * JSON that the subclasses fetch.
 */
package info.evravo.amedes.ported.model.logic;

import info.evravo.amedes.common.model.entity.Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public abstract class GetWeatherThingModelBase extends HttpModelBase {

    protected static final String FORECAST_AREA_URL = "https://www.jma.go.jp/bosai/forecast/const/forecast_area.json";
    protected static final String AMEDAS_TABLE_URL = "https://www.jma.go.jp/bosai/amedas/const/amedastable.json";

    /**
     * One forecast-area entry under an office id; amedas lists the station ids for that area.
     */
    protected class ForecastArea {
        public String class20;
        public String class10;
        public List<String> amedas;
    }

    protected class Amedas {
        public String kjName;
        public String enName;
        /**
         * Coordinates stored as degrees followed by minutes (see toLocation).
         */
        public List<Double> lat;
        public List<Double> lon;
    }

    /**
     * Orders station ids by squared distance to location, nearest first. Ids without usable
     * coordinates sort after all others, and two such ids compare as equal.
     */
    private static class NearestAmedasComparator implements Comparator<String> {
        private Map<String, Amedas> amedasMap;
        private Location location;

        public NearestAmedasComparator(Map<String, Amedas> amedasMap, Location location) {
            this.amedasMap = amedasMap;
            this.location = location;
        }

        @Override
        public int compare(String amedas1, String amedas2) {
            Location loc1 = toLocation(amedasMap.get(amedas1));
            Location loc2 = toLocation(amedasMap.get(amedas2));
            if (loc1 != null && loc2 != null) {
                double dist1 = distanceSquare(location.getLongitude(), location.getLatitude(), loc1.getLongitude(), loc1.getLatitude());
                double dist2 = distanceSquare(location.getLongitude(), location.getLatitude(), loc2.getLongitude(), loc2.getLatitude());
                if (dist1 > dist2) {
                    return 1;
                } else if (dist1 < dist2) {
                    return -1;
                } else {
                    return 0;
                }
            }
            if (loc1 == null && loc2 != null) {
                return 1;
            }
            if (loc1 != null && loc2 == null) {
                return -1;
            }
            return 0;
        }
    }

    /**
     * Gathers stations from every entry of the office whose class10 matches, so several entries
     * append their lists in order, duplicates included. Returns null, not an empty list, when the
     * office is absent or nothing matched.
     */
    protected static List<String> getAmedasIdCandidates(AreaIds areaIds, Map<String, List<ForecastArea>> forecastAreas) {
        List<String> ret = new ArrayList<>();
        List<ForecastArea> list = forecastAreas.get(areaIds.officeId);
        if (list == null) {
            return null;
        }
        for (ForecastArea area : list) {
            if (area.class10.equals(areaIds.class10Id)) {
                ret.addAll(area.amedas);
            }
        }
        if (ret.size() == 0) {
            return null;
        }
        return ret;
    }

    protected static String findNearestAmedasId(Location location, List<String> amedasIdCandidates, Map<String, Amedas> amedasList) {
        // Sorts the caller's list in place, so the list stays reordered after this call; get(0)
        // requires a non-empty list.
        Collections.sort(amedasIdCandidates, new NearestAmedasComparator(amedasList, location));
        return amedasIdCandidates.get(0);
    }

    private static Location toLocation(Amedas amedas) {
        if (amedas == null || 2 > amedas.lat.size() || 2 > amedas.lon.size()) {
            return null;
        }
        // Minutes become fractional degrees; for example, 35 and 30.0 give 35.5.
        double lat = amedas.lat.get(0) + (amedas.lat.get(1) / 60);
        double lon = amedas.lon.get(0) + (amedas.lon.get(1) / 60);
        return new Location(lat, lon);
    }
}
