/*
 * Holds a zone outline: the coordinates and type as read from JSON, plus points and the parallel
 * xs and ys arrays that the mapper derives from them.
 */
package com.elderex.indoorlocation.implementation;

import com.elderex.indoorlocation.ElderexPoint;

import java.util.List;

public class ElderexShape {

    List<ElderexPoint> points;
    public List<Double[]> coordinates;

    public String type;
    double[] xs;
    double[] ys;

    public ElderexShape()
    {    }

    /**
     * Sets only type and points; coordinates, xs and ys stay null.
     */
    public ElderexShape(String type, List<ElderexPoint>points)
    {
        this.type = type;
        this.points = points;
    }
}
