/*
 * Adapts android.location.Geocoder to IGeocoder: each method passes its arguments straight to the
 * wrapped Geocoder and returns its list, so results, nulls and IOExceptions come unchanged from
 * the platform.
 */
package info.evravo.android.chocochip.geo;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * AndroidSdkの Geocoder実行クラスです。
 */
class AndroidSdkGeocoder implements IGeocoder {
    
    private Geocoder geo;
    
    public AndroidSdkGeocoder(final Context context) {
        geo = new Geocoder(context);
    }
    
    /**
     * The locale tells the platform which language to use for addresses. Unlike HybridGeocoder, a
     * failure while creating the Geocoder propagates out of this constructor.
     */
    public AndroidSdkGeocoder(final Context context, final Locale locale) {
        geo = new Geocoder(context, locale);
    }
    
    @Override
    public List<Address> getFromLocation(final double latitude, final double longitude, final int maxResults) throws IOException {
        return geo.getFromLocation(latitude, longitude, maxResults);
    }

    @Override
    public List<Address> getFromLocationName(final String locationName, final int maxResults) throws IOException {
        return geo.getFromLocationName(locationName, maxResults);
    }

    @Override
    public List<Address> getFromLocationName(final String locationName, final int maxResults,
            final double lowerLeftLatitude, final double lowerLeftLongitude, final double upperRightLatitude,
            final double upperRightLongitude) throws IOException {
        // Bounding box given as lower-left then upper-right corner in degrees, passed on in that
        // order.
        return geo.getFromLocationName(locationName, maxResults, lowerLeftLatitude, lowerLeftLongitude, upperRightLatitude, upperRightLongitude);
    }

}
