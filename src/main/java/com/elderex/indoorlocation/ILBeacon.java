/*
 * Read-only view of one map beacon. It joins the beacon's identity and map placement with the
 * readings from its latest ranging, and also exposes the underlying scan record and Bluetooth
 * device. Two flags tell whether the beacon may be used, and whether it was used, for position
 * computation.
 */
package com.elderex.indoorlocation;

import android.bluetooth.BluetoothDevice;

import com.elderex.beacon.UBeacon;

import java.util.Date;

/**
 * Beacon of an indoor map, with its last ranging data.
 */
public interface ILBeacon {
    String getMapUuid();

    UBeacon getUBeacon();

    int getMajor();

    int getMinor();

    double getRssi();

    int getCrc16();

    String getProximityUuid();

    double getDistance();

    int getTxPower();

    ElderexPoint getPosition();

    ElderexCoordinates2D getGeographicalPosition();

    boolean isValidatedForPositionCalculation();

    boolean wasUsedForPositionComputation();

    int getBatteryLevel();

    BluetoothDevice getBluetoothDevice();

    Date getLastSeen();
}
