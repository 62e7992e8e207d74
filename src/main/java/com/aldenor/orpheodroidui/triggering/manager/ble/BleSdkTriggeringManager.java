/*
 * Receives trigger events from the BLE SDK as broadcasts, resolves each event to a trigger built
 * from the tour's stops, and hands it to the TriggeringService. initTriggers turns each stop that
 * has a poi_zone_id property into a trigger carrying its keycodes. The receiver registered by
 * startScan matches the broadcast's trigger id against those zone ids. A leaving-area action
 * becomes an exit. Any other action is logged to Firebase Analytics with the previous area and
 * then triggered. Every broadcast with extras reschedules the base class's Bluetooth reset
 * watchdog.
 */
package com.aldenor.orpheodroidui.triggering.manager.ble;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.aldenor.blesdk.BleScan;
import com.aldenor.orpheodroidmodel.tourml.Property;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidmodel.tourml.Tour;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.menu.trigger.BleSDKTrigger;
import com.aldenor.orpheodroidui.triggering.service.TriggeringService;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of TriggeringManager for the BLE SDK.
 */
public class BleSdkTriggeringManager extends BaseBleTriggeringManager {
    // region MEMBERS
    private List<BleSDKTrigger> sdkTriggers;
    /**
     * Registered by startScan and removed by stopScan and onDestroy.
     */
    private BroadcastReceiver receiverScanBleSDK;
    /**
     * Name of the last entered area, sent as the previous-area analytics parameter. It stays null
     * until the first enter event.
     */
    private String lastTriggeredZoneName = null;
    // endregion

