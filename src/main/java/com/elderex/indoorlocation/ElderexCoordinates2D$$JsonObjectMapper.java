/*
 * Maps ElderexCoordinates2D to and from a JSON object with the number fields latitude and
 * longitude through Jackson streaming calls. parse stores the numbers as read. serialize writes
 * the values of object.toDeg() rather than the fields themselves.
 */
package com.elderex.indoorlocation;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class ElderexCoordinates2D$$JsonObjectMapper extends JsonMapper<ElderexCoordinates2D> {
  @Override
  public ElderexCoordinates2D parse(JsonParser jsonParser) throws IOException {
    // Fields missing from the JSON stay 0.
    ElderexCoordinates2D instance = new ElderexCoordinates2D(0, 0, false);
    // The token is null when the parser has not been advanced yet, as at the start of a stream.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      // Any value other than an object is skipped whole and gives null.
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips the nested object or array of an unknown field. After a scalar value, this does
      // nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(ElderexCoordinates2D instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("latitude".equals(fieldName)) {
      // getValueAsDouble gives 0 for values that cannot be read as numbers.
      instance.latitude = jsonParser.getValueAsDouble();
    } else if ("longitude".equals(fieldName)) {
      instance.longitude = jsonParser.getValueAsDouble();
    }
  }

  @Override
  public void serialize(ElderexCoordinates2D object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // False when the caller writes the enclosing object and only the fields are wanted.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    ElderexCoordinates2D degrees = object.toDeg();
    jsonGenerator.writeNumberField("latitude", degrees.latitude);
    jsonGenerator.writeNumberField("longitude", degrees.longitude);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
