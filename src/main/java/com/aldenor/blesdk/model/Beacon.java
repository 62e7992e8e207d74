/*
 * Holds one beacon's description as a mutable bean, with one getter and one setter per field and
 * no validation, equality or derived values. Every setter stores its argument unchanged and every
 * getter returns the stored field. So the list passed to setPhotos is the same list that getPhotos
 * later returns, and changes made through either reference show in both.
 */
package com.aldenor.blesdk.model;

import java.util.List;

/**
 * A beacon of the site, as the BLE API describes it (JSON).
 */
public class Beacon {
    private String id;
    private String uuid;
    /**
     * major and minor are ints, so an unset value reads as 0 and cannot be told apart from a real
     * 0.
     */
    private int major;
    private int minor;
    private String configuredWithMac;
    private String description;
    private String modele;
    /**
     * Stays null until set, so readers must handle null as well as an empty list.
     */
    private List<String> photos;
    private String position;
    /**
     * Like major, these read 0 when never set.
     */
    private int refreshRate;
    private int txPowerLevel;
    /**
     * Kept as text; no parsing or format check happens here.
     */
    private String batteryChanged;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getMajor() {
        return major;
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public int getMinor() {
        return minor;
    }

    public void setMinor(int minor) {
        this.minor = minor;
    }

    public String getConfiguredWithMac() {
        return configuredWithMac;
    }

    public void setConfiguredWithMac(String configuredWithMac) {
        this.configuredWithMac = configuredWithMac;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getModele() {
        return modele;
    }

    public void setModele(String modele) {
        this.modele = modele;
    }

    public List<String> getPhotos() {
        return photos;
    }

    public void setPhotos(List<String> photos) {
        this.photos = photos;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public int getRefreshRate() {
        return refreshRate;
    }

    public void setRefreshRate(int refreshRate) {
        this.refreshRate = refreshRate;
    }

    public int getTxPowerLevel() {
        return txPowerLevel;
    }

    public void setTxPowerLevel(int txPowerLevel) {
        this.txPowerLevel = txPowerLevel;
    }

    public String getBatteryChanged() {
        return batteryChanged;
    }

    public void setBatteryChanged(String batteryChanged) {
        this.batteryChanged = batteryChanged;
    }
}
