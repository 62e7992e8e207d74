/*
 * Plain data holder for one map's metadata and georeferencing, read and written as JSON by its
 * mapper. It has helpers to parse updated_at and to render the object as JSON.
 */
package com.elderex.indoorlocation.implementation.content.resource;

import com.bluelinelabs.logansquare.LoganSquare;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class Map {

    public GeoTransform geo_transform;
    public String created_at;
    public String uuid;
    public double height;
    public int id;
    public boolean rectified_status;
    public List<Double[]> lat_lng_bound;
    public String updated_at;
    public double width;
    public String floor_map_geo_features;
    public String floor_map_configuration;
    public String map_original_url;
    public int level;

    protected Date updatedAt() {
        // A new formatter per call avoids sharing SimpleDateFormat state between calls. The
        // pattern ends in a literal Z, and the zone is forced to UTC.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return df.parse(this.updated_at);
        } catch (ParseException e) {
            // Text whose start cannot be parsed yields null.
            return null;
        }
    }

    @Override
    public String toString() {
        // Returns the JSON form, or null if serialization throws IOException.
        try {
            return LoganSquare.serialize(this);
        } catch (IOException e) {

        }
        return null;
    }
}
