package com.aldenor.blesdk.model;

/**
 * The battery level read from a beacon, uploaded to the BLE API.
 */
public class BeaconBattery {
    private String beaconId;
    private Integer batteryLevel;

    public void setBeaconId(String beaconId) {
        this.beaconId = beaconId;
    }

    public Integer getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(Integer batteryLevel) {
        this.batteryLevel = batteryLevel;
    }
}
