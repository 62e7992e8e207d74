/*
 * Converts between JSON objects with topLeft and bottomRight members and ElderexGeoAnchorPair
 * values, storing the two members as fromAnchor and toAnchor. Each member is read and written
 * through the ElderexGeoAnchor mapper, so every parsed anchor also gets its derived coordinates
 * and point.
 */
package com.elderex.indoorlocation.implementation.coordinates;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

/**
 * JSON property mapper for the ElderexGeoAnchorPair class.
 *
 * This implementation relies on the LoganSquare library.
 */
public final class ElderexGeoAnchorPair$$JsonObjectMapper extends JsonMapper<ElderexGeoAnchorPair> {

    /**
     * Fetched once from LoganSquare and reused for both anchors on every call.
     */
    private static final JsonMapper<ElderexGeoAnchor> ANCHOR_MAPPER = LoganSquare.mapperFor(ElderexGeoAnchor.class);

    @Override
    public ElderexGeoAnchorPair parse(JsonParser jsonParser) throws IOException {
        ElderexGeoAnchorPair instance = new ElderexGeoAnchorPair();
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            jsonParser.nextToken();
            parseField(instance, fieldName, jsonParser);
            // After a nested anchor is parsed, the parser sits on that anchor's END_OBJECT, so
            // this call does nothing there; it only skips values under other keys.
            jsonParser.skipChildren();
        }
        return instance;
    }

    @Override
    public void parseField(ElderexGeoAnchorPair instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("topLeft".equals(fieldName)) {
            // The parser is on the member's value here, and a JSON null or any other non-object
            // leaves the anchor null.
            instance.fromAnchor = ANCHOR_MAPPER.parse(jsonParser);
        } else if ("bottomRight".equals(fieldName)) {
            instance.toAnchor = ANCHOR_MAPPER.parse(jsonParser);
        }
    }

    @Override
    public void serialize(ElderexGeoAnchorPair object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        // A null anchor is omitted, so its key is absent from the output instead of being written
        // as null.
        if (object.fromAnchor != null) {
            jsonGenerator.writeFieldName("topLeft");
            // true lets the anchor mapper open and close its own nested object after the field
            // name.
            ANCHOR_MAPPER.serialize(object.fromAnchor, jsonGenerator, true);
        }
        if (object.toAnchor != null) {
            jsonGenerator.writeFieldName("bottomRight");
            ANCHOR_MAPPER.serialize(object.toAnchor, jsonGenerator, true);
        }
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
