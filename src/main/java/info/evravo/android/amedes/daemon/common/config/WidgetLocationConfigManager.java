/*
 * Presents a widget's location mode as a list preference stored through LocationPreferenceModel
 * under a key built from the widget id. Choosing the manual mode is intercepted: the list keeps
 * its old value while ManualLocationInputManager runs. Once an address is decided, it is written
 * to storage at once, before OK, and then shown in the preference. onCreate snapshots the stored
 * manual text and coordinates so that onCancel can write them back. onOk refuses to finish in a
 * non-manual mode when no location provider is enabled, and offers a dialog to open location
 * settings or enter a place by hand.
 */
package info.evravo.android.amedes.daemon.common.config;

import android.app.AlertDialog;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;

import info.evravo.android.amedes.R;
import info.evravo.android.amedes.common.model.pref.ManualInputLocationPreferenceModel;
import info.evravo.android.amedes.common.util.AddressUtil;
import info.evravo.android.amedes.common.util.ManualLocationInputManager;
import info.evravo.android.amedes.daemon.common.model.pref.LocationPreferenceModel;
import info.evravo.android.chocochip.appwidget.config.ListWidgetConfigManagerBase;
import info.evravo.android.chocochip.util.IntentUtil;
import info.evravo.android.chocochip.util.LocationManagerUtil;
import info.evravo.android.chocochip.util.ReflectionUtil;
import info.evravo.android.chocochip.view.DialogUtil;

public class WidgetLocationConfigManager extends ListWidgetConfigManagerBase {

    /**
     * Widget being configured, set in onCreate and again in onOk. The dialog callbacks receive no
     * id, so saveManualLocationSet and getLocationPreference read it from here.
     */
    private int appWidgetId;

    /**
     * Manual location text and coordinates as stored when the screen opened. Either may be null,
     * and then that part is not restored on cancel.
     */
    private String locationStrSave;
    private Location locationSave;

    /**
     * 設定。
     *
     * @param parentActivity 親のアクティビティ
     */
    public WidgetLocationConfigManager(PreferenceActivity parentActivity) {
        super(parentActivity);
    }

    @Override
    public void onCreate(int appWidgetId, Context context) {
        super.onCreate(appWidgetId, context);
        locationStrSave = LocationPreferenceModel.loadManualLocationStr(
                appWidgetId, context
        );
        locationSave = LocationPreferenceModel.loadManualLocation(
                appWidgetId, context
        );
        this.appWidgetId = appWidgetId;
    }

    @Override
    public void onDeleted(int appWidgetId, Context context) {
        super.onDeleted(appWidgetId, context);
        LocationPreferenceModel.remove(appWidgetId, context);
    }

    @Override
    public void onCancel(int appWidgetId, Context context) {

        super.onCancel(appWidgetId, context);

        // Manual input saves before OK, so cancelling rewrites the snapshot taken in onCreate. A
        // null snapshot skips its write, which leaves the value saved during this session in
        // place.
        if (locationStrSave != null) {
            LocationPreferenceModel.saveManualLocation(
                    appWidgetId, locationStrSave, context
            );
        }

        if (locationSave != null) {
            LocationPreferenceModel.saveManualLocation(
                    appWidgetId, locationSave.getLatitude(), locationSave.getLongitude(), context
            );
        }
    }

    @Override
    public String getPreferenceKey(int appWidgetId) {
        // The key is the constant followed by the id; for widget 5 the constant gets "5" appended.
        // getLocationPreference builds the same string, so the two must stay in step.
        return LocationPreferenceModel.LOCATION_PREFERENCE_KEY + appWidgetId;
    }

    @Override
    public String loadCurrentValue(int appWidgetId, Context context) {
        // List entries hold the enum's integer value as a decimal string.
        return Integer.toString(LocationPreferenceModel
                .loadLocationPreference(appWidgetId, context).getValue()
        );
    }

    @Override
    public void saveValue(String value, int appWidgetId, Context context) {
        // Parses the entry back to int and maps it with LocationPreferenceEnum.valueOf(int). Text
        // that is not a number throws NumberFormatException.
        LocationPreferenceModel.saveLocationPreference(
                appWidgetId,
                LocationPreferenceModel.LocationPreferenceEnum.valueOf(
                        Integer.parseInt(value)
                ),
                context
        );
    }

