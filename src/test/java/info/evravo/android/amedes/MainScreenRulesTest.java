/*
 * Checks three pieces of main-screen logic against fixed inputs: reading the radar tile pixel at a
 * location as a rainfall band, choosing the drawable for a band or for no rain by the hour, and
 * building the address text from geocoder results. The private helpers build the platform
 * Location, Calendar and Address inputs, and bandAt turns a band into "lower-upper" so the
 * assertions compare plain strings.
 */
package info.evravo.android.amedes;

import android.graphics.Bitmap;
import android.location.Address;
import android.location.Location;

import info.evravo.amedes.common.model.entity.Color;
import info.evravo.amedes.common.model.entity.RainfallAmountColor;
import info.evravo.amedes.common.model.entity.RainfallAreaImageUrlMetadata;
import info.evravo.amedes.ported.cnst.RainfallAmountList;
import info.evravo.android.amedes.common.model.logic.GetRainfallAmountImageModel;
import info.evravo.android.amedes.common.model.logic.LocationInBitmapModel;
import info.evravo.android.amedes.common.util.AddressUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The rules under the pinpoint pane: radar pixel to band, band to image, and the address text. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenRulesTest {
    private static final Location TOKYO = location(35.6812, 139.7665);

    @Test
    public void aPixelReadsAsTheBandWithinFourPerChannelElseAsNoRain() {
        // A tile centred on 35.68, 139.76 at 0.001 degrees a pixel: 10 px east and 5 px north is (138, 123).
        final RainfallAreaImageUrlMetadata metadata = new RainfallAreaImageUrlMetadata(
                new info.evravo.amedes.common.model.entity.Location(35.68, 139.76), 0.001, 0.001);
        final Bitmap tile = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        final Location here = location(35.685, 139.77);
        // The tile centre gets a rain colour first, so the null below shows that the band is read
        // from the location's own pixel, not from the centre.
        tile.setPixel(128, 128, 0xFFB40068);

        assertNull(bandAt(tile, metadata, here));
        tile.setPixel(138, 123, 0xFF0041FF);
        assertEquals("10-20", bandAt(tile, metadata, here));
        // Each channel here differs from the colour above by at most 4 (04 vs 00, 3D vs 41, FB vs
        // FF), which still matches; the next colour is 5 off in red and in green, which matches
        // nothing.
        tile.setPixel(138, 123, 0xFF043DFB);
        assertEquals("10-20", bandAt(tile, metadata, here));
        tile.setPixel(138, 123, 0xFF0546FF);
        assertNull(bandAt(tile, metadata, here));
        tile.setPixel(138, 123, 0xFFB40068);
        // The top band's upper limit is -1, so bandAt prints it as "80--1".
        assertEquals("80--1", bandAt(tile, metadata, here));
    }

    @Test
    public void eachBandHasItsImageAndNoRainIsTheDayOrNightImage() {
        final int[] images = {R.drawable.rainfall_amount_0_1mm, R.drawable.rainfall_amount_1_5mm,
                R.drawable.rainfall_amount_5_10mm, R.drawable.rainfall_amount_10_20mm,
                R.drawable.rainfall_amount_20_30mm, R.drawable.rainfall_amount_30_50mm,
                R.drawable.rainfall_amount_50_80mm, R.drawable.rainfall_amount_80_infinite_mm};
        final Calendar noon = localTime(12), midnight = localTime(0);
        // The images array must keep the order of RainfallAmountList.list, since entry i is
        // checked against image i; the bands are tried at midnight only.
        for (int i = 0; i < images.length; i++) {
            assertEquals(images[i], GetRainfallAmountImageModel.getImageId(RainfallAmountList.list[i], TOKYO, midnight));
        }
        // The sun is reckoned on Japan's clock: the phone's local time.
        assertEquals(R.drawable.rainfall_amount_0mm, GetRainfallAmountImageModel.getImageId(null, TOKYO, noon));
        assertEquals(R.drawable.rainfall_amount_0mm_night, GetRainfallAmountImageModel.getImageId(null, TOKYO, midnight));
        // A 20-25 band equals no entry of the list and so gets the unknown image.
        assertEquals(R.drawable.rainfall_amount_unknown,
                GetRainfallAmountImageModel.getImageId(new RainfallAmountColor(20, 25, new Color(0, 0, 0)), TOKYO, noon));
    }

    @Test
    public void theAddressTextPassesOverRoutesAndDropsCountryAndPostcode() {
        final Address route = address("日本、〒150-0002", "東京都渋谷区渋谷２丁目", "国道246号線");
        final Address station = address("日本、〒150-0043", "東京都渋谷区道玄坂１丁目１");
        // The first result has a route line, so it is passed over for the next result; with only
        // that result the text is empty.
        assertEquals("東京都渋谷区道玄坂１丁目１", AddressUtil.toStringInJapan(Arrays.asList(route, station)));
        assertEquals("", AddressUtil.toStringInJapan(Arrays.asList(route)));
        // Country and postcode on lines of their own are dropped too, leaving only the third line.
        assertEquals("東京都千代田区丸の内１丁目９−１",
                AddressUtil.toStringInJapan(Arrays.asList(address("日本", "〒100-0005", "東京都千代田区丸の内１丁目９−１"))));
    }

    private static String bandAt(Bitmap tile, RainfallAreaImageUrlMetadata metadata, Location location) {
        final List<RainfallAmountColor> bands = Arrays.asList(RainfallAmountList.list);
        final RainfallAmountColor band = LocationInBitmapModel.getRainfallAmaountAt(tile, metadata, bands, location);
        // A null band stays null, so assertNull can test the no-rain case.
        return band == null ? null : band.getLowerLimit() + "-" + band.getUpperLimit();
    }

    private static Location location(double lat, double lon) {
        final Location location = new Location("gps");
        location.setLatitude(lat);
        location.setLongitude(lon);
        return location;
    }

    /** 2024-06-21 at the hour, in the JVM's time zone. */
    private static Calendar localTime(int hour) {
        final Calendar calendar = Calendar.getInstance();
        // clear() first zeroes the fields set() leaves alone, such as seconds and milliseconds, so
        // the same hour always gives the same instant in one time zone.
        calendar.clear();
        calendar.set(2024, Calendar.JUNE, 21, hour, 0);
        return calendar;
    }

    private static Address address(String... lines) {
        final Address address = new Address(Locale.JAPAN);
        for (int i = 0; i < lines.length; i++) {
            // Lines go in at indices 0, 1, 2 in the order given, as a geocoder result lists them.
            address.setAddressLine(i, lines[i]);
        }
        return address;
    }
}
