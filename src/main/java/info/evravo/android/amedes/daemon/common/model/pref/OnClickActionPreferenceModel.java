/*
 * Stores and reads, per widget, which action a tap on the widget performs. The action's integer
 * code is kept as text under the key followed by the widget id. Reading falls back from the
 * widget's own entry to an entry under the bare key, and then to SELECT_EACH_TIME. The nested enum
 * maps codes to actions, and maps them to display labels through parallel string-array resources.
 */
package info.evravo.android.amedes.daemon.common.model.pref;

import android.content.Context;

import info.evravo.android.amedes.R;
import info.evravo.android.chocochip.model.pref.PreferenceModelBase;

import java.util.ArrayList;
import java.util.List;

public class OnClickActionPreferenceModel extends PreferenceModelBase {
    public static final String WIDGET_ON_CLICK_ACTION_KEY = "info.evravo.android.amedes.widget.model.pref.widgetOnClickAction";
    private static final OnClickAction DEFAULT_ACTION = OnClickAction.SELECT_EACH_TIME;

    public static void save(int appWidgetId, OnClickAction action, Context context) {
        // The code is written as decimal text: UPDATE_WIDGET saved for widget 7 stores "2" under
        // the key ending in 7, and load parses it back.
        saveString(WIDGET_ON_CLICK_ACTION_KEY + appWidgetId, Integer.toString(action.getAction()), context);
    }

    public static void remove(int appWidgetId, Context context) {
        // Clears only the per-widget entry, so a shared entry under the bare key, if one exists,
        // then applies to this widget.
        remove(WIDGET_ON_CLICK_ACTION_KEY + appWidgetId, context);
    }

    /**
     * The stored text must be a decimal integer, or parseInt throws NumberFormatException. A code
     * with no matching constant makes valueOf return null.
     */
    public static OnClickAction load(int appWidgetId, Context context) {
        String savedAction = loadString(WIDGET_ON_CLICK_ACTION_KEY + appWidgetId, null, context);
        if (savedAction == null) {
            savedAction = loadString(WIDGET_ON_CLICK_ACTION_KEY, null, context);
        }
        if (savedAction == null) {
            return DEFAULT_ACTION;
        }

        // A saved OPEN_WIDGET_SETTING falls back to the default action
        if (Integer.parseInt(savedAction) == OnClickAction.OPEN_WIDGET_SETTING.action) {
            return DEFAULT_ACTION;
        }

        return OnClickAction.valueOf(Integer.parseInt(savedAction));
    }

    /**
     * Each constant carries the integer code that is persisted and listed in resources; codes run
     * from 0 to 17 in declaration order.
     */
    public enum OnClickAction
    {
        OPEN_WIDGET_SETTING(0),
        APPLICATION_START(1),
        UPDATE_WIDGET(2),
        OPEN_FORECAST_PAGE(3),
        OPEN_WEEKLY_FORECAST_PAGE(4),
        OPEN_1HOUR_FORECAST(5),
        OPEN_THUNDER_MAP(6),
        OPEN_PAST_RAINFALL_MAP(7),
        OPEN_TEMPERATURE_PAGE(8),
        SELECT_EACH_TIME(9),
        UPDATE_NOTIFICATION(10),
        OPEN_NOTIFICATION_SETTING(11),
        DELETE_NOTIFICATION(12),
        SHARE_WIDGET(13),
        SAVE_WIDGET_AS_IMAGE(14),
        LAUNCH_EXTERNAL_APP(15),
        OPEN_WEB_LINK(16),
        OPEN_BOSAI_PAGE(17);

        private int action;

        // getter
        public int getAction() {
            return this.action;
        }
        // setter
        public void setAction(int action) {
            this.action = action;
        }

        // コンストラクタ
        OnClickAction(int action)
        {
            this.action = action;
        }

        /**
         * Searches values() linearly by code and returns null when no constant matches, e.g. for
         * valueOf(18).
         */
        public static OnClickAction valueOf(int action) {
            for (OnClickAction onClickAction : OnClickAction.values()) {
                if (onClickAction.action == action) {
                    return onClickAction;
                }
            }
            return null;
        }

        /**
         * Finds the index of this code's text in onClickActionValues and returns the label at the
         * same index in onClickActions. Both arrays must therefore share one order and contain
         * this code.
         */
        public String getDisplayString(Context context) {
            String[] entries = context.getResources().getStringArray(R.array.onClickActions);
            String[] entryValues = context.getResources().getStringArray(R.array.onClickActionValues);
            int i;
            for (i = 0; i < entryValues.length && !entryValues[i].equals(Integer.toString(this.action)); i++) {
                continue;
            }
            return entries[i];
        }

        /**
         * Each entry must parse as an integer. Unknown codes become null elements, and the list
         * keeps resource order.
         */
        public static List<OnClickAction> getFromStringArrayResource(int id, Context context) {
            String[] actionStrs = context.getResources().getStringArray(id);
            List<OnClickAction> actions = new ArrayList<>();
            for (String actionStr : actionStrs) {
                actions.add(OnClickAction.valueOf(Integer.parseInt(actionStr)));
            }
            return actions;
        }

        /**
         * Integer-array variant of the method above; unknown codes also become null elements.
         */
        public static List<OnClickAction> getFromIntegerArrayResource(int id, Context context) {
            int[] integers = context.getResources().getIntArray(id);
            List<OnClickAction> actions = new ArrayList<>();
            for (int integer : integers) {
                actions.add(OnClickAction.valueOf(integer));
            }
            return actions;
        }
    }
}
