/*
 * Wraps a Trigger with scan state by copying its settings and pairing each given beacon with every
 * config whose beacon id matches, giving one ScanBeacon per pair. The range checks count how many
 * ScanBeacons report in or out of range and compare that with the trigger's minimums. Results
 * depend on the counters inside each ScanBeacon, which change through its addCountIn and
 * addCountOut.
 */
package com.aldenor.blesdk.model.scan;

import com.aldenor.blesdk.model.Beacon;
import com.aldenor.blesdk.model.BeaconConfig;
import com.aldenor.blesdk.model.Trigger;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates a scanTrigger from a existing Trigger and a list of Beacon
 */

public class ScanTrigger extends Trigger {
    public List<ScanBeacon> scanBeacons = new ArrayList<>();

    public ScanTrigger(Trigger trigger, List<Beacon> beacons) {
        setConfigBeacons(trigger.getConfigBeacons());
        setIdZone(trigger.getIdZone());
        setNbMinBeaconConsiderInRange(trigger.getNbMinBeaconConsiderInRange());
        setNbMinBeaconConsiderOutOfRange(trigger.getNbMinBeaconConsiderOutOfRange());
        setUuid(trigger.getUuid());
        setTriggerInAction(trigger.getTriggerInAction());
        setTriggerOutAction(trigger.getTriggerOutAction());
        setName(trigger.getName());
        setIdTours(trigger.getIdTours());
        setVersion(trigger.getVersion());

        // If the beacon list or the config list is null, scanBeacons stays empty; a beacon matched
        // by two configs gets two entries.
        if (beacons != null && trigger.getConfigBeacons() != null) {
            for (Beacon b : beacons) {
                for (BeaconConfig t : trigger.getConfigBeacons()) {
                    if (t.getIdBeacon().equals(b.getId())) {
                        scanBeacons.add(new ScanBeacon(b, t));
                    }
                }
            }
        }
    }

    public boolean isInRange() {
        int count = 0;
        for (ScanBeacon scanBeacon : scanBeacons) {
            if (scanBeacon.isInRange()){
                count++;
            }
        }
        // An empty scanBeacons gives a count of 0, so this holds only when the minimum is zero or
        // less.
        if (count >= getNbMinBeaconConsiderInRange()) {
            return true;
        }

        return false;
    }

    public boolean isOutOfRange() {


        int count = 0;
        for (ScanBeacon scanBeacon : scanBeacons) {
            if (scanBeacon.isOutOfRange()){
                count++;
            }
        }
        if (count >= getNbMinBeaconConsiderOutOfRange()) {

            return true;
        }

        return false;
    }

}
