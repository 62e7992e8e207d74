/*
 * Converts BeaconLookUpTableEntriesList objects to and from JSON, where the whole object is one
 * field holding an array of entries. parse reads the outer object and hands each field to
 * parseField. parseField builds the list by passing each array element to the
 * BeaconLookUpTableEntry mapper. serialize writes the list back the same way.
 */
package com.elderex.indoorlocation.implementation.content.resource;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class BeaconLookUpTableEntriesList$$JsonObjectMapper extends JsonMapper<BeaconLookUpTableEntriesList> {
  /**
   * Fetched once at class load and shared by parsing and serialization.
   */
  private static final JsonMapper<BeaconLookUpTableEntry> COM_ELDEREX_INDOORLOCATION_IMPLEMENTATION_CONTENT_RESOURCE_BEACONLOOKUPTABLEENTRY__JSONOBJECTMAPPER = LoganSquare.mapperFor(BeaconLookUpTableEntry.class);

  @Override
  public BeaconLookUpTableEntriesList parse(com.fasterxml.jackson.core.JsonParser jsonParser) throws IOException {
    BeaconLookUpTableEntriesList instance = new BeaconLookUpTableEntriesList();
    // Reads the first token when the parser has not been advanced yet.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != com.fasterxml.jackson.core.JsonToken.START_OBJECT) {
      // Non-object input is skipped and produces null rather than an empty wrapper.
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != com.fasterxml.jackson.core.JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Consumes any unread nested value so the loop lands on the next field name.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(BeaconLookUpTableEntriesList instance, String fieldName, com.fasterxml.jackson.core.JsonParser jsonParser) throws IOException {
    if ("beaconLookUpTableEntriesList".equals(fieldName)) {
      // A missing field leaves the list null, and a present non-array value also sets it to null.
      if (jsonParser.getCurrentToken() == com.fasterxml.jackson.core.JsonToken.START_ARRAY) {
        ArrayList<BeaconLookUpTableEntry> collection1 = new ArrayList<BeaconLookUpTableEntry>();
        while (jsonParser.nextToken() != com.fasterxml.jackson.core.JsonToken.END_ARRAY) {
          BeaconLookUpTableEntry mapped1;
          // Each element is parsed from the current token; an element that is not an object
          // becomes a null entry.
          mapped1 = COM_ELDEREX_INDOORLOCATION_IMPLEMENTATION_CONTENT_RESOURCE_BEACONLOOKUPTABLEENTRY__JSONOBJECTMAPPER.parse(jsonParser);
          collection1.add(mapped1);
        }
        instance.beaconLookUpTableEntriesList = collection1;
      } else {
        instance.beaconLookUpTableEntriesList = null;
      }
    }
  }

  @Override
  public void serialize(BeaconLookUpTableEntriesList object, com.fasterxml.jackson.core.JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    List<BeaconLookUpTableEntry> lista = object.beaconLookUpTableEntriesList;
    if (lista != null) {
      jsonGenerator.writeFieldName("beaconLookUpTableEntriesList");
      jsonGenerator.writeStartArray();
      for (BeaconLookUpTableEntry beaconlookuptableentry : lista) {
        // Null entries are skipped, so they do not survive serialization.
        if (beaconlookuptableentry != null) {
          COM_ELDEREX_INDOORLOCATION_IMPLEMENTATION_CONTENT_RESOURCE_BEACONLOOKUPTABLEENTRY__JSONOBJECTMAPPER.serialize(beaconlookuptableentry, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
