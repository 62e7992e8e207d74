/*
 * Turns raw BLE scan results from the shared BleScanManager into enter and exit triggers for tour
 * stops. initTriggers reads each stop's address, RSSI thresholds and required reading counts,
 * creating one trigger per semicolon-separated address. Each onScanResult updates the per-trigger
 * counters in checkTrigger, broadcasts the reading for UI use and reschedules the base class's
 * Bluetooth reset watchdog. An enter fires after enough consecutive strong readings and an exit
 * after enough weak ones, with readings between the two thresholds ignored. startScan and stopScan
 * do nothing unless the ble resource flag is on and neither SDK flag is set.
 */
package com.aldenor.orpheodroidui.triggering.manager.ble;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.Toast;

import com.aldenor.orpheodroidcontroller.managers.bluetooth.BleScanManager;
import com.aldenor.orpheodroidcontroller.managers.bluetooth.BleScanObserver;
import com.aldenor.orpheodroidcontroller.managers.bluetooth.BluetoothDisabledException;
import com.aldenor.orpheodroidcontroller.managers.translation.TranslationManager;
import com.aldenor.orpheodroidmodel.tourml.Property;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidmodel.tourml.Tour;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.menu.trigger.BleTrigger;
import com.aldenor.orpheodroidui.triggering.service.TriggeringService;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of TriggeringManager for Ble triggers.
 */
public class BleTriggeringManager extends BaseBleTriggeringManager implements BleScanObserver {
    // region CONST
    public static final String BROADCAST_ACTION_BLE = "ble_service";
    /**
     * Extra key for the scanned device address in BROADCAST_ACTION_BLE intents.
     */
    public static final String BROADCAST_ACTION_BLE_MAC_ADDRESS = "ble_service_mac_address";
    /**
     * Extra key for the RSSI, stored as an int.
     */
    public static final String BROADCAST_ACTION_BLE_RSSI = "ble_service_rssi";
    // endregion

    // region MEMBERS
    private List<BleTrigger> triggers;
    // endregion

    // region CONSTRUCTOR
    public BleTriggeringManager(Context context, TriggeringService triggeringService) {
        super(context, triggeringService);
        this.startScan(context);
    }
    // endregion

