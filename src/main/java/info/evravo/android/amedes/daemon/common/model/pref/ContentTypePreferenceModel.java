/*
 * Stores, per widget, which kind of value is shown, as a content type whose numeric code is saved
 * as a decimal string under KEY plus the widget id. Reading parses that string back through the
 * code lookup, and an entry that is absent yields DEFAULT_VALUE.
 */
package info.evravo.android.amedes.daemon.common.model.pref;

import android.content.Context;

import info.evravo.android.amedes.R;
import info.evravo.android.chocochip.model.pref.PreferenceModelBase;

public class ContentTypePreferenceModel  extends PreferenceModelBase {
    /**
     * Each constant carries an explicit code, and that code is what gets persisted, so stored
     * settings depend on these numbers rather than on declaration order.
     */
    public enum ContentType {
        MOST_IMMEDIATE_RAINFALL (1),
        MOST_AMOUNT_OF_RAINFALL (2),
        CURRENT_RAINFALL (3),
        ONE_HOUR_FUTURE_RAINFALL (4),
        TWO_HOUR_FUTURE_RAINFALL (5),
        THREE_HOUR_FUTURE_RAINFALL (6),
        FOUR_HOUR_FUTURE_RAINFALL (7),
        FIVE_HOUR_FUTURE_RAINFALL (8),
        SIX_HOUR_FUTURE_RAINFALL (9),
        RAIN_PROBABILITY (10),
        CURRENT_TEMPERATURE (11),
        MAX_TEMPERATURE (12),
        MIN_TEMPERATURE (13),
        MOST_AMOUNT_OF_RAINFALL_15H (14);
        
        private int value;
        ContentType (int value) {
            this.value = value;
        }
        
        public int getValue () {
            return this.value;
        }
        
        /**
         * Linear scan over all constants; a code that matches none, such as 0 or 15, returns null.
         */
        public static ContentType valueOf(final int paramValue) {
            final ContentType[] values = ContentType.values();
            for (int i = 0; i < values.length; ++i) {
                if (values[i].getValue() == paramValue) {
                    return values[i];
                }
            }
            return null;
        }
        
        /**
         * Finds the index whose entry in notifyTypeValues equals this code as text
         * (CURRENT_RAINFALL looks for "3") and returns the label at the same index in notifyTypes,
         * so the two arrays must stay parallel.
         */
        public String getDisplayString (final Context context) {
            final String[] types = context.getResources().getStringArray(R.array.notifyTypes);
            final String[] typeValues = context.getResources().getStringArray(R.array.notifyTypeValues);
            int i = 0;
            while (i < typeValues.length) {
                if (typeValues[i].equals(Integer.toString(this.value))) {
                    break;
                }
                ++i;
            }
            return types [i];
        }
    }
    
    public static final String KEY = "info.evravo.android.amedes.common.model.pref.ContentTypePreferenceModel";
    public static ContentType DEFAULT_VALUE = ContentType.MOST_IMMEDIATE_RAINFALL;

    public static ContentType load (int widgetId, Context context) {
        return fromString(loadString(KEY + Integer.toString(widgetId),
                                     null,
                                     context));
    }

    public static ContentType load (int widgetId) {
        return fromString(loadString(KEY + Integer.toString(widgetId), (String) null));
    }
    
    /**
     * A stored code that maps to no constant returns null rather than the default.
     */
    private static ContentType fromString (final String paramContentTypeStr) {
        if (paramContentTypeStr == null)
            return DEFAULT_VALUE;
        
        return ContentType.valueOf(Integer.parseInt(paramContentTypeStr));
    }
    
    /**
     * The code is written as text, so RAIN_PROBABILITY, for example, is stored as "10".
     */
    public static void save (int widgetId, ContentType contentType) {
        saveString(KEY + Integer.toString(widgetId),
                    Integer.toString(contentType.getValue()));
    }

    public static void save (int widgetId, ContentType contentType, Context context) {
        saveString(KEY + Integer.toString(widgetId),
                    Integer.toString(contentType.getValue()),
                    context);
    }
    
    public static void remove (int widgetId, Context context) {
        remove(KEY + Integer.toString(widgetId), context);
    }

}
