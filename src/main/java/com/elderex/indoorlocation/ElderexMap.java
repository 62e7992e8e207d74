/*
 * Read-only view of one indoor map. It gathers the map's content (beacons, zones, POIs, size,
 * images) and offers queries over it: zone lookups, snapping to the navigation graph, path
 * finding, and conversion between map points and geographic coordinates tied to the two anchors.
 */
package com.elderex.indoorlocation;

import java.util.List;

/**
 * Indoor map: its beacons, zones, POIs, navigation graph and geographic anchoring.
 */
public interface ElderexMap {
    List<ElderexPoi> getPois();

    String getUuid();

    String getProximityUUID();

    String getTilesBaseUrl();

    List<ILBeacon> getBeacons();

    List<ElderexZone> getZones();

    ElderexSize getSize();

    String getImageUrl();

    ElderexZone getZoneByID(int zoneId);

    ElderexZone getZoneByName(String zoneName);

    List<ElderexZone> getZonesByTag(String tag);

    ElderexPoint getClosestNavigablePointFromPosition(ElderexPoint point);

    int getLevel();

    ElderexCoordinates2D getTopLeftAnchorCoordinates();

    ElderexCoordinates2D getBottomRightAnchorCoordinates();

    List<ElderexPoint> getPathForPoints(ElderexPoint start, ElderexPoint targetedLocation);

    /**
     * getGeoCoordinates and getCartesianCoordinates convert in opposite directions between map
     * points and geographic coordinates.
     */
    ElderexCoordinates2D getGeoCoordinates(ElderexPoint cartesianCoordinates);

    ElderexPoint getCartesianCoordinates(ElderexCoordinates2D geographicalCoordinates);

    List<ElderexZone> getZonesForPosition(ElderexPoint point);

    String getExternalLevelId();
}
