/*
 * Runnable that passes one list of ranged beacons to every listener in the provider's
 * beaconListeners collection, so the fan-out can be posted to another thread.
 */
package com.elderex.indoorlocation.implementation;

import com.elderex.indoorlocation.ElderexRangedBeaconsNotifier;

import java.util.ArrayList;
import java.util.Iterator;

final class BeaconRangingNotifier implements Runnable {
    private ElderexPositionProvider provider;
    private ArrayList beacons;

    BeaconRangingNotifier(ElderexPositionProvider provider, ArrayList beacons) {
        this.provider = provider;
        this.beacons = beacons;
    }

    @Override
    public void run() {
        Iterator iterator = provider.beaconListeners.iterator();
        // Each element is cast to ElderexRangedBeaconsNotifier, and all listeners receive the same
        // list object.
        while(iterator.hasNext())
            ((ElderexRangedBeaconsNotifier) iterator.next()).didRangeBeacons(this.beacons);
    }
}
