/*
 * Converts map pixel points to geographic coordinates with a similarity transform fitted to two
 * anchors. The constructor projects both anchors to spherical Web-Mercator and scales the
 * projected offset to ground metres at the first anchor's latitude. It then solves for the
 * rotation and the pixels per metre that carry that metre offset onto the pixel offset.
 * toGeoCoordinates applies the inverse. Coordinates are read as radians throughout.
 */
package com.elderex.indoorlocation.obfuscated;

import com.elderex.indoorlocation.ElderexCoordinates2D;
import com.elderex.indoorlocation.ElderexPoint;
import com.elderex.indoorlocation.implementation.coordinates.ElderexGeoAnchorPair;

/**
 * Similarity transform between map pixels and Web-Mercator, set up from the map's two geo anchors.
 * xAxis and yAxis are the pixel vectors of one metre east and one metre south.
 */
public final class GeoProjection {
    /**
     * Equatorial radius used by spherical Web-Mercator.
     */
    private static final double EARTH_RADIUS = 6378137.0;
    /**
     * Factor applied to every pixel y; at 1 the y values pass through unchanged.
     */
    public static final double yScale = 1.0;

    public ElderexCoordinates2D originCoordinates;
    public ElderexPoint originPoint;
    public ElderexPoint xAxis;
    public ElderexPoint yAxis;
    public double pixelsPerMeter;
    private final ElderexPoint projectedOrigin;
    private final double scale;

    public GeoProjection(ElderexGeoAnchorPair anchors) {
        ElderexPoint from = anchors.fromAnchor.point2D();
        ElderexPoint to = anchors.toAnchor.point2D();
        originCoordinates = anchors.fromAnchor.coordinates();
        originPoint = new ElderexPoint(from.x, from.y * yScale);
        projectedOrigin = project(originCoordinates);
        // 1/cosh(y/R) equals cos(latitude) in Mercator and converts projected metres to ground
        // metres at the origin. At 60° it is 0.5.
        scale = scaleFactor(projectedOrigin.y);

        ElderexPoint projectedTo = project(anchors.toAnchor.coordinates());
        double east = (projectedTo.x - projectedOrigin.x) * scale;
        // Origin minus target, because Mercator y grows northward while pixel y grows downward.
        double south = (projectedOrigin.y - projectedTo.y) * scale;
        double dx = to.x - from.x;
        double dy = to.y * yScale - from.y * yScale;
        // complex ratio (dx + i dy) / (east + i south): pixels per metre and rotation
        double norm = east * east + south * south;
        // Complex division k = (dx + i·dy) / (east + i·south). For example east 10 m, south 0 and
        // dx 50 px, dy 0 give k = (5, 0): 5 px per metre with no rotation.
        double kx = (dx * east + dy * south) / norm;
        double ky = (dy * east - dx * south) / norm;
        xAxis = new ElderexPoint(kx, ky);
        // The south axis is the east axis turned 90°, so both axes have the same length.
        yAxis = new ElderexPoint(-ky, kx);
        pixelsPerMeter = Math.hypot(kx, ky);
    }

    public ElderexCoordinates2D toGeoCoordinates(ElderexPoint point) {
        ElderexPoint offset = new ElderexPoint(point.x - originPoint.x, point.y * yScale - originPoint.y);
        // Dividing the dot product by dot(xAxis, xAxis), which is pixelsPerMeter squared, gives
        // metres east. Dividing by scale then turns that back into Mercator units.
        double x = projectedOrigin.x + dot(xAxis, offset) / (scale * dot(xAxis, xAxis));
        // Subtracted because metres south lower Mercator y.
        double y = projectedOrigin.y - dot(yAxis, offset) / (scale * dot(yAxis, yAxis));
        // Inverse Mercator: latitude = 2·atan(e^(y/R)) − π/2 and longitude = x/R. The result is in
        // radians.
        return new ElderexCoordinates2D(2 * Math.atan(Math.exp(y / EARTH_RADIUS)) - Math.PI / 2, x / EARTH_RADIUS);
    }

    /**
     * Forward spherical Mercator. It expects radians and grows without bound toward the poles.
     */
    public static ElderexPoint project(ElderexCoordinates2D coordinates) {
        return new ElderexPoint(EARTH_RADIUS * coordinates.getLongitude(),
                EARTH_RADIUS * Math.log(Math.tan(Math.PI / 4 + coordinates.getLatitude() / 2)));
    }

    public static double scaleFactor(double projectedY) {
        return 1 / Math.cosh(projectedY / EARTH_RADIUS);
    }

    public static double dot(ElderexPoint a, ElderexPoint b) {
        return a.x * b.x + a.y * b.y;
    }
}
