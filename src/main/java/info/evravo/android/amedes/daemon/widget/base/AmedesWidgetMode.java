/*
 * Names the two widget sizes, each with an integer code.
 */
package info.evravo.android.amedes.daemon.widget.base;

public enum AmedesWidgetMode {
	SMALL(0), LARGE(1);

	private AmedesWidgetMode(int value) {
		this.value = value;
	}

	private int value;

	public int getValue() {
		return value;
	}

	/**
	 * Linear search over the constants by code; an unmatched code such as 2 returns null.
	 */
	public static AmedesWidgetMode valueOf(int value) {
		for (AmedesWidgetMode widgetMode : values()) {
			if (widgetMode.getValue() == value) {
				return widgetMode;
			}
		}
		return null;
	}

}
