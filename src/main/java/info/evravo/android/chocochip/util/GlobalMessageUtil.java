/*
 * Forwards a message type, with optional payload objects, to the global message handler of the
 * ChocoChip context in GlobalContextHolder, so callers need not fetch the handler themselves.
 */
package info.evravo.android.chocochip.util;

import info.evravo.android.chocochip.ctx.GlobalContextHolder;
import info.evravo.android.chocochip.msg.IGlobalMessageTypeEnum;

public class GlobalMessageUtil {

    public static void sendMessage(IGlobalMessageTypeEnum msgTypeEnum) {

        GlobalContextHolder.getInstance()
                .getChocochipContext()
                .getGlobalMessageHandler()
                .sendMessage(msgTypeEnum);
    }

    public static void sendMessage(IGlobalMessageTypeEnum msgTypeEnum, Object obj) {

        GlobalContextHolder.getInstance()
                .getChocochipContext()
                .getGlobalMessageHandler()
                .sendMessage(msgTypeEnum, obj);
    }

    /**
     * Overload resolution picks this method for two or more payloads or for a single Object[]; any
     * other single object goes to the overload above.
     */
    public static void sendMessage(IGlobalMessageTypeEnum msgTypeEnum, Object... obj) {

        GlobalContextHolder.getInstance()
                .getChocochipContext()
                .getGlobalMessageHandler()
                .sendMessage(msgTypeEnum, obj);
    }
}
