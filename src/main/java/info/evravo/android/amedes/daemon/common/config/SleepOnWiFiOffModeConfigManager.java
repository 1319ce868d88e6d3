/*
 * Supplies the sleep-while-Wi-Fi-off setting of a widget. It adds nothing to
 * WidgetBooleanConfigManagerBase except the model class below, so the checkbox behaves just as the
 * base class handles a boolean setting.
 */
package info.evravo.android.amedes.daemon.common.config;

import android.preference.PreferenceActivity;

import info.evravo.android.amedes.daemon.common.model.pref.BooleanPreferenceModel;
import info.evravo.android.amedes.daemon.common.model.pref.SleepOnWiFiOffModePreferenceModel;
import info.evravo.android.amedes.daemon.widget.config.WidgetBooleanConfigManagerBase;

/**
 * Wi-Fi OFFスリープモード設定を管理するマネージャです。
 */
public class SleepOnWiFiOffModeConfigManager
        extends WidgetBooleanConfigManagerBase {
    /**
     * @param activity アクティビティ
     */
    public SleepOnWiFiOffModeConfigManager(final PreferenceActivity activity) {
        super(activity);
    }

    @Override
    protected Class<? extends BooleanPreferenceModel>
                                        getPreferenceModelClass() {
        return SleepOnWiFiOffModePreferenceModel.class;
    }
}
