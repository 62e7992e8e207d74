/*
 * LoganSquare mapper for ElderexSize that reads a JSON object with numeric height and width fields
 * and writes the same shape. parse moves to the first token when the parser has none yet, and it
 * yields null when the value is not an object. Each field is routed through parseField, and
 * unknown keys are ignored.
 */
package com.elderex.indoorlocation;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class ElderexSize$$JsonObjectMapper extends JsonMapper<ElderexSize> {
  @Override
  public ElderexSize parse(JsonParser jsonParser) throws IOException {
    // Both dimensions start at 0, so a key that is absent stays 0.
    ElderexSize instance = new ElderexSize();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      // A non-object value such as an array or a number is skipped and gives no size at all.
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Steps over any nested structure under an unknown key, so the loop stays aligned on field
      // names.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(ElderexSize instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("height".equals(fieldName)) {
      instance.height = jsonParser.getValueAsDouble();
    } else if ("width".equals(fieldName)) {
      instance.width = jsonParser.getValueAsDouble();
    }
  }

  @Override
  public void serialize(ElderexSize object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Both fields are always written, height before width, because primitive doubles cannot be
    // null.
    jsonGenerator.writeNumberField("height", object.height);
    jsonGenerator.writeNumberField("width", object.width);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
