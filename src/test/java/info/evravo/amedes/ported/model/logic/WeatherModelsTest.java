package info.evravo.amedes.ported.model.logic;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import info.evravo.amedes.common.model.entity.Location;
import info.evravo.amedes.common.model.entity.WeatherInfoEntity;
import info.evravo.amedes.common.model.entity.WeatherWarningEntity;
import info.evravo.android.amedes.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

/**
 * The rules under the main screen's texts, against the data server replacement: area resolution,
 * warnings, temperature and rain probability. Tokyo Station lies in Chiyoda (stubs/scenario.json).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeatherModelsTest {
    private static final Location TOKYO_STATION = new Location(35.6812, 139.7665);
    private StubServer server;
    private JsonObject scenario;

    @Before
    public void setUp() throws Exception {
        server = AppHost.server();
        // Routed here again: a test class in another sandbox may have routed the JVM to its own server.
        server.routeJvmHere();
        scenario = server.scenario();
    }

    @After
    public void tearDown() throws Exception {
        server.clearFailures();
        server.setScenario(scenario);
    }

    @Test
    public void resolveAreaWalksFromTheNearestClass20UpToTheOfficeAndFailsWithoutTheTables() throws Exception {
        final HttpModelBase.AreaIds chiyoda = HttpModelBase.resolveArea(TOKYO_STATION);
        assertEquals(Arrays.asList("1310100", "千代田区", "130011", "２３区東部", "130010", "東京地方", "130000", "東京都"),
                Arrays.asList(chiyoda.class20Id, chiyoda.class20Name, chiyoda.class15Id, chiyoda.class15Name,
                        chiyoda.class10Id, chiyoda.class10Name, chiyoda.officeId, chiyoda.officeName));
        // Ginza: nearer to Chuo's own coordinate than to Chiyoda's (Tokyo Station).
        assertEquals("1310200", HttpModelBase.resolveArea(new Location(35.6717, 139.7650)).class20Id);

        forgetAreaTables();
        server.fail("/bosai/common/const/area.json", 500);
        try {
            HttpModelBase.resolveArea(TOKYO_STATION);
            fail("resolved without the area table");
        } catch (HttpModelBase.ResolveAreaException expected) {
            // the app's failure
        } finally {
            forgetAreaTables();
        }
    }

    @Test
    public void warningsDropCancelledOnesAndSortTheKindsOnce() throws Exception {
        final JsonObject changed = scenario.deepCopy();
        changed.getAsJsonObject("warnings").add("1310100", JsonParser.parseString("["
                + "{\"code\":\"03\",\"status\":\"発表\"},{\"code\":\"14\",\"status\":\"継続\"},"
                + "{\"code\":\"18\",\"status\":\"解除\"},{\"code\":\"33\",\"status\":\"発表\"},"
                + "{\"code\":\"10\",\"status\":\"発表\"},{\"code\":\"14\",\"status\":\"発表\"}]"));
        server.setScenario(changed);

        final WeatherWarningEntity warning = GetWeatherWarningModel.get(TOKYO_STATION);
        assertEquals("千代田区", warning.getArea());
        assertEquals("雷,大雨", GetWeatherWarningModel.formatAdvisory(warning));
        assertEquals("大雨", GetWeatherWarningModel.formatWarninigs(warning));
        assertEquals("大雨", GetWeatherWarningModel.formatSpecialWarninigs(warning));
        // Shinjuku, in the same office, has only its own advisory.
        final WeatherWarningEntity shinjuku = GetWeatherWarningModel.get(new Location(35.6896, 139.7006));
        assertEquals("大雨", GetWeatherWarningModel.formatAdvisory(shinjuku));
        assertEquals("", GetWeatherWarningModel.formatWarninigs(shinjuku));
    }

    @Test
    public void weatherInfoTakesTheNearestStationAndTodaysHighestProbability() throws Exception {
        final JsonObject changed = scenario.deepCopy();
        // Tomorrow's first slot is the highest of all, but only today's slots count.
        final JsonArray pops = new JsonArray();
        for (int pop : new int[] {10, 20, 60, 40, 90, 20, 10, 10}) {
            pops.add(pop);
        }
        changed.getAsJsonObject("forecast").getAsJsonObject("pops").add("130010", pops);
        server.setScenario(changed);

        final WeatherInfoEntity info = GetWeatherInfoModel.get(TOKYO_STATION);
        assertEquals("東京", info.getAmedasAreaName());
        assertEquals(14.2f, info.getCurrentTemperature(), 0.001);
        assertEquals(16.8f, info.getMaxTemperature(), 0.001);
        assertEquals(9.5f, info.getMinTemperature(), 0.001);
        // An 11 o'clock report gives today's forecast maximum only.
        assertEquals(18f, info.getForecastMaxTemperature(), 0.001);
        assertNull(info.getForecastMinTemperature());
        assertEquals("東京都東京地方", info.getRainfallProbability().getCityName());
        // The 12-18 slot, in Japan time whatever the phone's time zone.
        assertEquals("60% (12-18)", GetWeatherInfoModel.formatProbability(info));

        server.fail("/bosai/forecast/data/", 500);
        try {
            GetWeatherInfoModel.get(TOKYO_STATION);
            fail("weather info without a forecast");
        } catch (GetWeatherInfoModel.GetWeatherInfoException expected) {
            // the app's failure
        }
    }

    /** The area tables are kept 24 h per class loader: forgotten so that they are fetched again. */
    private static void forgetAreaTables() throws Exception {
        final Field cache = HttpModelBase.class.getDeclaredField("jsonCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }
}
