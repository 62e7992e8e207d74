/*
 * Copies a BeaconConfig's RSSI in and out thresholds, their required counts and its beacon id into
 * a new scan config, which also carries public countIn and countOut fields.
 */
package com.aldenor.blesdk.model.scan;

import com.aldenor.blesdk.model.BeaconConfig;

public class ScanBeaconConfig extends BeaconConfig {

    public int countIn;
    public int countOut;


    public ScanBeaconConfig(BeaconConfig config) {
        setRssiIn(config.getRssiIn());
        setRssiOut(config.getRssiOut());
        setRssiInCount(config.getRssiInCount());
        setRssiOutCount(config.getRssiOutCount());
        setIdBeacon(config.getIdBeacon());
    }

    public boolean isInRange() {
        return true;
    }


    public boolean isOutOfRange() {
        return true;
    }
}
