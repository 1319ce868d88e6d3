/*
 * Handles RAINFALL_ALARM_KICKED messages by deciding whether to post a rain notification for the
 * widget. The message body carries the current rainfall at index 0 and a list of forecasts at
 * index 1. There are two alarms: rain-beginning, when the current amount reaches its threshold,
 * and forecast, when the earliest forecast reaches the forecast threshold. Per-widget flags in
 * PreviousRainingPreferenceModel and PreviousForecastPreferenceModel suppress repeats until their
 * condition clears. createNotify then builds the notification: channel, icons, text, LED colour,
 * sound and vibration all depend on whether the rainfall is current or forecast.
 */
package info.evravo.android.amedes.daemon.common.ctrl;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.location.Location;

import info.evravo.android.amedes.R;
import info.evravo.android.amedes.base.constants.AmedesClientConstants;
import info.evravo.android.amedes.common.model.logic.GetRainfallAmountImageModel;
import info.evravo.android.amedes.daemon.common.ctrl.msg.AmedesDaemonMessageTypeEnum;
import info.evravo.android.amedes.daemon.common.model.entity.RainfallInfoEntity;
import info.evravo.android.amedes.daemon.common.model.pref.ForecastAlarmConditionPreferenceModel;
import info.evravo.android.amedes.daemon.common.model.pref.ForecastAlarmDurationPreferenceModel;
import info.evravo.android.amedes.daemon.common.model.pref.ForecastAlarmLedColorPreferenceModel;
import info.evravo.android.amedes.daemon.common.model.pref.ForecastAlarmPreferenceModel;
import info.evravo.android.amedes.daemon.common.model.pref.ForecastAlarmSoundPreferenceModel;
import info.evravo.android.amedes.daemon.common.model.pref.PreviousForecastPreferenceModel;
import info.evravo.android.amedes.daemon.common.model.pref.PreviousRainingPreferenceModel;
import info.evravo.android.amedes.daemon.common.model.pref.RainBeginningAlarmConditionPreferenceModel;
import info.evravo.android.amedes.daemon.common.model.pref.RainBeginningAlarmDurationPreferenceModel;
import info.evravo.android.amedes.daemon.common.model.pref.RainBeginningAlarmLedColorPreferenceModel;
import info.evravo.android.amedes.daemon.common.model.pref.RainBeginningAlarmPreferenceModel;
import info.evravo.android.amedes.daemon.common.model.pref.RainBeginningAlarmSoundPreferenceModel;
import info.evravo.android.amedes.daemon.common.model.pref.RainBeginningAlarmTimePreferenceModel;
import info.evravo.android.amedes.daemon.common.model.pref.SleepModePreferenceModel;
import info.evravo.android.chocochip.msg.GlobalMessageEnvelope;
import info.evravo.android.chocochip.util.CompatUtil;
import info.evravo.android.chocochip.util.ReflectionUtil;
import info.evravo.android.chocochip.util.TrueNotificationCompatBuilder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class RainfallAlarmController extends DaemonControllerBase {

    @Override
    public void receiveMessage(GlobalMessageEnvelope msg) {

        super.receiveMessage(msg);

        // Other message types are handled only by the superclass.
        if (msg.getGlobalMessageType().equals(AmedesDaemonMessageTypeEnum.RAINFALL_ALARM_KICKED)) {

            RainfallInfoEntity currentRainfall = getMessageBodyAt(
                    0, msg, RainfallInfoEntity.class
            );
            @SuppressWarnings("unchecked")
            List<RainfallInfoEntity> forecasts = getMessageBodyAt(
                    1, msg, List.class
            );
            getMessageBodyAt(2, msg, Location.class);

            boolean beginningAlarmEnabled = new RainBeginningAlarmPreferenceModel()
                    .load(getAppWidgetId(), getContext());

            boolean forecastAlarmEnabled = new ForecastAlarmPreferenceModel()
                    .load(getAppWidgetId(), getContext());

            SleepModePreferenceModel sleepMode = new SleepModePreferenceModel();

            int rainBeginningJudgeCondition = RainBeginningAlarmConditionPreferenceModel
                    .load(getAppWidgetId(), getContext());

            // Returns before any flag is touched, so the flags keep their values while both alarms
            // are off or sleep mode is on.
            if ((!beginningAlarmEnabled && !forecastAlarmEnabled)
                || sleepMode.load(getAppWidgetId(), getContext())) {
                return;
            }

            PreviousRainingPreferenceModel currentlyRaining = new PreviousRainingPreferenceModel();
            PreviousForecastPreferenceModel currentlyForecast = new PreviousForecastPreferenceModel();

            // This time-window check gates both alarms and also clears both flags when outside the
            // window.
            boolean timeCondition = new RainBeginningAlarmTimePreferenceModel()
                    .isAlarmEnabledNow(getAppWidgetId(), getContext());

            // Fires when threshold ≤ the current lower limit, and the raining flag is not already
            // set. For example, threshold 5 with an amount of 5–10 fires, since 5 ≤ 5.
            if (beginningAlarmEnabled
                    && currentRainfall.getAmount() != null
                    && rainBeginningJudgeCondition <= currentRainfall.getAmount().getLowerLimit()
                    && !currentlyRaining.load(getAppWidgetId(), getContext())
                    && timeCondition) {

                notify(currentRainfall);

                // Setting the forecast flag too keeps a forecast alarm from following this one.
                // That flag stays set until no forecast qualifies or the window closes.
                currentlyForecast.save(true, getAppWidgetId(), getContext());
                currentlyRaining.save(true, getAppWidgetId(), getContext());
            }

            // The raining flag is cleared only when there is no amount or the time window is
            // closed. An amount below the threshold does not clear it.
            if (beginningAlarmEnabled
                    && (currentRainfall.getAmount() == null || !timeCondition)
                    ) {
                currentlyRaining.save(false, getAppWidgetId(), getContext());
            }


            RainfallInfoEntity rainForecast = getImmediateRaining(
                    forecasts,
                    ForecastAlarmConditionPreferenceModel.load(getAppWidgetId(), getContext())
            );

            // A forecast alarm needs both flags clear, so it never repeats and never fires while
            // rain is flagged.
            if (forecastAlarmEnabled
                    && rainForecast != null
                    && !currentlyRaining.load(getAppWidgetId(), getContext())
                    && !currentlyForecast.load(getAppWidgetId(), getContext())
                    && timeCondition) {

                notify(rainForecast);

                currentlyForecast.save(true, getAppWidgetId(), getContext());
            }

            // Cleared when no forecast qualifies or the window is closed, which lets the next
            // qualifying forecast notify again.
            if (forecastAlarmEnabled
                    && (rainForecast == null || !timeCondition)
                    ) {
                currentlyForecast.save(false, getAppWidgetId(), getContext());
            }
        }
    }

    /**
     * Returns the earliest-dated forecast whose lower limit is at least the threshold. Entries
     * without an amount are skipped, and the result is null for an empty list or no match.
     * Example: with threshold 5, forecasts 10:00 (lower 1) and 11:00 (lower 10) give 11:00.
     * Because the comparison is strict, the earlier entry in the list wins a tie on date.
     */
    private RainfallInfoEntity getImmediateRaining(
            List<RainfallInfoEntity> forecasts, int rainJudgeCondition) {

        RainfallInfoEntity rain = null;
        for (RainfallInfoEntity rainfall : forecasts) {

            if (rainfall.getAmount() == null) {
                continue;
            }

            if (rainJudgeCondition <= rainfall.getAmount().getLowerLimit()) {
                if (rain == null) {
                    rain = rainfall;
                } else {
                    if (rainfall.getDate().getTime() < rain.getDate().getTime()) {
                        rain = rainfall;
                    }
                }
            }
        }

        return rain;
    }

    private void notify(RainfallInfoEntity rainfall) {

        NotificationManager notificationManager =
                ReflectionUtil.cast(
                        getContext().getSystemService(Context.NOTIFICATION_SERVICE),
                        NotificationManager.class
                );

        // A fixed id, so each alarm replaces the previous alarm notification instead of stacking.
        notificationManager.notify(AmedesClientConstants.RAINFALL_ALARM_NOTIFICATION_ID, createNotify(rainfall, getAppWidgetId(), getContext()));
    }

    private Notification createNotify(RainfallInfoEntity rainfall,
                                      int appWidgetId, Context context) {

        GetRainfallAmountImageModel.ImageIdSetForNotify imageIdSet
                = GetRainfallAmountImageModel.getImageIdForNotify(rainfall.getAmount());

        // The prefix plus a current or future suffix gives two separate channels. The same id is
        // also used as the group.
        String channelId =
                getString(R.string.notification_channel_id_pref) +
                        getString(rainfall.isCurrent() ?
                                R.string.current_rainfall_notification_channel_id_suff :
                                R.string.future_rainfall_notification_channel_id_suff
                        );

        TrueNotificationCompatBuilder builder = new TrueNotificationCompatBuilder(
                context, channelId,
                getString(rainfall.isCurrent() ?
                        R.string.current_rainfall_notification_channel_name :
                        R.string.future_rainfall_notification_channel_name
                ),
                NotificationManager.IMPORTANCE_DEFAULT
        ).setDescription(
                getString(rainfall.isCurrent() ?
                        R.string.current_rainfall_notification_channel_description :
                        R.string.future_rainfall_notification_channel_description
                )
        ).setGroup(channelId);

        Resources r = context.getResources();

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras each time.
        PendingIntent pending = CompatUtil.getPendingIntentActivity(
                context, 0, createApplicationKickIntent(appWidgetId, context),
                PendingIntent.FLAG_UPDATE_CURRENT
        );

        if (rainfall.isCurrent()) {
            // A negative upper limit means no upper bound, and it is shown as an empty string.
            builder.setSmallIcon(imageIdSet.smallIcon)
                    .setLargeIcon(BitmapFactory.decodeResource(getResource(), imageIdSet.largeIcon))
                    .setContentTitle(r.getString(R.string.alarm_rainning_now_title))
                    .setWhen(System.currentTimeMillis())
                    .setContentText(r.getString(
                            R.string.alarm_rainning_now_body,
                            rainfall.getAmount().getLowerLimit(),
                            rainfall.getAmount().getUpperLimit() >= 0
                                    ? Integer.toString(rainfall.getAmount().getUpperLimit()) : ""
                    ))
                    .setContentIntent(pending)
                    .setLights(
                            RainBeginningAlarmLedColorPreferenceModel.load(appWidgetId, context),
                            1000, 1000
                    );

        } else {

            // "k" prints hours 1–24, so midnight appears as 24:00.
            DateFormat df = new SimpleDateFormat("k:mm");
            Date d = rainfall.getDate();
            // The forecast date is treated as the end of a one-hour window. For 15:00, begin is
            // 15:00 − 3,600,000 ms, and the text reads "14:00～15:00".
            Date beginDate = new Date(d.getTime() - 60 * 60 * 1000L);

            builder.setSmallIcon(imageIdSet.smallIcon)
                    .setLargeIcon(BitmapFactory.decodeResource(getResource(), imageIdSet.largeIcon))
                    .setContentTitle(r.getString(R.string.alarm_rain_forecasted_title))
                    .setWhen(System.currentTimeMillis())
                    .setContentText(r.getString(
                            R.string.alarm_rain_forecasted_body,
                            df.format(beginDate) + "～" + df.format(rainfall.getDate()),
                            rainfall.getAmount().getLowerLimit(),
                            rainfall.getAmount().getUpperLimit() >= 0
                                    ? Integer.toString(rainfall.getAmount().getUpperLimit()) : ""
                    ))
                    .setContentIntent(pending)
                    .setLights(
                            ForecastAlarmLedColorPreferenceModel.load(appWidgetId, context),
                            1000, 1000
                    );
        }

        int durationSeconds;

        // Sound and vibration length come from the current-rain or the forecast settings, matching
        // the branch chosen above.
        if (rainfall.isCurrent()) {
            builder.setSound(RainBeginningAlarmSoundPreferenceModel.load(appWidgetId, context));
            durationSeconds = RainBeginningAlarmDurationPreferenceModel
                    .load(appWidgetId, context);
        } else {
            builder.setSound(ForecastAlarmSoundPreferenceModel.load(appWidgetId, context));
            durationSeconds = ForecastAlarmDurationPreferenceModel
                    .load(appWidgetId, context);
        }

        builder.setVibrate(createVibrationPattern(durationSeconds));

        return builder.build();
    }
}
