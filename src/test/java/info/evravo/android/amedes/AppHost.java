package info.evravo.android.amedes;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import info.evravo.android.chocochip.ctx.GlobalContextHolder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import stubs.server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of starting the app under Robolectric, as a phone would: location permissions granted,
 * a GPS provider with a fix, the activity launched and its main looper run until the screen settles.
 */
public final class AppHost {
    private static StubServer server;

    private AppHost() {
    }

    /**
     * The data server replacement, started once per Robolectric sandbox from stubs/scenario.json; the JVM is
     * routed to it on every call, since each sandbox has its own.
     */
    public static synchronized StubServer server() throws IOException {
        if (server == null) {
            server = StubServer.start();
        }
        server.routeJvmHere();
        return server;
    }

    /** Puts the GPS fix at the scenario's device location. */
    public static void setGpsFixAtDevice() throws IOException {
        final com.google.gson.JsonObject device = server().scenario().getAsJsonObject("device");
        setGpsFix(device.get("lat").getAsDouble(), device.get("lon").getAsDouble());
    }

    /**
     * Grants the permissions a user grants at the first start. It also makes the support FileProvider forget
     * the folders it has seen: Robolectric gives every test new ones, and the provider keeps the first.
     */
    public static void grantPermissions() {
        endEarlierTest();
        try {
            final java.lang.reflect.Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        final Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                Manifest.permission.POST_NOTIFICATIONS);
    }

    /**
     * Robolectric neither ends an earlier test's activity nor its background tasks, which share this sandbox's
     * statics: they finish first, and their late results find no app, as after the activity's onDestroy.
     */
    private static void endEarlierTest() {
        final ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        final long end = System.currentTimeMillis() + 60_000;
        while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        GlobalContextHolder.getInstance().setChocochipContext(null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Turns the GPS provider on and gives it a fix at the location, or turns every provider off for null. */
    public static void setGpsFix(Double latitude, Double longitude) {
        final LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, latitude != null);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        if (latitude != null) {
            final Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(latitude);
            fix.setLongitude(longitude);
            fix.setAccuracy(10);
            fix.setTime(System.currentTimeMillis());
            shadowOf(manager).simulateLocation(fix);
        }
    }

    /** Starts the app from its launcher activity and runs it until the screen settles. */
    public static ActivityController<AmedesActivity> launch() {
        final ActivityController<AmedesActivity> controller =
                Robolectric.buildActivity(AmedesActivity.class).setup();
        settle();
        return controller;
    }

    /**
     * Runs the main looper, and waits for the background tasks, until neither has had work for a while
     * (or 60 s have passed).
     */
    public static void settle() {
        final ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        final long end = System.currentTimeMillis() + 60_000;
        int quiet = 0;
        while (quiet < 15 && System.currentTimeMillis() < end) {
            final boolean busy = !shadowOf(Looper.getMainLooper()).isIdle() || pool.getActiveCount() > 0
                    || !pool.getQueue().isEmpty();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            quiet = busy ? 0 : quiet + 1;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** The texts of the visible text views under the view, in layout order. */
    public static List<String> texts(View view) {
        final List<String> out = new ArrayList<>();
        collectTexts(view, out);
        return out;
    }

    private static void collectTexts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The first view of the type under the view, in layout order, or null. */
    public static <T extends View> T firstOf(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final T found = firstOf(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, File file) throws IOException {
        final View root = activity.getWindow().getDecorView().getRootView();
        final Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * The phone's platform geocoder knows no places (as on a phone without a geocoding service), so the app
     * falls back to the web geocoder at once, instead of waiting out the platform's 15 s timeout for names.
     */
    @Implements(Geocoder.class)
    public static class PlatformGeocoderFindsNothing {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return new ArrayList<>();
        }

        @Implementation
        protected List<Address> getFromLocationName(String locationName, int maxResults) {
            return new ArrayList<>();
        }

        @Implementation
        protected void getFromLocationName(String locationName, int maxResults, double lowerLeftLatitude,
                double lowerLeftLongitude, double upperRightLatitude, double upperRightLongitude,
                Geocoder.GeocodeListener listener) {
            listener.onGeocode(new ArrayList<>());
        }
    }
}
