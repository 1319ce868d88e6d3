/*
 * Stores the widget refresh interval in milliseconds as decimal text under the key followed by the
 * widget id. A shared entry under the bare key serves as a fallback. load, hasSaved and
 * getDisplayString all follow this same lookup order.
 */
package info.evravo.android.amedes.daemon.common.model.pref;

import android.content.Context;
import android.text.format.DateUtils;

import info.evravo.android.amedes.R;
import info.evravo.android.chocochip.model.pref.PreferenceModelBase;

public class UpdateIntervalPreferenceModel extends PreferenceModelBase {
    /**
     * 15 minutes, i.e. 900000 milliseconds, used when neither the widget entry nor the shared
     * entry exists.
     */
    private static final long DEFAULT_INTERVAL = 15 * DateUtils.MINUTE_IN_MILLIS;
    public static final String UPDATE_INTEVAL_KEY = "info.evravo.android.amedes.widget.model.pref.updateInterval";

    public static void save(int appWidgetId, long interval, Context context) {
        saveString(UPDATE_INTEVAL_KEY + appWidgetId, Long.toString(interval), context);
    }

    public static long load(int appWidgetId, Context context) {
        // 個別設定を読取
        String saved = loadString(UPDATE_INTEVAL_KEY + appWidgetId, null, context);

        if (saved == null) {
            // 個別設定がない場合、共通設定を読み取り
            saved = loadString(UPDATE_INTEVAL_KEY, null, context);
        }

        if (saved == null) {
            return DEFAULT_INTERVAL;
        }

        // The stored text must be a decimal long, or parseLong throws NumberFormatException.
        return Long.parseLong(saved);
    }


    public static void remove(int appWidgetId, Context context) {
        // Deletes only the widget's own entry; a shared entry, if present, keeps applying
        // afterwards.
        remove(UpdateIntervalPreferenceModel.UPDATE_INTEVAL_KEY + appWidgetId, context);
    }

    public static boolean hasSaved(int appWidgetId, Context context) {
        // True when either the widget entry or the shared entry exists, so a widget running on the
        // default alone counts as not saved.
        return loadString(UPDATE_INTEVAL_KEY + appWidgetId, null, context) != null
                || loadString(UPDATE_INTEVAL_KEY, null, context) != null;
    }

    public static String getDisplayString(int appWidgetId, Context context) {
        String[] entries = context.getResources().getStringArray(R.array.widgetUpdateInterval);
        String[] entryValues = context.getResources().getStringArray(R.array.widgetUpdateIntervalValue);
        int i;
        long interval = load(appWidgetId, context);
        // The loaded interval's text is looked up in widgetUpdateIntervalValue, and the label at
        // the same index in widgetUpdateInterval is returned. For the default, "900000" must be
        // present in the values array.
        for (i = 0; i < entryValues.length && !entryValues[i].equals(Long.toString(interval)); i++) {
            continue;
        }
        return entries[i];
    }
}
