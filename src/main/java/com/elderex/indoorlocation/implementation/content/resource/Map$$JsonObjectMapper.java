/*
 * Converts Map objects to and from JSON with Jackson's streaming API. parse walks the object's
 * fields, and parseField assigns each known one. It hands geo_transform to the GeoTransform mapper
 * and builds lat_lng_bound from an array of number arrays. serialize writes every primitive field
 * and each non-null reference, and drops null elements from the nested arrays.
 */
package com.elderex.indoorlocation.implementation.content.resource;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class Map$$JsonObjectMapper extends JsonMapper<Map> {
  /**
   * Resolved once at class load and shared by parse and serialize.
   */
  private static final JsonMapper<GeoTransform> COM_ELDEREX_INDOORLOCATION_IMPLEMENTATION_CONTENT_RESOURCE_GEOTRANSFORM__JSONOBJECTMAPPER = LoganSquare.mapperFor(GeoTransform.class);

  @Override
  public Map parse(com.fasterxml.jackson.core.JsonParser jsonParser) throws IOException {
    Map instance = new Map();
    // If the parser has not been advanced yet, this pulls the first token; a nested call arrives
    // already on START_OBJECT.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != com.fasterxml.jackson.core.JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      // Non-object input yields null instead of a Map.
      return null;
    }
    while (jsonParser.nextToken() != com.fasterxml.jackson.core.JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips a nested value that parseField left unread, such as an unknown object field, so the
      // next token is a field name or the closing brace.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(Map instance, String fieldName, com.fasterxml.jackson.core.JsonParser jsonParser) throws IOException {
    if ("created_at".equals(fieldName)) {
      // A JSON null gives a null string, and fields that are not present keep their defaults.
      instance.created_at = jsonParser.getValueAsString(null);
    } else if ("floor_map_configuration".equals(fieldName)) {
      instance.floor_map_configuration = jsonParser.getValueAsString(null);
    } else if ("floor_map_geo_features".equals(fieldName)) {
      instance.floor_map_geo_features = jsonParser.getValueAsString(null);
    } else if ("geo_transform".equals(fieldName)) {
      // A non-object geo_transform value parses to null.
      instance.geo_transform = COM_ELDEREX_INDOORLOCATION_IMPLEMENTATION_CONTENT_RESOURCE_GEOTRANSFORM__JSONOBJECTMAPPER.parse(jsonParser);
    } else if ("height".equals(fieldName)) {
      // Numbers are read as doubles; a missing height stays 0.0 and a non-numeric one becomes 0.0.
      instance.height = (double) jsonParser.getValueAsDouble();
    } else if ("id".equals(fieldName)) {
      instance.id = jsonParser.getValueAsInt();
    } else if ("lat_lng_bound".equals(fieldName)) {
      // Reads an array of arrays: [[1.5, 2.0], [3.0, 4.0]] becomes a list of two Double[2] rows.
      if (jsonParser.getCurrentToken() == com.fasterxml.jackson.core.JsonToken.START_ARRAY) {
        ArrayList<Double[]> collection1 = new ArrayList<Double[]>();
        while (jsonParser.nextToken() != com.fasterxml.jackson.core.JsonToken.END_ARRAY) {
          Double[] mapped1;
          if (jsonParser.getCurrentToken() == com.fasterxml.jackson.core.JsonToken.START_ARRAY) {
            List<Double> collection2 = new ArrayList<Double>();
            while (jsonParser.nextToken() != com.fasterxml.jackson.core.JsonToken.END_ARRAY) {
              Double mapped2;
              // JSON nulls inside a row are kept as null elements, so [1.0, null] becomes a
              // two-element row.
              if (jsonParser.getCurrentToken() == com.fasterxml.jackson.core.JsonToken.VALUE_NULL) {
                mapped2 = null;
              } else {
                mapped2 = (double) jsonParser.getValueAsDouble();
              }
              collection2.add(mapped2);
            }
            // Each row's length equals the number of elements read, so rows can differ in length.
            mapped1 = collection2.toArray(new Double[collection2.size()]);
          } else {
            // An element that is not an array, such as a JSON null, is stored as a null row.
            mapped1 = null;
          }
          collection1.add(mapped1);
        }
        instance.lat_lng_bound = collection1;
      } else {
        // Any non-array value sets the whole list to null.
        instance.lat_lng_bound = null;
      }
    } else if ("level".equals(fieldName)) {
      instance.level = jsonParser.getValueAsInt();
    } else if ("map_original_url".equals(fieldName)) {
      instance.map_original_url = jsonParser.getValueAsString(null);
    } else if ("rectified_status".equals(fieldName)) {
      instance.rectified_status = jsonParser.getValueAsBoolean();
    } else if ("updated_at".equals(fieldName)) {
      instance.updated_at = jsonParser.getValueAsString(null);
    } else if ("uuid".equals(fieldName)) {
      instance.uuid = jsonParser.getValueAsString(null);
    } else if ("width".equals(fieldName)) {
      instance.width = (double) jsonParser.getValueAsDouble();
    }
  }

  @Override
  public void serialize(Map object, com.fasterxml.jackson.core.JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.created_at != null) {
      jsonGenerator.writeStringField("created_at", object.created_at);
    }
    if (object.floor_map_configuration != null) {
      jsonGenerator.writeStringField("floor_map_configuration", object.floor_map_configuration);
    }
    if (object.floor_map_geo_features != null) {
      jsonGenerator.writeStringField("floor_map_geo_features", object.floor_map_geo_features);
    }
    if (object.geo_transform != null) {
      jsonGenerator.writeFieldName("geo_transform");
      COM_ELDEREX_INDOORLOCATION_IMPLEMENTATION_CONTENT_RESOURCE_GEOTRANSFORM__JSONOBJECTMAPPER.serialize(object.geo_transform, jsonGenerator, true);
    }
    // Primitive fields are always written, so a Map whose height was never set writes 0.0.
    jsonGenerator.writeNumberField("height", object.height);
    jsonGenerator.writeNumberField("id", object.id);
    List<Double[]> lista = object.lat_lng_bound;
    if (lista != null) {
      jsonGenerator.writeFieldName("lat_lng_bound");
      jsonGenerator.writeStartArray();
      for (Double[] doubles : lista) {
        // Null rows are dropped, so the output list can be shorter than lat_lng_bound.
        if (doubles != null) {
          if (doubles != null) {
            jsonGenerator.writeStartArray();
            for (Double _double : doubles) {
              // Null numbers are dropped too: a row [1.0, null] is written as [1.0], and parsing
              // it back gives a one-element row.
              if (_double != null) {
                jsonGenerator.writeNumber(_double.doubleValue());
              }
            }
            jsonGenerator.writeEndArray();
          }
        }
      }
      jsonGenerator.writeEndArray();
    }
    jsonGenerator.writeNumberField("level", object.level);
    if (object.map_original_url != null) {
      jsonGenerator.writeStringField("map_original_url", object.map_original_url);
    }
    // rectified_status is always written, false included.
    jsonGenerator.writeBooleanField("rectified_status", object.rectified_status);
    if (object.updated_at != null) {
      jsonGenerator.writeStringField("updated_at", object.updated_at);
    }
    if (object.uuid != null) {
      jsonGenerator.writeStringField("uuid", object.uuid);
    }
    jsonGenerator.writeNumberField("width", object.width);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
