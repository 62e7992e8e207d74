package com.aldenor.blesdk.model;

/**
 * How a trigger reads one beacon: the RSSI at or above which it is in range, below which it is out of range,
 * and how many scans in a row decide it.
 */
public class BeaconConfig {
    private String idBeacon;
    private int rssiIn;
    private int rssiOut;
    private int rssiInCount;
    private int rssiOutCount;

    public String getIdBeacon() {
        return idBeacon;
    }

    public void setIdBeacon(String idBeacon) {
        this.idBeacon = idBeacon;
    }

    public int getRssiIn() {
        return rssiIn;
    }

    public void setRssiIn(int rssiIn) {
        this.rssiIn = rssiIn;
    }

    public int getRssiOut() {
        return rssiOut;
    }

    public void setRssiOut(int rssiOut) {
        this.rssiOut = rssiOut;
    }

    public int getRssiInCount() {
        return rssiInCount;
    }

    public void setRssiInCount(int rssiInCount) {
        this.rssiInCount = rssiInCount;
    }

    public int getRssiOutCount() {
        return rssiOutCount;
    }

    public void setRssiOutCount(int rssiOutCount) {
        this.rssiOutCount = rssiOutCount;
    }
}
