/*
 * Answers geometric questions about a zone whose outline is an ElderexShape: point-in-zone by ray
 * casting over xs and ys, signed distance from a point to the outline, and projection onto the
 * nearest edge. Every geometric method reads the shape that the JSON mapper fills, so points, xs
 * and ys must already be set. getColor turns the stored comma-separated color text into an Android
 * ARGB int.
 */
package com.elderex.indoorlocation.implementation;

import android.graphics.Color;
import android.util.Log;
import android.util.Pair;

import com.elderex.indoorlocation.ElderexPoint;
import com.elderex.indoorlocation.obfuscated.GeoMath;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 *
 * A zone of a map, made of a shape built from a set of coordinates.
 */
public class ElderexZone implements com.elderex.indoorlocation.ElderexZone {

    public int id;

    public String name;

    public List<String> tags;

    public ElderexShape shape;

    public String color;

    public ElderexZone() {
    }

    public ElderexZone(int id, String name, List<String> tags, ElderexShape shape) {
        this.id = id;
        this.name = name;
        this.tags = tags;
        this.shape = shape;
    }

    public ElderexZone(int id, String name, List<String> tags, ElderexShape shape, String color) {
        this.id = id;
        this.name = name;
        this.tags = tags;
        this.shape = shape;
        this.color = color;
    }

