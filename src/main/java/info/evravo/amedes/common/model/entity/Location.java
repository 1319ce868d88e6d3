package info.evravo.amedes.common.model.entity;

import java.io.Serializable;

/**
 * A point in degrees (WGS84). Immutable. Not android.location.Location, which is not Serializable;
 * this one travels inside the Serializable response objects.
 */
public class Location implements Serializable {
    private final double latitude;
    private final double longitude;

    public Location(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
