/*
 * Converts GeoTransform objects to and from JSON. The object holds two integer offsets, a
 * projection string and a nested transform object, which the shared Transform mapper reads and
 * writes. parse loops over the object's fields, and parseField assigns each known one and ignores
 * the rest.
 */
package com.elderex.indoorlocation.implementation.content.resource;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;

import java.io.IOException;

public final class GeoTransform$$JsonObjectMapper extends JsonMapper<GeoTransform> {
  /**
   * Resolved once at class load and used for every nested transform.
   */
  private static final JsonMapper<Transform> COM_ELDEREX_INDOORLOCATION_IMPLEMENTATION_CONTENT_RESOURCE_TRANSFORM__JSONOBJECTMAPPER = LoganSquare.mapperFor(Transform.class);

  @Override
  public GeoTransform parse(com.fasterxml.jackson.core.JsonParser jsonParser) throws IOException {
    GeoTransform instance = new GeoTransform();
    // Reads the first token when parsing starts at the top level; nested calls already sit on
    // START_OBJECT.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != com.fasterxml.jackson.core.JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != com.fasterxml.jackson.core.JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips any nested value left unread, so unknown object fields do not break the loop.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(GeoTransform instance, String fieldName, com.fasterxml.jackson.core.JsonParser jsonParser) throws IOException {
    if ("dx".equals(fieldName)) {
      // Missing offsets stay 0.
      instance.dx = jsonParser.getValueAsInt();
    } else if ("dy".equals(fieldName)) {
      instance.dy = jsonParser.getValueAsInt();
    } else if ("projection".equals(fieldName)) {
      instance.projection = jsonParser.getValueAsString(null);
    } else if ("transform".equals(fieldName)) {
      // The parser sits on the value token here, so the Transform mapper starts directly at its
      // START_OBJECT. A non-object value leaves transform null.
      instance.transform = COM_ELDEREX_INDOORLOCATION_IMPLEMENTATION_CONTENT_RESOURCE_TRANSFORM__JSONOBJECTMAPPER.parse(jsonParser);
    }
  }

  @Override
  public void serialize(GeoTransform object, com.fasterxml.jackson.core.JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Offsets are always written; projection and transform are written only when non-null.
    jsonGenerator.writeNumberField("dx", object.dx);
    jsonGenerator.writeNumberField("dy", object.dy);
    if (object.projection != null) {
      jsonGenerator.writeStringField("projection", object.projection);
    }
    if (object.transform != null) {
      jsonGenerator.writeFieldName("transform");
      COM_ELDEREX_INDOORLOCATION_IMPLEMENTATION_CONTENT_RESOURCE_TRANSFORM__JSONOBJECTMAPPER.serialize(object.transform, jsonGenerator, true);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
