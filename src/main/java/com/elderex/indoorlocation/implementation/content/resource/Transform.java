package com.elderex.indoorlocation.implementation.content.resource;

/**
 * Value object for storing local transformation data
 *
 * This implementation relies on the LoganSquare library for JSON mapping.
 **/

public class Transform {
    public double x0;
    public double x_res;
    public double x_skew;
    public double y0;
    public double y_res;
    public double y_skew;

    /**
     * Needed by the mapper, which fills the fields after construction.
     */
    public Transform() {
    }
}
