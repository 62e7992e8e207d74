/*
 * Holds one point-of-interest record whose protected fields ElderexPoiPayload$$JsonObjectMapper
 * assigns directly, while the getters only read them. toString renders the object as JSON through
 * LoganSquare and returns "{}" if serialization throws an IOException.
 */
package com.elderex.indoorlocation;

import com.bluelinelabs.logansquare.LoganSquare;

import java.io.IOException;

public class ElderexPoiPayload {
    public static final String TAG = "com.elderex.indoorlocation.ElderexPoiPayload";

    protected int id;

    /**
     * getPoiTags returns this array itself, so callers that change its elements change the
     * payload.
     */
    protected String[] poiTags;

    protected String description;

    protected String link;

    protected String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String[] getPoiTags() {
        return poiTags;
    }

    public String getDescription() {
        return description;
    }

    public String getLink() {
        return link;
    }

    @Override
    public String toString() {
        try {
            return LoganSquare.serialize(this);
        } catch (IOException e) {
            return "{}";
        }
    }
}
