/*
 * Key strings shared by the skin XML's textColor key attributes and SkinManager.getTextColor
 * lookups; only six of these ten have built-in default colors there.
 */
package info.evravo.android.amedes.common.model.logic;

public class TextColorKeys {
	public static final String MAX_TEMPERATURE = "max_temperature";
	public static final String MIN_TEMPERATURE = "min_temperature";
	public static final String RAINFALL_PROBABILITY = "rainfall_probability";
	public static final String TEMPERATURE = "temperature";
	public static final String TIME = "time";
	public static final String ADDRESS = "address";
	public static final String WARNING = "warning";
	public static final String SPECIAL_WARNING = "special_warning";
	public static final String ERROR = "error";
	public static final String ADVISORY = "advisory";
}
