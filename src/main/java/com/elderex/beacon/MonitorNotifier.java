/*
 * Receives the entry, exit and state events for regions. INSIDE and OUTSIDE are the state values.
 */
package com.elderex.beacon;

public interface MonitorNotifier {

    int INSIDE = 1;
    int OUTSIDE = 0;

    void didEnterRegion(Region region);

    void didExitRegion(Region region);

    void didDetermineStateForRegion(int state, Region region);

}
