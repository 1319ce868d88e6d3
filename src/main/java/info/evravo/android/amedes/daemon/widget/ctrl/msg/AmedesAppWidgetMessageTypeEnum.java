/*
 * Message types used only by the widget, each carrying a fixed what code returned by getWhat; none
 * requests foreground handling.
 */
package info.evravo.android.amedes.daemon.widget.ctrl.msg;

import info.evravo.android.chocochip.msg.IGlobalMessageTypeEnum;

/**
 * Amedesウィジェットのメッセージタイプ
 */
public enum AmedesAppWidgetMessageTypeEnum implements IGlobalMessageTypeEnum {
	APPWIDGET_SMALL_INITIALIZED(0),
	APPWIDGET_LARGE_INITIALIZED(1),
	APPWIDGET_SMALL_ALARM_RECEIVED(2),
	APPWIDGET_LARGE_ALARM_RECEIVED(3),

	/**
	 * Codes 0 to 3 cover widget lifecycle; the warning fetch sits apart at 10.
	 */
	GET_WEATHER_WARNING_KICKED(10);

	private int what;
	
	private AmedesAppWidgetMessageTypeEnum(int what) {
		this.what = what;
	}
	
	/* 
	 * @see 
	 * info.evravo.android.chocochip.msg.IGlobalMessageTypeEnum#getWhat()
	 */
	@Override
	public int getWhat() {
		return what;
	}
	
	@Override
	public boolean requestForeground() {
		return false;
	}
}
