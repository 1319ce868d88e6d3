/*
 * Converts between dp and pixels using the density of the default display, which it reads through
 * the WindowManager of a given context or of the activity in GlobalContextHolder. Every call
 * builds fresh DisplayMetrics, so nothing is cached between calls.
 */
package info.evravo.android.chocochip.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import info.evravo.android.chocochip.ctx.GlobalContextHolder;

public class DisplayMetricsUtil {

    /**
     * 表示領域のDisplayMetricsをGlobalContextHolderのアクティビティーから取得
     *
     */
    public static DisplayMetrics getDisplayMetrics() {

        // The context-free overloads need GlobalContextHolder to hold an activity.
        return getDisplayMetrics(
                GlobalContextHolder.getInstance().getChocochipContext().getActivity());
    }

    /**
     * 表示領域のDisplayMetricsを取得
     *
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {

        Display display = getDisplay(context);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        return displayMetrics;
    }

    /**
     * getDefaultDisplay is deprecated on newer APIs, hence the suppression; the conversions still
     * read their metrics from it.
     */
    @SuppressWarnings("deprecation")
    public static Display getDisplay(Context context) {
        WindowManager windowManager =
                (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return windowManager.getDefaultDisplay();
    }

    /**
     * dip(dp) で指定された値に対応するピクセル数値を返却する。
     */
    public static int dipToPixcel(float dip) {

        return dipToPixcel(
                dip, GlobalContextHolder.getInstance().getChocochipContext().getActivity());
    }

    /**
     * dip(dp) で指定された値に対応するピクセル数値を返却する。
     */
    public static int dipToPixcel(float dip, Context context) {

        DisplayMetrics displayMetrics = getDisplayMetrics(context);

        // Adding 0.5 before the int cast rounds positive values to the nearest pixel. For example,
        // 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
        return (int) (dip * displayMetrics.density + 0.5f);
    }

    /**
     * ピクセルで指定された値に対応するdip(dp)で返却する。
     */
    public static float pixcelToDip(int pixcel) {

        return pixcelToDip(
                pixcel, GlobalContextHolder.getInstance().getChocochipContext().getActivity());
    }

    /**
     * ピクセルで指定された値に対応するdip(dp)で返却する。
     */
    public static float pixcelToDip(int pixcel, Context context) {

        DisplayMetrics displayMetrics = getDisplayMetrics(context);

        // The result is not rounded, so 28 px at density 2.75 gives about 10.18 dp.
        return pixcel / displayMetrics.density;
    }
}
