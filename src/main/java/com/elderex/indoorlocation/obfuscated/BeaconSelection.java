package com.elderex.indoorlocation.obfuscated;

import com.elderex.indoorlocation.implementation.ILBeacon;

import java.util.List;

/**
 * Beacons handed to the attractor computation, with its limits.
 */
public interface BeaconSelection {
    List<ILBeacon> getBeacons();

    int getSameBeaconLimit();

    int getThreshold();
}