    /**
     * The copy refers to the same tags list and shape object as the source, so changes made
     * through either zone are seen by both.
     */
    public ElderexZone(ElderexZone zone) {
        this.id = zone.getId();
        this.name = zone.getName();
        this.tags = zone.getTags();
        this.shape = zone.shape;
        this.color = zone.color;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) return false;
        if (getClass() != o.getClass()) return false;
        ElderexZone zoneObj = (ElderexZone) o;
        // Equality uses only name and id, and the receiver's name is dereferenced, so it must be
        // non-null.
        return this.name.equals(zoneObj.name) && this.id == zoneObj.id;
    }

    @Override
    public List<ElderexPoint> getCoordinates() {
        return shape.points;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public List<String> getTags() {
        return tags;
    }

    @Override
    public int getColor(){
        // Expects "r,g,b,a" with integer channels and a fractional alpha: "255,0,0,0.5" gives
        // alpha 0.5*255 = 127.5, truncated to 127, with full red. A missing color, fewer than four
        // parts or unparsable numbers all yield 0, which is transparent black.
        if(color == null) return Color.argb(0, 0, 0, 0);
        try {
            List<String> colorsList = Arrays.asList(this.color.split(","));
            double alpha = Double.valueOf(colorsList.get(3));
            return Color.argb(Double.valueOf(alpha * 255).intValue(),
                    Integer.parseInt(colorsList.get(0)),
                    Integer.parseInt(colorsList.get(1)),
                    Integer.parseInt(colorsList.get(2)));
        } catch (Exception e) {
            Log.e(TAG, "Wrong format of the color property. Please check map settings on the Northwind Console website.");
            return Color.argb(0, 0, 0, 0);
        }
    }

    public static final String TAG = ElderexZone.class.getCanonicalName();

    @Override
    public double getDistanceToPoint(ElderexPoint point) {
        double minDist = Double.MAX_VALUE;
        for (int i = 0; i < shape.points.size(); i++) {
            ElderexPoint p1 = shape.points.get(i);
            // The modulo wraps the last index back to the first point, so the closing edge is
            // measured too.
            ElderexPoint p2 = shape.points.get((i + 1) % shape.points.size());
            //skip segments whose end points are identical
            if (!p1.equals(p2)) {
                //distance from point to line segment
                double dst = distanceToSegment(point, p1, p2);
                if (minDist == Double.MAX_VALUE || minDist > dst) {
                    minDist = dst;
                }
            }
        }
        // The result is negative inside the zone: for the square (0,0),(1,0),(1,1),(0,1) and the
        // point (0.5,0.5) the nearest edge is 0.5 away, so the method returns -0.5. With no edge
        // of distinct endpoints, Double.MAX_VALUE is returned.
        if (minDist != Double.MAX_VALUE) {
            if (isInsideZone(point))
                return (0 - minDist);
            else
                return minDist;
        }
        return minDist;
    }

    /**
     * Returns the distance from a point to the line segment between two points
     */
    private static double distanceToSegment(ElderexPoint point, ElderexPoint linePointOne, ElderexPoint linePointTwo) {

        double diffX = linePointTwo.x - linePointOne.x;
        double diffY = linePointTwo.y - linePointOne.y;

        if ((diffX == 0) && (diffY == 0)) {
            // p1 and p2 are the same points
            return GeoMath.distance(point, linePointOne);
        }

        // t places the projection along the segment, from 0 at linePointOne to 1 at linePointTwo.
        // For segment (0,0)-(2,0) and point (1,1), t = 2/4 = 0.5, so the projection is (1,0); for
        // point (3,1), t = 1.5, so the distance is measured to (2,0).
        double t = ((point.x - linePointOne.x) * diffX + (point.y - linePointOne.y) * diffY) / (diffX * diffX + diffY * diffY);

        if (t < 0) {
            //point is nearest to the first point i.e linePointOne
            return GeoMath.distance(point, linePointOne);
        } else if (t > 1) {
            //point is nearest to the end point i.e linePointTwo
            return GeoMath.distance(point, linePointTwo);
        } else {
            ElderexPoint projection = new ElderexPoint(linePointOne.x + t * diffX, linePointOne.y + t * diffY);
            return GeoMath.distance(point, projection);
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    public ElderexPoint getClosestPointOutsideZone(ElderexPoint point){
        Pair<ElderexPoint, ElderexPoint> lineSegment = null;
        double distance = 0;
        ElderexPoint p1;
        ElderexPoint p2;

        // A point already outside is returned unchanged; for a point inside, the edge nearest to
        // it is chosen first.
        if(!isInsideZone(point)) return point;

        for(int i = 0; i < shape.points.size(); i++)
        {

            if((i+1) < shape.points.size())
            {
                p1 = shape.points.get(i);
                p2 = shape.points.get(i+1);
            } else {
                p1 = shape.points.get(0);
                p2 = shape.points.get(i);
            }

            if(i == 0){
                distance = distanceToSegment(point, p1, p2);
                lineSegment = new Pair<>(p1, p2);
            }
            else {
                double d = distanceToSegment(point, p1, p2);
                if(distance > d){
                    distance = d;
                    lineSegment = new Pair<>(p1, p2);
                }
            }
        }

        // foot of the perpendicular from the point onto the line of the closest edge
        double a = lineSegment.first.x;
        double b = lineSegment.first.y;
        double c = lineSegment.second.x;
        double d = lineSegment.second.y;
        double x = point.x;
        double y = point.y;
        // For edge (0,0)-(2,0) and point (1,1), s = (0 - 2) / 4 = -0.5, giving (1 - 0, 1 + -0.5*2)
        // = (1, 0); the result lies on the edge's infinite line and can fall beyond its endpoints.
        double s = ((x - a) * (d - b) - (y - b) * (c - a)) / (Math.pow(d - b, 2) + Math.pow(c - a, 2));
        Double x_4 = x - (d - b) * s;
        Double y_4 = y + s * (c - a);

        return new ElderexPoint(x_4, y_4);
    }

    public boolean isInsideZone(ElderexPoint point ) {
        boolean result = false;
        int i, j;

        double[] xs = shape.xs;
        double[] ys = shape.ys;

        double x = point.x;
        double y = point.y;

        int pointsNumber = 0;

        // A "polygon" uses every point; any other type leaves the last stored point out of the
        // edge loop.
        if(this.shape.type.equals("polygon")) {
            pointsNumber = shape.points.size();
        } else {

            pointsNumber = shape.points.size() - 1;
        }

        // ray casting: toggle on each edge crossed by a horizontal ray from the point
        for (i = 0, j = pointsNumber - 1; i < pointsNumber; j = i++) {

            // j trails i, so the first pass tests the edge from the last point to the first. For
            // the unit square and (0.5,0.5), the left edge crosses at x = 0 < 0.5 and sets result
            // to true, the right edge fails the x check, and the flat edges fail this y test.
            if ((ys[i] < y && ys[j] >= y)
                    || (ys[j] < y && ys[i] >= y)) {
                if (xs[i] <= x || xs[j] <= x) {
                    result ^= xs[i] + (y - ys[i]) / (ys[j] - ys[i]) * (xs[j] - xs[i]) < x;
                }
            }
        }
        return result;
    }

    public static int[] getListOfIds( List<com.elderex.indoorlocation.ElderexZone> list) {
        int[] out = new int[list.size()];
        // Ids come back in list order, and an empty list gives an empty array.
        for (int i=0; i<list.size(); i++) out[i] = list.get(i).getId();
        return out;
    }
}
