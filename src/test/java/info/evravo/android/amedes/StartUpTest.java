package info.evravo.android.amedes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
    @Test
    public void startWithGpsFixReachesTheMainScreen() throws Exception {
        AppHost.server();
        AppHost.grantPermissions();
        AppHost.setGpsFixAtDevice();
        final AmedesActivity activity = AppHost.launch().get();
        assertNotNull(activity.findViewById(R.id.mainManualLocationInput));
        assertNotNull(activity.findViewById(R.id.pinpointRainfallImage));
    }
}
