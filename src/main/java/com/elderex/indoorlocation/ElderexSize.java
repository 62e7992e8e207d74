package com.elderex.indoorlocation;

/**
 * Map size in pixels.
 */
public class ElderexSize {
    public double width;
    public double height;
}
