/*
 * Holds a latitude and longitude together with a flag that records whether they are in radians or
 * degrees. toRadians and toDeg return the same object when it is already in the wanted unit, and a
 * converted copy otherwise, so the result may be the receiver itself.
 */
package com.elderex.indoorlocation;

/**
 * Geographic coordinates, in radians or in degrees.
 */
public class ElderexCoordinates2D {
    double latitude;
    double longitude;
    private final boolean isRadians;

    /**
     * Without a unit flag the values are taken as radians.
     */
    public ElderexCoordinates2D(double latitude, double longitude) {
        this(latitude, longitude, true);
    }

    public ElderexCoordinates2D(double latitude, double longitude, boolean isRadians) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.isRadians = isRadians;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public ElderexCoordinates2D toRadians() {
        return isRadians ? this : new ElderexCoordinates2D(Math.toRadians(latitude), Math.toRadians(longitude), true);
    }

    public ElderexCoordinates2D toDeg() {
        return isRadians ? new ElderexCoordinates2D(Math.toDegrees(latitude), Math.toDegrees(longitude), false) : this;
    }
}
