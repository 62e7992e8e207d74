/*
 * Converts ElderexPoiPayload objects to and from JSON as a LoganSquare JsonMapper, using Jackson's
 * streaming parser and generator. parse walks one JSON object key by key and hands each value
 * token to parseField. It then skips whatever that field left unread, so a nested value that was
 * not consumed can't throw the loop off. serialize writes the fields back under the same keys,
 * leaving out null strings and null tag entries.
 */
package com.elderex.indoorlocation;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class ElderexPoiPayload$$JsonObjectMapper extends JsonMapper<ElderexPoiPayload> {
  @Override
  public ElderexPoiPayload parse(JsonParser jsonParser) throws IOException {
    com.elderex.indoorlocation.ElderexPoiPayload instance = new com.elderex.indoorlocation.ElderexPoiPayload();
    // A null current token means the parser has not been advanced yet, so it steps onto the first
    // token before checking for the start of an object.
    if ((jsonParser.getCurrentToken() == null)) {
      jsonParser.nextToken();
    }
    // Any value other than an object, such as a JSON null or an array, is skipped and gives null
    // rather than an empty payload.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // skipChildren jumps past an object or array value that parseField did not read, such as an
      // unknown key holding a nested object; on a scalar value it does nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(ElderexPoiPayload instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("description".equals(fieldName)) {
      instance.description = jsonParser.getValueAsString(null);
    } else if ("id".equals(fieldName)) {
      // getValueAsInt gives 0 when the value can't be read as an int, so a non-numeric id leaves
      // 0.
      instance.id = jsonParser.getValueAsInt();
    } else if ("link".equals(fieldName)) {
      instance.link = jsonParser.getValueAsString(null);
    } else if ("name".equals(fieldName)) {
      instance.name = jsonParser.getValueAsString(null);
    } else if ("poi_tags".equals(fieldName)) {
      // Tags must be a JSON array; any other value, including null, sets poiTags to null. Null
      // entries inside the array are kept as null strings.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        List<String> list = new ArrayList<String>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          list.add(jsonParser.getValueAsString(null));
        }
        instance.poiTags = list.toArray(new String[list.size()]);
      } else {
        instance.poiTags = null;
      }
    }
  }

  @Override
  public void serialize(ElderexPoiPayload object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.getDescription() != null) {
      jsonGenerator.writeStringField("description", object.getDescription());
    }
    // id is an int, so it is always written, even when it is 0.
    jsonGenerator.writeNumberField("id", object.getId());
    if (object.getLink() != null) {
      jsonGenerator.writeStringField("link", object.getLink());
    }
    if (object.getName() != null) {
      jsonGenerator.writeStringField("name", object.getName());
    }
    String[] poiTags = object.getPoiTags();
    if (poiTags != null) {
      jsonGenerator.writeFieldName("poi_tags");
      jsonGenerator.writeStartArray();
      // Null tags are dropped, so ["a", null] is written back as ["a"].
      for (String poiTag : poiTags) {
        if (poiTag != null) {
          jsonGenerator.writeString(poiTag);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
