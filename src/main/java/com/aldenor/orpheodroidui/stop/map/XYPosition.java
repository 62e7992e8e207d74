package com.aldenor.orpheodroidui.stop.map;

/**
 * Position of a marker on a picture map: x and y.
 */
public class XYPosition {
    public double x;
    public double y;

    public XYPosition(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
