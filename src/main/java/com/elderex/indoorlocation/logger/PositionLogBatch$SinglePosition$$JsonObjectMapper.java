/*
 * Reads and writes one SinglePosition as a JSON object with lat, lng, origin, time_offset and an
 * optional zones array of ints. parse iterates the object's fields, and parseField assigns each
 * known one while ignoring the others. serialize always writes the four numeric fields and writes
 * zones only when it is non-null.
 */
package com.elderex.indoorlocation.logger;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.elderex.indoorlocation.logger.PositionLogBatch.SinglePosition;

import java.io.IOException;
import java.util.ArrayList;

public final class PositionLogBatch$SinglePosition$$JsonObjectMapper extends JsonMapper<SinglePosition> {
  @Override
  public SinglePosition parse(JsonParser jsonParser) throws IOException {
    SinglePosition instance = new SinglePosition();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Lets a JSON null element inside position_history come back as null instead of a
    // SinglePosition.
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
  public void parseField(SinglePosition instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("lat".equals(fieldName)) {
      instance.lat = (double) jsonParser.getValueAsDouble();
    } else if ("lng".equals(fieldName)) {
      instance.lng = (double) jsonParser.getValueAsDouble();
    } else if ("origin".equals(fieldName)) {
      instance.origin = jsonParser.getValueAsInt();
    } else if ("time_offset".equals(fieldName)) {
      // Read as a long, so offsets beyond the int range survive parsing.
      instance.time_offset = jsonParser.getValueAsLong();
    } else if ("zones".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<Integer> collection0 = new ArrayList<Integer>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          // Each element is read as an int, and the list is then copied in order into a primitive
          // array; for example, [4, 9] becomes int[]{4, 9}, and Jackson turns non-numeric elements
          // into 0.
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
        // Any non-array value leaves zones null, and serialize then omits it.
        instance.zones = null;
      }
    }
  }

  @Override
  public void serialize(SinglePosition object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Primitives are always written, so a field missing from parsed input comes back out as 0.
    jsonGenerator.writeNumberField("lat", object.lat);
    jsonGenerator.writeNumberField("lng", object.lng);
    jsonGenerator.writeNumberField("origin", object.origin);
    jsonGenerator.writeNumberField("time_offset", object.time_offset);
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
