/*
 * Writes error messages under one log tag. Each method ignores null input, and the Throwable
 * variant logs a summary line and then the full stack trace.
 */
package info.evravo.android.chocochip.util;

import android.util.Log;

public class LogUtil {

	private static final String LOG_TAG = "chocochip";

	public static void e(Throwable ex){
		if(ex != null){
			Log.e(LOG_TAG, "An error occured in chocochip : " + ex.getClass().getName() + " : " + ex.getMessage());
			Log.e(LOG_TAG, Log.getStackTraceString(ex));
		}
	}

	public static void e(String message){
		if(message != null){
			Log.e(LOG_TAG, "An error occured in chocochip : " + message);
		}
	}

}
