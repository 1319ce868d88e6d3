/*
 * Base for app widget controllers, which have no view and no children. The framework context is
 * not global here; it arrives inside every message. Each outgoing message is wrapped in an
 * AppWidgetControllerMessageBody carrying this controller's current context plus the user payload.
 * receiveMessage unwraps it and stores both, and the getMessageBody methods read the stored user
 * payload. A subclass overriding receiveMessage must call super first, since getChocochipContext
 * throws until a message has been received.
 */
package info.evravo.android.chocochip.ctrl;

import static info.evravo.android.chocochip.constant.ChocoChipConstants.LOG_TAG;

import android.appwidget.AppWidgetManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import info.evravo.android.chocochip.appwidget.ChocoChipAppWidgetProvider;
import info.evravo.android.chocochip.ctx.ChocoChipContext;
import info.evravo.android.chocochip.msg.GlobalMessageEnvelope;
import info.evravo.android.chocochip.msg.IGlobalMessageTypeEnum;
import info.evravo.android.chocochip.util.ReflectionUtil;

import java.util.List;

public abstract class AppWidgetControllerBase extends ControllerBase {
    /**
     * Null until receiveMessage runs, then replaced by the context of each newly received message.
     */
    private ChocoChipContext chocochipContenxt;
    private AppWidgetControllerMessageBody appWidgetMessageBody;

    @Override
    protected final ChocoChipContext getChocochipContext() {
        // Throwing here also affects the inherited send and post helpers, so calling them before
        // any message has arrived raises this exception instead of returning quietly.
        if (chocochipContenxt == null) {
            throw new IllegalUseException("Maybe super.receiveMessage() is not called.");
        }
        return chocochipContenxt;
    }

    /**
     * Returns null rather than an empty list.
     */
    @Override
    public List<ChildControllerBase> getChildren() {
        // AppWidgetControllerBase must not have any children.
        return null;
    }

    @Override
    public View getRootView() {
        // AppWidgetControllerBase cannot has a View.
        return null;
    }

    @Override
    public boolean isSustainable() {
        // All the AppWidgetControllerBase are sustainable.
        return true;
    }

    /**
     * Reads the field directly, so it gives the widget id of the context from the last received
     * message.
     */
    protected final int getAppWidgetId() {
        return chocochipContenxt.getAppWidgetId();
    }

    @Override
    public void setRootContentView() {
        // DO NOTHING! NO VIEW FOR THIS CLASS.
    }

    @Override
    public void receiveMessage(GlobalMessageEnvelope message) {
        // Because the sendMessage overrides are final and always wrap the payload, any message
        // sent by a widget controller passes this check.
        if (!(message.getBody() instanceof AppWidgetControllerMessageBody)) {
            throw new IllegalUseException("Be sure to send messages ONLY by AppWidgetControllerBase.sendMessage()");
        }
        // Each message overwrites both stored values, so the body and context seen later belong to
        // the most recent message.
        appWidgetMessageBody = (AppWidgetControllerMessageBody) message.getBody();
        chocochipContenxt = appWidgetMessageBody.chocochipContext;
    }

    @Override
    protected final <T> T getMessageBody(GlobalMessageEnvelope message, Class<T> expectedType) {
        checkAppWidgetMessageBody();
        // The envelope argument is not used; the payload comes from the stored body of the last
        // received message.
        return ReflectionUtil.cast(appWidgetMessageBody.userMessageBody, expectedType, getContext());
    }

    @Override
    protected final <T> T getMessageBodyAt(int index,
            GlobalMessageEnvelope message,
            Class<T> expectedType) {
        checkAppWidgetMessageBody();
        // The payload must be an Object[]; for example, sendMessage(type, a, b) stores {a, b}, and
        // index 1 returns b.
        return ReflectionUtil.cast(
                ReflectionUtil.cast(appWidgetMessageBody.userMessageBody, Object[].class, getContext())[index]
                , expectedType, getContext());
    }

    private void checkAppWidgetMessageBody() {
        // This only logs, and the caller continues with the null body.
        if (appWidgetMessageBody == null) {
            Log.e(LOG_TAG, "Error! Maybe super.receiveMessage() is not called in Widget Controller.");
        }
    }

    @Override
    public final void sendMessage(IGlobalMessageTypeEnum messageType) {
        // The current context travels with the message, so receivers of this message get the same
        // widget context. The no-payload form sends a null user body.
        super.sendMessage(
                messageType,
                new AppWidgetControllerMessageBody(
                        chocochipContenxt, null));
    }

    @Override
    public final void sendMessage(IGlobalMessageTypeEnum messageType, Object messageObject) {
        super.sendMessage(
                messageType,
                new AppWidgetControllerMessageBody(
                        chocochipContenxt, messageObject));
    }

    @Override
    public final void sendMessage(IGlobalMessageTypeEnum messageType, Object... messageObjects) {
        // The varargs array is passed as one Object, so the receiver sees it as an Object[]
        // payload suitable for getMessageBodyAt.
        super.sendMessage(
                messageType,
                new AppWidgetControllerMessageBody(
                        chocochipContenxt, messageObjects));
    }

    protected Class<? extends ChocoChipAppWidgetProvider> getAppWidgetClass() {
        return getChocochipContext().getAppWidgetClass();
    }

    protected AppWidgetManager getAppWidgetManager() {
        return AppWidgetManager.getInstance(getContext());
    }

    protected void updateAppWidget(RemoteViews views) {
        // Only the widget whose id is in the current context is updated.
        getAppWidgetManager().updateAppWidget(getAppWidgetId(), views);
    }

    protected RemoteViews inflateRemoteViews(int layoutId) {
        // RemoteViews are built against this app's package so the host can resolve the layout id.
        return new RemoteViews(getContext().getPackageName(), layoutId);
    }

    /**
     * Unchecked, so misuse surfaces as a runtime failure rather than a declared exception.
     */
    private class IllegalUseException extends RuntimeException {
        public IllegalUseException(String message) {
            super(message);
        }
    }
}
