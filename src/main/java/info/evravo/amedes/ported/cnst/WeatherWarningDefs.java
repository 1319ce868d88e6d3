/*
 * Maps weather warning code strings to a Japanese name, a kind, an element tag and a numeric
 * level, filled once into a static map when the class loads. The kinds used are 注意報 (advisory), 警報
 * (warning) and 特別警報 (emergency warning).
 */
package info.evravo.amedes.ported.cnst;

import java.util.HashMap;
import java.util.Map;

public class WeatherWarningDefs {
    /**
     * Plain holder with public mutable fields and no getters, filled only through the constructor
     * here.
     */
    public static class WeatherWarningDef {
        public String name;
        public String type;
        public String elem;
        public int level;
        public WeatherWarningDef(String name, String type, String elem, int level) {
            this.name = name;
            this.type = type;
            this.elem = elem;
            this.level = level;
        }
    }

    /**
     * Double-brace initialization makes an anonymous HashMap subclass whose instance initializer
     * adds the entries. Keys are matched as exact strings, so get("3") returns null while
     * get("03") finds the heavy rain warning.
     */
    public static final Map<String, WeatherWarningDef> defs = new HashMap<String, WeatherWarningDef>() {
        {
            // Advisories carry level 20, except key "19+", which carries 30.
            put("10", new WeatherWarningDef("大雨", "注意報", "rain", 20));
            put("12", new WeatherWarningDef("大雪", "注意報", "snow", 20));
            put("13", new WeatherWarningDef("風雪", "注意報", "wind_snow", 20));
            put("14", new WeatherWarningDef("雷", "注意報", "thunder", 20));
            put("15", new WeatherWarningDef("強風", "注意報", "wind", 20));
            put("16", new WeatherWarningDef("波浪", "注意報", "wave", 20));
            put("17", new WeatherWarningDef("融雪", "注意報", "snow_melting", 20));
            put("18", new WeatherWarningDef("洪水", "注意報", "flood", 20));
            put("19", new WeatherWarningDef("高潮", "注意報", "tide", 20));
            put("20", new WeatherWarningDef("濃霧", "注意報", "fog", 20));
            put("21", new WeatherWarningDef("乾燥", "注意報", "dry", 20));
            put("22", new WeatherWarningDef("なだれ", "注意報", "avalanche", 20));
            put("23", new WeatherWarningDef("低温", "注意報", "cold", 20));
            put("24", new WeatherWarningDef("霜", "注意報", "frost", 20));
            put("25", new WeatherWarningDef("着氷", "注意報", "ice_accretion", 20));
            put("26", new WeatherWarningDef("着雪", "注意報", "snow_accretion", 20));
            // Emergency warnings carry level 40, except "33" at 50, the highest level in the
            // table.
            put("32", new WeatherWarningDef("暴風雪", "特別警報", "wind_snow", 40));
            put("33", new WeatherWarningDef("大雨", "特別警報", "rain",  50));
            put("35", new WeatherWarningDef("暴風", "特別警報", "wind", 40));
            put("36", new WeatherWarningDef("大雪", "特別警報", "snow", 40));
            put("37", new WeatherWarningDef("波浪", "特別警報", "wave", 40));
            put("38", new WeatherWarningDef("高潮", "特別警報", "tide", 40));
            // Warnings carry level 30, except "08" at 40; keys with a leading zero must be looked
            // up with that zero.
            put("03", new WeatherWarningDef("大雨", "警報", "rain", 30));
            put("04", new WeatherWarningDef("洪水", "警報", "flood", 30));
            put("05", new WeatherWarningDef("暴風", "警報", "wind", 30));
            put("02", new WeatherWarningDef("暴風雪", "警報", "wind_snow", 30));
            put("06", new WeatherWarningDef("大雪", "警報", "snow", 30));
            put("07", new WeatherWarningDef("波浪", "警報", "wave", 30));
            put("08", new WeatherWarningDef("高潮", "警報", "tide", 40));
            put("19+", new WeatherWarningDef("高潮", "注意報", "tide", 30));
        }
    };
}
