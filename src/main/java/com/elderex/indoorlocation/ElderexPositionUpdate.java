package com.elderex.indoorlocation;

import java.util.Date;
import java.util.List;

/**
 * Class containing position update event data
 */
public class ElderexPositionUpdate {
    private ElderexPosition estimatedPosition;
    private ElderexPosition smoothedPosition;
    private ElderexPosition closestNavigablePoint;
    private ILBeacon closestBeacon;
    private List<ElderexZone> zones;
    private ElderexZone closestZone;
    private Date timestamp;
    /**
     * Holds whatever int the constructor received. The constructor does not limit it to the
     * UPDATE_ORIGIN_* values.
     */
    private int updateOrigin;
    private double accuracy;

    /**
     * Position update origin types
     */
    public static final int UPDATE_ORIGIN_BEACONS = 0;
    public static final int UPDATE_ORIGIN_MOTION = 1;
    public static final int UPDATE_ORIGIN_GPS = 2;
    public static final int UPDATE_ORIGIN_UNKNOWN = 3;
    public static final int UPDATE_ORIGIN_BEACONS_ATTRACTOR = 4;

    /**
     * closestZone comes before zones here, unlike the field order, so check the argument order.
     * The timestamp Date and the zones list are kept by reference. Changes the caller makes to
     * them afterwards show through the getters.
     */
    public ElderexPositionUpdate(ElderexPosition estimatedPosition, ElderexPosition smoothedPosition, ElderexPosition closestNavigablePoint, ILBeacon closestBeacon, ElderexZone closestZone, List<ElderexZone> zones, Date timestamp, int updateOrigin, double accuracy){
        this.estimatedPosition = estimatedPosition;
        this.smoothedPosition = smoothedPosition;
        this.closestNavigablePoint = closestNavigablePoint;
        this.closestBeacon = closestBeacon;
        this.closestZone = closestZone;
        this.zones = zones;
        this.timestamp = timestamp;
        this.updateOrigin = updateOrigin;
        this.accuracy = accuracy;
    }

    /**
     * The raw estimated position
     * @return estimatedPosition
     */
    public ElderexPosition getEstimatedPosition() { return estimatedPosition; }

    /**
     * The smoothed estimated position
     * @return smoothedPosition
     */
    public ElderexPosition getSmoothedPosition() { return smoothedPosition; }

    /**
     * The closest navigable point
     * @return closestNavigablePoint
     */
    public ElderexPosition getClosestNavigablePoint() { return closestNavigablePoint; }

    /**
     * The closest beacon to user
     * @return closestBeacon
     */
    public ILBeacon getClosestBeacon() { return closestBeacon; }

    /**
     * The zone user is considered to be located at
     * @return closestZone
     */
    public ElderexZone getClosestZone() { return closestZone; }

    /**
     * Zones related to the user position
     * @return zones
     */
    public List<ElderexZone> getZones() { return zones; }

    /**
     * Date of update
     * @return timestamp
     */
    public Date getTimestamp() { return timestamp; }

    /**
     * Position update origin type, one of the UPDATE_ORIGIN_* constants
     * @return updateOrigin
     */
    public int getUpdateOrigin() { return updateOrigin; }

    /**
     * Precision of estimated position
     * @return accuracy
     */
    public double getAccuracy() { return accuracy; }
}
