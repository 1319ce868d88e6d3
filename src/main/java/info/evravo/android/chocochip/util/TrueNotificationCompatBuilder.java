/*
 * Wraps a NotificationCompat.Builder so that, on Android O and later, sound, vibration, lights and
 * description are also copied onto a NotificationChannel made in the constructor. Most setters
 * just forward to the wrapped builder and return this for chaining. setLights, both setSound
 * overloads, setVibrate and setDescription also change the channel. build registers the channel
 * with the NotificationManager and then builds the notification, so every setter that touches the
 * channel must run before build.
 */
package info.evravo.android.chocochip.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

public class TrueNotificationCompatBuilder {
    /**
     * Kept only for build, which needs it to look up the NotificationManager.
     */
    private Context context;
    /**
     * Receives every notification setting; its channel id is the constructor's channelId unless
     * setChannelId changes it.
     */
    private NotificationCompat.Builder builder;
    /**
     * Stays null below Android O; every access to it sits inside the same isOreoOrLater check used
     * when it is created, so it is only touched on versions where it was made.
     */
    private NotificationChannel channel;

    /**
     * The same channelId goes to both the builder and the channel, which ties the notification to
     * the channel that build registers. importance is the channel's importance on O and later and
     * has no effect on older versions, where setPriority plays that role.
     */
    public TrueNotificationCompatBuilder(Context context, String channelId, String channelName, int importance) {
        this.context = context;
        builder = new NotificationCompat.Builder(context, channelId);
        if (CompatUtil.isOreoOrLater()) {
            //Android O以降の場合NotificationChannelを生成
            channel = new NotificationChannel(channelId, channelName, importance);
        }
    }

    public TrueNotificationCompatBuilder addAction(int icon, CharSequence title, PendingIntent intent) {
        builder.addAction(icon, title, intent);
        return this;
    }

    public TrueNotificationCompatBuilder addAction(NotificationCompat.Action action) {
        builder.addAction(action);
        return this;
    }

    public TrueNotificationCompatBuilder addExtras(Bundle extras) {
        builder.addExtras(extras);
        return this;
    }

    public TrueNotificationCompatBuilder addInvisibleAction(int icon, CharSequence title, PendingIntent intent) {
        builder.addInvisibleAction(icon, title, intent);
        return this;
    }

    public TrueNotificationCompatBuilder addInvisibleAction(NotificationCompat.Action action) {
        builder.addInvisibleAction(action);
        return this;
    }

    public TrueNotificationCompatBuilder addPerson(String uri) {
        builder.addPerson(uri);
        return this;
    }

    public TrueNotificationCompatBuilder setAutoCancel(boolean autoCancel) {
        builder.setAutoCancel(autoCancel);
        return this;
    }

    public TrueNotificationCompatBuilder setBadgeIconType(int icon) {
        builder.setBadgeIconType(icon);
        return this;
    }

    public TrueNotificationCompatBuilder setCategory(String category) {
        builder.setCategory(category);
        return this;
    }

    /**
     * Only the builder's channel id changes here; the channel object keeps the id given to the
     * constructor, and build still registers that one.
     */
    public TrueNotificationCompatBuilder setChannelId(String channelId) {
        builder.setChannelId(channelId);
        return this;
    }

    public TrueNotificationCompatBuilder setColor(int argb) {
        builder.setColor(argb);
        return this;
    }

    public TrueNotificationCompatBuilder setColorized(boolean colorize) {
        builder.setColorized(colorize);
        return this;
    }

    public TrueNotificationCompatBuilder setContent(RemoteViews views) {
        builder.setContent(views);
        return this;
    }

    public TrueNotificationCompatBuilder setContentInfo(CharSequence info) {
        builder.setContentInfo(info);
        return this;
    }

    public TrueNotificationCompatBuilder setContentIntent(PendingIntent intent) {
        builder.setContentIntent(intent);
        return this;
    }

