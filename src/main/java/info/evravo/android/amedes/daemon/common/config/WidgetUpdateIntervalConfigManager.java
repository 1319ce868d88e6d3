/*
 * Exposes a widget's update interval as a list preference stored through
 * UpdateIntervalPreferenceModel. List entries are the stored long written as a decimal string,
 * converted by loadCurrentValue and saveValue. The widget's stored interval is removed when the
 * widget is deleted.
 */
package info.evravo.android.amedes.daemon.common.config;

import android.content.Context;
import android.preference.PreferenceActivity;

import info.evravo.android.amedes.daemon.common.model.pref.UpdateIntervalPreferenceModel;
import info.evravo.android.chocochip.appwidget.config.ListWidgetConfigManagerBase;

public class WidgetUpdateIntervalConfigManager extends ListWidgetConfigManagerBase {

    /**
     * 設定。
     *
     * @param parentActivity 親のアクティビティ
     */
    public WidgetUpdateIntervalConfigManager(PreferenceActivity parentActivity) {
        super(parentActivity);
    }

    @Override
    public void onDeleted(int appWidgetId, Context context) {
        super.onDeleted(appWidgetId, context);
        UpdateIntervalPreferenceModel.remove(appWidgetId, context);
    }

    @Override
    public String getPreferenceKey(int appWidgetId) {
        // Suffixed with the widget id; widget 12 gives "…updateInterval12".
        return "info.evravo.android.amedes.widget.model.pref.updateInterval" + appWidgetId;
    }

    @Override
    public String loadCurrentValue(int appWidgetId, Context context) {
        return Long.toString(
                UpdateIntervalPreferenceModel
                        .load(appWidgetId, context)
        );
    }

    @Override
    public void saveValue(String value, int appWidgetId, Context context) {
        // Long.parseLong throws NumberFormatException on text that is not a number.
        UpdateIntervalPreferenceModel.save(appWidgetId, Long.parseLong(value), context);
    }

    @Override
    public String getSummaryString(int appWidgetId, Context context) {
        return UpdateIntervalPreferenceModel.getDisplayString(appWidgetId, context);
    }
}
