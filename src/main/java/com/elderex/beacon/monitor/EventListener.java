/*
 * Callbacks that UBeaconMonitor delivers on the main looper for ranged beacons, region entry and
 * exit, and readiness.
 */
package com.elderex.beacon.monitor;

import com.elderex.beacon.Region;
import com.elderex.beacon.UBeacon;

import java.util.List;

public interface EventListener {

    void rangedBeacons(Region region, List<UBeacon> beaconsInRegion);

    void enteredRegion(Region region);

    void exitedRegion(Region region);

    void onMonitorReady();

}
