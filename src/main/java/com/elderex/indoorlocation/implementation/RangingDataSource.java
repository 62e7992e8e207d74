/*
 * Adapts one ranging pass to BeaconSelection: it returns the given beacon list as is, and reads
 * the same-beacon limit and the attractor RSSI difference threshold from the task's provider each
 * time they are asked for.
 */
package com.elderex.indoorlocation.implementation;

import com.elderex.indoorlocation.obfuscated.BeaconSelection;

import java.util.List;

final class RangingDataSource implements BeaconSelection {
    private ElderexPositionProvider.BeaconRangingTask parent;
    private List beacons;

    RangingDataSource(ElderexPositionProvider.BeaconRangingTask parent, List beacons) {
        this.parent = parent;
        this.beacons = beacons;
    }

    @Override
    public List<ILBeacon> getBeacons() {
        return this.beacons;
    }

    @Override
    public int getSameBeaconLimit() {
        return parent.provider.sameBeaconLimit;
    }

    @Override
    public int getThreshold() {
        return parent.provider.attractorRssiDifferenceThreshold;
    }
}
