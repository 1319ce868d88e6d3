/*
 * Shared base for controllers. Every helper resolves through the abstract getChocochipContext:
 * ActivityControllerBase returns the global holder's context, while AppWidgetControllerBase
 * returns the context from its last received message. Sending and posting return without effect
 * when that context is null. Resource, inflation, broadcast and notification helpers dereference
 * it directly. All lifecycle hooks are empty defaults for subclasses to override as needed.
 */
package info.evravo.android.chocochip.ctrl;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.View;

import info.evravo.android.chocochip.ctx.ChocoChipContext;
import info.evravo.android.chocochip.msg.GlobalMessageEnvelope;
import info.evravo.android.chocochip.msg.GlobalMessageHandler;
import info.evravo.android.chocochip.msg.IGlobalMessageTypeEnum;
import info.evravo.android.chocochip.util.ReflectionUtil;

public abstract class ControllerBase implements IController {

    /**
     * There is no null guard here, so this and every resource, inflation, broadcast and
     * notification helper needs a registered context.
     */
    protected final Context getContext() {
        return getChocochipContext().getContext();
    }

    protected final GlobalMessageHandler getGlobalMessageHandler() {
        return getChocochipContext().getGlobalMessageHandler();
    }

    @Override
    public void sendMessage(IGlobalMessageTypeEnum messageType) {
        // The guard only helps when the subclass returns null. AppWidgetControllerBase throws
        // instead, so for widget controllers this line is never reached with a null context.
        if (getChocochipContext() == null) {
            // if this controller is not registered on the framework, do nothing.
            return;
        }
        getGlobalMessageHandler().sendMessage(messageType);
    }

    @Override
    public void sendMessage(IGlobalMessageTypeEnum messageType, Object messageObject) {
        if (getChocochipContext() == null) {
            // if this controller is not registered on the framework, do nothing.
            return;
        }
        getGlobalMessageHandler().sendMessage(messageType, messageObject);
    }

    @Override
    public void sendMessage(IGlobalMessageTypeEnum messageType, Object... messageObjects) {
        if (getChocochipContext() == null) {
            // if this controller is not registered on the framework, do nothing.
            return;
        }
        // The varargs are forwarded as a single array to the handler's matching overload.
        getGlobalMessageHandler().sendMessage(messageType, messageObjects);
    }

    protected <T> T getMessageBody(GlobalMessageEnvelope message, Class<T> expectedType) {
        // The whole message body is cast to the expected type.
        return ReflectionUtil.cast(message.getBody(), expectedType, getContext());
    }

    protected <T> T getMessageBodyAt(int index, GlobalMessageEnvelope message, Class<T> expectedType) {
        // The body must be an Object[]. An index past its end throws
        // ArrayIndexOutOfBoundsException.
        return ReflectionUtil.cast(
                ReflectionUtil.cast(message.getBody(), Object[].class, getContext())[index]
                , expectedType, getContext());
    }

    protected final void post(Runnable r) {
        if (getChocochipContext() == null) {
            // if this controller is not registered on the framework, do nothing.
            return;
        }
        getGlobalMessageHandler().post(r);
    }

    protected final void postAtTime(Runnable r, long uptimeMillis) {
        if (getChocochipContext() == null) {
            // if this controller is not registered on the framework, do nothing.
            return;
        }
        getGlobalMessageHandler().postAtTime(r, uptimeMillis);
    }

    protected final void postAtTime(Runnable r, Object token, long uptimeMillis) {
        if (getChocochipContext() == null) {
            // if this controller is not registered on the framework, do nothing.
            return;
        }
        getGlobalMessageHandler().postAtTime(r, token, uptimeMillis);
    }

    protected final void postDelayed(Runnable r, long delayMillis) {
        if (getChocochipContext() == null) {
            // if this controller is not registered on the framework, do nothing.
            return;
        }
        getGlobalMessageHandler().postDelayed(r, delayMillis);
    }

    /**
     * Returns false without a context; otherwise it returns whatever the handler reports for
     * queuing the runnable.
     */
    protected final boolean postAtFrontOfQueue(Runnable r) {
        if (getChocochipContext() == null) {
            // if this controller is not registered on the framework, do nothing.
            return false;
        }
        return getGlobalMessageHandler().postAtFrontOfQueue(r);
    }

    protected final void removePosted(Runnable r) {
        if (getChocochipContext() == null) {
            // if this controller is not registered on the framework, do nothing.
            return;
        }
        // Removal matches the same Runnable instance that was posted.
        getGlobalMessageHandler().removeCallbacks(r);
    }

    protected final void removePosted(Runnable r, Object token) {
        if (getChocochipContext() == null) {
            // if this controller is not registered on the framework, do nothing.
            return;
        }
        // Removes only callbacks posted with both this runnable and this token.
        getGlobalMessageHandler().removeCallbacks(r, token);
    }

    protected final Resources getResource() {
        return getContext().getResources();
    }

    protected final String getString(int id) {
        return getResource().getString(id);
    }

    protected final String getString(int id, Object... args) {
        return getResource().getString(id, args);
    }

    protected final String[] getStringArray(int id) {
        return getResource().getStringArray(id);
    }