    public TrueNotificationCompatBuilder setContentText(CharSequence text) {
        builder.setContentText(text);
        return this;
    }

    public TrueNotificationCompatBuilder setContentTitle(CharSequence title) {
        builder.setContentTitle(title);
        return this;
    }

    public TrueNotificationCompatBuilder setCustomBigContentView(RemoteViews contentView) {
        builder.setCustomBigContentView(contentView);
        return this;
    }

    public TrueNotificationCompatBuilder setCustomContentView(RemoteViews contentView) {
        builder.setCustomContentView(contentView);
        return this;
    }

    public TrueNotificationCompatBuilder setCustomHeadsUpContentView(RemoteViews contentView) {
        builder.setCustomHeadsUpContentView(contentView);
        return this;
    }

    public TrueNotificationCompatBuilder setDefaults(int defaults) {
        builder.setDefaults(defaults);
        return this;
    }

    public TrueNotificationCompatBuilder setDeleteIntent(PendingIntent intent) {
        builder.setDeleteIntent(intent);
        return this;
    }

    public TrueNotificationCompatBuilder setExtras(Bundle extras) {
        builder.setExtras(extras);
        return this;
    }

    public TrueNotificationCompatBuilder setFullScreenIntent(PendingIntent intent, boolean highPriority) {
        builder.setFullScreenIntent(intent, highPriority);
        return this;
    }

    public TrueNotificationCompatBuilder setGroup(String groupKey) {
        builder.setGroup(groupKey);
        return this;
    }

    public TrueNotificationCompatBuilder setGroupAlertBehavior(int groupAlertBehavior) {
        builder.setGroupAlertBehavior(groupAlertBehavior);
        return this;
    }

    public TrueNotificationCompatBuilder setGroupSummary(boolean isGroupSummary) {
        builder.setGroupSummary(isGroupSummary);
        return this;
    }

    public TrueNotificationCompatBuilder setLargeIcon(Bitmap icon) {
        builder.setLargeIcon(icon);
        return this;
    }

    public TrueNotificationCompatBuilder setLights(int argb, int onMs, int offMs) {
        builder.setLights(argb, onMs, offMs);
        // On O and later, lights are a channel property, so the channel is also switched on for
        // lights with the same colour; onMs and offMs reach only the builder because the channel
        // has no timing setting.
        if (CompatUtil.isOreoOrLater()) {
            //Android O以降の場合
            channel.enableLights(true);
            channel.setLightColor(argb);
        }
        return this;
    }

    public TrueNotificationCompatBuilder setLocalOnly(boolean localOnly) {
        builder.setLocalOnly(localOnly);
        return this;
    }

    public TrueNotificationCompatBuilder setNumber(int number) {
        builder.setNumber(number);
        return this;
    }

    public TrueNotificationCompatBuilder setOngoing(boolean ongoing) {
        builder.setOngoing(ongoing);
        return this;
    }

    public TrueNotificationCompatBuilder setOnlyAlertOnce(boolean onlyAlertOnce) {
        builder.setOnlyAlertOnce(onlyAlertOnce);
        return this;
    }

    /**
     * Priority matters only below Android O; from O on, the system uses the channel importance
     * given to the constructor.
     */
    public TrueNotificationCompatBuilder setPriority(int pri) {
        builder.setPriority(pri);
        return this;
    }

    public TrueNotificationCompatBuilder setProgress(int max, int progress, boolean indeterminate) {
        builder.setProgress(max, progress, indeterminate);
        return this;
    }

    public TrueNotificationCompatBuilder setPublicVersion(Notification n) {
        builder.setPublicVersion(n);
        return this;
    }

    public TrueNotificationCompatBuilder setRemoteInputHistory(CharSequence[] text) {
        builder.setRemoteInputHistory(text);
        return this;
    }

    public TrueNotificationCompatBuilder setShortcutId(String shortcutId) {
        builder.setShortcutId(shortcutId);
        return this;
    }

