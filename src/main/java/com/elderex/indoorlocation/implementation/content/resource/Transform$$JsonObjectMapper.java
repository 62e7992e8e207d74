/*
 * Converts between JSON objects and Transform values with the six numbers x0, x_res, x_skew, y0,
 * y_res and y_skew. parse walks the object field by field with a streaming Jackson parser and
 * hands each value to parseField, while serialize writes all six fields back in a fixed order.
 */
package com.elderex.indoorlocation.implementation.content.resource;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

/**
 * JSON property mapper for the Transform class.
 *
 * This implementation relies on the LoganSquare library.
 */
public final class Transform$$JsonObjectMapper extends JsonMapper<Transform> {

    @Override
    public Transform parse(JsonParser jsonParser) throws IOException {
        Transform instance = new Transform();
        // A parser at the very start of input has no current token yet, so it is advanced once
        // onto the first token; a parser already placed on a value by an enclosing mapper is used
        // as is.
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        // A value that is not an object, such as an array, a number or JSON null, is skipped whole
        // and yields null instead of a Transform.
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        // Each turn reads a field name and steps onto its value before storing it. skipChildren
        // then jumps over a nested object or array under an unknown name, so the next nextToken
        // lands on the following field name.
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            jsonParser.nextToken();
            parseField(instance, fieldName, jsonParser);
            jsonParser.skipChildren();
        }
        return instance;
    }

    @Override
    public void parseField(Transform instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("x0".equals(fieldName)) {
            // getValueAsDouble converts the current value, so a numeric string also works; a value
            // it cannot convert gives 0.0, and a missing field keeps the default 0.0.
            instance.x0 = (double) jsonParser.getValueAsDouble();
        } else if ("x_res".equals(fieldName)) {
            instance.x_res = (double) jsonParser.getValueAsDouble();
        } else if ("x_skew".equals(fieldName)) {
            instance.x_skew = (double) jsonParser.getValueAsDouble();
        } else if ("y0".equals(fieldName)) {
            instance.y0 = (double) jsonParser.getValueAsDouble();
        } else if ("y_res".equals(fieldName)) {
            instance.y_res = (double) jsonParser.getValueAsDouble();
        } else if ("y_skew".equals(fieldName)) {
            instance.y_skew = (double) jsonParser.getValueAsDouble();
        }
    }

    @Override
    public void serialize(Transform object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        // With writeStartAndEnd false, the six fields go into an object that the caller has
        // already opened and will close.
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        jsonGenerator.writeNumberField("x0", object.x0);
        jsonGenerator.writeNumberField("x_res", object.x_res);
        jsonGenerator.writeNumberField("x_skew", object.x_skew);
        jsonGenerator.writeNumberField("y0", object.y0);
        jsonGenerator.writeNumberField("y_res", object.y_res);
        jsonGenerator.writeNumberField("y_skew", object.y_skew);
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
