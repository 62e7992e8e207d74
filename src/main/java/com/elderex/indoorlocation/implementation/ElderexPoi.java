/*
 * Plain data holder for one point of interest (type, map position, geographical position and
 * payload), filled by its JSON mapper and read through the interface getters. toString returns its
 * JSON form, or "{}" when serialization throws IOException.
 */
package com.elderex.indoorlocation.implementation;

import com.bluelinelabs.logansquare.LoganSquare;
import com.elderex.indoorlocation.ElderexCoordinates2D;
import com.elderex.indoorlocation.ElderexPoiPayload;
import com.elderex.indoorlocation.ElderexPoint;

import java.io.IOException;

/**
 * Implementation of {@link com.elderex.indoorlocation.ElderexPoi}.
 */
public class ElderexPoi implements com.elderex.indoorlocation.ElderexPoi {
    public static final String TAG = "com.elderex.indoorlocation.implementation.ElderexPoi";
    /**
     * Package-private fields are written directly by the mapper, while geographicalPosition is
     * private and set through setGeographicalPosition.
     */
    String type;

    ElderexPoint position;

    private ElderexCoordinates2D geographicalPosition;

    ElderexPoiPayload payload;

    @Override
    public String getType() {
        return type;
    }

    @Override
    public ElderexPoint getPosition() {
        return position;
    }

    @Override
    public ElderexCoordinates2D getGeographicalPosition() {
        return geographicalPosition;
    }

    @Override
    public ElderexPoiPayload getPayload() {
        return payload;
    }

    @Override
    public String toString() {
        try {
            return LoganSquare.serialize(this);
        } catch (IOException e) {
            return "{}";
        }
    }

    public void setGeographicalPosition(ElderexCoordinates2D geographicalPosition) {

        this.geographicalPosition = geographicalPosition;
    }
}
