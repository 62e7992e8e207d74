package com.aldenor.blesdk.model.scan;

import com.aldenor.blesdk.model.Beacon;
import com.aldenor.blesdk.model.BeaconConfig;

/**
 * A ScanBeacon is a Beacon that is scanned by a phone
 * It has an extra information: CountIN and CountOut
 * These 2 values tells how many time this beacon is beeing scanned as In Range or Out Of Range
 */
public class ScanBeacon extends Beacon {
    /**
     * Consecutive scan counts: each call to addCountIn or addCountOut resets the opposite counter,
     * so only an unbroken run is counted.
     */
    private int mCountIn = 0;
    private int mCountOut = 0;
    private BeaconConfig mConfig;


    /**
     * Copies the beacon's fields and keeps the trigger-specific config that holds the count
     * thresholds.
     */
    public ScanBeacon(Beacon beacon, BeaconConfig config) {
        super();


        setConfiguredWithMac(beacon.getConfiguredWithMac());
        setDescription(beacon.getDescription());
        setMajor(beacon.getMajor());
        setMinor(beacon.getMinor());
        setModele(beacon.getModele());
        setPhotos(beacon.getPhotos());
        setPosition(beacon.getPosition());
        setRefreshRate(beacon.getRefreshRate());
        setTxPowerLevel(beacon.getTxPowerLevel());
        setUuid(beacon.getUuid());
        setId(beacon.getId());
        setBatteryChanged(beacon.getBatteryChanged());


        mConfig = config;

    }

    public void addCountIn(){
        mCountIn ++;
        mCountOut = 0;

    }
    public void addCountOut(){
        mCountOut ++;
        mCountIn = 0;
    }
    public void clearCount(){
        mCountIn = 0;
        mCountOut = 0;
    }

    /**
     * With getRssiInCount() of 3, this turns true on the third consecutive in-range scan; a
     * threshold of 0 is true even after clearCount.
     */
    public boolean isInRange(){
        if (mCountIn >= mConfig.getRssiInCount()){
            return true;
        }

        return false;
    }


    /**
     * Being in range takes precedence, so with both thresholds at 0 this never returns true.
     */
    public boolean isOutOfRange(){
        if (isInRange()){
            return false;
        }

        if (mCountOut >= mConfig.getRssiOutCount()){
            return true;
        }

        return false;
    }
}
