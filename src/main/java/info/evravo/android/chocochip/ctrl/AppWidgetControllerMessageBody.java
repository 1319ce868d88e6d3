/*
 * Pairs a framework context with the caller's payload, so a widget controller receiving a message
 * can recover both.
 */
package info.evravo.android.chocochip.ctrl;

import info.evravo.android.chocochip.ctx.ChocoChipContext;

public class AppWidgetControllerMessageBody {
    public ChocoChipContext chocochipContext;
    public Object userMessageBody;

    public AppWidgetControllerMessageBody(ChocoChipContext chocochipContext, Object userMessageBody) {
        this.chocochipContext = chocochipContext;
        this.userMessageBody = userMessageBody;
    }
}
