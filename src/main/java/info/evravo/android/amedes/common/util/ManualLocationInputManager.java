/*
 * Turns place text typed by the user into a single Address. start opens the input dialog; on
 * input, that dialog is dismissed, a loading dialog is shown and the text is geocoded on an
 * AsyncTask. onPostExecute reopens the input dialog with its error message when nothing is found,
 * offers a choice when there are several results, or passes the single result straight to
 * OnAddressDecidedListener. The locationInputDialog and loading fields are shared by the dialog
 * callbacks and the task and are replaced on every round.
 */
package info.evravo.android.amedes.common.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;
import android.os.AsyncTask;
import android.view.View;

import info.evravo.android.amedes.R;
import info.evravo.android.amedes.common.view.misc.AddressListAdapter;
import info.evravo.android.amedes.common.view.misc.OnManualLocationInputListener;
import info.evravo.android.amedes.common.view.parts.ManualLocationInput;
import info.evravo.android.chocochip.geo.GeocoderFactory;
import info.evravo.android.chocochip.geo.IGeocoder;
import info.evravo.android.chocochip.util.ErrorHandler;
import info.evravo.android.chocochip.util.LogUtil;
import info.evravo.android.chocochip.util.ReflectionUtil;
import info.evravo.android.chocochip.util.SoftKeyboardUtil;
import info.evravo.android.chocochip.view.DialogUtil;

import java.io.IOException;
import java.util.List;

public class ManualLocationInputManager {

    /**
     * Upper bound on the candidates asked of the geocoder, and so on the rows in the choice
     * dialog.
     */
    private static final int GEOCODING_MAX_RESULT = 10;

    private Context context;
    private OnAddressDecidedListener onAddressDecided;
    /**
     * Replaced on every showManualLocationInput call; the callbacks read this field, so they act
     * on the most recent dialog.
     */
    private AlertDialog locationInputDialog;
    private ProgressDialog loading;

    public ManualLocationInputManager(Context context, OnAddressDecidedListener onAddressDecided) {
        this.context = context;
        this.onAddressDecided = onAddressDecided;
    }

    public void start() {
        showManualLocationInput(false);
    }

    private void showManualLocationInput(final boolean error) {
        // A new dialog is built on every call, including each retry after a failed search.
        locationInputDialog = DialogUtil.createCustomDialog(
                R.layout.manual_location_input_dialog,
                R.string.common_location_input_title,
                context
        );

        // Views are looked up only once the dialog is shown, when its layout has been installed.
        locationInputDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (error) {
                    locationInputDialog.findViewById(R.id.manualLocationInputDialogErrorMessage).setVisibility(View.VISIBLE);
                }
                else {
                    locationInputDialog.findViewById(R.id.manualLocationInputDialogErrorMessage).setVisibility(View.GONE);
                }

                // Cancelling only dismisses the dialog; OnAddressDecidedListener is never called
                // for it.
                locationInputDialog.findViewById(R.id.manualLocationInputDialogCancelButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        locationInputDialog.dismiss();
                    }
                });

                ManualLocationInput manualLocationInput = ReflectionUtil.cast(
                        locationInputDialog.findViewById(R.id.manualLocationInput),
                        ManualLocationInput.class,
                        context
                );
                manualLocationInput.setOnManualLocationInputListener(new OnManualLocationInput());
                SoftKeyboardUtil.show(manualLocationInput.getEditText(), context);
            }
        });
        locationInputDialog.show();
    }

    public interface OnAddressDecidedListener {
        void onAddressDecided(Address address);
    }

    private class OnManualLocationInput implements OnManualLocationInputListener {

        @Override
        public void onInput(String input) {
            // The input dialog is closed before the loading dialog opens; the task dismisses
            // loading when it finishes.
            locationInputDialog.dismiss();
            loading = DialogUtil.showLoading(R.string.geocoding_dialogs_loading, context);
            try {
                // Any Throwable from starting the task goes to ErrorHandler.handleCriticalError.
                new GeocodingTask().execute(input);
            }
            catch (Throwable e) {
                ErrorHandler.handleCriticalError(context);
            }
        }
    }

    private class GeocodingTask extends AsyncTask<String, Object, List<Address>> {

        @Override
        protected List<Address> doInBackground(String... addresses) {
            // Runs off the main thread because the name lookup blocks; it uses the geocoder for
            // the default locale.
            IGeocoder geocoder = GeocoderFactory.create(context);
            try {
                return geocoder.getFromLocationName(addresses[0], GEOCODING_MAX_RESULT);
            } catch (IOException e) {
                LogUtil.e(e);
                // A null result is treated like an empty one in onPostExecute, reopening the input
                // dialog with its error message.
                return null;
            }
        }

        @Override
        protected void onPostExecute(final List<Address> addresses) {
            loading.dismiss();

            if (addresses == null || addresses.size() == 0) {
                showManualLocationInput(true);
                return;
            }

            if (addresses.size() > 1) {
                // Index 0 is preselected; which indexes addresses directly, because the adapter is
                // built from the same list.
                DialogUtil.showSingleChoiceDialog(
                        R.string.geocoding_dialogs_select_location,
                        new AddressListAdapter(context, addresses),
                        0,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onAddressDecided.onAddressDecided(addresses.get(which));
                            }
                        },
                        context
                );
            } else {
                // Exactly one result is passed on with no choice dialog.
                onAddressDecided.onAddressDecided(addresses.get(0));
            }
        }
    }
}
