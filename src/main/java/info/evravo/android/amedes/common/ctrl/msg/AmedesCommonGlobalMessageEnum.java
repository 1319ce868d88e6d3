/*
 * Message types for created, deleted and config-updated notifications, each carrying a numeric
 * what code and a foreground-request flag.
 */
package info.evravo.android.amedes.common.ctrl.msg;

import info.evravo.android.chocochip.msg.IGlobalMessageTypeEnum;

/**
 * Global message types shared across Amedes.
 */
public enum AmedesCommonGlobalMessageEnum implements IGlobalMessageTypeEnum {
    NOTIFY_CREATED(1001),
    NOTIFY_DELETED(1002), NOTIFY_CONFIG_UPDATED(1003);
    
    
    private int what;
    
    /**
     * Defaults to true. All three constants use the one-argument constructor, so every type
     * requests foreground.
     */
    private boolean requestForeground = true;
    
    private AmedesCommonGlobalMessageEnum(int value) {
        what = value;
    }
    
    private AmedesCommonGlobalMessageEnum(int value, boolean requestForeground) {
        what = value;
        this.requestForeground = requestForeground;
    }
    
    public int getWhat() {
        return what;
    }
    
    public boolean requestForeground() {
        return requestForeground;
    }
    
}
