/*
 * Eagerly built singleton that chooses one string table for the current locale when the class
 * initializes and then hands out that same table.
 */
package info.evravo.android.chocochip.rsc;

import info.evravo.android.chocochip.util.LocaleUtil;
import info.evravo.android.chocochip.util.ReflectionUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class StringsHolder {

	private StringsBase strings;
	/**
	 * Built before map's declaration is reached, but map has no initializer, so the table set by
	 * init() during this construction is not reset.
	 */
	private static final StringsHolder instance = new StringsHolder();
	private static Map<Locale, Class<? extends StringsBase>> map;

	private void init() {
		map = new HashMap<Locale, Class<? extends StringsBase>>();
		map.put(Locale.JAPAN, StringsJP.class);
		map.put(Locale.ENGLISH, StringsEN.class);
	}

	private StringsHolder() {
		init();
		// Lookup needs an exact Locale match: Locale.JAPAN is ja_JP and Locale.ENGLISH is plain
		// en, so for example en_US finds nothing and takes the English fallback below.
		Class<? extends StringsBase> clazz = map.get(LocaleUtil.getCurrentLocale());
		if(clazz == null) {
			strings = ReflectionUtil.newInstanceNoException(StringsEN.class);
		} else {
			strings = ReflectionUtil.newInstanceNoException(clazz);
		}
	}

	public static StringsHolder getInstance() {
		return instance;
	}
	public StringsBase getStrings() {
		return strings;
	}

}
