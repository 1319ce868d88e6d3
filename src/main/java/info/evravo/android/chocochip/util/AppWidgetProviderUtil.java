/*
 * Looks up the ids of every placed widget instance of a given AppWidgetProvider class through
 * AppWidgetManager, using either a supplied context or the one held by GlobalContextHolder.
 */
package info.evravo.android.chocochip.util;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;

import info.evravo.android.chocochip.ctx.GlobalContextHolder;

public class AppWidgetProviderUtil {

    /**
     * This overload needs GlobalContextHolder to already hold a ChocoChip context.
     */
    public static int[] getAppWidgetIds(Class<? extends AppWidgetProvider> clasz) {
        return getAppWidgetIds(clasz,
                GlobalContextHolder.getInstance().getChocochipContext().getContext());
    }

    public static int[] getAppWidgetIds(Class<? extends AppWidgetProvider> clasz, Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        ComponentName componentName = new ComponentName(context, clasz);
        return manager.getAppWidgetIds(componentName);
    }
}
