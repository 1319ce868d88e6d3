/*
 * Declares KEY and a false default for the per-widget rain-beginning alarm switch. remove deletes
 * the entry under KEY followed by the widget id.
 */
package info.evravo.android.amedes.daemon.common.model.pref;

import android.content.Context;

public class RainBeginningAlarmPreferenceModel extends BooleanPreferenceModel {
    public static final String KEY = "info.evravo.android.amedes.widget.model.pref.RainBeginningAlarmPreferenceModel";

    @Override
    public void remove(int appWidgetId, Context context) {
        remove(KEY + appWidgetId, context);
    }

    @Override
    protected boolean getDefaultValue() {
        return false;
    }

    @Override
    public String getKey() {
        return KEY;
    }
}
