/*
 * Converts ElderexMap objects to and from JSON through LoganSquare's JsonMapper contract on
 * Jackson's streaming parser and generator. parse walks the top-level object one key at a time and
 * hands each key to parseField. parseField fills the matching public field and passes nested
 * objects and array elements to the child mappers held in the static fields. Once the whole object
 * is read, parse calls initialize on the new map. serialize writes the same keys back, leaving out
 * null references but always writing level and switchable_to_outdoor.
 */
package com.elderex.indoorlocation.implementation.map;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.elderex.indoorlocation.ElderexSize;
import com.elderex.indoorlocation.implementation.ILBeacon;
import com.elderex.indoorlocation.implementation.ElderexPoi;
import com.elderex.indoorlocation.implementation.ElderexZone;
import com.elderex.indoorlocation.implementation.coordinates.ElderexGeoAnchorPair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class ElderexMap$$JsonObjectMapper extends JsonMapper<ElderexMap> {
  /**
   * The child mappers are looked up once, when the class loads, and every parse and serialize call
   * shares them. The zone mapper serves both non_walkable_zones and zones_polygons.
   */
  private static final JsonMapper<ElderexGeoAnchorPair> COM_ELDEREX_INDOORLOCATION_IMPLEMENTATION_COORDINATES_UBUDUGEOANCHORPAIR__JSONOBJECTMAPPER = LoganSquare.mapperFor(ElderexGeoAnchorPair.class);
  private static final JsonMapper<ILBeacon> COM_ELDEREX_INDOORLOCATION_IMPLEMENTATION_ILBEACON__JSONOBJECTMAPPER = LoganSquare.mapperFor(ILBeacon.class);
  private static final JsonMapper<ElderexSize> COM_ELDEREX_INDOORLOCATION_UBUDUSIZE__JSONOBJECTMAPPER = LoganSquare.mapperFor(ElderexSize.class);
  private static final JsonMapper<ElderexPoi> COM_ELDEREX_INDOORLOCATION_IMPLEMENTATION_UBUDUPOI__JSONOBJECTMAPPER = LoganSquare.mapperFor(ElderexPoi.class);
  private static final JsonMapper<ElderexZone> COM_ELDEREX_INDOORLOCATION_IMPLEMENTATION_UBUDUZONE__JSONOBJECTMAPPER = LoganSquare.mapperFor(ElderexZone.class);

  @Override
  public final ElderexMap parse(JsonParser jsonParser) throws IOException {
    ElderexMap instance = new ElderexMap();
    // On a fresh parser no token has been read yet, so the parser is moved to the first token
    // before the object check.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Any value other than an object, such as a JSON null or an array, is skipped whole and gives
    // null, and initialize is not run.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // Each pass reads a FIELD_NAME and then moves to its value, so parseField always starts on the
    // value's token.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // This moves past any object or array value that parseField left unread, such as the value
      // of an unknown key. For a scalar value it does nothing, so the loop's nextToken lands on
      // the next key.
      jsonParser.skipChildren();
    }
     // This runs only after every key has been applied, because initialize reads anchorPair,
     // beacons and pois.
     instance.initialize();
    return instance;
  }

  @Override
  public final void parseField(ElderexMap instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("anchors".equals(fieldName)) {
      instance.anchorPair = COM_ELDEREX_INDOORLOCATION_IMPLEMENTATION_COORDINATES_UBUDUGEOANCHORPAIR__JSONOBJECTMAPPER.parse(jsonParser);
    }
    else if ("beacons".equals(fieldName)) {
      // Any value that is not an array, JSON null included, sets the field to null rather than to
      // an empty list.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<ILBeacon> list0 = new ArrayList<ILBeacon>();
        // Each nextToken moves onto one element's first token, and the child mapper is called from
        // there. The loop ends on the closing END_ARRAY.
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          ILBeacon object = COM_ELDEREX_INDOORLOCATION_IMPLEMENTATION_ILBEACON__JSONOBJECTMAPPER.parse(jsonParser);
          list0.add(object);
        }
        instance.beacons = list0;
      } else {
        instance.beacons = null;
      }
    }
    else if ("ext_level".equals(fieldName)) {
      // With a null default, a JSON null gives null, while numbers and booleans come back as their
      // text.
      instance.ext_level = jsonParser.getValueAsString(null);
    }
    else if ("level".equals(fieldName)) {
      // A JSON null or a non-numeric string gives 0, and a float such as 3.7 is cut to 3.
      instance.level = jsonParser.getValueAsInt();
    }
    else if ("map_original_url".equals(fieldName)) {
      instance.map_original_url = jsonParser.getValueAsString(null);
    }
    else if ("map_size".equals(fieldName)) {
      instance.map_size = COM_ELDEREX_INDOORLOCATION_UBUDUSIZE__JSONOBJECTMAPPER.parse(jsonParser);
    }
    else if ("non_walkable_zones".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<ElderexZone> list0 = new ArrayList<ElderexZone>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          ElderexZone object = COM_ELDEREX_INDOORLOCATION_IMPLEMENTATION_UBUDUZONE__JSONOBJECTMAPPER.parse(jsonParser);
          list0.add(object);
        }
        instance.nonWalkableZones = list0;
      } else {
        instance.nonWalkableZones = null;
      }
    }
    else if ("pois".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<ElderexPoi> list0 = new ArrayList<ElderexPoi>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          ElderexPoi object = COM_ELDEREX_INDOORLOCATION_IMPLEMENTATION_UBUDUPOI__JSONOBJECTMAPPER.parse(jsonParser);
          list0.add(object);
        }
        // pois is an array field, so the elements are gathered in a list and then copied into an
        // array sized to the count. An empty JSON array gives a zero-length array, not null.
        instance.pois = (ElderexPoi[]) list0.toArray(new ElderexPoi[list0.size()]);
      } else {
        instance.pois = null;
      }
    }
    else if ("proximity_UUID".equals(fieldName)) {
      instance.proximity_UUID = jsonParser.getValueAsString(null);
    }
    else if ("switchable_to_outdoor".equals(fieldName)) {
      // A JSON null gives false. An integer counts as true when it is nonzero, for example 2 gives
      // true and 0 gives false.
      instance.switchable_to_outdoor = jsonParser.getValueAsBoolean();
    }
    else if ("tiles_url_base".equals(fieldName)) {
      instance.tiles_url_base = jsonParser.getValueAsString(null);
    }
    else if ("zones_polygons".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<ElderexZone> list0 = new ArrayList<ElderexZone>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          ElderexZone object = COM_ELDEREX_INDOORLOCATION_IMPLEMENTATION_UBUDUZONE__JSONOBJECTMAPPER.parse(jsonParser);
          list0.add(object);
        }
        instance.zones = list0;
      } else {
        instance.zones = null;
      }
    }
  }

  @Override
  public final void serialize(ElderexMap object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    // A null reference writes no key at all, so parsing the output leaves that field at its
    // default.
    if (object.anchorPair != null) {
      jsonGenerator.writeFieldName("anchors");
      COM_ELDEREX_INDOORLOCATION_IMPLEMENTATION_COORDINATES_UBUDUGEOANCHORPAIR__JSONOBJECTMAPPER.serialize(object.anchorPair, jsonGenerator, true);
    }

    List<ILBeacon> lslist = object.beacons;
    if (lslist != null) {
      jsonGenerator.writeFieldName("beacons");
      jsonGenerator.writeStartArray();
      for (ILBeacon lsElement : lslist) {
        // Null elements are dropped, so a round trip can make a list shorter, for example three
        // beacons with one null come back as two.
        if (lsElement != null) {
          COM_ELDEREX_INDOORLOCATION_IMPLEMENTATION_ILBEACON__JSONOBJECTMAPPER.serialize(lsElement, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }

    if (object.ext_level != null) {
      jsonGenerator.writeStringField("ext_level", object.ext_level);
    }

    // level and switchable_to_outdoor are primitives, so they are written every time. level is
    // read through getLevel.
    jsonGenerator.writeNumberField("level", object.getLevel());

    if (object.map_original_url != null) {
      jsonGenerator.writeStringField("map_original_url", object.map_original_url);
    }

    if (object.map_size != null) {
      jsonGenerator.writeFieldName("map_size");
      COM_ELDEREX_INDOORLOCATION_UBUDUSIZE__JSONOBJECTMAPPER.serialize(object.map_size, jsonGenerator, true);
    }

    List<ElderexZone> lslist2 = object.nonWalkableZones;
    if (lslist2 != null) {
      jsonGenerator.writeFieldName("non_walkable_zones");
      jsonGenerator.writeStartArray();
      for (ElderexZone lsElement2 : lslist2) {
        if (lsElement2 != null) {
          COM_ELDEREX_INDOORLOCATION_IMPLEMENTATION_UBUDUZONE__JSONOBJECTMAPPER.serialize(lsElement2, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }

    ElderexPoi[] larray = object.pois;
    if (larray != null) {
      jsonGenerator.writeFieldName("pois");
      jsonGenerator.writeStartArray();
      for (ElderexPoi lsElement3 : larray) {
        if (lsElement3 != null) {
          COM_ELDEREX_INDOORLOCATION_IMPLEMENTATION_UBUDUPOI__JSONOBJECTMAPPER.serialize(lsElement3, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }

    if (object.proximity_UUID != null) {
      jsonGenerator.writeStringField("proximity_UUID", object.proximity_UUID);
    }

    jsonGenerator.writeBooleanField("switchable_to_outdoor", object.switchable_to_outdoor);

    if (object.tiles_url_base != null) {
      jsonGenerator.writeStringField("tiles_url_base", object.tiles_url_base);
    }

    List<ElderexZone> lslist3 = object.zones;
    if (lslist3 != null) {
      jsonGenerator.writeFieldName("zones_polygons");
      jsonGenerator.writeStartArray();
      for (ElderexZone lsElement4 : lslist3) {
        if (lsElement4 != null) {
          COM_ELDEREX_INDOORLOCATION_IMPLEMENTATION_UBUDUZONE__JSONOBJECTMAPPER.serialize(lsElement4, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }

    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
