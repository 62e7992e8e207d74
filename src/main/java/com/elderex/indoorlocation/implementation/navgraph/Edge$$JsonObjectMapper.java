/*
 * LoganSquare mapper that reads a navigation graph edge from a JSON object holding only the names
 * of its two end vertices, under "from" and "to", and writes those names back. Parsing and field
 * dispatch follow the same pattern as the other mappers. Keys other than from and to are ignored
 * on input and never produced on output.
 */
package com.elderex.indoorlocation.implementation.navgraph;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class Edge$$JsonObjectMapper extends JsonMapper<Edge> {
  @Override
  public final Edge parse(JsonParser jsonParser) throws IOException {
    // Only from and to come from JSON. weight and targetVertice stay 0 and null until something
    // else sets them.
    Edge instance = new Edge();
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
    return instance;
  }

  @Override
  public final void parseField(Edge instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("from".equals(fieldName)) {
      // getValueAsString(null) gives null for a JSON null, an object or an array, and gives the
      // text form of a number or boolean.
      instance.from = jsonParser.getValueAsString(null);
    } else if ("to".equals(fieldName)) {
      instance.to = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public final void serialize(Edge object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // A null name is left out rather than written as JSON null, so parsing the output again still
    // leaves that name null.
    if (object.from != null) {
      jsonGenerator.writeStringField("from", object.from);
    }
    if (object.to != null) {
      jsonGenerator.writeStringField("to", object.to);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
