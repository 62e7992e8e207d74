/*
 * Receives the beacons of one region that were matched during a single scan cycle.
 */
package com.elderex.beacon;

import java.util.Collection;

public interface RangeNotifier {

    void didRangeBeaconsInRegion(Collection<UBeacon> beacons, Region region);

}
