/*
 * Converts Application objects to and from JSON with the Jackson streaming API. parse walks the
 * fields of one JSON object and hands each field to parseField. parseField fills the matching
 * field and passes each element of the u_venues array to the shared Venue mapper. serialize writes
 * the same fields back, nesting each venue as its own object. Fields with unknown names are
 * ignored on read.
 */
package com.elderex.indoorlocation.implementation.content.resource;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class Application$$JsonObjectMapper extends JsonMapper<Application> {
  /**
   * Looked up once when the class loads, then reused for every venue in both directions.
   */
  private static final JsonMapper<Venue> COM_ELDEREX_INDOORLOCATION_IMPLEMENTATION_CONTENT_RESOURCE_VENUE__JSONOBJECTMAPPER = LoganSquare.mapperFor(Venue.class);

  @Override
  public Application parse(com.fasterxml.jackson.core.JsonParser jsonParser) throws IOException {
    Application instance = new Application();
    // At the top level the parser may not have read a token yet; when called for a nested value it
    // already sits on START_OBJECT.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != com.fasterxml.jackson.core.JsonToken.START_OBJECT) {
      // Any non-object value, such as a JSON null or an array, is skipped whole and yields null.
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != com.fasterxml.jackson.core.JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      // Moves from the field name onto its value, which parseField then reads.
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips an object or array value that parseField did not consume, such as an unknown field.
      // After a scalar or a fully read array it does nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(Application instance, String fieldName, com.fasterxml.jackson.core.JsonParser jsonParser) throws IOException {
    if ("anti_hacking_protocol".equals(fieldName)) {
      // A JSON null here gives a null field.
      instance.anti_hacking_protocol = jsonParser.getValueAsString(null);
    } else if ("namespace_uid".equals(fieldName)) {
      instance.namespace_uid = jsonParser.getValueAsString(null);
    } else if ("normal_proximity_uuid".equals(fieldName)) {
      instance.normal_proximity_uuid = jsonParser.getValueAsString(null);
    } else if ("secure_proximity_uuid".equals(fieldName)) {
      instance.secure_proximity_uuid = jsonParser.getValueAsString(null);
    } else if ("service_proximity_uuid".equals(fieldName)) {
      instance.service_proximity_uuid = jsonParser.getValueAsString(null);
    } else if ("u_venues".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == com.fasterxml.jackson.core.JsonToken.START_ARRAY) {
        ArrayList<Venue> collection1 = new ArrayList<Venue>();
        while (jsonParser.nextToken() != com.fasterxml.jackson.core.JsonToken.END_ARRAY) {
          Venue mapped1;
          // An element that is not an object is added to the list as null.
          mapped1 = COM_ELDEREX_INDOORLOCATION_IMPLEMENTATION_CONTENT_RESOURCE_VENUE__JSONOBJECTMAPPER.parse(jsonParser);
          collection1.add(mapped1);
        }
        instance.u_venues = collection1;
      } else {
        instance.u_venues = null;
      }
    } else if ("verification_key".equals(fieldName)) {
      instance.verification_key = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(Application object, com.fasterxml.jackson.core.JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // Passing false lets a caller write these fields into an object it has already opened.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Null strings are left out of the output entirely rather than written as JSON null.
    if (object.anti_hacking_protocol != null) {
      jsonGenerator.writeStringField("anti_hacking_protocol", object.anti_hacking_protocol);
    }
    if (object.namespace_uid != null) {
      jsonGenerator.writeStringField("namespace_uid", object.namespace_uid);
    }
    if (object.normal_proximity_uuid != null) {
      jsonGenerator.writeStringField("normal_proximity_uuid", object.normal_proximity_uuid);
    }
    if (object.secure_proximity_uuid != null) {
      jsonGenerator.writeStringField("secure_proximity_uuid", object.secure_proximity_uuid);
    }
    if (object.service_proximity_uuid != null) {
      jsonGenerator.writeStringField("service_proximity_uuid", object.service_proximity_uuid);
    }
    List<Venue> lista = object.u_venues;
    if (lista != null) {
      jsonGenerator.writeFieldName("u_venues");
      jsonGenerator.writeStartArray();
      for (Venue venue : lista) {
        // Null venues are left out, so a list containing nulls comes back shorter after a round
        // trip.
        if (venue != null) {
          COM_ELDEREX_INDOORLOCATION_IMPLEMENTATION_CONTENT_RESOURCE_VENUE__JSONOBJECTMAPPER.serialize(venue, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (object.verification_key != null) {
      jsonGenerator.writeStringField("verification_key", object.verification_key);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
