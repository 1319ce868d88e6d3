/*
 * Per-widget boolean setting stored under KEY plus the widget id and defaulting to false; loading
 * and saving come from the boolean base class, and remove deletes the same per-widget key.
 */
package info.evravo.android.amedes.daemon.common.model.pref;

import android.content.Context;

public class CopyOfSleepOnWiFiOffModePreferenceModel extends BooleanPreferenceModel {
    public static final String KEY = "info.evravo.android.amedes.widget.model.pref.SleepModePreferenceModel";
    
    @Override
    public void remove(int widgetId, Context context) {
        remove(KEY + Integer.toString(widgetId), context);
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
