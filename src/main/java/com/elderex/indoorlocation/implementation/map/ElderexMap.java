/*
 * Holds one indoor map level, with its beacons, zones, non-walkable zones, POIs, anchor pair and
 * tile and image URLs, behind the public ElderexMap interface. After the JSON mapper fills the
 * public fields, initialize builds a GeoProjection when all four anchor coordinates are nonzero.
 * It then uses that projection to stamp geographic positions on the beacons and POIs. The
 * coordinate and distance conversions return null while the projection is absent. setUuid pushes
 * the map uuid into the map's beacons. tryToFillBeaconWithMapDataIfMatching copies that uuid onto
 * scanned beacons, and getBeaconsMatchingMap then selects them by it. Zone queries sort zones by
 * distance to a point before testing containment.
 */
package com.elderex.indoorlocation.implementation.map;

import com.bluelinelabs.logansquare.LoganSquare;
import com.elderex.indoorlocation.ElderexCoordinates2D;
import com.elderex.indoorlocation.ElderexPoint;
import com.elderex.indoorlocation.ElderexSize;
import com.elderex.indoorlocation.implementation.ILBeacon;
import com.elderex.indoorlocation.implementation.ElderexIndoorLocationSDK;
import com.elderex.indoorlocation.implementation.ElderexPoi;
import com.elderex.indoorlocation.implementation.ElderexZone;
import com.elderex.indoorlocation.implementation.content.resource.Application;
import com.elderex.indoorlocation.implementation.content.resource.GeoTransform;
import com.elderex.indoorlocation.implementation.content.resource.Map;
import com.elderex.indoorlocation.implementation.content.resource.Venue;
import com.elderex.indoorlocation.implementation.coordinates.ElderexGeoAnchorPair;
import com.elderex.indoorlocation.obfuscated.DeviceUtils;
import com.elderex.indoorlocation.obfuscated.GeoProjection;
import com.elderex.indoorlocation.obfuscated.TransformHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@SuppressWarnings("unchecked")
public class ElderexMap implements com.elderex.indoorlocation.ElderexMap {
    public static final String TAG = "ElderexMap";
    /**
     * The JSON mapper writes these public fields directly. zones is read from "zones_polygons",
     * anchorPair from "anchors" and nonWalkableZones from "non_walkable_zones", and the other
     * fields use their own names as keys.
     */
    public String proximity_UUID;
    public List<ElderexZone> zones;
    public List<ILBeacon> beacons;
    public ElderexGeoAnchorPair anchorPair;
    public int level;
    public String ext_level;
    public ElderexSize map_size;
    public ElderexPoi [] pois;
    public List<ElderexZone> nonWalkableZones;
    public String tiles_url_base;
    public String map_original_url;
    public boolean switchable_to_outdoor;

    /**
     * uuid is not read from JSON. It is set only through setUuid, and getBeaconsMatchingMap
     * compares against it.
     */
    private String uuid;
    private Date timeStamp;
    /**
     * Nothing in this class assigns navGraph. getClosestNavigablePointFromPosition and
     * getPathForPoints call it directly.
     */
    public DeviceUtils navGraph;
    /**
     * Stays null unless initialize finds all four anchor coordinates nonzero. Every conversion
     * method checks it first.
     */
    private GeoProjection projection;

    /**
     * The time stamp records when parsing finished. An anchor lying exactly on latitude 0 or
     * longitude 0 leaves projection null. The projection has to be built before the two position
     * updates, which do nothing without it.
     */
    void initialize(){
        timeStamp = new Date();

        if(getAnchors().fromAnchor.coordinates().getLatitude() != 0 && getAnchors().fromAnchor.coordinates().getLongitude() != 0
            && getAnchors().toAnchor.coordinates().getLatitude() != 0 && getAnchors().toAnchor.coordinates().getLongitude() != 0) {
            projection = new GeoProjection(getAnchors());
        }

        updateBeaconPositions();
        updatePoiPositions();
    }

    @Override
    public List<com.elderex.indoorlocation.ElderexPoi> getPois() {
        // Returns a new list on every call, empty when pois is null, and the list holds the same
        // POI objects.
        ArrayList<com.elderex.indoorlocation.ElderexPoi> result = new ArrayList();

        if(pois == null)
            return result;

        Collections.addAll(result, pois);

        return result;
    }

    public boolean isSwitchableToOutdoor() {
        return switchable_to_outdoor;
    }

    public void setUuid(String uuid){
        this.uuid = uuid;
        // Puts the map uuid on every map beacon so that copyMapData can later hand it to scanned
        // beacons.
        for (ILBeacon b : beacons){
            b.setMapUuid(this.uuid);
        }
    }

