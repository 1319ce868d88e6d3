/*
 * Per-widget on/off switch for the forecast alarm, stored under KEY plus the widget id. Saving
 * comes from the boolean base class, and remove deletes the same key.
 */
package info.evravo.android.amedes.daemon.common.model.pref;

import android.content.Context;

public class ForecastAlarmPreferenceModel extends BooleanPreferenceModel {
    public final static String KEY = "info.evravo.android.amedes.widget.model.pref.ForecastAlarmPreferenceModel";
    /**
     * Falls back to the rain beginning alarm setting if no value is set.
     */
    @Override
    public boolean load(int widgetId, Context context) {
        final RainBeginningAlarmPreferenceModel rainBeginningAlarm = new RainBeginningAlarmPreferenceModel ();
        // The rain beginning alarm's own value, including its default, is computed first and is
        // returned whenever this key holds no value.
        return this.loadBoolean(this.getKey() + Integer.toString(widgetId),
                                rainBeginningAlarm.load(widgetId, context),
                                context);
    }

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
