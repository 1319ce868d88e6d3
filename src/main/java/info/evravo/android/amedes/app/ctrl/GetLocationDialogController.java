/*
 * Gets the device location from the GPS and network providers while showing a waiting dialog, and
 * passes each accepted fix to GetLocationSucceededDispatcher. A kick message resets the
 * per-request state and dispatches any cached location at once. It then registers for updates from
 * each enabled provider and shows the dialog only when there is no cached location. Without a
 * cache, the first fix is dispatched and the dialog closes. With a cache, a fix is dispatched only
 * when it lies farther than a threshold from the cached one. It falls back to manual input when no
 * provider is enabled or both report unavailable, and shows a caution text after 30 seconds of
 * waiting.
 */
package info.evravo.android.amedes.app.ctrl;

import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import info.evravo.android.amedes.R;
import info.evravo.android.amedes.app.ctrl.common.GetLocationSucceededDispatcher;
import info.evravo.android.amedes.app.ctrl.msg.AmedesGlobalMessageEnum;
import info.evravo.android.amedes.base.constants.AmedesConstants;
import info.evravo.android.chocochip.ctrl.DialogControllerBase;
import info.evravo.android.chocochip.msg.GlobalMessageEnvelope;
import info.evravo.android.chocochip.util.ApplicationTerminateUtil;
import info.evravo.android.chocochip.util.LocationManagerUtil;
import info.evravo.android.chocochip.util.LocationUtil;

import java.util.ArrayList;
import java.util.List;

public class GetLocationDialogController extends DialogControllerBase implements LocationListener {

    /**
     * Static, so it is one lock for all instances; it serialises the checks and updates of the
     * sent flags in onLocationChanged.
     */
    private static Object LOCK = new Object();

    private LocationManager locationManager;

    /**
     * The sent flags record which provider has already delivered a fix in this request; both are
     * reset on each kick.
     */
    private boolean networkProviderLocationSent = false;
    private boolean gpsProviderLocationSent = false;

    /**
     * Refreshed from the last known location only when the request is not cancelable; otherwise it
     * keeps whatever it held before.
     */
    private Location cachedLocation;

    private ShowCautionTask showCautionTask = new ShowCautionTask();
    /**
     * Filled by onStatusChanged and cleared on each kick; the same provider can be added more than
     * once.
     */
    private List<String> unavailableProviders = new ArrayList<String>();

    private boolean cancelable;

    public void onDestroy() {
        removeUpdates();
        removePosted(showCautionTask);
    }

