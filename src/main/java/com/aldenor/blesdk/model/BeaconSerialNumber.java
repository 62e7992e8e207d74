package com.aldenor.blesdk.model;

/**
 * The serial number read from a beacon, uploaded to the BLE API.
 */
public class BeaconSerialNumber {
    private String beaconId;
    private Integer serialNumber;

    public void setBeaconId(String beaconId) {
        this.beaconId = beaconId;
    }

    public Integer getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(Integer serialNumber) {
        this.serialNumber = serialNumber;
    }
}
