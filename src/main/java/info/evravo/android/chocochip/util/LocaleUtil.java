/*
 * Gives the JVM default locale as the current locale.
 */
package info.evravo.android.chocochip.util;

import java.util.Locale;

public class LocaleUtil {

	public static Locale getCurrentLocale(){
		return Locale.getDefault();
	}
	
}
