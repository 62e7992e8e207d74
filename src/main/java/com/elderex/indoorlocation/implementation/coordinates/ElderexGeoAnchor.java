package com.elderex.indoorlocation.implementation.coordinates;

import com.elderex.indoorlocation.ElderexCoordinates2D;
import com.elderex.indoorlocation.ElderexPoint;

/**
 * Value object for storing a combination of GPS coordinates and local x/y position
 *
 * This implementation relies on the LoganSquare library for JSON mapping.
 **/

public class ElderexGeoAnchor {

    /**
     * Set by the mapper in radians, while lat and lon keep degrees.
     */
    ElderexCoordinates2D coordinates;
    ElderexPoint point;

    public double lat;
    public double lon;
    public double x;
    public double y;

    public ElderexGeoAnchor(){

    }

    /**
     * Sets only coordinates and point; lat, lon, x and y stay 0.0.
     */
    public ElderexGeoAnchor(ElderexCoordinates2D coordinates, ElderexPoint point2d){
        this.coordinates = coordinates;
        this.point = point2d;
    }

    public ElderexCoordinates2D coordinates(){
        return coordinates;
    }

    public ElderexPoint point2D(){
        return point;
    }

    @Override
    public String toString() {
        // Reads coordinates and point, so both must be set, by parsing or the two-argument
        // constructor.
        return  "lat: " + coordinates.getLatitude() + "\n" +
                " lon: " + coordinates.getLongitude() + "\n" +
                " x: " + point.x + "\n" +
                " y: " + point.y;
    }
}
