/*
 * Turns a place name typed by the user into a location. A manual-input message shows a loading
 * dialog and geocodes the text in the background, and the result comes back as a
 * GEOCODING_FINISHED message. That message closes the loading dialog and branches on the result.
 * No match reopens manual input, several matches open a choice dialog, and a single match is saved
 * and dispatched as the new location. The typed text and the cancelable flag are kept in fields so
 * the later steps can use them.
 */
package info.evravo.android.amedes.app.ctrl;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;

import info.evravo.android.amedes.R;
import info.evravo.android.amedes.app.ctrl.common.GetLocationSucceededDispatcher;
import info.evravo.android.amedes.app.ctrl.msg.AmedesGlobalMessageEnum;
import info.evravo.android.amedes.common.model.pref.ManualInputLocationPreferenceModel;
import info.evravo.android.amedes.common.util.AddressUtil;
import info.evravo.android.amedes.common.view.misc.AddressListAdapter;
import info.evravo.android.chocochip.ctrl.ViewControllerBase;
import info.evravo.android.chocochip.geo.GeocoderFactory;
import info.evravo.android.chocochip.geo.IGeocoder;
import info.evravo.android.chocochip.msg.GlobalMessageEnvelope;
import info.evravo.android.chocochip.util.ErrorHandler;
import info.evravo.android.chocochip.util.LogUtil;
import info.evravo.android.chocochip.view.DialogUtil;

import java.io.IOException;
import java.util.List;

public class GeocodingDialogsController extends ViewControllerBase {

    /**
     * Runs the geocoder off the UI thread; onPostExecute runs on the UI thread and only forwards
     * the result as a message, so receiveMessage does the dialog work.
     */
    private class GeocodingTask extends AsyncTask<String, Integer, List<Address>> {

        private String addrStr;

        public GeocodingTask(String addrStr) {
            this.addrStr = addrStr;
        }

        @Override
        protected List<Address> doInBackground(String... params) {
            IGeocoder geocoder = GeocoderFactory.create(getContext());
            try {
                // Asks for at most GEO_MAX_RESULT (10) matches; an IOException is logged and
                // yields null, which the finishing step handles the same as no match.
                return geocoder.getFromLocationName(params[0], GEO_MAX_RESULT);
            } catch (IOException e) {
                LogUtil.e(e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<Address> addr) {
            // Body index 0 is the address list or null and index 1 the original text, read in that
            // order under GEOCODING_FINISHED.
            sendMessage(AmedesGlobalMessageEnum.GEOCODING_FINISHED, addr, addrStr);
        }

    }

    private static final int GEO_MAX_RESULT = 10;

    private String manualLocation;
    private ProgressDialog loading;
    /**
     * Overwritten by every LOCATION_MANUALLY_INPUT message; it decides what cancelling the choice
     * dialog does and is passed back when manual input is reopened.
     */
    private boolean cancelable = true;

    public void receiveMessage(GlobalMessageEnvelope msg) {
        if (msg.getGlobalMessageType().equals(AmedesGlobalMessageEnum.LOCATION_MANUALLY_INPUT)) {
            manualLocation = getMessageBodyAt(0, msg, String.class);
            cancelable = getMessageBodyAt(1, msg, Boolean.class);
            // Kept in a field so the GEOCODING_FINISHED step can dismiss it.
            loading = DialogUtil.showLoading(R.string.geocoding_dialogs_loading);

            GeocodingTask task = new GeocodingTask(manualLocation);
            try {
                task.execute(manualLocation);
            } catch (Throwable t) {
                ErrorHandler.handleCriticalError(t.getLocalizedMessage());
            }

        } else if (msg.getGlobalMessageType().equals(AmedesGlobalMessageEnum.GEOCODING_FINISHED)) {
            List<Address> addresses = getMessageBodyAt(0, msg, List.class);
            String addrStr = getMessageBodyAt(1, msg, String.class);
            // Dismissed before branching, so every result path closes the loading dialog.
            loading.dismiss();

            if (addresses == null || addresses.size() == 0) {
                // No match reopens manual input with true and no text, while cancelling the choice
                // dialog passes false and the typed text.
                sendMessage(AmedesGlobalMessageEnum.MANUAL_LOCATION_INPUT_DIALOG_KICHED, cancelable, true, null);
            } else if (addresses.size() > 1) {
                showLocationSelectDialog(addresses);
            } else {
                // A single match saves the text exactly as typed rather than a string built from
                // the address.
                submit(addresses.get(0), addrStr);
            }
        }
    }

    /**
     * When cancelable, cancelling only closes the dialog; otherwise cancelling reopens manual
     * input with the typed text.
     */
    private void showLocationSelectDialog(final List<Address> addrs) {
        DialogInterface.OnClickListener cancelListener;

        if (cancelable) {
            cancelListener = new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                }

            };
        } else {
            cancelListener = new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    sendMessage(AmedesGlobalMessageEnum.MANUAL_LOCATION_INPUT_DIALOG_KICHED, cancelable, false,
                            manualLocation);
                }

            };
        }

        // Item 0 starts out selected; choosing an entry submits it with null text, so submit saves
        // a string built from the chosen address.
        DialogUtil.showSingleChoiceDialog(R.string.geocoding_dialogs_select_location, new AddressListAdapter(
                getContext(), addrs), 0, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                submit(addrs.get(which), null);
            }

        }, cancelListener);
    }

    /**
     * Only latitude and longitude are copied from the geocoded address; the provider label is set
     * to GPS_PROVIDER regardless.
     */
    private Location convertToLocation(Address addr) {
        Location ret = new Location(LocationManager.GPS_PROVIDER);
        ret.setLongitude(addr.getLongitude());
        ret.setLatitude(addr.getLatitude());

        return ret;
    }

    /**
     * Saves the location text before dispatching, using the typed text when given and otherwise
     * the address string from AddressUtil.
     */
    private void submit(Address addr, String addrStr) {
        if (addrStr != null) {
            ManualInputLocationPreferenceModel.save(addrStr);
        } else {
            ManualInputLocationPreferenceModel.save(AddressUtil.toStringInJapan(addr));
        }
        GetLocationSucceededDispatcher.dispatch(this, convertToLocation(addr));
    }

    /**
     * Returns 0: this controller has no layout of its own and works only through dialogs.
     */
    @Override
    protected int getRootViewId() {
        return 0;
    }

}
