/*
 * Reads and writes ElderexNavGraphApi4 in a compact form. "vertices" is an array of number arrays
 * and "edges" an array of integer arrays, kept as List<Double[]> and List<Integer[]>. Parsing
 * collects both lists, then starts ElderexNavGraphApi4Builder on a new thread and returns before
 * the graph is linked. Serializing writes the same nested arrays back, leaving out null rows and
 * null numbers.
 */
package com.elderex.indoorlocation.implementation.navgraph;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class ElderexNavGraphApi4$$JsonObjectMapper extends JsonMapper<ElderexNavGraphApi4> {
  @Override
  public final ElderexNavGraphApi4 parse(JsonParser jsonParser) throws IOException {
    ElderexNavGraphApi4 instance = new ElderexNavGraphApi4();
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
    // the vertices and edges are built in the background
    new Thread(new ElderexNavGraphApi4Builder(instance)).start();
    return instance;
  }

  @Override
  public final void parseField(ElderexNavGraphApi4 instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("edges".equals(fieldName)) {
      // An outer value that is not an array, JSON null included, sets the field to null.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<Integer[]> collection1 = new ArrayList<Integer[]>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          Integer[] item1;
          // A row that is not an array becomes a null entry.
          if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
            List<Integer> collection2 = new ArrayList<Integer>();
            while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
              Integer singleItem2;
              // JSON null is kept as a null element, and other tokens go through getValueAsInt, so
              // [3, null, 5] becomes {3, null, 5}.
              if (jsonParser.getCurrentToken() == JsonToken.VALUE_NULL) {
                singleItem2 = null;
              } else {
                singleItem2 = jsonParser.getValueAsInt();
              }
              collection2.add(singleItem2);
            }
            // The array takes the row's length as given. For example, [0, 1] gives a two-element
            // Integer array that the builder reads as vertex indexes 0 and 1.
            item1 = collection2.toArray(new Integer[collection2.size()]);
          } else {
            item1 = null;
          }
          collection1.add(item1);
        }
        instance.edgesVerticesIndexes = collection1;
      } else {
        instance.edgesVerticesIndexes = null;
      }
    } else if ("vertices".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<Double[]> collection1 = new ArrayList<Double[]>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          Double[] item1;
          if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
            List<Double> collection2 = new ArrayList<Double>();
            while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
              Double singleItem2;
              if (jsonParser.getCurrentToken() == JsonToken.VALUE_NULL) {
                singleItem2 = null;
              } else {
                // A vertex row [2.5, 7.0] gives {2.5, 7.0}, which the builder reads as x then y.
                singleItem2 = jsonParser.getValueAsDouble();
              }
              collection2.add(singleItem2);
            }
            item1 = collection2.toArray(new Double[collection2.size()]);
          } else {
            // Keeping a null entry instead of dropping it preserves each row's position, and the
            // builder turns that position into the vertex name.
            item1 = null;
          }
          collection1.add(item1);
        }
        instance.verticesCoords = collection1;
      } else {
        instance.verticesCoords = null;
      }
    }
  }

  @Override
  public final void serialize(ElderexNavGraphApi4 object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    List<Integer[]> list1 = object.edgesVerticesIndexes;
    if (list1 != null) {
      jsonGenerator.writeFieldName("edges");
      jsonGenerator.writeStartArray();

      for (Integer[] integer1 : list1) {
        // Null rows are omitted rather than written as JSON null.
        if (integer1 != null) {
          jsonGenerator.writeStartArray();
          for (Integer integer2 : integer1) {
            // Null elements are skipped, so {3, null, 5} is written as [3, 5].
            if (integer2 != null) {
              jsonGenerator.writeNumber(integer2);
            }
          }
          jsonGenerator.writeEndArray();
        }
      }

      jsonGenerator.writeEndArray();
    }

    List<Double[]> list2 = object.verticesCoords;
    if (list2 != null) {
      jsonGenerator.writeFieldName("vertices");
      jsonGenerator.writeStartArray();

      for (Double[] double1 : list2) {
        if (double1 != null) {
          jsonGenerator.writeStartArray();
          for (Double double2 : double1) {
            if (double2 != null) {
              jsonGenerator.writeNumber(double2);
            }
          }
          jsonGenerator.writeEndArray();
        }
      }

      jsonGenerator.writeEndArray();
    }

    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
