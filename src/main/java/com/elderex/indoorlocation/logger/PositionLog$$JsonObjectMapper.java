/*
 * Reads and writes PositionLog as JSON and hands the nested device_info object to the DeviceInfo
 * mapper. parse steps through the object's fields, and parseField stores each known one. serialize
 * writes the string, object and array fields only when they are non-null, but always writes lat,
 * lon and origin, so a round trip turns an absent number into 0.
 */
package com.elderex.indoorlocation.logger;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;

public final class PositionLog$$JsonObjectMapper extends JsonMapper<PositionLog> {
  /**
   * Being static, this is looked up once and shared by every parse and serialize call.
   */
  private static final JsonMapper<DeviceInfo> DEVICE_INFO__JSONOBJECTMAPPER = LoganSquare.mapperFor(DeviceInfo.class);

  @Override
  public PositionLog parse(JsonParser jsonParser) throws IOException {
    PositionLog instance = new PositionLog();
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
      // For device_info the nested parse already stops on its closing brace, so this skip does
      // nothing there; it matters only for object or array values of unknown fields.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(PositionLog instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("app_namespace".equals(fieldName)) {
      instance.app_namespace = jsonParser.getValueAsString(null);
    } else if ("device_info".equals(fieldName)) {
      // The parser sits on the nested START_OBJECT here, and a JSON null gives a null device_info.
      instance.device_info = DEVICE_INFO__JSONOBJECTMAPPER.parse(jsonParser);
    } else if ("il_sdk_ver".equals(fieldName)) {
      instance.il_sdk_ver = jsonParser.getValueAsString(null);
    } else if ("lat".equals(fieldName)) {
      // Jackson's getValueAsDouble returns 0.0 for values it cannot convert, so a non-numeric lat
      // reads as 0.0 instead of failing.
      instance.lat = (double) jsonParser.getValueAsDouble();
    } else if ("lon".equals(fieldName)) {
      instance.lon = (double) jsonParser.getValueAsDouble();
    } else if ("map_uuid".equals(fieldName)) {
      instance.map_uuid = jsonParser.getValueAsString(null);
    } else if ("origin".equals(fieldName)) {
      instance.origin = jsonParser.getValueAsInt();
    } else if ("timestamp".equals(fieldName)) {
      instance.timestamp = jsonParser.getValueAsString(null);
    } else if ("user_name".equals(fieldName)) {
      instance.user_name = jsonParser.getValueAsString(null);
    } else if ("user_uuid".equals(fieldName)) {
      instance.user_uuid = jsonParser.getValueAsString(null);
    } else if ("zones".equals(fieldName)) {
      // Any value other than an array, including JSON null, leaves zones null; an empty array
      // gives a zero-length int[].
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<Integer> collection0 = new ArrayList<Integer>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          // Each element is read as an int, and Jackson turns non-numeric elements into 0; for
          // example, [3, 7] becomes an int[] of length 2 holding 3 and 7.
          Integer items0 = (Integer) (Integer) jsonParser.getValueAsInt();
          if (items0 != null) {
            collection0.add(items0);
          }
        }
        int[] array0 = new int[collection0.size()];
        int iteration0 = 0;
        for (int item0 : collection0) {
          array0[iteration0] = item0;
          iteration0++;
        }
        instance.zones = array0;
      } else {
        instance.zones = null;
      }
    }
  }

  @Override
  public void serialize(PositionLog object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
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
    // Written unconditionally because primitives cannot be null, so default 0.0 values are emitted
    // as they are.
    jsonGenerator.writeNumberField("lat", object.lat);
    jsonGenerator.writeNumberField("lon", object.lon);
    if (object.map_uuid != null) {
      jsonGenerator.writeStringField("map_uuid", object.map_uuid);
    }
    jsonGenerator.writeNumberField("origin", object.origin);
    if (object.timestamp != null) {
      jsonGenerator.writeStringField("timestamp", object.timestamp);
    }
    if (object.user_name != null) {
      jsonGenerator.writeStringField("user_name", object.user_name);
    }
    if (object.user_uuid != null) {
      jsonGenerator.writeStringField("user_uuid", object.user_uuid);
    }
    if (object.zones != null) {
      jsonGenerator.writeFieldName("zones");
      jsonGenerator.writeStartArray();
      for (int intElement0 : object.zones) {
        jsonGenerator.writeNumber(intElement0);
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
