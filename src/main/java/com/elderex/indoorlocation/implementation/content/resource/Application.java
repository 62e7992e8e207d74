/*
 * Plain data holder for an application's venues and identifier strings, read and written as JSON
 * by its mapper class.
 */
package com.elderex.indoorlocation.implementation.content.resource;

import com.bluelinelabs.logansquare.LoganSquare;

import java.io.IOException;
import java.util.List;

public class Application {

    public List<Venue> u_venues;
    public String normal_proximity_uuid;
    public String secure_proximity_uuid;
    public String service_proximity_uuid;
    public String namespace_uid;
    public String anti_hacking_protocol;
    public String verification_key;

    @Override
    public String toString() {
        // Renders the object as JSON; if serialization throws an IOException, the method returns
        // null.
        try {
            return LoganSquare.serialize(this);
        } catch (IOException e) {

        }
        return null;
    }
}