    // region BaseBleTriggeringManager
    @Override
    protected void initTriggers(Tour tour) {
        // The list is rebuilt on every init, which drops the old triggers along with their
        // counters and triggered flags.
        this.triggers = new ArrayList<>();
        if (tour == null || tour.getStopList() == null) {
            return;
        }

        for (Stop stop : tour.getStopList()) {
            if (stop.getPropertySet() == null || stop.getPropertySet().getList() == null) {
                continue;
            }

            String address = null;
            int rssiIn = -1;
            int rssiOut = -1;
            // Unless the stop overrides them, two consecutive readings are needed to enter or to
            // exit.
            int rssiInCount = 2;
            int rssiOutCount = 2;
            int keycode = -1;
            int keycodeBle = -1;
            for (Property tourMLProperty : stop.getPropertySet().getList()) {
                // The try wraps each property separately. A bad number prints a stack trace and
                // leaves that field at its default.
                try {
                    if (tourMLProperty.getName().equals("keycode")) {
                        keycode = Integer.parseInt(tourMLProperty.getProperty());
                    }

                    if (tourMLProperty.getName().equals("ble_address")) {
                        address = tourMLProperty.getProperty();
                    }

                    if (tourMLProperty.getName().equals("ble_rssi_in")) {
                        rssiIn = Integer.parseInt(tourMLProperty.getProperty());
                    }

                    if (tourMLProperty.getName().equals("ble_rssi_out")) {
                        rssiOut = Integer.parseInt(tourMLProperty.getProperty());
                    }

                    if (tourMLProperty.getName().equals("keycode_ble")) {
                        keycodeBle = Integer.parseInt(tourMLProperty.getProperty());
                    }

                    if (tourMLProperty.getName().equals("ble_rssi_in_count")) {
                        rssiInCount = Integer.parseInt(tourMLProperty.getProperty());
                    }

                    if (tourMLProperty.getName().equals("ble_rssi_out_count")) {
                        rssiOutCount = Integer.parseInt(tourMLProperty.getProperty());
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // A stop needs an address and both thresholds. A threshold stored as exactly -1 is
            // treated as missing.
            if (address != null && rssiIn != -1 && rssiOut != -1) {
                // The value "a;b" yields two triggers for the same stop and thresholds, each
                // keeping its own counters.
                String[] items = address.split(";");
                for (String item : items) {
                    BleTrigger trigger = new BleTrigger();
                    trigger.stop = stop;
                    // keycode_ble takes precedence over keycode when present.
                    if (keycodeBle != -1) {
                        trigger.keycode = keycodeBle;
                    } else {
                        trigger.keycode = keycode;
                    }
                    trigger.macAddress = item.trim();
                    trigger.rssiIn = rssiIn;
                    trigger.rssiOut = rssiOut;
                    trigger.rssiInCount = rssiInCount;
                    trigger.rssiOutCount = rssiOutCount;
                    triggers.add(trigger);
                }
            }
        }
    }

    @Override
    protected void startScan(Context context) {
        if (context == null)
            return;

        // Scanning is skipped when BLE is disabled or an SDK-based manager is configured. stopScan
        // applies the same guard.
        if (!context.getResources().getBoolean(R.bool.ble)
                || context.getResources().getBoolean(R.bool.ble_use_sdk)
                || context.getResources().getBoolean(R.bool.ble_use_elderex_sdk)) {
            return;
        }

        // Register ourselves as scan observer
        BleScanManager.getInstance().addObserver(this);
        // The observer is added even when permissions are missing. In that case the scan is only
        // started by a later call from onPermissionsGranted or from a Bluetooth-on event.
        if (!isPermissionsGranted()) {
            return;
        }

        // A disabled GPS provider only shows a toast, and the scan is still attempted.
        displayEnableGPSIfNeeded();

        try {
            BleScanManager.getInstance().startScan(this.contextWeakReference.get());
        } catch (BluetoothDisabledException e) {
            // The scan is retried when onBluetoothStateChanged(true) calls startScan.
            LOG.error("Cannot start BLE scan: Bluetooth is disabled");
            displayPopupBleDisabled();
        }
    }

    @Override
    protected void stopScan(Context context) {
        if (context == null)
            return;

        if (!context.getResources().getBoolean(R.bool.ble)
                || context.getResources().getBoolean(R.bool.ble_use_sdk)
                || context.getResources().getBoolean(R.bool.ble_use_elderex_sdk)) {
            return;
        }

        // Unregister ourselves as scan observer
        BleScanManager.getInstance().removeObserver(this);
        BleScanManager.getInstance().stopScan(this.contextWeakReference.get());
    }

    @Override
    public void onDestroy() {
        cancelBluetoothCheck();
        Context context = this.contextWeakReference.get();
        // Only the ble flag is checked here, unlike the guard in startScan and stopScan.
        if (context != null && context.getResources().getBoolean(R.bool.ble)) {
            BleScanManager.getInstance().stopScan(context);
            BleScanManager.getInstance().removeObserver(this);
        }
    }
    // endregion

    // region BleScanObserver
    @Override
    public void onScanResult(int rssi, String macAddress, byte[] rawData) {
        // Triggers are evaluated before the UI broadcast, for every result, including addresses
        // that no stop uses.
        this.checkTrigger(macAddress, rssi);

        // Sending broadcast for UI
        Intent intent = new Intent(BROADCAST_ACTION_BLE);
        intent.putExtra(BROADCAST_ACTION_BLE_MAC_ADDRESS, macAddress);
        intent.putExtra(BROADCAST_ACTION_BLE_RSSI, rssi);
        this.contextWeakReference.get().sendBroadcast(intent);

        // Schedule Bluetooth reset
        scheduleBluetoothCheck();
    }
    // endregion

    // region METHODS
    private void checkTrigger(String macAddress, int rssi) {
        // Before init, or for a null address, the result is ignored.
        if (this.triggers == null || macAddress == null) {
            return;
        }

        for (BleTrigger trigger : this.triggers) {
            // The loop does not stop at the first match, so every trigger sharing this address is
            // updated.
            if (trigger.macAddress == null || !trigger.macAddress.equalsIgnoreCase(macAddress)) {
                continue;
            }

            // Hysteresis on the RSSI. With rssiIn -60, rssiOut -80 and both counts at 2, readings
            // of -55 and -58 enter. A -70 reading changes neither counter. Readings of -85 and -90
            // exit.
            if (rssi >= trigger.rssiIn) {
                trigger.rssiOutCountStack = 0;
                trigger.rssiInCountStack++;
                // While the trigger is already entered, further strong readings only raise the
                // counter.
                if (trigger.rssiInCountStack >= trigger.rssiInCount && !trigger.isAlreadyTriggered) {
                    this.trigger(trigger, true);
                }
            } else if (rssi <= trigger.rssiOut) {
                trigger.rssiInCountStack = 0;
                trigger.rssiOutCountStack++;
                // The out counter is not reset on this path, so each further weak reading calls
                // exitTrigger again until a strong reading clears it.
                if (trigger.rssiOutCountStack >= trigger.rssiOutCount) {
                    trigger.isAlreadyTriggered = false;
                    this.trigger(trigger, false);
                }
            }
        }
    }

    private void trigger(final BleTrigger trigger, boolean isTriggerIn) {
        // Exits skip the shouldTrigger check.
        if (!isTriggerIn) {
            this.triggeringServiceReference.get().exitTrigger(trigger);
            return;
        }

        if (!this.triggeringServiceReference.get().shouldTrigger(trigger)) {
            return;
        }

        // Both counters restart after an accepted enter. If shouldTrigger refuses, the counters
        // keep growing, and the next strong reading asks again.
        trigger.rssiOutCountStack = 0;
        trigger.rssiInCountStack = 0;
        this.triggeringServiceReference.get().trigger(trigger);
        trigger.isAlreadyTriggered = true;
    }

    private void displayEnableGPSIfNeeded() {
        final Context activity = this.contextWeakReference.get();
        if (activity == null)
            return;

        if (!isPermissionsGranted()) {
            return;
        }

        final LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Asks only about the GPS provider, and only after permissions are granted. A null
        // LocationManager shows nothing.
        if (manager != null && !manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // POP UP gps disabled
            displayPopupGPSDisabled();
        }
    }

    private void displayPopupBleDisabled() {
        final Context activity = this.contextWeakReference.get();
        if (activity == null)
            return;

        // The message text is looked up by key through TranslationManager for the default locale.
        Toast.makeText(activity, TranslationManager.getInstance().getTranslationForDefaultLocale(this.contextWeakReference.get(), "ui_ble_disabled"), Toast.LENGTH_LONG).show();
    }

    private void displayPopupGPSDisabled() {
        final Context activity = this.contextWeakReference.get();
        if (activity == null)
            return;

        Toast.makeText(activity, TranslationManager.getInstance().getTranslationForDefaultLocale(activity, "ui_gps_disabled"), Toast.LENGTH_LONG).show();
    }
    // endregion
}
