/*
 * Converts ILBeacon objects to and from JSON for LoganSquare, covering calibration, major, minor
 * and the pos_x/pos_y coordinates. parse runs the usual token loop over the object's keys. It then
 * builds the position point from the parsed coordinates, because parseField stores only the raw
 * doubles. serialize writes the same five keys, with no null checks.
 */
package com.elderex.indoorlocation.implementation;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.elderex.indoorlocation.ElderexPoint;

import java.io.IOException;

public final class ILBeacon$$JsonObjectMapper extends JsonMapper<ILBeacon> {
  @Override
  public ILBeacon parse(JsonParser jsonParser) throws IOException {
    com.elderex.indoorlocation.implementation.ILBeacon instance = new com.elderex.indoorlocation.implementation.ILBeacon();
    if ((jsonParser.getCurrentToken() == null)) {
      jsonParser.nextToken();
    }
    // A non-object value such as JSON null is skipped and returns null instead of a beacon.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    // This runs after all keys are read, so both coordinates are known whatever their order. A
    // missing key leaves its coordinate at 0.0: for example, only pos_x 3.5 gives the point (3.5,
    // 0.0).
    instance.position = new ElderexPoint(instance.pos_x, instance.pos_y);
    return instance;
  }

  @Override
  public void parseField(com.elderex.indoorlocation.implementation.ILBeacon instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("calibration".equals(fieldName)) {
      instance.calibration = (double) jsonParser.getValueAsDouble();
    } else if ("major".equals(fieldName)) {
      // The setter also updates an attached UBeacon, but a freshly constructed instance has none
      // at this point.
      instance.setMajor(jsonParser.getValueAsInt());
    } else if ("minor".equals(fieldName)) {
      instance.setMinor(jsonParser.getValueAsInt());
    } else if ("pos_x".equals(fieldName)) {
      instance.pos_x = (double) jsonParser.getValueAsDouble();
    } else if ("pos_y".equals(fieldName)) {
      instance.pos_y = (double) jsonParser.getValueAsDouble();
    }
  }

  @Override
  public void serialize(com.elderex.indoorlocation.implementation.ILBeacon object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    jsonGenerator.writeNumberField("calibration", object.calibration);
    jsonGenerator.writeNumberField("major", object.getMajor());
    jsonGenerator.writeNumberField("minor", object.getMinor());
    // The coordinates come from pos_x and pos_y, not from position; only setPosition and parse
    // assign them together.
    jsonGenerator.writeNumberField("pos_x", object.pos_x);
    jsonGenerator.writeNumberField("pos_y", object.pos_y);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
