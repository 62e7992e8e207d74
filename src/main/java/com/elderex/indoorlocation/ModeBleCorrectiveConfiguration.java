package com.elderex.indoorlocation;

/**
 * Mode 1, BLE corrective: the position follows the beacons more closely than in the stable mode.
 */
public class ModeBleCorrectiveConfiguration extends Configuration {
    public ModeBleCorrectiveConfiguration() {
        // reset the particle filter on the BLE position as soon as they are 5 m apart
        improbableDistanceBetweenFilteredUpdateAndBleUpdate = 5.0;
        // accept jumps of up to 10 m of path at once
        improbableJump = 10.0;
        // accept the second consecutive improbable jump
        holdOffCounterMax = 1;
        // drop a beacon not ranged for 3 s
        beaconTimeout = 3000L;
    }
}
