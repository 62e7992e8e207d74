/*
 * Converts a WGS84 latitude, longitude and altitude into Earth-centred x, y, z in metres, then
 * expresses the difference between two such points along the east, north and up axes at the
 * current location.
 */
package com.aldenor.orpheodroidui.stop.ar.helper;

import android.location.Location;

/**
 * Conversions from WGS84 coordinates to ECEF (Earth-centred) and ENU (East-North-Up, around the user) coordinates.
 */
public class LocationHelper {

    private static final double WGS84_A = 6378137.0;                  // semi-major axis
    private static final double WGS84_E2 = 0.00669437999014;          // square of first eccentricity

    public static float[] WSG84toECEF(Location location) {
        double radLat = Math.toRadians(location.getLatitude());
        double radLon = Math.toRadians(location.getLongitude());

        float clat = (float) Math.cos(radLat);
        float slat = (float) Math.sin(radLat);
        float clon = (float) Math.cos(radLon);
        float slon = (float) Math.sin(radLon);

        // Prime vertical radius of curvature; at latitude 0 it equals WGS84_A, so a point at 0°,
        // 0°, altitude 0 maps to (6378137, 0, 0).
        float N = (float) (WGS84_A / Math.sqrt(1.0 - WGS84_E2 * slat * slat));

        float x = (float) ((N + location.getAltitude()) * clat * clon);
        float y = (float) ((N + location.getAltitude()) * clat * slon);
        // z uses N·(1−e²) because the ellipsoid is flattened towards the poles.
        float z = (float) ((N * (1.0 - WGS84_E2) + location.getAltitude()) * slat);

        return new float[]{x, y, z};
    }

    public static float[] ECEFtoENU(Location currentLocation, float[] ecefCurrentLocation, float[] ecefPOI) {
        double radLat = Math.toRadians(currentLocation.getLatitude());
        double radLon = Math.toRadians(currentLocation.getLongitude());

        float clat = (float) Math.cos(radLat);
        float slat = (float) Math.sin(radLat);
        float clon = (float) Math.cos(radLon);
        float slon = (float) Math.sin(radLon);

        float dx = ecefCurrentLocation[0] - ecefPOI[0];
        float dy = ecefCurrentLocation[1] - ecefPOI[1];
        float dz = ecefCurrentLocation[2] - ecefPOI[2];

        // Rotates the ECEF difference into the local east, north and up axes, built from the
        // current latitude and longitude.
        float east = -slon * dx + clon * dy;
        float north = -slat * clon * dx - slat * slon * dy + clat * dz;
        float up = clat * clon * dx + clat * slon * dy + slat * dz;

        // The trailing 1 makes a homogeneous vector for multiplication by a 4x4 matrix.
        return new float[]{east, north, up, 1};
    }
}
