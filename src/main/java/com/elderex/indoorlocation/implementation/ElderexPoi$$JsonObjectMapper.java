/*
 * LoganSquare JSON mapper for ElderexPoi. parse walks one JSON object field by field and hands
 * each value to parseField, which fills the matching POI field and passes nested objects to the
 * coordinates, payload and point mappers. serialize writes the same four keys back, leaves out
 * null ones, and wraps them in braces only when asked. ElderexPoi.toString reaches it through
 * LoganSquare.serialize.
 */
package com.elderex.indoorlocation.implementation;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.elderex.indoorlocation.ElderexCoordinates2D;
import com.elderex.indoorlocation.ElderexPoiPayload;
import com.elderex.indoorlocation.ElderexPoint;

import java.io.IOException;

public final class ElderexPoi$$JsonObjectMapper extends JsonMapper<ElderexPoi> {
    /**
     * The nested mappers are looked up once when the class loads and are shared by every parse and
     * serialize call.
     */
    private static final JsonMapper<ElderexPoiPayload> COM_ELDEREX_INDOORLOCATION_UBUDUPOIPAYLOAD__JSONOBJECTMAPPER = LoganSquare.mapperFor(ElderexPoiPayload.class);
    private static final JsonMapper<ElderexPoint> COM_ELDEREX_INDOORLOCATION_UBUDUPOINT__JSONOBJECTMAPPER = LoganSquare.mapperFor(ElderexPoint.class);
    private static final JsonMapper<ElderexCoordinates2D> COM_ELDEREX_INDOORLOCATION_UBUDUCOORDINATES2D__JSONOBJECTMAPPER = LoganSquare.mapperFor(ElderexCoordinates2D.class);

    @Override
    public ElderexPoi parse(JsonParser jsonParser) throws IOException {
        ElderexPoi instance = new ElderexPoi();
        // A fresh parser has no current token yet, so it is advanced once to reach the start of
        // the object.
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        // Any value that is not an object, such as null or an array, is skipped whole and yields
        // null instead of a POI.
        if (jsonParser.getCurrentToken() != com.fasterxml.jackson.core.JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        // Each pass reads a field name, moves to its value and lets parseField consume it;
        // skipChildren then skips any object or array that parseField ignored, so an unknown key
        // does not throw the loop off.
        while (jsonParser.nextToken() != com.fasterxml.jackson.core.JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            jsonParser.nextToken();
            parseField(instance, fieldName, jsonParser);
            jsonParser.skipChildren();
        }
        return instance;
    }

    @Override
    public void parseField(ElderexPoi instance, String fieldName, JsonParser jsonParser) throws IOException {
        // Unknown field names are ignored; geographicalPosition goes through its setter because
        // that field is private.
        if ("geographicalPosition".equals(fieldName)) {
            instance.setGeographicalPosition(COM_ELDEREX_INDOORLOCATION_UBUDUCOORDINATES2D__JSONOBJECTMAPPER.parse(jsonParser));
        } else if ("payload".equals(fieldName)) {
            instance.payload = COM_ELDEREX_INDOORLOCATION_UBUDUPOIPAYLOAD__JSONOBJECTMAPPER.parse(jsonParser);
        } else if ("position".equals(fieldName)) {
            instance.position = COM_ELDEREX_INDOORLOCATION_UBUDUPOINT__JSONOBJECTMAPPER.parse(jsonParser);
        } else if ("type".equals(fieldName)) {
            // getValueAsString(null) gives null for a JSON null or a value that is not a scalar.
            instance.type = jsonParser.getValueAsString(null);
        }
    }

    @Override
    public void serialize(ElderexPoi object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        // Passing false lets a caller place these fields inside an object it has already opened.
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        // Null fields are left out, so a POI with nothing set serializes as {} when braces are
        // written.
        if (object.getGeographicalPosition() != null) {
            jsonGenerator.writeFieldName("geographicalPosition");
            COM_ELDEREX_INDOORLOCATION_UBUDUCOORDINATES2D__JSONOBJECTMAPPER.serialize(object.getGeographicalPosition(), jsonGenerator, true);
        }
        if (object.getPayload() != null) {
            jsonGenerator.writeFieldName("payload");
            COM_ELDEREX_INDOORLOCATION_UBUDUPOIPAYLOAD__JSONOBJECTMAPPER.serialize(object.getPayload(), jsonGenerator, true);
        }
        if (object.getPosition() != null) {
            jsonGenerator.writeFieldName("position");
            COM_ELDEREX_INDOORLOCATION_UBUDUPOINT__JSONOBJECTMAPPER.serialize(object.getPosition(), jsonGenerator, true);
        }
        if (object.getType() != null) {
            jsonGenerator.writeStringField("type", object.getType());
        }
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
