/*
 * Converts between JSON objects and Venue values, including a nested array of Map entries that is
 * read and written through the Map mapper LoganSquare supplies. parse loops over the object's
 * fields, delegating each to parseField, and only after the whole object is read calls the venue's
 * onParseComplete hook, which reorders u_maps newest first. serialize writes the fields in a fixed
 * alphabetical order and leaves out any null string or null list, so those keys are absent from
 * the output instead of being written as JSON null.
 */
package com.elderex.indoorlocation.implementation.content.resource;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * JSON property mapper for the Venue class.
 *
 * This implementation relies on the LoganSquare library.
 */
public final class Venue$$JsonObjectMapper extends JsonMapper<Venue> {

    /**
     * Looked up once when the class loads and shared by every parse and serialize call for the
     * u_maps entries.
     */
    private static final JsonMapper<Map> U_MAPS_MAP_MAPPER = LoganSquare.mapperFor(Map.class);


    @Override
    public Venue parse(JsonParser jsonParser) throws IOException {
        Venue instance = new Venue();
        // Advance onto the first token only when reading from the very start of input.
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        // A non-object value is skipped whole and produces null, and onParseComplete is not
        // reached in that case.
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            jsonParser.nextToken();
            parseField(instance, fieldName, jsonParser);
            // Skips the nested value of an unknown key; after the u_maps loop the parser sits on
            // END_ARRAY, where this call does nothing.
            jsonParser.skipChildren();
        }
        // Runs once every field is set, so sorting sees the complete u_maps list, and a list
        // absent from the JSON stays null. The bubble sort in Venue swaps neighbours whenever the
        // earlier entry's update date is before the later one's, so entries dated 1, 3, 2 end as
        // 3, 2, 1.
        instance.onParseComplete();
        return instance;
    }

    @Override
    public void parseField(Venue instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("address".equals(fieldName)) {
            // getValueAsString(null) turns a JSON null into a null field, and numbers and booleans
            // come back as their text.
            instance.address = (String) jsonParser.getValueAsString(null);
        } else if ("city".equals(fieldName)) {
            instance.city = (String) jsonParser.getValueAsString(null);
        } else if ("country".equals(fieldName)) {
            instance.country = (String) jsonParser.getValueAsString(null);
        } else if ("created_at".equals(fieldName)) {
            instance.created_at = (String) jsonParser.getValueAsString(null);
        } else if ("ext_id".equals(fieldName)) {
            instance.ext_id = (String) jsonParser.getValueAsString(null);
        } else if ("id".equals(fieldName)) {
            // getValueAsInt converts the current value, so a numeric string such as "42" gives 42;
            // a value it cannot convert gives 0.
            instance.id = (int) jsonParser.getValueAsInt();
        } else if ("lat".equals(fieldName)) {
            instance.lat = (double) jsonParser.getValueAsDouble();
        } else if ("lng".equals(fieldName)) {
            instance.lng = (double) jsonParser.getValueAsDouble();
        } else if ("name".equals(fieldName)) {
            instance.name = (String) jsonParser.getValueAsString(null);
        } else if ("street".equals(fieldName)) {
            instance.street = (String) jsonParser.getValueAsString(null);
        } else if ("u_maps".equals(fieldName)) {
            // Only an array is read as a list. A JSON null or any other value sets u_maps to null,
            // while [] gives an empty list.
            if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
                List<Map> collection = new ArrayList<Map>();
                // Each nextToken moves onto the next element's first token, and the Map mapper
                // consumes that element through its own end, so the loop stops at the array's
                // END_ARRAY.
                while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
                    Map item = U_MAPS_MAP_MAPPER.parse(jsonParser);
                    collection.add(item);
                }
                instance.u_maps = (List) collection;
            } else {
                instance.u_maps = null;
            }
        } else if ("updated_at".equals(fieldName)) {
            instance.updated_at = (String) jsonParser.getValueAsString(null);
        } else if ("url_link".equals(fieldName)) {
            instance.url_link = (String) jsonParser.getValueAsString(null);
        } else if ("zip_code".equals(fieldName)) {
            instance.zip_code = (String) jsonParser.getValueAsString(null);
        }
    }

    @Override
    public void serialize(Venue object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        if (object.address != null) {
            jsonGenerator.writeStringField("address", object.address);
        }
        if (object.city != null) {
            jsonGenerator.writeStringField("city", object.city);
        }
        if (object.country != null) {
            jsonGenerator.writeStringField("country", object.country);
        }
        if (object.created_at != null) {
            jsonGenerator.writeStringField("created_at", object.created_at);
        }
        if (object.ext_id != null) {
            jsonGenerator.writeStringField("ext_id", object.ext_id);
        }
        // id, lat and lng are primitives and are always written, as 0 when they never came from
        // JSON.
        jsonGenerator.writeNumberField("id", object.id);
        jsonGenerator.writeNumberField("lat", object.lat);
        jsonGenerator.writeNumberField("lng", object.lng);
        if (object.name != null) {
            jsonGenerator.writeStringField("name", object.name);
        }
        if (object.street != null) {
            jsonGenerator.writeStringField("street", object.street);
        }
        List<Map> lArray_u_maps = object.u_maps;
        if (lArray_u_maps != null) {
            jsonGenerator.writeFieldName("u_maps");
            jsonGenerator.writeStartArray();
            // Null entries are dropped from the output array, so a list of three that holds one
            // null serializes as two objects.
            for (Map lItem_u_maps : lArray_u_maps) {
                if (lItem_u_maps != null) {
                    // true makes the Map mapper open and close its own object, since only the
                    // array has been started here.
                    U_MAPS_MAP_MAPPER.serialize(lItem_u_maps, jsonGenerator, true);
                }
            }
            jsonGenerator.writeEndArray();
        }
        if (object.updated_at != null) {
            jsonGenerator.writeStringField("updated_at", object.updated_at);
        }
        if (object.url_link != null) {
            jsonGenerator.writeStringField("url_link", object.url_link);
        }
        if (object.zip_code != null) {
            jsonGenerator.writeStringField("zip_code", object.zip_code);
        }
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
