/*
 * Reads and writes a Vertice as a JSON object with "name", "x" and "y", and other keys are
 * ignored. After the fields are read, parse builds the point from x and y and gives the vertex an
 * empty edge map, both of which the no-argument constructor leaves unset.
 */
package com.elderex.indoorlocation.implementation.navgraph;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.elderex.indoorlocation.ElderexPoint;

import java.io.IOException;
import java.util.HashMap;

public final class Vertice$$JsonObjectMapper extends JsonMapper<Vertice> {
  @Override
  public final Vertice parse(JsonParser jsonParser) throws IOException {
    Vertice instance = new Vertice();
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
      jsonParser.skipChildren();
    }
    // Done after the loop so the point uses both coordinates whatever order the keys came in; a
    // missing key leaves its coordinate at 0.0.
    instance.point = new ElderexPoint(Double.valueOf(instance.x), Double.valueOf(instance.y));
    instance.edgeMap = new HashMap<String, Edge>();
    return instance;
  }

  @Override
  public final void parseField(Vertice instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("name".equals(fieldName)) {
      // getValueAsString(null) yields null for a JSON null or for a non-scalar value such as an
      // object.
      instance.name = jsonParser.getValueAsString(null);
    } else if ("x".equals(fieldName)) {
      instance.x = jsonParser.getValueAsDouble();
    } else if ("y".equals(fieldName)) {
      instance.y = jsonParser.getValueAsDouble();
    }
  }

  @Override
  public final void serialize(Vertice object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    if (object.name != null) {
      jsonGenerator.writeStringField("name", object.name);
    }

    // x and y are always written, and name only when it is non-null.
    jsonGenerator.writeNumberField("x", object.x);
    jsonGenerator.writeNumberField("y", object.y);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
