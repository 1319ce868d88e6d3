/*
 * Mirrors the three lookup methods of android.location.Geocoder, with the same parameters and
 * IOException; the platform, web-service and combined geocoders implement it.
 */
package info.evravo.android.chocochip.geo;

import android.location.Address;

import java.io.IOException;
import java.util.List;

/**
 * android.location.Geocoderと同様のインターフェイスを提供します。
 */
public interface IGeocoder {
    
    List<Address> getFromLocation(
            double latitude, double longitude, int maxResults)
            throws IOException;
    
    List<Address> getFromLocationName(String locationName, int maxResults)
            throws IOException;
    
    List<Address> getFromLocationName(String locationName, int maxResults,
            double lowerLeftLatitude, double lowerLeftLongitude,
            double upperRightLatitude, double upperRightLongitude)
            throws IOException;

}
