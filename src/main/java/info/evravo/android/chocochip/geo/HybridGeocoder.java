/*
 * Tries the platform Geocoder first and falls back to GmapGeocoder when it throws or returns null
 * or an empty list; the bounding-box lookup uses only the platform. Both steps of each fallback
 * lookup swallow every Throwable, so those methods return null or an empty list when both sources
 * fail.
 */
package info.evravo.android.chocochip.geo;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * AndroidSdkとGoogleMapを併用する、ハイブリッド Geocoder実行クラスです。
 */
class HybridGeocoder implements IGeocoder {

    private Geocoder geo;
    
    private GmapGeocoder gmap;
    
    public HybridGeocoder(final Context context) {
        geo = new Geocoder(context);
        gmap = new GmapGeocoder();
    }
    
    /**
     * If creating the locale-specific Geocoder throws, this uses the default-locale Geocoder
     * instead.
     */
    public HybridGeocoder(final Context context, final Locale locale) {
        try {
            geo = new Geocoder(context, locale);
            gmap = new GmapGeocoder();
        } catch (Throwable ignored) {
            geo = new Geocoder(context);
            gmap = new GmapGeocoder();
        }
    }

    @Override
    public List<Address> getFromLocation(final double latitude, final double longitude, final int maxResults) throws IOException {
        List<Address> result = null;
        try {
            result = geo.getFromLocation(latitude, longitude, maxResults);
        } catch (final Throwable ignored) {
        }
        // Falls back only on null or empty; the web result may itself be null, and that is
        // returned as is.
        if (result == null || result.size() == 0) {
            try {
                result = gmap.getFromLocation(latitude, longitude, maxResults);
            } catch (final Throwable ignored) {
            }
        }
        return result;
    }

    @Override
    public List<Address> getFromLocationName(final String locationName, final int maxResults) throws IOException {
        List<Address> result = null;
        try {
            result = geo.getFromLocationName(locationName, maxResults);
        } catch (final Throwable ignored) {
        }
        if (result == null || result.size() == 0) {
            try {
                result = gmap.getFromLocationName(locationName, maxResults);
            } catch (final Throwable ignored) {
            }
        }
        return result;
    }

    @Override
    public List<Address> getFromLocationName(final String locationName, final int maxResults,
            final double lowerLeftLatitude, final double lowerLeftLongitude, final double upperRightLatitude,
            final double upperRightLongitude) throws IOException {
        // No fallback and no catch: an IOException from the platform reaches the caller.
        return geo.getFromLocationName(locationName, maxResults, lowerLeftLatitude, lowerLeftLongitude, upperRightLatitude, upperRightLongitude);
    }

}