    protected final LayoutInflater getInflater() {
        return LayoutInflater.from(getContext());
    }

    /**
     * Inflating with a null root attaches nothing, so the layout's own root layout attributes are
     * not applied until the caller adds the view to a parent.
     */
    protected final View inflate(int layoutId) {
        return getInflater().inflate(layoutId, null);
    }

    protected final <T> T inflate(int layoutId, Class<T> expectedType) {
        return ReflectionUtil.cast(
                inflate(layoutId), expectedType, getContext());
    }

    protected final void sendBroadCast(Intent intent) {
        getContext().sendBroadcast(intent);
    }

    protected final void sendBroadCast(Intent intent, String receiverPermission) {
        getContext().sendBroadcast(intent, receiverPermission);
    }

    protected NotificationManager getNotificationManager() {
        return ReflectionUtil.cast(
                getContext().getSystemService(Context.NOTIFICATION_SERVICE),
                NotificationManager.class);
    }

    /**
     * A tag and id pair identifies the notification, so posting again with the same pair replaces
     * the existing one.
     */
    protected void showNotify(String tag,
            int id,
            String channel,
            int smallIconId,
            int largeIconId,
            String contentInfo,
            String title,
            String content,
            PendingIntent pendingIntent) {
        getNotificationManager()
                .notify(tag, id,
                        createNotify(channel, smallIconId, largeIconId, contentInfo, title, content, pendingIntent));
    }

    protected void showNotify(int id,
            String channel,
            int smallIconId,
            int largeIconId,
            String contentInfo,
            String title,
            String content,
            PendingIntent pendingIntent) {
        getNotificationManager()
                .notify(id,
                        createNotify(channel, smallIconId, largeIconId, contentInfo, title, content, pendingIntent));
    }

    protected void showPersistentNotify(String tag,
            int id,
            String channel,
            int smallIconId,
            int largeIconId,
            String contentInfo,
            String title,
            String content,
            PendingIntent pendingIntent) {
        getNotificationManager()
                .notify(tag, id,
                        createPersistentNotify(
                                channel, smallIconId, largeIconId, contentInfo, title, content, pendingIntent));
    }

    /**
     * This overload takes CharSequence text, while the tagged variant above takes String.
     */
    protected void showPersistentNotify(int id,
            String channel,
            int smallIconId,
            int largeIconId,
            CharSequence contentInfo,
            CharSequence title,
            CharSequence content,
            PendingIntent pendingIntent) {
        getNotificationManager()
                .notify(id,
                        createPersistentNotify(
                                channel, smallIconId, largeIconId, contentInfo, title, content, pendingIntent));
    }

    protected Notification createPersistentNotify(String channel,
            int smallIconId,
            int largeIconId,
            CharSequence contentInfo,
            CharSequence title,
            CharSequence content,
            PendingIntent pendingIntent) {
        // The ongoing-notification form is the ordinary notification with its flags changed.
        Notification notification = createNotify(channel, smallIconId, largeIconId, contentInfo, title, content, pendingIntent);
        // Plain assignment replaces every flag the builder set, including the auto-cancel flag
        // from createNotify, so the result stays up when touched.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        return notification;
    }

    protected Notification createNotify(String channel,
            int smallIconId,
            int largeIconId,
            CharSequence contentInfo,
            CharSequence title,
            CharSequence content,
            PendingIntent pendingIntent) {
        // The channel string serves both as the notification channel id and as the group key, so
        // notifications sent on one channel are grouped together.
        return new NotificationCompat.Builder(getContext(), channel)
                .setAutoCancel(true)// Dismiss when touched
                .setSmallIcon(smallIconId)
                .setLargeIcon(BitmapFactory.decodeResource(getResource(), largeIconId))
                .setContentInfo(contentInfo)// Show right shoulder
                .setWhen(System.currentTimeMillis())// Set time sequence
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(pendingIntent)
                .setPriority(Notification.PRIORITY_LOW)// low
                .setGroup(channel) // group notifications by channel
                .build();
    }

    /**
     * Cancels only a notification posted with this id and no tag.
     */
    protected void cancelNotify(int id) {
        getNotificationManager().cancel(id);
    }

    /**
     * Tag and id must both match the values used when posting.
     */
    protected void cancelNotify(String tag, int id) {
        getNotificationManager().cancel(tag, id);
    }

    /**
     * Lifecycle hooks default to no-ops, and subclasses override only the ones they need.
     */
    @Override
    public void onRegister() {
        // DO NOTHING
    }

    @Override
    public void onMoveToForeground() {
        // DO NOTHING
    }

    @Override
    public void onPause() {
        // DO NOTHING
    }

    @Override
    public void onMoveToBackground() {
        // DO NOTHING
    }

    @Override
    public void onStop() {
        // DO NOTHING
    }

    @Override
    public void onResume() {
        // DO NOTHING
    }

    @Override
    public void onDestroy() {
        // DO NOTHING
    }

    /**
     * Everything else in this class depends on this method. Subclasses decide whether it returns
     * null, throws, or returns a shared context.
     */
    protected abstract ChocoChipContext getChocochipContext();
}
