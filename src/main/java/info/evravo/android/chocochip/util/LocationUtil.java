/*
 * Estimates the distance in meters between two locations on an ellipsoid model of the earth.
 */
package info.evravo.android.chocochip.util;

import android.location.Location;

public class LocationUtil {

    /**
     * Caluculate distance between two locations
     * @param from Start location
     * @param to End location
     * @return Distance in meters
     */
    public static double culcDistance(Location from, Location to) {
        // Latitudes and longitudes are converted from degrees to radians before the trigonometry.
        double frLatRad = from.getLatitude() * Math.PI / 180;
        double frLngRad = from.getLongitude() * Math.PI / 180;
        double toLatRad = to.getLatitude() * Math.PI / 180;
        double toLngRad = to.getLongitude() * Math.PI / 180;
        double avgLatRad = (frLatRad + toLatRad) / 2;
        // Both curvature radii are evaluated at the average latitude. At the equator the sine is
        // 0, so these give 6335439 and 6378137 meters.
        double meridianRadius = 6335439 / Math.sqrt( Math.pow( (1 - 0.006694 * Math.sin( avgLatRad ) * Math.sin( avgLatRad )), 3));
        double primeVerticalRadius = 6378137 / Math.sqrt( 1 - 0.006694 * Math.sin( avgLatRad ) * Math.sin( avgLatRad ) );
        double eastWestDistance = primeVerticalRadius * Math.cos( avgLatRad ) * ( frLngRad - toLngRad );
        // The north-south and east-west offsets are combined as a flat right triangle. Squaring
        // makes the direction of travel irrelevant.
        return Math.sqrt( Math.pow( meridianRadius * ( frLatRad - toLatRad ), 2 ) + Math.pow( eastWestDistance, 2 ));
    }
}
