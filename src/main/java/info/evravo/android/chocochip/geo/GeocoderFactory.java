/*
 * Every method returns a HybridGeocoder. The forms without a Context take it from the
 * ChocoChipContext in GlobalContextHolder.
 */
package info.evravo.android.chocochip.geo;

import android.content.Context;

import info.evravo.android.chocochip.ctx.GlobalContextHolder;

import java.util.Locale;

/**
 * Geocoderを生成します。
 */
public class GeocoderFactory {
    
    public static IGeocoder create(final Context context) {
        return new HybridGeocoder(context);
    }
    
    public static IGeocoder create(final Context context, final Locale locale) {
        return new HybridGeocoder(context, locale);
    }
    
    /**
     * Needs the global context to be set first; if getChocochipContext returns null, this call
     * throws NullPointerException.
     */
    public static IGeocoder create() {
        return create(GlobalContextHolder.getInstance().getChocochipContext().getContext());
    }
    
    public static IGeocoder create(final Locale locale) {
        return create(GlobalContextHolder.getInstance().getChocochipContext().getContext(), locale);
    }

}
