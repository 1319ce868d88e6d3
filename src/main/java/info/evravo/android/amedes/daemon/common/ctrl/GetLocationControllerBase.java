/*
 * Base controller that obtains one device location and hands it to subclasses through
 * onLocationGot, or reports a string resource id through onError. startLocationListen first
 * delivers the last known location, if there is one. It then listens to the GPS and network
 * providers, bounded by a timeout. The first fresh fix stops all listening. That fix is delivered
 * only if it is at least 100 away from the cached one by LocationUtil.culcDistance.
 */
package info.evravo.android.amedes.daemon.common.ctrl;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import info.evravo.android.amedes.R;
import info.evravo.android.chocochip.util.LocationManagerUtil;
import info.evravo.android.chocochip.util.LocationUtil;

/**
 * 位置情報を取得するControllerのベース。
 */
public abstract class GetLocationControllerBase extends DaemonControllerBase
        implements LocationListener {

    /**
     * Static, so one lock is shared by every instance; it guards onLocationGotCalled.
     */
    private static final Object SYNC = new Object();
    /**
     * 1000 × 60 × 3 = 180,000 ms, which is three minutes.
     */
    private static final int GET_LOCATION_TIMEOUT = 1000 * 60 * 3;

    private LocationManager locationManager;
    private OnTimeoutTask onTimeOut;

    /**
     * Also read by the timeout task to decide whether a failure must be reported.
     */
    private Location cachedLocation;

    /**
     * Set to true after the first fresh delivery and never set back to false here, so each
     * instance delivers at most one fresh fix.
     */
    private boolean onLocationGotCalled = false;

    /**
     * 現在の位置情報の取得を開始する。
     */
    protected final void startLocationListen() {

        if (!LocationManagerUtil.isProviderEnabled(getContext())) {
            onError(R.string.widget_no_location_provider);
            return;
        }

        locationManager = LocationManagerUtil.get(getContext());
        cachedLocation = LocationManagerUtil.getLastKnownLocation(locationManager);
        // The cached location is delivered immediately, so subclasses may get onLocationGot twice:
        // once for the cached fix and once for a fresh one.
        if (cachedLocation != null) {
            onLocationGotInternal(cachedLocation);
        }

        if (LocationManagerUtil.isGpsProviderEnabled(getContext())) {
            locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, 0, 0, this
            );
        }

        if (LocationManagerUtil.isNetworkProviderEnabled(getContext())) {
            locationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER, 0, 0, this
            );
        }

        // Kept in a field so removeListeners can cancel it once a fix arrives.
        postDelayed(onTimeOut = new OnTimeoutTask(), GET_LOCATION_TIMEOUT);
    }

    @Override
    public void onLocationChanged(Location location) {

        if (location == null) {
            removeListeners();
            onError(R.string.widget_get_location_failed);
            return;
        }

        // The first callback from either provider ends listening and cancels the timeout, so only
        // one fresh fix is ever considered.
        removeListeners();

        // A fix close to the already delivered cached one is dropped and not delivered again.
        if (cachedLocation != null &&
                LocationUtil.culcDistance(location, cachedLocation) < 100) {
            return;
        }

        synchronized (SYNC) {
            if (!onLocationGotCalled) {
                onLocationGotInternal(location);
                onLocationGotCalled = true;
            }
        }

    }

    @Override
    public void onProviderDisabled(String provider) {

        // Only fails when every provider is off, not when just the one named here stops.
        if (!LocationManagerUtil.isProviderEnabled(getContext())) {
            onError(R.string.widget_no_location_provider);
            removeListeners();
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    private void removeListeners() {

        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }

        if (onTimeOut != null) {
            removePosted(onTimeOut);
        }
    }

    /**
     * Delivers through post instead of calling the subclass directly.
     */
    private void onLocationGotInternal(final Location loc) {
        post(new Runnable() {
            @Override
            public void run() {
                onLocationGot(loc);
            }
        });
    }

    protected abstract void onLocationGot(Location loc);

    protected abstract void onError(int errorMessageId);

    private class OnTimeoutTask implements Runnable {

        @Override
        public void run() {

            removeListeners();

            // If a cached location was delivered, the timeout ends silently.
            if (cachedLocation == null) {
                onError(R.string.widget_get_location_failed);
            }
        }
    }

}