    // region CONSTRUCTOR
    public BleSdkTriggeringManager(Context context, TriggeringService triggeringService) {
        super(context, triggeringService);
        this.receiverScanBleSDK = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle extras = intent.getExtras();
                // A broadcast without extras returns before scheduleBluetoothCheck, so it does not
                // postpone the Bluetooth reset.
                if (extras == null)
                    return;

                String triggerAction = extras.getString(BleScan.INTENT_EXTRA_TRIGGER_ACTION);
                String triggerId = extras.getString(BleScan.INTENT_EXTRA_TRIGGER_ID);
                String triggerName = extras.getString(BleScan.INTENT_EXTRA_TRIGGER_NAME);

                // triggerName may be null. Only the action and the id are required before
                // triggering.
                if (triggerAction != null && triggerId != null) {
                    showDebugToast("triggerAction : " + triggerAction + " / triggerId : " + triggerId);

                    BleSDKTrigger trigger = getTrigger(triggerAction, triggerId, triggerName);
                    trigger(trigger);
                }

                // Any broadcast with extras, even one missing the action or the id, counts as
                // activity and delays the reset by another 30 s.
                scheduleBluetoothCheck();
            }
        };
        // The receiver is registered during construction, before init has built any triggers.
        // Until then, getTrigger returns unmatched triggers.
        this.startScan(context);
    }
    // endregion

    // region BaseBleTriggeringManager
    @Override
    protected void startScan(Context context) {
        if (context == null)
            return;

        IntentFilter filterBundle1 = new IntentFilter(BleScan.BROADCAST_ACTION_FILTER);
        context.registerReceiver(this.receiverScanBleSDK, filterBundle1);
    }

    @Override
    protected void stopScan(Context context) {
        if (context == null)
            return;

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. Swallowing it lets stopScan run after a scan was never started or was
        // already stopped.
        try {
            context.unregisterReceiver(this.receiverScanBleSDK);
        } catch (IllegalArgumentException e) {
            // receiver not registered
        }
    }

    @Override
    protected void initTriggers(Tour tour) {
        // The list is replaced on every init. A null tour or stop list leaves it empty rather than
        // null.
        this.sdkTriggers = new ArrayList<>();
        if (tour == null || tour.getStopList() == null) {
            return;
        }

        for (Stop stop : tour.getStopList()) {
            if (stop.getPropertySet() == null || stop.getPropertySet().getList() == null) {
                continue;
            }

            String zoneId = null;
            int keycode = -1;
            int keycodeBle = -1;
            for (Property tourMLProperty : stop.getPropertySet().getList()) {
                // The try wraps each property separately. A non-numeric keycode prints a stack
                // trace and leaves that value at -1, while the remaining properties are still
                // read.
                try {
                    if (tourMLProperty.getName().equals("keycode")) {
                        keycode = Integer.parseInt(tourMLProperty.getProperty());
                    }

                    if (tourMLProperty.getName().equals("keycode_ble")) {
                        keycodeBle = Integer.parseInt(tourMLProperty.getProperty());
                    }

                    if (tourMLProperty.getName().equals("poi_zone_id")) {
                        // If a stop lists poi_zone_id more than once, the last value wins.
                        zoneId = tourMLProperty.getProperty();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }

            // Stops without poi_zone_id produce no trigger. Missing keycodes stay at -1.
            if (zoneId != null) {
                BleSDKTrigger trigger = new BleSDKTrigger();
                trigger.zoneId = zoneId;
                trigger.keycode = keycode;
                trigger.keycodeBLE = keycodeBle;
                trigger.stop = stop;
                sdkTriggers.add(trigger);
            }
        }
    }

    @Override
    public void onDestroy() {
        cancelBluetoothCheck();
        Context context = this.contextWeakReference.get();
        if (context != null) {
            try {
                context.unregisterReceiver(this.receiverScanBleSDK);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    // endregion

    // region METHODS
    private BleSDKTrigger getTrigger(String triggerAction, String triggerId, String triggerName) {
        // This fresh trigger is returned when no stored zone matches. It carries only the
        // broadcast data and has no stop.
        BleSDKTrigger trigger = new BleSDKTrigger();
        trigger.triggerAction = triggerAction;
        trigger.triggerId = triggerId;
        trigger.triggerName = triggerName;

        if (sdkTriggers == null) {
            return trigger;
        }

        for (BleSDKTrigger sdkTrigger : sdkTriggers) {
            // Matching is case-insensitive and the first matching zone wins. The stored trigger
            // itself is overwritten with the latest action, id and name, and returned.
            if (sdkTrigger.zoneId != null && sdkTrigger.zoneId.equalsIgnoreCase(triggerId)) {
                trigger = sdkTrigger;
                sdkTrigger.triggerAction = triggerAction;
                sdkTrigger.triggerId = triggerId;
                sdkTrigger.triggerName = triggerName;
                break;
            }
        }

        return trigger;
    }

    private void trigger(BleSDKTrigger trigger) {
        // shouldTrigger gates both exit and enter events.
        if (!this.triggeringServiceReference.get().shouldTrigger(trigger)) {
            LOG.debug("Event should not be triggered");
            return;
        }

        // Compared against the string form of the SDK's LEAVING_AREA action. Exits skip analytics
        // and do not update lastTriggeredZoneName.
        if (trigger.triggerAction != null && trigger.triggerAction.equals(BleScan.ACTION.LEAVING_AREA.toString())) {
            this.triggeringServiceReference.get().exitTrigger(trigger);
            return;
        }

        Bundle params = new Bundle();
        params.putString(this.contextWeakReference.get().getResources().getString(R.string.analytics_parameter_area_title), trigger.triggerName);
        params.putString(this.contextWeakReference.get().getResources().getString(R.string.analytics_parameter_previous_area_title), this.lastTriggeredZoneName);
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this.contextWeakReference.get());
        firebaseAnalytics.logEvent(this.contextWeakReference.get().getResources().getString(R.string.analytics_event_enter_area), params);
        // Updated after the event is logged, so entering A and then B logs B with A as the
        // previous area.
        this.lastTriggeredZoneName = trigger.triggerName;

        this.triggeringServiceReference.get().trigger(trigger);
    }
    // endregion
}
