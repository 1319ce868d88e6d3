package info.evravo.android.amedes;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.TimeZone;

/**
 * The README's start: launches the app as a user starts it, with the data server replacement
 * (stubs/) and the GPS fix at the scenario's device location or at -Dstart.location=lat,lon;
 * writes target/start.png and prints the texts on screen. Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "ja-rJP-w411dp-h891dp")
public class AppStart {
    @Test
    public void start() throws Exception {
        // The phone's clock runs on Japan time, as the app expects.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        System.out.println("== data server replacement on 127.0.0.1:" + AppHost.server().port());
        AppHost.grantPermissions();
        final String location = System.getProperty("start.location");
        if (location == null) {
            AppHost.setGpsFixAtDevice();
        } else {
            final String[] latLon = location.split(",");
            AppHost.setGpsFix(Double.parseDouble(latLon[0].trim()), Double.parseDouble(latLon[1].trim()));
        }
        final AmedesActivity activity = AppHost.launch().get();
        AppHost.screenshot(activity, new File("target/start.png"));
        System.out.println("== screen: " + AppHost.texts(activity.getWindow().getDecorView()));
        final Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog: " + AppHost.texts(dialog.getWindow().getDecorView()));
        }
    }
}
