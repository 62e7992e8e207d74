/*
 * Converts DeviceInfo to and from JSON through LoganSquare's JsonMapper contract on Jackson's
 * streaming parser and generator. parse walks one object and passes each field to parseField by
 * name. serialize writes the string fields only when they are non-null but always writes
 * system_api_id.
 */
package com.elderex.indoorlocation.logger;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class DeviceInfo$$JsonObjectMapper extends JsonMapper<DeviceInfo> {
  @Override
  public DeviceInfo parse(JsonParser jsonParser) throws IOException {
    DeviceInfo instance = new DeviceInfo();
    // A fresh parser has no current token yet, so it is advanced once onto the opening brace; a
    // parser that a caller already positioned, as nested mappers do, is not moved.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A value that is not an object, such as JSON null or an array, is skipped whole and parsed as
    // null.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips the value of an unrecognised field when that value is an object or array; after a
      // scalar it does nothing, which keeps the loop on field names.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(DeviceInfo instance, String fieldName, JsonParser jsonParser) throws IOException {
    // Unknown names are ignored, and a JSON null string becomes Java null through the default
    // argument.
    if ("model".equals(fieldName)) {
      instance.model = jsonParser.getValueAsString(null);
    } else if ("system_api_id".equals(fieldName)) {
      instance.system_api_id = jsonParser.getValueAsInt();
    } else if ("system_build_number".equals(fieldName)) {
      instance.system_build_number = jsonParser.getValueAsString(null);
    } else if ("system_name".equals(fieldName)) {
      instance.system_name = jsonParser.getValueAsString(null);
    } else if ("system_version".equals(fieldName)) {
      instance.system_version = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(DeviceInfo object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.model != null) {
      jsonGenerator.writeStringField("model", object.model);
    }
    jsonGenerator.writeNumberField("system_api_id", object.system_api_id);
    if (object.system_build_number != null) {
      jsonGenerator.writeStringField("system_build_number", object.system_build_number);
    }
    if (object.system_name != null) {
      jsonGenerator.writeStringField("system_name", object.system_name);
    }
    if (object.system_version != null) {
      jsonGenerator.writeStringField("system_version", object.system_version);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
