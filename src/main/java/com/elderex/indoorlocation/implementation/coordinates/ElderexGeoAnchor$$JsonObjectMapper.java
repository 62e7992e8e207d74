/*
 * Converts between JSON objects holding the lat, lon, x and y numbers and ElderexGeoAnchor values.
 * After the fields are read, parse derives the anchor's coordinates and point from them, so the
 * coordinates() and point2D() accessors return values built from the JSON. serialize writes only
 * the four raw numbers back.
 */
package com.elderex.indoorlocation.implementation.coordinates;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.elderex.indoorlocation.ElderexCoordinates2D;
import com.elderex.indoorlocation.ElderexPoint;

import java.io.IOException;

/**
 * JSON property mapper for the ElderexGeoAnchor class.
 *
 * This implementation relies on the LoganSquare library.
 */
public final class ElderexGeoAnchor$$JsonObjectMapper extends JsonMapper<ElderexGeoAnchor> {

    @Override
    public ElderexGeoAnchor parse(JsonParser jsonParser) throws IOException {
        ElderexGeoAnchor instance = new ElderexGeoAnchor();
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        // Non-object input is skipped and yields null, so no coordinates or point are built.
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        // The derived values below are built only after this loop, so they see every field in
        // whatever order the keys arrive; a key absent from the JSON leaves its number at 0.0.
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            jsonParser.nextToken();
            parseField(instance, fieldName, jsonParser);
            jsonParser.skipChildren();
        }
        // Degrees to radians
        instance.coordinates = new ElderexCoordinates2D(instance.lat * Math.PI / 180.0, instance.lon * Math.PI / 180.0);
        // x and y pass through unchanged as the local position, while the geographic pair above is
        // in radians, so a lat of 45 becomes about 0.7854.
        instance.point = new ElderexPoint(instance.x, instance.y);
        return instance;
    }

    @Override
    public void parseField(ElderexGeoAnchor instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("lat".equals(fieldName)) {
            instance.lat = (double) jsonParser.getValueAsDouble();
        } else if ("lon".equals(fieldName)) {
            instance.lon = (double) jsonParser.getValueAsDouble();
        } else if ("x".equals(fieldName)) {
            instance.x = (double) jsonParser.getValueAsDouble();
        } else if ("y".equals(fieldName)) {
            instance.y = (double) jsonParser.getValueAsDouble();
        }
    }

    @Override
    public void serialize(ElderexGeoAnchor object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        // coordinates and point are not written; the next parse rebuilds them from these four
        // numbers.
        jsonGenerator.writeNumberField("lat", object.lat);
        jsonGenerator.writeNumberField("lon", object.lon);
        jsonGenerator.writeNumberField("x", object.x);
        jsonGenerator.writeNumberField("y", object.y);
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
