/*
 * Locates an area by a pivot Location plus latitude and longitude gaps. Its clone copies the
 * pivot, so the copy can be changed without touching the original.
 */
package info.evravo.amedes.common.model.entity;

import java.io.Serializable;

public class RainfallAreaImageUrlMetadata implements Serializable, Cloneable {
    private Location pivot;
    private double latitudeGap;
    private double longitudeGap;

    public RainfallAreaImageUrlMetadata(Location pivot, double latitudeGap, double longitudeGap) {
        this.pivot = pivot;
        this.latitudeGap = latitudeGap;
        this.longitudeGap = longitudeGap;
    }

    public Location getPivot() {
        return pivot;
    }

    public void setPivot(Location pivot) {
        this.pivot = pivot;
    }

    public double getLatitudeGap() {
        return latitudeGap;
    }

    public void setLatitudeGap(double latitudeGap) {
        this.latitudeGap = latitudeGap;
    }

    public double getLongitudeGap() {
        return longitudeGap;
    }

    public void setLongitudeGap(double longitudeGap) {
        this.longitudeGap = longitudeGap;
    }

    /**
     * Builds a new Location from the pivot's latitude and longitude instead of calling
     * super.clone, and declares no checked exception; a null pivot makes this throw
     * NullPointerException.
     */
    public RainfallAreaImageUrlMetadata clone() {
        return new RainfallAreaImageUrlMetadata(
                new Location(pivot.getLatitude(), pivot.getLongitude()), latitudeGap, longitudeGap);
    }
}
