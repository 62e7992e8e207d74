/*
 * Represents a beacon placed on a map, optionally tied to a live UBeacon scan result. Identity is
 * the major/minor pair: equals, matchesUBeacon and setUBeacon compare only those two ids. Live
 * readings such as RSSI, distance, battery and last-seen time come from the attached UBeacon and
 * fall back to fixed defaults when none is attached. The static
 * isBeaconValidForPositionCalculation filters beacons against two public, non-final thresholds
 * that any code can change for every beacon at once.
 */
package com.elderex.indoorlocation.implementation;

import android.bluetooth.BluetoothDevice;

import com.elderex.beacon.UBeacon;
import com.elderex.indoorlocation.ElderexCoordinates2D;
import com.elderex.indoorlocation.ElderexPoint;

import java.util.Date;

public class ILBeacon implements com.elderex.indoorlocation.ILBeacon {

    public static double MIN_ACCEPTABLE_BEACON_ACCURACY = 12;
    public static double MIN_ACCEPTABLE_BEACON_RSSI = -75.0;

    public int major;

    public int minor;

    /**
     * pos_x/pos_y and position hold the same coordinates in two forms. setPosition and the JSON
     * mapper set both, while the five-argument and copy constructors set only position.
     */
    public double pos_x;

    public double pos_y;
    public double weight = 0.0;

    public double calibration;

    ElderexPoint position;

    private String mapUuid;

    private ElderexCoordinates2D geographicalPosition;

    private boolean validatedForPositionCalculation = false;
    /**
     * This field is package-private with no setter here, so code in this package assigns it
     * directly.
     */
    boolean usedForPositionComputation = false;
    private UBeacon uBeacon;


    public ILBeacon() {
    }

    /**
     * Constructor
     *
     * @param major
     * @param minor
     * @param pos_x       in meters
     * @param pos_y       in meters
     * @param calibration
     */
    public ILBeacon(int major, int minor, double pos_x, double pos_y, double calibration) {
        this.major = major;
        this.minor = minor;
        this.position = new ElderexPoint(pos_x, pos_y);
        this.calibration = calibration;
    }

    /**
     * Only the ids and the scan result are set; position, calibration and mapUuid keep their
     * defaults of null or 0.0.
     */
    public ILBeacon(UBeacon uBeacon) {
        this.major = uBeacon.getMajor();
        this.minor = uBeacon.getMinor();
        this.uBeacon = uBeacon;

    }

    /**
     * position, geographicalPosition and uBeacon are shared references, not duplicated.
     * calibration takes getTxPower, which is the UBeacon's tx power or 0 when other has none.
     * usedForPositionComputation and pos_x/pos_y are not copied.
     */
    public ILBeacon(ILBeacon other) {
        major = other.getMajor();
        minor = other.getMinor();
        mapUuid = other.getMapUuid();
        position = other.getPosition();
        validatedForPositionCalculation = other.isValidatedForPositionCalculation();
        geographicalPosition = other.getGeographicalPosition();
        weight = other.weight;
        calibration = other.getTxPower();
        uBeacon = other.getUBeacon();
    }

    public void setMapUuid(String mapUuid) {
        this.mapUuid = mapUuid;
    }

    @Override
    public String getMapUuid() {
            return mapUuid;
    }

    public void setGeographicalPosition(ElderexCoordinates2D coords) {
        geographicalPosition = coords;
    }

    public void setUBeacon(UBeacon beacon) {
        // Only a scan result with the same major and minor is attached; any other is ignored
        // silently, and an earlier one stays in place.
        if ((this.major == beacon.getMajor()) && (this.minor == beacon.getMinor()))
            this.uBeacon = beacon;
    }

    @Override
    public UBeacon getUBeacon() {
        return uBeacon;
    }

    /**
     * Used to determine whether two beacons have the same major and minor id.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ILBeacon other = (ILBeacon) obj;
        // Position, mapUuid and live readings play no part; two beacons with equal ids are equal.
        return (major == other.major) && (minor == other.minor);
    }

    @Override
    public int getMajor() {
        return major;
    }

    @Override
    public int getMinor() {
        return minor;
    }

    @Override
    public double getRssi() {
        if (uBeacon != null) {
            return uBeacon.getRssi();
        }
        // 0 is the default when no scan result is attached.
        return 0;
    }
    @Override
    public int getCrc16() {
        if (uBeacon != null) {
            return uBeacon.getCrc16();
        }
        return 0;
    }

    @Override
    public String getProximityUuid() {
        if (uBeacon != null) {
            return uBeacon.getProximityUuid();
        }
        return null;
    }

    @Override
    public double getDistance() {
        if (uBeacon != null) {
            return uBeacon.getDistance();
        }
        // -1 stands in for "no distance reading".
        return -1;
    }
    @Override
    public int getTxPower() {
        if (uBeacon != null) {
            return uBeacon.getTxPower();
        }
        return 0;
    }

    @Override
    public ElderexPoint getPosition() {
        return position;
    }

    public void setPosition(ElderexPoint pos) {
        position = pos;
        pos_x = pos.x;
        pos_y = pos.y;
    }

    @Override
    public ElderexCoordinates2D getGeographicalPosition() {
        return geographicalPosition;
    }

    @Override
    public boolean isValidatedForPositionCalculation() {
        return validatedForPositionCalculation;
    }

    @Override
    public boolean wasUsedForPositionComputation() {
        return usedForPositionComputation;
    }

    @Override
    public int getBatteryLevel() {
        if (uBeacon != null) {
            return uBeacon.getBatteryLevel();
        }
        return -1;
    }

    @Override
    public BluetoothDevice getBluetoothDevice() {
        if (uBeacon != null) {
            return uBeacon.getBluetoothDevice();
        }
        return null;
    }

    @Override
    public Date getLastSeen() {
        if (uBeacon != null) {
            return uBeacon.getLastSeen();
        }
        return null;
    }

    /**
     * Despite its getter-like name, this overload is the setter for the validated flag.
     */
    public void isValidatedForPositionCalculation(boolean valid) {
        validatedForPositionCalculation = valid;
    }

    public void setMajor(int major) {
        // Keeps an attached UBeacon's ids in step, so later matchesUBeacon and setUBeacon
        // comparisons still agree with it.
        if(this.uBeacon!=null)
            this.uBeacon.setMajor(major);
        this.major = major;
    }

    public void setMinor(int minor) {
        if(this.uBeacon!=null)
            this.uBeacon.setMinor(minor);
        this.minor = minor;
    }

    public static boolean isBeaconValidForPositionCalculation(ILBeacon beacon) {
        // Both limits are strict. RSSI -70 with distance 5 passes, while RSSI -80 or distance 12
        // fails. With no UBeacon attached, the defaults (RSSI 0 > -75, distance -1 < 12) both
        // pass, so the method returns true.
        if (beacon.getRssi() > MIN_ACCEPTABLE_BEACON_RSSI && beacon.getDistance() < MIN_ACCEPTABLE_BEACON_ACCURACY) {
            return true;
        } else {
            return false;
        }
    }

    public boolean matchesUBeacon(UBeacon beacon) {
        return this.major == beacon.getMajor() && this.minor == beacon.getMinor();
    }

}
