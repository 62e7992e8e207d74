/*
 * Holds a name and a Location built from the given latitude, longitude and altitude; the Location
 * is created once, and getLocation returns that same object.
 */
package com.aldenor.orpheodroidui.stop.ar.model;

import android.location.Location;

/**
 * A named geographic point shown in the AR view.
 */
public class ARPoint {

    private final Location location;
    private final String name;

    public ARPoint(String name, double lat, double lng, double alt) {
        this.name = name;
        location = new Location("ARPoint");
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAltitude(alt);
    }

    public Location getLocation() {
        return location;
    }

    public String getName() {
        return name;
    }
}