    public void receiveMessage(GlobalMessageEnvelope msg) {
        if (msg.getGlobalMessageType().equals(AmedesGlobalMessageEnum.GET_LOCATION_DIALOG_KICKED)) {
            cancelable = getMessageBody(msg, Boolean.class);

            // Only the cancelable case swaps in the Cancel button for Exit; otherwise the layout's
            // own visibility is kept.
            if (cancelable) {
                findViewById(R.id.getLocationDialogCancelButton).setVisibility(View.VISIBLE);
                findViewById(R.id.exitButton).setVisibility(View.GONE);
            }

            // With no provider enabled the dialog is never shown and no updates are requested; the
            // user goes to manual input instead.
            if (!LocationManagerUtil.isProviderEnabled()) {
                Toast.makeText(getContext(), R.string.get_location_dialog_gps_unavailable, Toast.LENGTH_LONG).show();
                sendMessage(AmedesGlobalMessageEnum.MANUAL_LOCATION_INPUT_DIALOG_KICHED, cancelable, false,
                        null);
                return;
            }

            unavailableProviders.clear();
            networkProviderLocationSent = false;
            gpsProviderLocationSent = false;
            locationManager = LocationManagerUtil.get();

            if (!cancelable) {
                cachedLocation = LocationManagerUtil.getLastKnownLocation(locationManager);
            }

            // The cached fix is dispatched before any provider is registered.
            if (cachedLocation != null) {
                doDispatch(cachedLocation);
            }

            if (LocationManagerUtil.isGpsProviderEnabled()) {
                // A minimum time and distance of 0 request every update the provider produces.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
            }

            if (LocationManagerUtil.isNetworkProviderEnabled()) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
            }

            // With a cached location the dialog stays hidden, and later fixes go through goNext
            // only to check whether the device has moved.
            if (cachedLocation == null) {
                setTitle(R.string.get_location_dialog_title);
                show();
                postDelayed(showCautionTask, SHOW_CAUTION_DELAY_IN_MILLIS);
            }
        }
    }

    /**
     * A GPS fix is taken once per request; it stops updates for both providers because this one
     * listener is registered for both. A network fix is taken only if no fix has been sent yet,
     * and it stops updates after dispatching.
     */
    public void onLocationChanged(Location location) {
        if (location == null) {
            return;
        }

        synchronized (LOCK) {
            if (location.getProvider().equals(LocationManager.GPS_PROVIDER)) {
                if (gpsProviderLocationSent) {
                    return;
                }

                removeUpdates();

                if (networkProviderLocationSent) {
                    // A GPS fix that arrives after a network fix was already sent is dispatched as
                    // well, with a toast saying the location was updated.
                    Toast.makeText(getContext(), R.string.get_location_dialog_gps_updated, Toast.LENGTH_LONG).show();
                    gpsProviderLocationSent = true;
                    goNext(location);
                } else {
                    gpsProviderLocationSent = true;
                    goNext(location);
                }

            } else if (location.getProvider().equals(LocationManager.NETWORK_PROVIDER)) {
                if (gpsProviderLocationSent || networkProviderLocationSent) {
                    return;
                }

                networkProviderLocationSent = true;
                goNext(location);
                removeUpdates();
            }
        }
    }

    /**
     * The distance is always measured from the cached location, which is never replaced here. With
     * a cache the dialog is not closed, since it was never shown.
     */
    private void goNext(Location location) {
        if (cachedLocation != null) {
            double dist = LocationUtil.culcDistance(location, cachedLocation);
            if (AmedesConstants.LOCATION_REFRESH_DISTANCE_THRESHOLD < dist) {
                doDispatch(location);
            }
        } else {
            doDispatch(location);
            removePosted(showCautionTask);
            close();
        }
    }

    public void onProviderDisabled(String provider) {
    }

    public void onProviderEnabled(String provider) {
    }

    /**
     * OUT_OF_SERVICE and TEMPORARILY_UNAVAILABLE add the provider to the list, and other statuses
     * are ignored. Once both GPS and network are listed, updates stop, the dialog closes and
     * manual input opens.
     */
    public void onStatusChanged(String provider, int status, Bundle extras) {
        switch (status) {
            case LocationProvider.OUT_OF_SERVICE:
            case LocationProvider.TEMPORARILY_UNAVAILABLE:
                unavailableProviders.add(provider);

                if (unavailableProviders.contains(LocationManager.GPS_PROVIDER)
                        && unavailableProviders.contains(LocationManager.NETWORK_PROVIDER)) {
                    removeUpdates();
                    Toast.makeText(getContext(), R.string.get_location_dialog_gps_unavailable, Toast.LENGTH_LONG).show();
                    removePosted(showCautionTask);
                    close();
                    sendMessage(AmedesGlobalMessageEnum.MANUAL_LOCATION_INPUT_DIALOG_KICHED, cancelable, false,
                            null);
                }
                break;
        }
    }

    /**
     * The dispatch is posted, not called directly, so it runs later and outside the lock held in
     * onLocationChanged.
     */
    private void doDispatch(final Location loc) {
        post(new Runnable() {

            public void run() {
                GetLocationSucceededDispatcher.dispatch(GetLocationDialogController.this, loc);
            }

        });
    }

    @Override
    protected int getRootViewId() {
        return R.layout.get_location_dialog;
    }

    /**
     * Tears down location updates and the pending caution before handing over to the manual input
     * dialog.
     */
    public void onManualInputButtonClick(View view) {
        destroy();
        sendMessage(AmedesGlobalMessageEnum.MANUAL_LOCATION_INPUT_DIALOG_KICHED, cancelable, false,
                null);
    }

    public void onSelectAreaButtonClick(View view) {
        destroy();
        sendMessage(AmedesGlobalMessageEnum.SELECT_AREA_DIALOG_KICKED);
    }

    /**
     * destroy has already closed the dialog, so this second close repeats it.
     */
    public void onGetLocationDialogCancelButtonClick(View view) {
        destroy();
        close();
    }

    public void onExitButtonClick(View view) {
        destroy();
        close();
        ApplicationTerminateUtil.terminate();
    }

    /**
     * Shared teardown for every user exit: stop location updates, cancel the pending caution and
     * close the dialog.
     */
    private void destroy() {
        removeUpdates();
        removePosted(showCautionTask);
        close();
    }

    private void removeUpdates() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    /**
     * Back is handled on key down only and always consumed, so the dialog is torn down; in
     * non-cancelable mode the app is also terminated. Other keys return false and are passed on.
     */
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            destroy();

            if (!cancelable) {
                ApplicationTerminateUtil.terminate();
            }
            return true;
        }
        return false;
    }

    private class ShowCautionTask implements Runnable {
        public void run() {
            findViewById(R.id.getLocationDialogCaution).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 30000 ms, so the caution appears after 30 seconds without a fix.
     */
    private static final long SHOW_CAUTION_DELAY_IN_MILLIS = 30000L;

}
