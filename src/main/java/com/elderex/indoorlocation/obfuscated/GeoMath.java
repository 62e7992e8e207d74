/*
 * Static numeric helpers for positioning: rounding, planar and great-circle distance, moving a
 * coordinate by a distance and bearing, a Gaussian weight used by the particle filter, and a
 * tolerance comparison.
 */
package com.elderex.indoorlocation.obfuscated;

import com.elderex.indoorlocation.ElderexCoordinates2D;
import com.elderex.indoorlocation.ElderexPoint;

public class GeoMath
{
    public static double roundTo(double value, int decimals)
    {
        if (decimals < 0)
        {
            throw new IllegalArgumentException();
        }
        else
        {
            // Example: roundTo(3.14159, 2) uses multiplier 100, rounds 314.159 to 314 and returns
            // 3.14.
            long multiplier = (long) (Math.pow(10.0, decimals));
            return (double) Math.round(value * (double) multiplier) / (double) multiplier;
        }
    }


    public static double distance(ElderexPoint point, ElderexPoint to)
    {
        // Euclidean distance in the points' own units; for example, (0,0) to (3,4) gives 5.
        return Math.sqrt(Math.pow((double) (point.x - to.x), 2.0) + Math.pow((double) (point.y - to.y), 2.0));
    }


    public static Double haversineDistance(ElderexCoordinates2D pos1, ElderexCoordinates2D pos2)
    {
        if (pos1 != null && pos2 != null)
        {
            double dLat = pos2.getLatitude() - pos1.getLatitude();
            double dLon = pos2.getLongitude() - pos1.getLongitude();

            // a is the haversine term built from the latitude and longitude differences; c is half
            // the central angle, which is why it is scaled by twice the radius.
            double a = Math.sin(dLat / 2.0) * Math.sin(dLat / 2.0) + Math.cos(pos1.getLatitude()) * Math.cos(pos2.getLatitude()) * Math.sin(dLon / 2.0) * Math.sin(dLon / 2.0);

            double c = Math.atan2(Math.sqrt(a), Math.sqrt(1.0 - a));

            // twice the Earth radius in meters
            return c * 1.2756274596514447E07;
        }
        else
        {
            // A null on either side yields a null Double rather than zero.
            return null;
        }
    }

    public static ElderexCoordinates2D offsetCoordinates(ElderexCoordinates2D pos, double dst, double bearing)
    {
        ElderexCoordinates2D rad = pos.toRadians();
        // The distance is divided by a constant to get an angle in radians, and bearing is used as
        // is, so it must already be in radians.
        double dst_rad = dst / 6.378137298257223E06;
        double lat = Math.asin(Math.sin(rad.getLatitude()) * Math.cos(dst_rad) + Math.cos(rad.getLatitude()) * Math.sin(dst_rad) * Math.cos(bearing));
        double lon = rad.getLongitude() + Math.atan2(Math.sin(bearing) * Math.sin(dst_rad) * Math.cos(rad.getLatitude()), Math.cos(dst_rad) - Math.sin(rad.getLatitude()) * Math.sin(lat));

        // The returned latitude and longitude stay in radians, because no conversion back to
        // degrees is applied.
        return new ElderexCoordinates2D(lat, lon);
    }

    public static double gaussian(double distance, double sigma)
    {
        return 1.0 / Math.sqrt((2 * Math.PI) * sigma) * Math.exp(-1.0 * distance * distance / (2.0 * sigma * sigma));
    }

    public static boolean almostEqual(double x, double y, int digitCount)
    {
        // The tolerance is inclusive: almostEqual(1.0, 1.005, 2) compares 0.005 with 0.01 and
        // returns true.
        return Math.abs(x - y) <= Math.pow(10.0, -digitCount);
    }
}
