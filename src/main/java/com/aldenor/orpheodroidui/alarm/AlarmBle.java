/*
 * Holds one BLE alarm entry parsed from JSON by Gson: a MAC address plus inbound and outbound
 * signal-strength thresholds. Equality and hashing use only the exact, case-sensitive MAC string,
 * so a HashSet of these keeps one entry per address, whatever the thresholds.
 */
package com.aldenor.orpheodroidui.alarm;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class AlarmBle {

    @SerializedName("mac_address")
    @Expose
    private String macAddress;
    @SerializedName("rssi_in")
    @Expose
    private int rssiIn;
    @SerializedName("rssi_out")
    @Expose
    private int rssiOut;

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    /**
     * Getters box the primitive fields, and the setters unbox their argument, so passing null to a
     * setter throws NullPointerException.
     */
    public Integer getRssiIn() {
        return rssiIn;
    }

    public void setRssiIn(Integer rssiIn) {
        this.rssiIn = rssiIn;
    }

    public Integer getRssiOut() {
        return rssiOut;
    }

    public void setRssiOut(Integer rssiOut) {
        this.rssiOut = rssiOut;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AlarmBle alarmBle = (AlarmBle) o;
        return Objects.equals(macAddress, alarmBle.macAddress);
    }

    @Override
    public int hashCode() {
        return Objects.hash(macAddress);
    }
}
