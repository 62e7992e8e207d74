/*
 * Reads and writes ElderexNavGraphApi3 as a JSON object with an "edges" array of Edge objects and
 * a "vertices" array of Vertice objects, each element handled by that type's mapper. Other keys
 * are read past and ignored. When parsing ends, parse starts ElderexNavGraphApi3Builder on a new
 * thread and returns at once, so the returned graph is not yet linked. The builder sets
 * graphFullyReady when it is done.
 */
package com.elderex.indoorlocation.implementation.navgraph;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class ElderexNavGraphApi3$$JsonObjectMapper extends JsonMapper<ElderexNavGraphApi3> {
  private static final JsonMapper<Edge> EDGE__JSONOBJECTMAPPER = LoganSquare.mapperFor(Edge.class);
  private static final JsonMapper<Vertice> VERTICE__JSONOBJECTMAPPER = LoganSquare.mapperFor(Vertice.class);

  @Override
  public final ElderexNavGraphApi3 parse(JsonParser jsonParser) throws IOException {
    ElderexNavGraphApi3 instance = new ElderexNavGraphApi3();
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
    // the vertex map and edge weights are built in the background
    new Thread(new ElderexNavGraphApi3Builder(instance)).start();
    return instance;
  }

  @Override
  public final void parseField(ElderexNavGraphApi3 instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("edges".equals(fieldName)) {
      // A non-array value, JSON null included, leaves edges null rather than empty.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<Edge> collection1 = new ArrayList<Edge>();
        // Each element goes through the Edge mapper, which returns null for a non-object element;
        // such nulls are kept in the list.
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          Edge item1 = EDGE__JSONOBJECTMAPPER.parse(jsonParser);
          collection1.add(item1);
        }
        instance.edges = collection1;
      } else {
        instance.edges = null;
      }
    } else if ("vertices".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<Vertice> collection1 = new ArrayList<Vertice>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          Vertice item1 = VERTICE__JSONOBJECTMAPPER.parse(jsonParser);
          collection1.add(item1);
        }
        instance.vertices = collection1;
      } else {
        instance.vertices = null;
      }
    }
  }

  @Override
  public final void serialize(ElderexNavGraphApi3 object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    // A null list is omitted rather than written as JSON null. Once the builder has run, both
    // lists are null, so only an empty object is written.
    List<Edge> list1 = object.edges;
    if (list1 != null) {
      jsonGenerator.writeFieldName("edges");
      jsonGenerator.writeStartArray();

      for (Edge edge1 : list1) {
        // Null elements are left out, so the written array can be shorter than the list.
        if (edge1 != null) {
          EDGE__JSONOBJECTMAPPER.serialize(edge1, jsonGenerator, true);
        }
      }

      jsonGenerator.writeEndArray();
    }

    List<Vertice> list2 = object.vertices;
    if (list2 != null) {
      jsonGenerator.writeFieldName("vertices");
      jsonGenerator.writeStartArray();

      for (Vertice vertice1 : list2) {
        if (vertice1 != null) {
          VERTICE__JSONOBJECTMAPPER.serialize(vertice1, jsonGenerator, true);
        }
      }

      jsonGenerator.writeEndArray();
    }

    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
