/*
 * Lists the message types local to the notify daemon, each carrying an integer code returned by
 * getWhat and a flag returned by requestForeground.
 */
package info.evravo.android.amedes.daemon.notify.ctrl.msg;

import info.evravo.android.chocochip.msg.IGlobalMessageTypeEnum;

public enum AmedesNotifyMessageTypeEnum implements IGlobalMessageTypeEnum {
	NOTIFY_INITIALIZED(0),
	NOTIFY_ALARM_RECEIVED(1),
	NOTIFY_LOCATION_GOT(2);

	private int what;
	/**
	 * Defaults to true; each constant above uses the one-argument constructor, so each reports
	 * true.
	 */
	private boolean requestForeground = true;

	private AmedesNotifyMessageTypeEnum(int what) {
		this.what = what;
	}

	private AmedesNotifyMessageTypeEnum(int what, boolean requestForeground) {
		this.what = what;
		this.requestForeground = requestForeground;
	}

	@Override
	public int getWhat() {
		return what;
	}

	@Override
	public boolean requestForeground() {
		return requestForeground;
	}
}
