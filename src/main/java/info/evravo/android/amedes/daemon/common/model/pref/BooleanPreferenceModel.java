/*
 * Base for per-widget boolean settings: subclasses supply a key prefix and a default, and load and
 * save both append the widget id to that prefix, so widget 7 uses the prefix plus "7". Removal is
 * left to each subclass.
 */
package info.evravo.android.amedes.daemon.common.model.pref;

import android.content.Context;

import info.evravo.android.chocochip.model.pref.PreferenceModelBase;

public abstract class BooleanPreferenceModel extends PreferenceModelBase {
    public abstract String getKey();
    protected abstract boolean getDefaultValue();
    
    public boolean load (int widgetId, Context context) {
        return this.loadBoolean(this.getKey() + Integer.toString(widgetId), this.getDefaultValue(), context);
    }
    
    public void save (final boolean doSave, int widgetId, Context context) {
        this.saveBoolean(this.getKey() + widgetId, doSave, context);
    }
    public abstract void remove (int widgetId, Context context);
}
