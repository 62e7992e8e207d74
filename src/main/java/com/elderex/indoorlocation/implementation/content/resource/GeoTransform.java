/*
 * Holds a map's transform, x and y offsets and projection name.
 */
package com.elderex.indoorlocation.implementation.content.resource;

public class GeoTransform {

    public Transform transform;
    public int dx;
    public int dy;
    public String projection;
}
