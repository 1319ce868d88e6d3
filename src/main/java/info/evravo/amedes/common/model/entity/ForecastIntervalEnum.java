/*
 * Enumerates forecast interval choices, each carrying an English and a Japanese display label that
 * label picks by locale.
 */
package info.evravo.amedes.common.model.entity;

import java.util.Locale;

public enum ForecastIntervalEnum {
    EVERY_1_HOUR("Every 1 hour", "1時間おき"),
    EVERY_2_HOUR("Every 2 hours", "2時間おき"),
    EVERY_3_HOUR("Every 2~3 hours", "2～3時間おき"),
    ALL("All", "すべて"),
    ;
    private String labelEn;
    private String labelJa;
    private ForecastIntervalEnum(String labelEn, String labelJa) {
        this.labelEn = labelEn;
        this.labelJa = labelJa;
    }
    /**
     * Matching uses Locale.equals, so only ja_JP or bare ja gets Japanese; ja_US or a null locale
     * falls back to English.
     */
    public String label(Locale locale) {
        if (Locale.JAPAN.equals(locale) || Locale.JAPANESE.equals(locale)) {
            return labelJa;
        }
        return labelEn;
    }
}
