/*
 * Contract for BLE triggering: recovering the zones, triggers and beacons configuration online or
 * offline through a callback, querying current and parent zone ids, and holding an externally
 * supplied BleScan.
 */
package com.aldenor.orpheodroidui.menu.trigger.api;

import android.content.Context;

import com.aldenor.blesdk.BleScan;

public interface IBleTriggering {
    /**
     * Receives either the three JSON strings, in the order zones, triggers, beacons, or an error.
     */
    public abstract class RecoverBleTriggeringConfigHandler {
        public abstract void onRecoverSuccess(String zonesJSON, String triggersJSON, String beaconsJSON);
        public abstract void onRecoverError();
    }

    public void recoverConfig(Context context, RecoverBleTriggeringConfigHandler handler);
    public void recoverConfigOffline(Context context, RecoverBleTriggeringConfigHandler handler);

    public String getLastCurrentZoneId();
    public String getParentZoneId(String zoneId);
    public void setCurrentTourId(String currentTourId);

    public void setBleScan(BleScan bleScan);
    public BleScan getBleScan();
}