    @Override
    public String getUuid(){
        return uuid;
    }

    public Date getTimeStamp(){
        return timeStamp;
    }

    @Override
    public String getProximityUUID(){
        return this.proximity_UUID;
    }

    @Override
    public String getTilesBaseUrl() {
        return tiles_url_base;
    }

    @Override
    public List<com.elderex.indoorlocation.ILBeacon> getBeacons(){
        // Returns a copy, so adding to or removing from the returned list does not change the map.
        // The beacon objects are shared.
        if(this.beacons != null) {
            return new ArrayList<>(this.beacons);
        } else {
            return new ArrayList<>();
        }
    }

    @Override
    public List<com.elderex.indoorlocation.ElderexZone> getZones() {
        if (zones != null) {
            return new ArrayList<>(zones);
        } else {
            return new ArrayList<>();
        }
    }

    @Override
    public ElderexSize getSize() {
        return map_size;
    }

    @Override
    public String getImageUrl() {
        return map_original_url;
    }

    @Override
    public com.elderex.indoorlocation.ElderexZone getZoneByID(int zoneId) {
        if (zones != null) {
            // A linear scan returns the first zone with an equal id. It returns null when there is
            // no match or zones is null.
            for (ElderexZone zone : zones) {
                if (zone.getId() == zoneId) {
                    return zone;
                }
            }
        }
        return null;
    }

    @Override
    public com.elderex.indoorlocation.ElderexZone getZoneByName(String zoneName) {
        if (zones != null) {
            for (ElderexZone zone : zones) {
                // Case-sensitive comparison, called on each zone's name.
                if (zone.getName().equals(zoneName)) {
                    return zone;
                }
            }
        }
        return null;
    }

    @Override
    public List<com.elderex.indoorlocation.ElderexZone> getZonesByTag(String tag) {
        List<com.elderex.indoorlocation.ElderexZone> zonesFound = new ArrayList<>();
        if (zones != null) {
            for (ElderexZone zone : zones) {
                // Collects every zone whose tags contain tag, in list order.
                if (zone.getTags().contains(tag)) {
                    zonesFound.add(zone);
                }
            }
        }
        return zonesFound;
    }

    @Override
    public ElderexPoint getClosestNavigablePointFromPosition(ElderexPoint point) {
        return navGraph.getClosestVerticePosition(point);
    }

    public DeviceUtils navGraph(){
        return this.navGraph;
    }

    /**
     * Returns a copy of zones sorted by rising distance with a bubble sort. Pairs are swapped only
     * when strictly greater, so zones at equal distance keep their order. For distances [5, 2, 8],
     * the first pass gives [2, 5, 8]. A null point or null zones gives an empty list.
     */
    private ArrayList zonesSortedByDistance(final ElderexPoint point){
        if (point == null){
            return new ArrayList();
        }
        if (zones == null){
            return new ArrayList();
        }

        ArrayList<ElderexZone> zonesMutable = new ArrayList<>(zones);
        // After pass k the k+1 farthest zones sit at the end, so the inner loop stops before them.
        for (int k = 0; k < zonesMutable.size()-1; k++) {
            for (int j = 1; j < zonesMutable.size() - k; j++) {
                if(zonesMutable.get(j-1).getDistanceToPoint(point) > zonesMutable.get(j).getDistanceToPoint(point)){
                    ElderexZone zoneWork = zonesMutable.get(j-1);
                    zonesMutable.set(j-1, zonesMutable.get(j));
                    zonesMutable.set(j, zoneWork);
                }
            }
        }
        return zonesMutable;
    }

    // Nearest zone that does not contain the given point.
    public ElderexZone closestZone(final ElderexPoint point){


        if(zones == null || zones.size() <= 0 || point == null)
            return null;

        ArrayList<ElderexZone> zonesByDistance = zonesSortedByDistance(point);

        // Returns the nearest zone that does not contain the point, and null when every zone
        // contains it.
        for (ElderexZone z : zonesByDistance){
            if (!z.isInsideZone(point)){
                return z;
            }
        }

        return null;
    }

    public ElderexGeoAnchorPair getAnchors() {
        return this.anchorPair;
    }

    @Override
    public int getLevel() {
        return this.level;
    }

    @Override
    public ElderexCoordinates2D getTopLeftAnchorCoordinates(){
        // Returns null when no anchors were parsed. The from anchor is reported as the top-left
        // corner.
        return (anchorPair != null) ? anchorPair.fromAnchor.coordinates().toDeg() : null;
    }

    @Override
    public ElderexCoordinates2D getBottomRightAnchorCoordinates(){
        return (anchorPair != null) ? anchorPair.toAnchor.coordinates().toDeg() : null;
    }

