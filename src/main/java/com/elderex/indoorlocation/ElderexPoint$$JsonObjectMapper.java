/*
 * LoganSquare mapper that reads and writes an ElderexPoint as a JSON object with numeric x and y
 * fields. parse moves to the first token if needed, returns null for any value that is not an
 * object, and hands each field to parseField. serialize writes both fields, and writes the braces
 * only when writeStartAndEnd is set.
 */
package com.elderex.indoorlocation;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class ElderexPoint$$JsonObjectMapper extends JsonMapper<ElderexPoint> {
  @Override
  public ElderexPoint parse(JsonParser jsonParser) throws IOException {
    // The point starts at (0, 0), so a key missing from the JSON leaves that coordinate at 0.
    ElderexPoint instance = new ElderexPoint(0, 0);
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      // skipChildren steps over an array value so the parser ends up after it; a scalar is left as
      // it is.
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // After parseField this steps over any nested object or array under an unknown key, so the
      // next loop token is the following field name.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(ElderexPoint instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("x".equals(fieldName)) {
      // getValueAsDouble also converts a numeric string, for example "3.5" gives 3.5. It gives 0
      // for a value it cannot convert.
      instance.x = jsonParser.getValueAsDouble();
    } else if ("y".equals(fieldName)) {
      instance.y = jsonParser.getValueAsDouble();
    }
  }

  @Override
  public void serialize(ElderexPoint object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    jsonGenerator.writeNumberField("x", object.x);
    jsonGenerator.writeNumberField("y", object.y);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
