/*
 * Reports location availability for the app: the LocationManager service, whether location
 * permissions are granted, which providers are on, and the newest cached fix. Each no-argument
 * method takes its Context from the global holder and delegates to its Context overload, so that
 * holder must already hold a context. A new LocationManager is looked up on each call, and no
 * state is kept between calls.
 */
package info.evravo.android.chocochip.util;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import info.evravo.android.chocochip.ctx.GlobalContextHolder;

/**
 * Utility class which helps to get location related information
 *
 */
public class LocationManagerUtil {


    public static LocationManager get() {
        Context context = GlobalContextHolder.getInstance().getChocochipContext().getContext();
        return get(context);
    }

    /**
     * The system service is cast through ReflectionUtil.cast, which reports a critical error and
     * returns null when the cast fails.
     */
    public static LocationManager get(Context context) {
        return ReflectionUtil.cast(context.getSystemService(Context.LOCATION_SERVICE), LocationManager.class);
    }

    public static boolean checkPermission() {
        Context context = GlobalContextHolder.getInstance().getChocochipContext().getContext();
        return checkPermission(context);
    }

    /**
     * Returns true only when both coarse and fine location permissions are granted, because
     * PermissionUtil requires every listed permission.
     */
    public static boolean checkPermission(Context context) {
        return PermissionUtil.checkPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Returns true when at least one provider is on, so a device with GPS off but network location
     * on still counts as enabled.
     */
    public static boolean isProviderEnabled() {
        return isGpsProviderEnabled() || isNetworkProviderEnabled();
    }

    public static boolean isProviderEnabled(Context context) {
        return isGpsProviderEnabled(context) || isNetworkProviderEnabled(context);
    }

    public static boolean isGpsProviderEnabled() {
        return get().isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean isGpsProviderEnabled(Context context) {
        return get(context).isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean isNetworkProviderEnabled() {
        return get().isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static boolean isNetworkProviderEnabled(Context context) {
        return get(context).isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Get the last known location from GPS_PROVIDER and NETWORK_PROVIDER
     * @return Latest location from GPS and NETWORK
     */
    public static Location getLastKnownLocation() {
        return getLastKnownLocation(get());
    }

    /**
     * Get the last known location from GPS_PROVIDER and NETWORK_PROVIDER
     * @param context Context used to obtain the LocationManager
     * @return Latest location from GPS and NETWORK
     */
    public static Location getLastKnownLocation(Context context) {
        return getLastKnownLocation(get(context));
    }

    /**
     * Returns the more recent of the GPS and network cached fixes, compared by getTime. Ties go to
     * GPS; for example, GPS at 1000 and network at 2000 returns network. When only one provider
     * has a fix it is returned, and null is returned when neither has one.
     */
    public static Location getLastKnownLocation(LocationManager locationManager) {
        Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Location networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (gpsLocation != null && networkLocation != null) {
            if (gpsLocation.getTime() >= networkLocation.getTime()) {
                return gpsLocation;
            } else {
                return networkLocation;
            }
        } else if (gpsLocation != null) {
            return gpsLocation;
        } else if (networkLocation != null) {
            return networkLocation;
        } else {
            return null;
        }
    }

}
