/*
 * Holds the per-widget daily window, as "H:mm" strings, during which the rain-beginning alarm is
 * active; it defaults to 7:00 through 23:00. isAlarmEnabledNow converts both window ends and the
 * current local time into minutes since midnight and compares them. A start later than the end is
 * treated as a window that crosses midnight.
 */
package info.evravo.android.amedes.daemon.common.model.pref;

import android.content.Context;

import info.evravo.android.chocochip.model.pref.PreferenceModelBase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RainBeginningAlarmTimePreferenceModel extends PreferenceModelBase {
    public static final String KEY = "info.evravo.android.amedes.widget.model.pref.RainBeginningAlarmTimePreferenceModel";
    public static final String START_TIME_KEY =
            "info.evravo.android.amedes.widget.model.pref.RainBeginningAlarmTimePreferenceModel.StartTime";
    public static final String END_TIME_KEY =
            "info.evravo.android.amedes.widget.model.pref.RainBeginningAlarmTimePreferenceModel.EndTime";
    private static final String DEFAULT_START_TIME = "7:00";
    private static final String DEFAULT_END_TIME = "23:00";

    public String loadStartTime(int appWidgetId, Context context) {
        return loadString(START_TIME_KEY + appWidgetId, DEFAULT_START_TIME, context);
    }

    public String loadEndTime(int appWidgetId, Context context) {
        return loadString(END_TIME_KEY + appWidgetId, DEFAULT_END_TIME, context);
    }

    public void saveStartTime(String startTime, int appWidgetId, Context context) {
        saveString(START_TIME_KEY + appWidgetId, startTime, context);
    }

    public void saveEndTime(String endTime, int appWidgetId, Context context) {
        saveString(END_TIME_KEY + appWidgetId, endTime, context);
    }

    public static void remove(int appWidgetId, Context context) {
        // Clears the entry under the bare KEY plus the id, as well as the start and end entries.
        remove(KEY + appWidgetId, context);
        remove(START_TIME_KEY + appWidgetId, context);
        remove(END_TIME_KEY + appWidgetId, context);
    }

    public boolean isAlarmEnabledNow(int appWidgetId, Context context) {
        // Minutes since midnight in the default time zone, e.g. 12:30 gives 750.
        int minuteOfDayNow = culcMinOfDay(new Date(System.currentTimeMillis()));
        // "H:mm" accepts one- or two-digit hours, so it matches defaults such as "7:00".
        SimpleDateFormat sdf = new SimpleDateFormat("H:mm");
        int minuteOfDayStart;
        int minuteOfDayEnd;
        try {
            minuteOfDayStart = culcMinOfDay(sdf.parse(loadStartTime(appWidgetId, context)));
            minuteOfDayEnd = culcMinOfDay(sdf.parse(loadEndTime(appWidgetId, context)));

        } catch (ParseException e) {
            // If a stored time does not parse as "H:mm", the call ends with InternalError instead
            // of returning a result.
            throw new InternalError();
        }
        // Normal window, both ends inclusive: 7:00 to 23:00 is 420 to 1380, so 750 is inside.
        if (minuteOfDayStart < minuteOfDayEnd) {
            return minuteOfDayStart <= minuteOfDayNow && minuteOfDayNow <= minuteOfDayEnd;
        } else {
            // Window across midnight: 22:00 to 6:00 is 1320 to 360, and 1:00 (60) passes the
            // second test. Equal start and end also land here, and then every minute passes.
            return minuteOfDayStart <= minuteOfDayNow || minuteOfDayNow <= minuteOfDayEnd;
        }
    }

    private int culcMinOfDay(Date time) {
        // Built from the Date's hour and minute fields, e.g. 23:00 gives 23 * 60 + 0 = 1380.
        return time.getHours() * 60 + time.getMinutes();
    }
}
