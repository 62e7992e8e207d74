package com.aldenor.orpheodroidmodel.triggering.gps;

/**
 * Simple class to represent a Coordinate: latitude and longitude.
 */
public class GPSPosition {
    public double longitude;
    public double latitude;

    /**
     * Longitude comes first, the reverse of the usual latitude, longitude order.
     */
    public GPSPosition(double lg, double lt){
        longitude = lg;
        latitude = lt;
    }

    public double getLatitude()  {return latitude;}
    public double getLongitude(){ return longitude; }
}