    @Override
    public List<ElderexPoint> getPathForPoints(ElderexPoint start, ElderexPoint targetedLocation) {
        // Returns null until navGraph reports its graph as fully ready.
        if (!navGraph.isGraphFullyReady()) {
            return null;
        }
        return navGraph.path(start, targetedLocation);
    }

    private void updatePoiPositions() {
        // Each POI's geographic position is recomputed from its map position.
        if((projection != null) && (pois != null)) {
            for (ElderexPoi poi : pois) {
                poi.setGeographicalPosition(projection.toGeoCoordinates(poi.getPosition()).toDeg());
            }
        }
    }

    private void updateBeaconPositions() {
        if(projection != null) {
            // Each beacon's geographic position is recomputed from its map position.
            for (ILBeacon beacon : beacons) {
                beacon.setGeographicalPosition(projection.toGeoCoordinates(beacon.getPosition()).toDeg());
            }
        }
    }

    @Override
    public ElderexCoordinates2D getGeoCoordinates(ElderexPoint cartesianCoordinates){
        if(projection != null && cartesianCoordinates != null)
            return projection.toGeoCoordinates(cartesianCoordinates);

        return null;
    }

    @Override
    public ElderexPoint getCartesianCoordinates(ElderexCoordinates2D geographicalCoordinates){
        // Projects both the geographic point and the projection origin with GeoProjection.project.
        // It scales their offset by scaleFactor at the origin's projected y and multiplies each
        // axis component by that axis's squared length. It then solves for map coordinates, adds
        // originPoint and divides y by yScale. With xAxis (1,0) and yAxis (0,1), the determinant
        // is 1, so mapX = alongX and mapY = alongY.
        if(projection != null && geographicalCoordinates != null) {
            ElderexPoint projected = GeoProjection.project(geographicalCoordinates.toRadians());
            double scale = GeoProjection.scaleFactor(GeoProjection.project(projection.originCoordinates).y);
            ElderexPoint projectedOrigin = GeoProjection.project(projection.originCoordinates);
            double alongX = (projected.x - projectedOrigin.x) * scale * GeoProjection.dot(projection.xAxis, projection.xAxis);
            // The y offset is taken origin-minus-point, the opposite order to the x offset.
            double alongY = (-projected.y + projectedOrigin.y) * scale * GeoProjection.dot(projection.yAxis, projection.yAxis);
            // solve the 2x2 linear system spanned by the two axis vectors
            double mapY = (projection.xAxis.x * alongY - projection.yAxis.x * alongX)
                    / (projection.xAxis.x * projection.yAxis.y - projection.xAxis.y * projection.yAxis.x);
            // Back-substitutes mapY into the x-axis equation, which needs xAxis.x to be nonzero.
            double mapX = (alongX - projection.xAxis.y * mapY) / projection.xAxis.x;
            return new ElderexPoint(Double.valueOf(mapX + projection.originPoint.x),
                    Double.valueOf((mapY + projection.originPoint.y) / GeoProjection.yScale));
        }

        return null;
    }

    /**
     * Finds this map's geo_transform by matching uuid across the application's venues. The
     * labelled break leaves both loops at the first match. It returns null when there is no
     * application, no matching map or no transform.
     */
    public ElderexCoordinates2D geoCoordinatesFromGeoTransform(ElderexPoint cartesianCoordinates) {
        Application app = ElderexIndoorLocationSDK.getApplication();
        GeoTransform geoTransform = null;
        if (app != null) {
            venues:
            for (Venue venue : app.u_venues) {
                if (venue.u_maps == null) continue;
                for (Map map : venue.u_maps) {
                    if (map != null && map.uuid.equals(uuid)) {
                        geoTransform = map.geo_transform;
                        break venues;
                    }
                }
            }
        }

        if (geoTransform == null || geoTransform.transform == null)
            return null;

        TransformHolder transformHolder = new TransformHolder(geoTransform.transform);

        double xm = (double) (cartesianCoordinates.x);
        double ym = (double) (cartesianCoordinates.y);

        // Affine mapping from map coordinates to longitude and latitude. For example, with x0 =
        // 10, x_res = 2, x_skew = 0 and a point at x = 3, the longitude is 16.
        double xLon = transformHolder.transform.x0 + xm * transformHolder.transform.x_res + ym * transformHolder.transform.x_skew;
        double yLat = transformHolder.transform.y0 + ym * transformHolder.transform.y_res + xm * transformHolder.transform.x_skew;

        // Latitude is passed first and longitude second.
        return new ElderexCoordinates2D(yLat, xLon, false);
    }

