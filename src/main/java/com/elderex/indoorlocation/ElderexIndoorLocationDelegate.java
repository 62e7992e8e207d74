package com.elderex.indoorlocation;

import java.util.List;

/**
 * Receives the position, zone, beacon and map events of the indoor location manager.
 */
public interface ElderexIndoorLocationDelegate {
    void positionChanged(ElderexPositionUpdate positionUpdate);

    void closestBeaconChanged(ElderexPositionUpdate positionUpdate);

    void closestNavigablePointChanged(ElderexPositionUpdate positionUpdate);

    void closestZoneChanged(ElderexPositionUpdate positionUpdate);

    void movementChanged(boolean moving);

    void zonesChanged(List<ElderexZone> zones);

    void beaconsUpdated(List<ILBeacon> beacons);

    void mapChanged(String mapUuid, int level);
}
