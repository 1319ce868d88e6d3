/*
 * Stores the chosen forecast interval as its enum constant name and falls back to EVERY_1_HOUR
 * when nothing is saved.
 */
package info.evravo.android.amedes.app.model.pref;

import info.evravo.amedes.common.model.entity.ForecastIntervalEnum;
import info.evravo.android.chocochip.model.pref.PreferenceModelBase;

public class ForecastIntervalPreferenceModel extends PreferenceModelBase {
    private static final String KEY = "info.evravo.android.amedes.model.pref.ForecastIntervalPrefernceModel";

    public static void saveForecastInterval(ForecastIntervalEnum forecastInterval) {
        saveString(KEY, forecastInterval.name());
    }

    public static ForecastIntervalEnum loadForecastInterval() {
        // valueOf throws IllegalArgumentException if the stored string matches no constant name.
        return ForecastIntervalEnum.valueOf(loadString(KEY,
                                                       ForecastIntervalEnum.EVERY_1_HOUR.name()));
    }
}
