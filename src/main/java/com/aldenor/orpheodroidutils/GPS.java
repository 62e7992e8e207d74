package com.aldenor.orpheodroidutils;

import android.location.Location;

public class GPS {

    // Returns the distance in meters between 2 GPS points
    public static double gps2m(double lat_a, double lng_a, double lat_b, double lng_b) {
        // distanceBetween puts the distance in meters into [0]. Given a length of 2, it also fills
        // [1] with the initial bearing, which is not used.
        float[] distance = new float[2];
        Location.distanceBetween(lat_a, lng_a, lat_b, lng_b, distance);
        return distance[0];
    }
}
