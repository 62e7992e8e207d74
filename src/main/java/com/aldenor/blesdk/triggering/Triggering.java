/*
 * Turns a sighted beacon and its signal strength into zone actions. The caller passes each beacon
 * id and RSSI to processBeacon, which looks up the triggers mapped to that beacon. For each
 * trigger, processTrigger updates the beacon's in or out counter and decides whether to emit an
 * ENTERING_AREA or LEAVING_AREA action for the trigger's zone. The list of triggered triggers is
 * shared state: processTrigger only reads it, while setTriggersTriggeredForZoneId and
 * clearTriggersTriggeredForZoneId fill and empty it per zone, which switches a trigger from its
 * in-action to its out-action.
 */
package com.aldenor.blesdk.triggering;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.aldenor.blesdk.BleScan;
import com.aldenor.blesdk.model.BeaconConfig;
import com.aldenor.blesdk.model.scan.ScanBeacon;
import com.aldenor.blesdk.model.scan.ScanTrigger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Triggering {

    /**
     * Maps a beacon id to the triggers that beacon can fire; the constructor replaces this empty
     * map with the caller's map.
     */
    private HashMap<String, List<ScanTrigger>> mMappingBeaconTriggers = new HashMap<>();
    /**
     * Held weakly, and taken from the application context, so this object does not keep a
     * shorter-lived context alive.
     */
    private WeakReference<Context> contextWeakReference;
    /**
     * Triggers whose zone the caller marked as triggered; while a trigger is in this list, its
     * out-action is used instead of its in-action.
     */
    private List<ScanTrigger> triggersTriggered = new ArrayList<>();

    public Triggering(Context context, HashMap<String, List<ScanTrigger>> mappingBeaconTriggers) {
        this.contextWeakReference = new WeakReference<>(context.getApplicationContext());
        this.mMappingBeaconTriggers = mappingBeaconTriggers;
    }

    /**
     * Returns the non-null actions of all triggers mapped to beaconId, which may be an empty list;
     * returns null when the beacon has no mapping or any exception is thrown, so callers must
     * check for null.
     */
    public List<TriggerAction> processBeacon(String beaconId, int rssi, String currentTourId) {
        try {
            List<ScanTrigger> triggers = mMappingBeaconTriggers.get(beaconId);
            List<TriggerAction> actions = new ArrayList<>();
            if (triggers != null) {
                for (ScanTrigger trigger : triggers) {
                    TriggerAction action = processTrigger(beaconId, trigger, rssi, currentTourId);

                    if (action != null) {
                        actions.add(action);
                    }
                }
                return actions;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns at most one action for a single trigger, or null when nothing fires.
     */
    private TriggerAction processTrigger(String beaconId, ScanTrigger trigger, int rssi, String currentTourId) {

        ScanBeacon beacon = null;
        if (trigger.scanBeacons != null) {
            // The loop has no break, so if several entries share the id, the last one wins.
            for (ScanBeacon currentBeacon : trigger.scanBeacons) {
                if (currentBeacon.getId().equals(beaconId)) {
                    beacon = currentBeacon;
                }
            }
        }

        if (beacon != null && trigger.getConfigBeacons() != null && trigger.getConfigBeacons().size() != 0) {

            for (BeaconConfig configBeacon : trigger.getConfigBeacons()) {
                if (configBeacon.getIdBeacon().equals(beacon.getId())) {
                    // RSSI is compared against two thresholds: with rssiIn -70 and rssiOut -85, a
                    // reading of -60 adds to the in count, -90 adds to the out count, and -78
                    // changes neither.
                    if (rssi >= configBeacon.getRssiIn()) {
                        beacon.addCountIn();
                    } else if (rssi < configBeacon.getRssiOut()) {
                        beacon.addCountOut();
                    }
                }
            }
            // Nothing here adds to triggersTriggered, so an unmarked trigger keeps returning its
            // in-action on every qualifying reading until the caller marks its zone.
            if (trigger.isInRange() && !triggersTriggered.contains(trigger)) {
                if (trigger.getName() != null && trigger.getName().length()>0)
                    sendDebugMessage("Trigger : " + trigger.getIdZone()+ "("+trigger.getName()+") is in range");
                else
                    sendDebugMessage("Trigger : " + trigger.getIdZone() + " is in range");

                // Tour filtering applies only when a current tour is given and the trigger lists
                // tours; the match is a substring test, so tour id "12" matches current id "A12B".
                if (currentTourId!=null&& trigger.getIdTours()!=null && trigger.getIdTours().size()>0) {
                    boolean areToursDifferent = true;
                    for (String tourId : trigger.getIdTours()) {
                        if ((tourId != null) && currentTourId.contains(tourId)) {
                            areToursDifferent = false;
                        }
                    }
                    if (areToursDifferent) {
                        sendDebugMessage("Trigger filtered by current Tour. SKIP TRIGGERING");
                        return null;
                    }
                }

                // Action names are compared case-insensitively; any value other than ENTERING or
                // LEAVING yields null.
                if (trigger.getTriggerInAction().equalsIgnoreCase("ENTERING")) {
                    return new TriggerAction(trigger.getIdZone(), BleScan.ACTION.ENTERING_AREA);
                } else if (trigger.getTriggerInAction().equalsIgnoreCase("LEAVING")) {
                    return new TriggerAction(trigger.getIdZone(), BleScan.ACTION.LEAVING_AREA);
                }
            } else if (triggersTriggered.contains(trigger) && trigger.isOutOfRange()) {
                if (trigger.getTriggerOutAction().equalsIgnoreCase("ENTERING")) {
                    return new TriggerAction(trigger.getIdZone(), BleScan.ACTION.ENTERING_AREA);
                } else if (trigger.getTriggerOutAction().equalsIgnoreCase("LEAVING")) {
                    return new TriggerAction(trigger.getIdZone(), BleScan.ACTION.LEAVING_AREA);
                }
            }
        }
        return null;
    }

    /**
     * Logs under the tag DEBUG and broadcasts msg as an extra, so listeners on the SDK's action
     * filter can display it.
     */
    public void sendDebugMessage(String msg) {
        Log.d("DEBUG", "" + msg);
        Intent intent = new Intent(BleScan.BROADCAST_ACTION_FILTER);

        intent.putExtra(BleScan.INTENT_EXTRA_DEBUG_MESSAGE, msg);
        contextWeakReference.get().sendBroadcast(intent);
    }

    /**
     * Scans every beacon's trigger list, so all triggers with this zone id are marked, whichever
     * beacon they belong to.
     */
    public void setTriggersTriggeredForZoneId(String zoneId) {
        sendDebugMessage("setTriggersTriggeredForZoneId for zone " + zoneId);

        for (List<ScanTrigger> scanTriggerList : mMappingBeaconTriggers.values()) {
            for (ScanTrigger scanTrigger : scanTriggerList) {
                if (scanTrigger.getIdZone().equals(zoneId)) {
                    triggersTriggered.add(scanTrigger);
                }
            }
        }
    }

    /**
     * Besides unmarking the zone's triggers, resets every counter on their beacons, so range must
     * be rebuilt from fresh readings.
     */
    public void clearTriggersTriggeredForZoneId(String zoneId) {
        sendDebugMessage("clearTriggered for zone " + zoneId);

        for (List<ScanTrigger> scanTriggerList : mMappingBeaconTriggers.values()) {
            for (ScanTrigger scanTrigger : scanTriggerList) {
                if (scanTrigger.getIdZone().equals(zoneId)) {
                    triggersTriggered.remove(scanTrigger);
                    for (ScanBeacon beacon : scanTrigger.scanBeacons) {
                        beacon.clearCount();
                    }
                }
            }
        }
    }

    /**
     * Pairs a zone id with the action to perform there; as an inner class, each instance keeps a
     * reference to its Triggering.
     */
    public class TriggerAction {
        public BleScan.ACTION action;
        public String zoneId;

        public TriggerAction(String zoneId, BleScan.ACTION action) {
            this.zoneId = zoneId;
            this.action = action;
        }
    }
}