    public Double convertPixelDistanceToMeters(Double pixels) {
        // Divides by pixelsPerMeter, so 50 pixels at 25 pixels per metre gives 2 metres. Returns
        // null without a projection.
        return (projection != null) ? pixels/projection.pixelsPerMeter : null;
    }

    public Double convertMetersDistanceToPixels(Double meters) {
        return (projection != null) ? meters*projection.pixelsPerMeter : null;
    }

    /**
     * In rotating-advertisement mode a matching major is enough. Otherwise both major and minor
     * must match. Either way only the first matching map beacon is used. The same scanned beacon
     * object is returned, filled in or unchanged.
     */
    public ILBeacon tryToFillBeaconWithMapDataIfMatching(ILBeacon beacon) {

        for (ILBeacon mapBeacon : beacons) {
            if (ElderexIndoorLocationSDK.isRotatingAdvertisement()){
                if (beacon.getMajor() == mapBeacon.getMajor()) {
                    copyMapData(mapBeacon, beacon);
                    return beacon;
                }
            } else {
                if (beacon.getMajor() == mapBeacon.getMajor() && beacon.getMinor() == mapBeacon.getMinor()) {
                    copyMapData(mapBeacon, beacon);
                    break;
                }
            }
        }

        return beacon;
    }

    /**
     * Map data flows into the scanned beacon: uuid, geographic position, major, minor and
     * position. weight flows the other way, into the map beacon. Copying minor matters in rotating
     * mode, where the scanned minor may differ.
     */
    private static void copyMapData(ILBeacon mapBeacon, ILBeacon beacon) {
        mapBeacon.weight = beacon.weight;
        beacon.setMapUuid(mapBeacon.getMapUuid());
        beacon.setGeographicalPosition(mapBeacon.getGeographicalPosition());
        beacon.setMajor(mapBeacon.getMajor());
        beacon.setMinor(mapBeacon.getMinor());
        beacon.setPosition(mapBeacon.getPosition());
    }

    /**
     * Keeps only scanned beacons whose map uuid equals this map's uuid, ignoring case, and that
     * have a position. A beacon that was never filled from map data has no map uuid, so it is
     * dropped.
     */
    public synchronized List<ILBeacon> getBeaconsMatchingMap(List<ILBeacon> scannedBeacons) {
        List<ILBeacon> mapBeacons = new ArrayList<ILBeacon>();

        for (ILBeacon b : scannedBeacons) {
            if (b.getMapUuid() != null && b.getMapUuid().equalsIgnoreCase(this.uuid) && b.getPosition() != null) {
                mapBeacons.add(b);
            }
        }


        return mapBeacons;
    }

    public boolean isRectified(){
        // Uses the same four-coordinate test that initialize uses to decide whether to build the
        // projection.
        if (getAnchors().fromAnchor.coordinates().getLatitude() != 0 && getAnchors().fromAnchor.coordinates().getLongitude() != 0
                && getAnchors().toAnchor.coordinates().getLatitude() != 0 && getAnchors().toAnchor.coordinates().getLongitude() != 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public List<com.elderex.indoorlocation.ElderexZone> getZonesForPosition(ElderexPoint point) {
        List<com.elderex.indoorlocation.ElderexZone> zonesFound = new ArrayList<>();

        if(point == null)
            return zonesFound;

        // Returns the zones that contain the point, nearest first. The list is empty for a null
        // point or null zones.
        ArrayList<ElderexZone> zonesByDistance = zonesSortedByDistance(point);

        for(ElderexZone z :zonesByDistance){
            if (z.isInsideZone(point)){
                zonesFound.add(z);
            }
        }

        return zonesFound;
    }

    public boolean isInsideNonWalkableZone(ElderexPoint point) {
        // Returns true as soon as any non-walkable zone contains the point.
        for (ElderexZone zone : nonWalkableZones) {
            if (zone.isInsideZone(point)) {
                return true;
            }
        }
        return false;
    }

    public ElderexPoint movePointOutsideNonWalkableZones(ElderexPoint point) {
        ElderexPoint newPoint = point;
        // Only the first containing zone in list order is used, so the moved point may still fall
        // inside another non-walkable zone. When no zone contains the point, it is returned
        // unchanged.
        for (ElderexZone zone : nonWalkableZones) {
            if (zone.isInsideZone(point)) {
                newPoint = zone.getClosestPointOutsideZone(point);
                break;
            }
        }
        return newPoint;
    }

    @Override
    public String getExternalLevelId() {
        return ext_level;
    }

    @Override
    public String toString() {
        try {
            // Serializes through the JSON mapper above and returns null if an IOException is
            // thrown.
            return LoganSquare.serialize(this);
        } catch (IOException e) {
            return null;
        }
    }


}