    public TrueNotificationCompatBuilder setShowWhen(boolean show) {
        builder.setShowWhen(show);
        return this;
    }

    public TrueNotificationCompatBuilder setSmallIcon(int icon) {
        builder.setSmallIcon(icon);
        return this;
    }

    public TrueNotificationCompatBuilder setSmallIcon(int icon, int level) {
        builder.setSmallIcon(icon, level);
        return this;
    }

    public TrueNotificationCompatBuilder setSortKey(String sortKey) {
        builder.setSortKey(sortKey);
        return this;
    }

    /**
     * Both overloads set the sound on the builder and on the channel; the streamType of the second
     * overload goes only to the builder, since the channel always gets notification-usage
     * attributes from setSoundToChannel.
     */
    public TrueNotificationCompatBuilder setSound(Uri sound) {
        builder.setSound(sound);
        setSoundToChannel(sound);
        return this;
    }

    public TrueNotificationCompatBuilder setSound(Uri sound, int streamType) {
        builder.setSound(sound, streamType);
        setSoundToChannel(sound);
        return this;
    }

    /**
     * The attributes are fixed to sonification content with notification usage, whatever stream
     * type the caller passed.
     */
    private void setSoundToChannel(Uri sound) {
        if (CompatUtil.isOreoOrLater()) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();
            channel.setSound(sound, audioAttributes);
        }
    }

    public TrueNotificationCompatBuilder setStyle(NotificationCompat.Style style) {
        builder.setStyle(style);
        return this;
    }

    public TrueNotificationCompatBuilder setSubText(CharSequence text) {
        builder.setSubText(text);
        return this;
    }

    public TrueNotificationCompatBuilder setTicker(CharSequence tickerText) {
        builder.setTicker(tickerText);
        return this;
    }

    public TrueNotificationCompatBuilder setTicker(CharSequence tickerText, RemoteViews views) {
        builder.setTicker(tickerText, views);
        return this;
    }

    public TrueNotificationCompatBuilder setTimeoutAfter(long durationMs) {
        builder.setTimeoutAfter(durationMs);
        return this;
    }

    public TrueNotificationCompatBuilder setUsesChronometer(boolean b) {
        builder.setUsesChronometer(b);
        return this;
    }

    /**
     * Vibration is switched on for the channel and given the same pattern; for example {0, 200,
     * 100, 200} waits 0 ms, vibrates 200 ms, pauses 100 ms, then vibrates 200 ms.
     */
    public TrueNotificationCompatBuilder setVibrate(long[] pattern) {
        builder.setVibrate(pattern);
        if (CompatUtil.isOreoOrLater()) {
            //Android O 以降の場合
            channel.enableVibration(true);
            channel.setVibrationPattern(pattern);
        }
        return this;
    }

    public TrueNotificationCompatBuilder setVisibility(int visibility) {
        builder.setVisibility(visibility);
        return this;
    }

    public TrueNotificationCompatBuilder setWhen(long when) {
        builder.setWhen(when);
        return this;
    }

    /**
     * The description exists only on the channel, so below Android O this call does nothing but
     * return this.
     */
    public TrueNotificationCompatBuilder setDescription(String description) {
        if (CompatUtil.isOreoOrLater()) {
            //Android O 以降の場合
            channel.setDescription(description);
        }
        return this;
    }

    /**
     * Call this only after all setters are done, because the channel is registered here with
     * whatever settings it holds at that moment.
     */
    public Notification build() {
        if (CompatUtil.isOreoOrLater()) {
            //Android O 以降の場合
            NotificationManager manager = ReflectionUtil.cast(context.getSystemService(Context.NOTIFICATION_SERVICE), NotificationManager.class, context);
            // Creating a channel whose id is already registered does not apply new sound,
            // vibration or light settings, since the system keeps those from the first
            // registration; so a later build with the same id but different settings leaves the
            // channel as it was first created.
            manager.createNotificationChannel(channel);
        }
        return builder.build();
    }
}
