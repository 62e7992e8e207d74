/*
 * Runnable that forwards a beacon list to ElderexPositionProvider.notifyBeaconsUpdated for the
 * provider that owns the given AttractorTask, so the update runs on whichever thread it is posted
 * to.
 */
package com.elderex.indoorlocation.implementation;

import java.util.List;

final class BeaconsUpdater implements Runnable {
    private ElderexPositionProvider.AttractorTask parent;
    private List beacons;

    BeaconsUpdater(ElderexPositionProvider.AttractorTask parent, List beacons) {
        this.parent = parent;
        this.beacons = beacons;
    }

    @Override
    public void run() {
        ElderexPositionProvider.notifyBeaconsUpdated(parent.provider, beacons);
    }
}
