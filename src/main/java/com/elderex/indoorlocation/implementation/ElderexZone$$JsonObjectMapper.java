/*
 * Converts ElderexZone to and from JSON, mapping the keys rgb_color, id, name, shape and tags onto
 * the zone's fields. parse passes each field's value to parseField. The nested shape object goes
 * to the ElderexShape mapper, which also derives the shape's points and coordinate arrays.
 * serialize writes the same keys back and nests the shape through that same mapper.
 */
package com.elderex.indoorlocation.implementation;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class ElderexZone$$JsonObjectMapper extends JsonMapper<ElderexZone> {
  /**
   * Looked up once when the class loads and shared by every parse and serialize call.
   */
  private static final JsonMapper<ElderexShape> SHAPE_MAPPER = LoganSquare.mapperFor(ElderexShape.class);

  @Override
  public ElderexZone parse(JsonParser jsonParser) throws IOException {
    ElderexZone object = new ElderexZone();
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
      parseField(object, fieldName, jsonParser);
      // After the shape or tags value the parser already sits on the closing token, so this only
      // skips nested values of unrecognised keys.
      jsonParser.skipChildren();
    }
    return object;
  }

  @Override
  public void parseField(ElderexZone object, String fieldName, JsonParser jsonParser) throws IOException {
    if ("rgb_color".equals(fieldName)) {
      object.color = jsonParser.getValueAsString(null);
    } else if ("id".equals(fieldName)) {
      // A numeric string such as "12" is converted, and a value that cannot be converted gives 0.
      object.id = jsonParser.getValueAsInt();
    } else if ("name".equals(fieldName)) {
      object.name = jsonParser.getValueAsString(null);
    } else if ("shape".equals(fieldName)) {
      // The parser is on the shape's opening brace here; JSON null or any other non-object leaves
      // shape null.
      object.shape = SHAPE_MAPPER.parse(jsonParser);
    } else if ("tags".equals(fieldName)) {
      // A non-array value sets tags to null; null items inside the array are kept as null entries.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<String> list0 = new ArrayList<String>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          String item = jsonParser.getValueAsString(null);
          list0.add(item);
        }
        object.tags = list0;
      } else {
        object.tags = null;
      }
    }
  }

  @Override
  public void serialize(ElderexZone object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.color != null) {
      jsonGenerator.writeStringField("rgb_color", object.color);
    }
    // id is a primitive int, so it is always written, 0 included.
    jsonGenerator.writeNumberField("id", object.getId());
    if (object.getName() != null) {
      jsonGenerator.writeStringField("name", object.getName());
    }
    if (object.shape != null) {
      jsonGenerator.writeFieldName("shape");
      SHAPE_MAPPER.serialize(object.shape, jsonGenerator, true);
    }

    List<String> ltags = object.getTags();
    if (ltags != null) {
      jsonGenerator.writeFieldName("tags");
      jsonGenerator.writeStartArray();
      for (String element : ltags) {
        // Null tags are dropped on output, so they do not survive a round trip.
        if (element != null) {
          jsonGenerator.writeString(element);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
