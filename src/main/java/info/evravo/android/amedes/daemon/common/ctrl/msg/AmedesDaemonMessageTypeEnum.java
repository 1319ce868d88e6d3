/*
 * Numbers the daemon's message types with fixed integer codes from 1001 to 1008, exposed through
 * getWhat, and marks every one as not requesting foreground handling.
 */
package info.evravo.android.amedes.daemon.common.ctrl.msg;

import info.evravo.android.chocochip.msg.IGlobalMessageTypeEnum;

public enum AmedesDaemonMessageTypeEnum implements IGlobalMessageTypeEnum {
    GET_LOCATION_KICKED(1001),
    GET_MANUAL_LOCATION_KICKED(1002),
    GET_IMAGE_URL_KICKED(1003),
    GET_IMAGE_KICKED(1004),
    REVERSE_GEOCODING_KICKED(1005),
    GET_TEMPERATURE_KICKED(1006),
    RAINFALL_ALARM_KICKED(1007),
    WEATHER_WARNING_ALARM_KICKED(1008);

    /**
     * Holds the code each constant passes to its constructor.
     */
    private int what;

    private AmedesDaemonMessageTypeEnum(final int what) {
        this.what = what;
    }

    @Override
    public int getWhat() {
        return what;
    }

    @Override
    public boolean requestForeground() {
        return false;
    }
}