    @Override
    public String getSummaryString(int appWidgetId, Context context) {

        // In manual mode the summary is the stored address text, not the enum's display label.
        if (LocationPreferenceModel.isManual(appWidgetId, context)) {
            return LocationPreferenceModel.loadManualLocationStr(appWidgetId, context);
        } else {
            return LocationPreferenceModel
                    .loadLocationPreference(appWidgetId, context)
                    .getDisplayString(context);
        }
    }

    @Override
    public boolean onPreferenceChange(
            int appWidgetId, Preference preference, final Object newValue, final Context context
    ) {
        if (LocationPreferenceModel.LocationPreferenceEnum
                .valueOf(Integer.parseInt(
                        ReflectionUtil.cast(newValue, String.class, context)
                )).equals(LocationPreferenceModel.LocationPreferenceEnum.SPECIFY_MANUALLY)) {
            // Returning false leaves the list value unchanged. saveManualLocationSet sets it only
            // after an address is decided, so abandoning the input keeps the previous choice.
            showManualLocationInput();
            return false;
        } else {
            String value = ReflectionUtil.cast(newValue, String.class, context);
            // Other choices update the summary now and return true, so the preference accepts the
            // new value.
            setSummary(getLocationPreference(), value);
            return true;
        }
    }

    @Override
    public boolean onOk(int appWidgetId, Context context) {

        if (LocationPreferenceModel.isManual(appWidgetId, context)) {
            return true;
        } else if (LocationManagerUtil.isProviderEnabled(context)) {
            return true;
        } else {

            // Recorded so the dialog's manual-input button saves under this widget.
            this.appWidgetId = appWidgetId;
            showGpsDisabledDialog();

            return false;
        }
    }

    /**
     * Each button acts and then dismisses the dialog. The OK attempt has already been rejected, so
     * the user must press OK again.
     */
    private void showGpsDisabledDialog() {

        final AlertDialog dialog = DialogUtil.showCustomDialog(
                R.layout.widget_gps_disabled_dialog,
                R.string.widget_gps_disabled_dialog_title,
                parentActivity
        );

        dialog.findViewById(R.id.openGpsSettingButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtil.openGPSSetting(parentActivity);
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.openManualInputButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showManualLocationInput();
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void showManualLocationInput() {
        new ManualLocationInputManager(parentActivity,
                new ManualLocationInputManager.OnAddressDecidedListener() {

                    @Override
                    public void onAddressDecided(Address address) {
                        saveManualLocationSet(address);
                    }
                }
        ).start();
    }

    /**
     * Stores the address text (formatted by AddressUtil.toStringInJapan) and its coordinates for
     * this widget. It also records the text in ManualInputLocationPreferenceModel, whose save
     * takes no widget id. It then switches the mode to SPECIFY_MANUALLY and finally updates the
     * on-screen preference so that its value and summary match storage.
     */
    private void saveManualLocationSet(Address address) {

        String locationStr = AddressUtil.toStringInJapan(address);
        LocationPreferenceModel.saveManualLocation(appWidgetId, locationStr, parentActivity);
        LocationPreferenceModel.saveManualLocation(
                appWidgetId, address.getLatitude(), address.getLongitude(), parentActivity
        );
        ManualInputLocationPreferenceModel.save(locationStr, parentActivity);
        LocationPreferenceModel.saveLocationPreference(
                appWidgetId,
                LocationPreferenceModel.LocationPreferenceEnum.SPECIFY_MANUALLY,
                parentActivity
        );

        ListPreference pref = getLocationPreference();
        pref.setSummary(locationStr);
        // Same integer-as-string form that loadCurrentValue produces, so the list shows the manual
        // entry as selected.
        pref.setValue(Integer.toString(
                LocationPreferenceModel.LocationPreferenceEnum.SPECIFY_MANUALLY.getValue()
        ));
    }

    private ListPreference getLocationPreference() {
        return findListPreference(
                LocationPreferenceModel.LOCATION_PREFERENCE_KEY + appWidgetId
        );
    }
}
