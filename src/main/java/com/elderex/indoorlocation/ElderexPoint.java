/*
 * Mutable pixel point: move shifts it in place. equals and hashCode use the exact double values,
 * so a point stored as a hash key must not be moved while it is stored.
 */
package com.elderex.indoorlocation;

/**
 * Point in map pixel coordinates.
 */
public class ElderexPoint {
    public double x;
    public double y;

    public ElderexPoint(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public void move(double dx, double dy) {
        x += dx;
        y += dy;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        ElderexPoint other = (ElderexPoint) obj;
        // Double.compare counts NaN as equal to NaN and 0.0 as different from -0.0, which == does
        // not.
        return Double.compare(x, other.x) == 0 && Double.compare(y, other.y) == 0;
    }

    @Override
    public int hashCode() {
        return 31 * Double.valueOf(x).hashCode() + Double.valueOf(y).hashCode();
    }
}
