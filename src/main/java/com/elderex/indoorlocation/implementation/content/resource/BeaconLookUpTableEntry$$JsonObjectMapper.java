/*
 * Converts BeaconLookUpTableEntry objects to and from JSON. It reads and writes the major and
 * minor numbers, the map_uuid string and the isRectified flag. parse loops over the object's
 * fields, and parseField fills each known one.
 */
package com.elderex.indoorlocation.implementation.content.resource;

import com.bluelinelabs.logansquare.JsonMapper;

import java.io.IOException;

public final class BeaconLookUpTableEntry$$JsonObjectMapper extends JsonMapper<BeaconLookUpTableEntry> {

  @Override
  public BeaconLookUpTableEntry parse(com.fasterxml.jackson.core.JsonParser jsonParser) throws IOException {
    BeaconLookUpTableEntry instance = new BeaconLookUpTableEntry();
    // Advances onto the first token when parsing starts at the top level.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != com.fasterxml.jackson.core.JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      // A non-object value yields null, which the list mapper stores as a null entry.
      return null;
    }
    while (jsonParser.nextToken() != com.fasterxml.jackson.core.JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(BeaconLookUpTableEntry instance, String fieldName, com.fasterxml.jackson.core.JsonParser jsonParser) throws IOException {
    if ("isRectified".equals(fieldName)) {
      // Fields absent from the JSON keep their Java defaults, false and 0. Values that cannot be
      // converted also come back as false or 0.
      instance.isRectified = jsonParser.getValueAsBoolean();
    } else if ("major".equals(fieldName)) {
      instance.major = jsonParser.getValueAsInt();
    } else if ("map_uuid".equals(fieldName)) {
      instance.map_uuid = jsonParser.getValueAsString(null);
    } else if ("minor".equals(fieldName)) {
      instance.minor = jsonParser.getValueAsInt();
    }
  }

  @Override
  public void serialize(BeaconLookUpTableEntry object, com.fasterxml.jackson.core.JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Primitive fields are always written, while map_uuid is written only when non-null.
    jsonGenerator.writeBooleanField("isRectified", object.isRectified);
    jsonGenerator.writeNumberField("major", object.major);
    if (object.map_uuid != null) {
      jsonGenerator.writeStringField("map_uuid", object.map_uuid);
    }
    jsonGenerator.writeNumberField("minor", object.minor);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
