/*
 * Mutable settings object whose setters return this, so calls can be chained. UBeaconService reads
 * the periods through the manager at the start and end of every cycle. It checks the RSSI
 * threshold for each scan result. A change therefore takes effect from the next cycle or the next
 * result.
 */
package com.elderex.beacon;

/**
 * Scan periods (ms) used by UBeaconService while the app is in the foreground or in the
 * background, and the RSSI (dBm) under which beacons are ignored.
 */
public class ScanningStrategy {

    /**
     * Defaults: a 1.1 s scan with no pause, so in the foreground the service leaves the scan
     * running and reports every 1.1 s.
     */
    private long foregroundRangingScanPeriod = 1100;
    private long foregroundRangingBetweenScanPeriod = 0;
    /**
     * Defaults: a 10 s scan, then a 300000 ms (5 min) pause in the background.
     */
    private long backgroundRangingScanPeriod = 10000;
    private long backgroundRangingBetweenScanPeriod = 300000;
    /**
     * A beacon is kept when its RSSI is at or above this value.
     */
    private int rssiThreshold = -127;

    public ScanningStrategy setForegroundRangingScanPeriod(long period) {
        this.foregroundRangingScanPeriod = period;
        return this;
    }

    public ScanningStrategy setForegroundRangingBetweenScanPeriod(long period) {
        this.foregroundRangingBetweenScanPeriod = period;
        return this;
    }

    public ScanningStrategy setBackgroundRangingScanPeriod(long period) {
        this.backgroundRangingScanPeriod = period;
        return this;
    }

    public ScanningStrategy setBackgroundRangingBetweenScanPeriod(long period) {
        this.backgroundRangingBetweenScanPeriod = period;
        return this;
    }

    public ScanningStrategy setRssiThreshold(int rssiThreshold) {
        this.rssiThreshold = rssiThreshold;
        return this;
    }

    public long getForegroundRangingScanPeriod() {
        return foregroundRangingScanPeriod;
    }

    public long getForegroundRangingBetweenScanPeriod() {
        return foregroundRangingBetweenScanPeriod;
    }

    public long getBackgroundRangingScanPeriod() {
        return backgroundRangingScanPeriod;
    }

    public long getBackgroundRangingBetweenScanPeriod() {
        return backgroundRangingBetweenScanPeriod;
    }

    public int getRssiThreshold() {
        return rssiThreshold;
    }

}
