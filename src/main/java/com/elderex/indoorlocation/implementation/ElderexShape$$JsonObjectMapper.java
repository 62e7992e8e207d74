/*
 * Converts ElderexShape to and from JSON using Jackson's streaming parser and generator, under
 * LoganSquare's JsonMapper contract. parse hands each field to parseField, which fills coordinates
 * and type. After the whole object is read, parse builds points from each coordinate array and
 * copies their x and y values into the parallel xs and ys arrays. serialize writes only
 * coordinates and type, so the derived fields are rebuilt on every parse.
 */
package com.elderex.indoorlocation.implementation;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.elderex.indoorlocation.ElderexPoint;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class ElderexShape$$JsonObjectMapper extends JsonMapper<ElderexShape> {
  @Override
  public ElderexShape parse(JsonParser jsonParser) throws IOException {
    ElderexShape object = new ElderexShape();
    // An unstarted parser is advanced once, and a parser already on the opening brace is used as
    // is; any value that is not an object, such as JSON null, yields a null shape.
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
      // Skips an object or array value that parseField did not consume, such as an unknown key's
      // value, so the loop next reads a field name.
      jsonParser.skipChildren();
    }

    // This runs only after every field is read, so the key order in the JSON does not matter; a
    // pair [3.0, 4.0] becomes point (3.0, 4.0) and puts 3.0 in xs and 4.0 in ys at the same index.
    object.points = new ArrayList<>();
    for(Double[] coordinate : object.coordinates){
      object.points.add(new ElderexPoint(coordinate[0], coordinate[1]));
    }

    object.xs = new double[object.points.size()];
    for (int i = 0; i < object.points.size(); i++) {
      object.xs[i] = object.points.get(i).x;
    }

    object.ys = new double[object.points.size()];
    for (int i = 0; i < object.points.size(); i++) {
      object.ys[i] = object.points.get(i).y;
    }

    return object;
  }

  @Override
  public void parseField(ElderexShape object, String fieldName, JsonParser jsonParser) throws IOException {
    if ("coordinates".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<Double[]> list0 = new ArrayList<Double[]>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          List<Double> list = null;
          // An inner value that is not an array is stored as a null entry; JSON nulls inside an
          // array become null Double elements.
          if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
            List<Double> collection1 = new ArrayList<Double>();
            while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
              collection1.add(jsonParser.getCurrentToken() == JsonToken.VALUE_NULL ? null : jsonParser.getValueAsDouble());
            }
            list = collection1;
          }
          Double[] array = list == null ? null : list.toArray(new Double[ list.size() ]);
          list0.add(array);
        }
        object.coordinates = list0;
      } else {
        object.coordinates = null;
      }
    } else if ("type".equals(fieldName)) {
      object.type = jsonParser.getValueAsString(null);
    }
  }


  @Override
  public void serialize(ElderexShape object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    List<Double[]> lcoordinates = object.coordinates;
    if (lcoordinates != null) {
      jsonGenerator.writeFieldName("coordinates");
      jsonGenerator.writeStartArray();
      for (Double[] element : lcoordinates) {
        // Null pairs are left out of the outer array altogether.
        if (element != null) {
          if (element == null) {
            jsonGenerator.writeNull();
          } else {
            jsonGenerator.writeStartArray();
            for (Double singleElement : element) {
              // Null numbers are dropped, so a stored pair [null, 2.0] is written as [2.0].
              if (singleElement != null) {
                jsonGenerator.writeNumber(singleElement);
              }
            }
            jsonGenerator.writeEndArray();
          }
        }
      }
      jsonGenerator.writeEndArray();
    }

    if (object.type != null) {
      jsonGenerator.writeStringField("type", object.type);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
