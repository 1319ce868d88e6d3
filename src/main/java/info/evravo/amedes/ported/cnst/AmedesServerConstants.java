/*
 * Gathers fixed settings for fetching weather images: buffer size, image extension, two feature
 * switches, source URL templates for the JMA site, date format and time zone, retry and zoom
 * limits, image intervals and counts, tile size and count, a border color and the latitude and
 * longitude bounds of the tile area.
 */
package info.evravo.amedes.ported.cnst;

import info.evravo.amedes.common.model.entity.Color;

public class AmedesServerConstants {
    public static final int BUF_SIZE = 1024;
    public static final String IMAGE_EXT = ".png";
    /**
     * Both switches are compile-time constants, so the compiler copies their values into every
     * class that reads them; changing one needs those classes rebuilt too.
     */
    public static final boolean CACHE_CURRENT_IMAGE = false;
    public static final boolean USE_DUMMY_SERVER = false;
    public static final String CURRENT_BASE_URL = "http://www.jma.go.jp/jp/radnowc/imgs/radar/";
    public static final String FUTURE_BASE_URL = "http://www.jma.go.jp/jp/radame/imgs/prec/";
    public static final String DUMMY_SERVER_URL = "http://dummy-server.example/amedes/image.php?index=%d";
    public static final String WEATHER_WARNING_DUMMY_SERVER_URL = "http://warning-server.example/amedes/warning/";
    /**
     * Pattern giving 14 digits: a four-digit year, then two digits each for month, day, hour,
     * minute and second.
     */
    public static final String DATE_FORMAT = "yyyyMMddHHmmss";
    public static final String JP_TIMEZONE = "Asia/Tokyo";
    public static final int MAX_RETRY = 5;
    public static final int RAINFALL_IMAGE_MIN_ZOOM_LEVEL = 4;
    public static final int RAINFALL_IMAGE_MAX_ZOOM_LEVEL = 10;
    public static final int THUNDER_IMAGE_MAX_ZOOM_LEVEL = 9;
    public static final int CURRENT_IMAGE_INTERVAL_IN_MINUTES = 5;
    public static final int FUTURE_IMAGE_INTERVAL_IN_MINUTES = 60;
    public static final int FUTURE_IMAGE_SEARCH_INTERVAL_MINUTES = 10;
    public static final int FUTURE_BASE_IMAGE_INTERVAL_IN_MINUTES = 30;
    public static final int FUTURE_IMAGE_NUM = 6;
    public static final String FUTURE_IMAGE_MAP_URL_BASE = "https://www.jma.go.jp/jp/commonmesh/map_tile/MAP_COLOR/none/fcst/zoom6/%d_%d.png";
    public static final String FUTURE_IMAGE_EDGE_URL_BASE = "https://www.jma.go.jp/jp/commonmesh/map_tile/MAP_MASK/none/none/zoom6/%d_%d.png";
    /**
     * Takes two strings and then two integers; the arguments passed to String.format must follow
     * that order.
     */
    public static final String FUTURE_IMAGE_RAINFALL_URL_BASE = "https://www.jma.go.jp/jp/kaikotan/kaikotan_tile/KAIKOTAN10M/%s/%s/zoom6/%d_%d.png";
    public static final String FUTURE_IMAGE_DEF_URL_BASE = "https://www.jma.go.jp/jp/kaikotan/kaikotan_tile/kaikotan10m_tile_basetime.xml?_=%d";
    /**
     * These templates take three strings and then three integers; a String passed into a %d slot
     * makes String.format throw IllegalFormatConversionException.
     */
    public static final String CURRENT_IMMEDIATE_IMAGE_URL_TEMPLATE = "https://www.jma.go.jp/bosai/jmatile/data/nowc/%s/%s/%s/surf/hrpns/%d/%d/%d.png";
    public static final String FUTURE_PAST_IMAGE_URL_TEMPLATE = "https://www.jma.go.jp/bosai/jmatile/data/rasrf/%s/%s/%s/surf/rasrf/%d/%d/%d.png";
    public static final String EDGE_IMAGE_URL_TEMPLATE = "https://www.jma.go.jp/bosai/jmatile/data/map/none/none/none/surf/mask/%d/%d/%d.png";
    public static final String MAP_IMAGE_URL_TEMPLATE = "https://www.jma.go.jp/tile/gsi/pale/%d/%d/%d.png";
    public static final String THUNDER_IMAGE_URL_TEMPLATE = "https://www.jma.go.jp/bosai/jmatile/data/nowc/%s/%s/%s/surf/thns/%d/%d/%d.png";
    /**
     * All three slots are %s, so the last query value is inserted as text.
     */
    public static final String TARGET_TIME_URL_TEMPLATE = "https://www.jma.go.jp/bosai/jmatile/data/%s/targetTimes%s.json?_=%s";
    public static final String JMA_FORECAST_URL_TEMPLATE = "http://www.jma.go.jp/jp/yoho/%d.html";
    public static final String JMA_WEEKLY_FORECAST_URL_TEMPLATE = "http://www.jma.go.jp/jp/week/%d.html";
    public static final int TILE_WIDTH = 256;
    public static final int NUM_TILES = 64;
    /**
     * Equal red, green and blue components of 48 give a dark gray.
     */
    public static final Color BORDER_COLOR = new Color(48, 48, 48);
    /**
     * The tile bounds run from latitude 61 down to 7 and from longitude 100 up to 170, a span of
     * 54 by 70 degrees.
     */
    public static final double TILE_START_LAT = 61.0;
    public static final double TILE_START_LNG = 100.0;
    public static final double TILE_END_LAT = 7.0;
    public static final double TILE_END_LNG = 170.0;
}
