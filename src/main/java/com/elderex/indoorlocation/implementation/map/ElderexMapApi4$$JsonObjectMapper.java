/*
 * Uses the same JSON shape as the ElderexMapApi3 mapper, but "navigation_graph" is read as an
 * ElderexNavGraphApi4, whose parse also starts its background builder thread. Other keys go to the
 * ElderexMap mapper. initialize runs after the last field, so the graph is moved into navGraph
 * only once everything is read.
 */
package com.elderex.indoorlocation.implementation.map;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.elderex.indoorlocation.implementation.navgraph.ElderexNavGraphApi4;

import java.io.IOException;

public final class ElderexMapApi4$$JsonObjectMapper extends JsonMapper<ElderexMapApi4> {
  private static final JsonMapper<ElderexMap> parentObjectMapper = LoganSquare.mapperFor(com.elderex.indoorlocation.implementation.map.ElderexMap.class);
  private static final JsonMapper<ElderexNavGraphApi4> NAV_GRAPH_API4__JSONOBJECTMAPPER = LoganSquare.mapperFor(ElderexNavGraphApi4.class);

  @Override
  public final ElderexMapApi4 parse(JsonParser jsonParser) throws IOException {
    ElderexMapApi4 instance = new ElderexMapApi4();
    // Advances once when nothing has been read yet, so the method works both on a new parser and
    // on one already positioned at an object.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Non-object input yields null after its whole value is skipped.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips any nested value left unconsumed, so the loop's next token is the following key or
      // END_OBJECT.
      jsonParser.skipChildren();
    }
    instance.initialize();
    return instance;
  }

  @Override
  public final void parseField(ElderexMapApi4 instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("navigation_graph".equals(fieldName)) {
      instance.nav_graph = NAV_GRAPH_API4__JSONOBJECTMAPPER.parse(jsonParser);
    } else {
      parentObjectMapper.parseField(instance, fieldName, jsonParser);
    }
  }

  @Override
  public final void serialize(ElderexMapApi4 object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    // A null graph is omitted rather than written as JSON null.
    if (object.nav_graph != null) {
      jsonGenerator.writeFieldName("navigation_graph");
      NAV_GRAPH_API4__JSONOBJECTMAPPER.serialize(object.nav_graph, jsonGenerator, true);
    }

    // Passing false appends the parent's fields to this object instead of opening a nested one.
    parentObjectMapper.serialize(object, jsonGenerator, false);

    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
