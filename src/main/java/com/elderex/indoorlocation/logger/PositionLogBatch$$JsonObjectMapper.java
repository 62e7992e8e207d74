/*
 * Reads and writes PositionLogBatch JSON: top-level string fields, a nested device_info object,
 * and a position_history array whose elements pass through the SinglePosition mapper. parse walks
 * the object, and parseField handles each field by name, recursing into the nested mappers.
 * serialize writes each field only when it is non-null.
 */
package com.elderex.indoorlocation.logger;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.elderex.indoorlocation.logger.PositionLogBatch.SinglePosition;

import java.io.IOException;
import java.util.ArrayList;

public final class PositionLogBatch$$JsonObjectMapper extends JsonMapper<PositionLogBatch> {
  /**
   * Both nested mappers are looked up once and shared by every call.
   */
  private static final JsonMapper<DeviceInfo> DEVICE_INFO__JSONOBJECTMAPPER = LoganSquare.mapperFor(DeviceInfo.class);

  private static final JsonMapper<SinglePosition> SINGLE_POSITION__JSONOBJECTMAPPER = LoganSquare.mapperFor(SinglePosition.class);

  @Override
  public PositionLogBatch parse(JsonParser jsonParser) throws IOException {
    PositionLogBatch instance = new PositionLogBatch();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // Each iteration starts on a field name. skipChildren afterwards jumps over the object or
    // array values of unknown fields and does nothing once a nested mapper has consumed its value.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(PositionLogBatch instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("app_namespace".equals(fieldName)) {
      instance.app_namespace = jsonParser.getValueAsString(null);
    } else if ("device_info".equals(fieldName)) {
      instance.device_info = DEVICE_INFO__JSONOBJECTMAPPER.parse(jsonParser);
    } else if ("il_sdk_ver".equals(fieldName)) {
      instance.il_sdk_ver = jsonParser.getValueAsString(null);
    } else if ("map_uuid".equals(fieldName)) {
      instance.map_uuid = jsonParser.getValueAsString(null);
    } else if ("position_history".equals(fieldName)) {
      // A non-array value, including JSON null, leaves position_history null, while [] gives an
      // empty list.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<SinglePosition> collection0 = new ArrayList<SinglePosition>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          // Each iteration leaves the parser on an element's START_OBJECT, and the element mapper
          // reads through its END_OBJECT; a null element parses to null and is kept in the list.
          SinglePosition items0 = (SinglePosition) SINGLE_POSITION__JSONOBJECTMAPPER.parse(jsonParser);
          collection0.add(items0);
        }
        instance.position_history = collection0;
      } else {
        instance.position_history = null;
      }
    } else if ("timestamp".equals(fieldName)) {
      instance.timestamp = jsonParser.getValueAsString(null);
    } else if ("user_uuid".equals(fieldName)) {
      instance.user_uuid = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(PositionLogBatch object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.app_namespace != null) {
      jsonGenerator.writeStringField("app_namespace", object.app_namespace);
    }
    if (object.device_info != null) {
      jsonGenerator.writeFieldName("device_info");
      DEVICE_INFO__JSONOBJECTMAPPER.serialize(object.device_info, jsonGenerator, true);
    }
    if (object.il_sdk_ver != null) {
      jsonGenerator.writeStringField("il_sdk_ver", object.il_sdk_ver);
    }
    if (object.map_uuid != null) {
      jsonGenerator.writeStringField("map_uuid", object.map_uuid);
    }
    // A null list omits the key entirely, while an empty list writes "position_history": [].
    if (object.position_history != null) {
      jsonGenerator.writeFieldName("position_history");
      jsonGenerator.writeStartArray();
      for (SinglePosition objectElement0 : object.position_history) {
        // Null entries are dropped on output, so a list [p, null, q] is written as a two-element
        // array.
        if (objectElement0 != null) {
          SINGLE_POSITION__JSONOBJECTMAPPER.serialize(objectElement0, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (object.timestamp != null) {
      jsonGenerator.writeStringField("timestamp", object.timestamp);
    }
    if (object.user_uuid != null) {
      jsonGenerator.writeStringField("user_uuid", object.user_uuid);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
