/*
 * Raises an Android notification about weather warnings and advisories for one widget when the
 * daemon delivers the weather-warning alarm message. receiveMessage checks the widget's enable
 * setting, then either uses the warning entity already held by the base controller or fetches one
 * for the current location; both paths end in processAlarm. processAlarm compares the filtered
 * warnings against the set saved on the previous run, stores the new set, and notifies only when
 * at least one warning is new. createNotify and createWarningsString turn that set into the icon,
 * title, colored text, sound, vibration and LED settings.
 */
package info.evravo.android.amedes.daemon.common.ctrl;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.text.Html;
import android.text.Spanned;

import info.evravo.amedes.common.model.entity.WeatherWarningEntity;
import info.evravo.amedes.ported.model.logic.GetWeatherWarningModel;
import info.evravo.android.amedes.R;
import info.evravo.android.amedes.base.constants.AmedesClientConstants;
import info.evravo.android.amedes.base.constants.AmedesConstants;
import info.evravo.android.amedes.common.model.logic.AsyncWithLocation;
import info.evravo.android.amedes.common.model.net.IGetObjectAsyncHandler;
import info.evravo.android.amedes.daemon.common.ctrl.msg.AmedesDaemonMessageTypeEnum;
import info.evravo.android.amedes.daemon.common.model.pref.PreviousWeatherWarningAlarmTargetPreferenceModel;
import info.evravo.android.amedes.daemon.common.model.pref.RainBeginningAlarmTimePreferenceModel;
import info.evravo.android.amedes.daemon.common.model.pref.WeatherWarningAlarmDurationPreferenceModel;
import info.evravo.android.amedes.daemon.common.model.pref.WeatherWarningAlarmLedColorPreferenceModel;
import info.evravo.android.amedes.daemon.common.model.pref.WeatherWarningAlarmPreferenceModel;
import info.evravo.android.amedes.daemon.common.model.pref.WeatherWarningAlarmSoundPreferenceModel;
import info.evravo.android.amedes.daemon.common.model.pref.WeatherWarningAlarmTargetPreferenceModel;
import info.evravo.android.chocochip.geo.GeocoderFactory;
import info.evravo.android.chocochip.msg.GlobalMessageEnvelope;
import info.evravo.android.chocochip.util.CompatUtil;
import info.evravo.android.chocochip.util.LogUtil;
import info.evravo.android.chocochip.util.ReflectionUtil;
import info.evravo.android.chocochip.util.TrueNotificationCompatBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WeatherWarningAlarmController extends DaemonControllerBase {
    public WeatherWarningAlarmController() {
        // まだ何もすることはない
    }

    @Override
    public void receiveMessage(final GlobalMessageEnvelope msg) {
        super.receiveMessage(msg);

        // Other message types are ignored here. Only the weather-warning alarm trigger does work,
        // and it stops at once when the widget's alarm setting is off.
        if(msg.getGlobalMessageType().equals(AmedesDaemonMessageTypeEnum.WEATHER_WARNING_ALARM_KICKED)) {
            if(!(new WeatherWarningAlarmPreferenceModel().load(getAppWidgetId(), getContext()))) {
                // 警報は出さない設定
                return;
            }

            final WeatherWarningEntity bufferedWeatherWarning = getWeatherWarning();

            // A null buffered entity means no warning is held yet, so one is fetched and
            // processAlarm runs later from that fetch's result callback instead of in this call.
            if(bufferedWeatherWarning == null) {
                fetchWeatherWarning();
            } else {
                processAlarm(bufferedWeatherWarning);
            }
        }
    }

    private void processAlarm(final WeatherWarningEntity weatherWarning) {
        // Outside the alarm time window the saved previous set is cleared to an empty list. On the
        // first run back inside the window, every current warning then counts as new and triggers
        // a notification.
        if(!(new RainBeginningAlarmTimePreferenceModel().
                isAlarmEnabledNow(getAppWidgetId(), getContext()))) {
            // アラームの時間外なので通知は出さない。
            PreviousWeatherWarningAlarmTargetPreferenceModel.
                    save(new ArrayList<WeatherWarningAlarmTargetPreferenceModel.WeatherWarning>(),
                            getAppWidgetId(), getContext());
            return;
        }

        final var previousWarnings = PreviousWeatherWarningAlarmTargetPreferenceModel.
                load(getAppWidgetId(), getContext()); // 前――直近の過去――回の警報状況
        final var currentWarnings = WeatherWarningAlarmTargetPreferenceModel.
                filter(weatherWarning, getAppWidgetId(), getContext()); // 今回の警報状況

        // Only warnings added since the previous run matter. With previous {A, B}, a current {A}
        // gives false and no notification. A current {A, C} gives true because C is not contained
        // in the previous list, and the notification then lists both A and C.
        boolean updatedWarningExists = false;
        for(final var currentWarning : currentWarnings) {
            if(!(previousWarnings.contains(currentWarning))) {
                // 前回の告知には含まれていなかった警報あるいは注意報があるため今回の告知対象となる。
                updatedWarningExists = true;
                break;
            }
        }

        // 警報・注意報指定の最新をあらためて保存
        PreviousWeatherWarningAlarmTargetPreferenceModel.
                save(currentWarnings, getAppWidgetId(), getContext());

        // The current set is saved before this early return, so the next comparison is always
        // against the latest run, even when nothing new was announced.
        if(!updatedWarningExists) {
            // 前回告知時と比べて警戒情報の入れ替わりはなかったため告知しない
            return;
        }

        final NotificationManager mgr = ReflectionUtil.cast(
                getContext().getSystemService(Context.NOTIFICATION_SERVICE), NotificationManager.class);
        // A fixed notification id is used, so each new announcement replaces the previous
        // weather-warning notification instead of adding another.
        mgr.notify(AmedesClientConstants.WEATHER_WARNING_ALARM_NOTIFICATION_ID,
                createNotify(currentWarnings, weatherWarning.getUrl(), weatherWarning.getArea(),
                        getAppWidgetId(), getContext()));
    }

    /**
     * Builds the notification from the filtered warnings. The highest severity picks the icon and
     * title, the area name fills the title, and tapping opens landingUrl through createWebIntent.
     * Sound, vibration length and LED color come from the widget's saved preferences.
     */
    private Notification createNotify(final List<WeatherWarningAlarmTargetPreferenceModel.WeatherWarning> weatherWarnings, final String landingUrl,
                                      final String areaName, final int appWidgetId, final Context ctx) {
        // Starting at 1 means an empty list, or severities of 1 or below, ends up as an advisory.
        // For severities [1, 2] the loop leaves 2, and the warning icon and title are chosen.
        int cautionSeverity = 1;

        for(final var weatherWarning : weatherWarnings) {
            if(weatherWarning.severity > cautionSeverity) {
                cautionSeverity = weatherWarning.severity;
            }
        }

        final int notificationIconResId;
        final int notificationTitleResId;

        if(cautionSeverity == 3) /* 特別警報 */ {
            notificationIconResId = R.drawable.notification_special_warning;
            notificationTitleResId = R.string.notify_special_warning_title;
        } else if(cautionSeverity == 2) /* 警報 */ {
            notificationIconResId = R.drawable.notification_warning;
            notificationTitleResId = R.string.notify_warning_title;
        } else /* 注意報 */ {
            notificationIconResId = R.drawable.notification_advisory;
            notificationTitleResId = R.string.notify_advisory_warning_title;
        }

        final var res = ctx.getResources();

        // Uses request code 0 with FLAG_UPDATE_CURRENT, so a matching pending intent that already
        // exists is kept but updated with the new intent's extras.
        final PendingIntent tapPendingIntent = CompatUtil.getPendingIntentActivity(ctx, 0,
                createWebIntent(landingUrl), PendingIntent.FLAG_UPDATE_CURRENT);

        // The channel id is the shared prefix string plus a weather-warning suffix. The same id is
        // reused as the group key, so these notifications are grouped together.
        final String channelId = getString(R.string.notification_channel_id_pref) +
                getString(R.string.weather_warning_notification_channel_id_suff);

        final var builder = new TrueNotificationCompatBuilder(ctx, channelId,
                getString(R.string.weather_warning_notification_channel_name),
                NotificationManager.IMPORTANCE_DEFAULT)
                .setDescription(getString(R.string.weather_warning_notification_channel_description))
                .setGroup(channelId)
                .setSmallIcon(notificationIconResId)
                .setContentTitle(res.getString(notificationTitleResId, areaName))
                .setWhen(System.currentTimeMillis())
                .setContentText(createWarningsString(weatherWarnings))
                .setContentIntent(tapPendingIntent)
                .setLights(WeatherWarningAlarmLedColorPreferenceModel.
                        load(appWidgetId, ctx), 1000, 1000); // ハードウェアが対応している環境下でLEDを点灯させる

        final var sound = WeatherWarningAlarmSoundPreferenceModel.
                load(appWidgetId, ctx);
        builder.setSound(sound);

        final long[] pattern = createVibrationPattern(WeatherWarningAlarmDurationPreferenceModel.
                load(appWidgetId, ctx));
        builder.setVibrate(pattern);

        return builder.build();
    }

    /**
     * Joins the warning names into an HTML string, wrapping each name in a font tag whose color
     * follows its severity 3, 2 or 1. It then parses the string into a Spanned so the notification
     * text shows those colors.
     */
    private static Spanned createWarningsString(final List<WeatherWarningAlarmTargetPreferenceModel.WeatherWarning> weatherWarnings) {
        final var warningsStr = new StringBuilder();
        boolean isFirst = true;

        for(final var weatherWarning : weatherWarnings) {
            // The separator is only added before the second and later names, so two warnings give
            // "A, B" and one gives just "A".
            if (!isFirst) {
                warningsStr.append(", ");
            }

            String weatherWarningName = weatherWarning.name;
            // The Japanese name is kept only when the default locale equals Locale.JAPAN or
            // Locale.JAPANESE exactly. Any other default locale gets the English name.
            if (!Locale.getDefault().equals(Locale.JAPAN) && !Locale.getDefault().equals(Locale.JAPANESE)) {
                weatherWarningName = weatherWarning.enName;
            }

            if (weatherWarning.severity == 3) {
                warningsStr.append(String.format("<font color=\"#%s\">%s</font>", "C800FF", weatherWarningName));
            } else if (weatherWarning.severity == 2) {
                warningsStr.append(String.format("<font color=\"#%s\">%s</font>", "FF2800", weatherWarningName));
            } else if (weatherWarning.severity == 1) {
                warningsStr.append(String.format("<font color=\"#%s\">%s</font>", "FAF500", weatherWarningName));
            }

            isFirst = false;
        }

        return Html.fromHtml(warningsStr.toString());
    }

    private class FetchWeatherWarningHandler implements IGetObjectAsyncHandler<WeatherWarningEntity> {
        @Override
        public void onSuccess(final WeatherWarningEntity obj) {
            processAlarm(obj);
        }

        @Override
        public void onFailure(final Throwable e) {
            LogUtil.e(e);
        }
    }

    private void fetchWeatherWarning() {
        // Reverse-geocodes the current location only when no addresses are stored yet, keeping up
        // to the configured maximum. An IOException is logged and the addresses stay unset, but
        // the warning fetch below still runs.
        if(getAddresses() == null) {
            final var location = getLocation();
            final var geocoder = GeocoderFactory.create(getContext());

            try {
                setAddresses(geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), AmedesConstants.REVERSE_GEOCODING_MAX_ADDRESS_NUM));
            } catch (final IOException e) {
                LogUtil.e(e);
            }
        }

        // Runs GetWeatherWarningModel.get for the current location through AsyncWithLocation,
        // handing the result to processAlarm and any error to LogUtil.e. A failed fetch therefore
        // only logs and produces no notification.
        new AsyncWithLocation<>(
                GetWeatherWarningModel::get,
                this::processAlarm,
                LogUtil::e)
        .execute(getLocation());
    }
}
