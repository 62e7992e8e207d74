/*
 * Holds one zone trigger as a mutable bean. It carries the per-beacon settings in configBeacons,
 * the two minimum beacon counts for coming into and going out of range, the two action strings,
 * and the ids of the zone and tours it belongs to. Setters store their argument and getters return
 * it unchanged, so lists are shared with the caller rather than copied, and no value is checked on
 * the way in.
 */
package com.aldenor.blesdk.model;

import java.util.List;

/**
 * A zone trigger of the BLE API: the beacons that make it, how many of them must be in (or out of) range,
 * and the action ("ENTERING" or "LEAVING") sent when it comes in and out of range.
 */
public class Trigger {
    private String name;
    private String uuid;
    private String version;
    private String idZone;
    /**
     * Each entry carries one beacon's RSSI thresholds and scan counts; the list is null until set.
     */
    private List<BeaconConfig> configBeacons;
    /**
     * Both counts read 0 when never set, and no range is kept here, so any int is stored as given
     * whatever the size of configBeacons.
     */
    private int nbMinBeaconConsiderInRange;
    private int nbMinBeaconConsiderOutOfRange;
    /**
     * Free text: any string is accepted, not only the two action names.
     */
    private String triggerInAction;
    private String triggerOutAction;
    private List<String> idTours;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getIdZone() {
        return idZone;
    }

    public void setIdZone(String idZone) {
        this.idZone = idZone;
    }

    public List<BeaconConfig> getConfigBeacons() {
        return configBeacons;
    }

    public void setConfigBeacons(List<BeaconConfig> configBeacons) {
        this.configBeacons = configBeacons;
    }

    public int getNbMinBeaconConsiderInRange() {
        return nbMinBeaconConsiderInRange;
    }

    public void setNbMinBeaconConsiderInRange(int nbMinBeaconConsiderInRange) {
        this.nbMinBeaconConsiderInRange = nbMinBeaconConsiderInRange;
    }

    public int getNbMinBeaconConsiderOutOfRange() {
        return nbMinBeaconConsiderOutOfRange;
    }

    public void setNbMinBeaconConsiderOutOfRange(int nbMinBeaconConsiderOutOfRange) {
        this.nbMinBeaconConsiderOutOfRange = nbMinBeaconConsiderOutOfRange;
    }

    public String getTriggerInAction() {
        return triggerInAction;
    }

    public void setTriggerInAction(String triggerInAction) {
        this.triggerInAction = triggerInAction;
    }

    public String getTriggerOutAction() {
        return triggerOutAction;
    }

    public void setTriggerOutAction(String triggerOutAction) {
        this.triggerOutAction = triggerOutAction;
    }

    public List<String> getIdTours() {
        return idTours;
    }

    public void setIdTours(List<String> idTours) {
        this.idTours = idTours;
    }
}
