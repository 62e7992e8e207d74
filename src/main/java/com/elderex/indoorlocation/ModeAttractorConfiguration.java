package com.elderex.indoorlocation;

/**
 * Mode 2, attractor: the position snaps to the strongest beacon, the zone-triggering mode of the museum guide.
 */
public class ModeAttractorConfiguration extends Configuration {
    public ModeAttractorConfiguration() {
        // snap to the strongest beacon instead of fitting a filtered position
        attractorModeFlag = true;
        // drop a beacon not ranged for 3 s so that a visitor who left a room is not held by its beacon
        beaconTimeout = 3000L;
    }
}
