/*
 * Runs a Bluetooth Low Energy scan and forwards every advertisement it sees to registered
 * BleScanObserver instances. The lazily created singleton picks one callback type in its
 * constructor, based on the Android version: a ScanCallback for BluetoothLeScanner on Lollipop and
 * later, or a BluetoothAdapter.LeScanCallback on older systems. startScan and stopScan look up the
 * adapter on each call. They must use the same callback object, which is why it is stored in a
 * field. Both callback kinds feed notifyObserverScanResult with the RSSI, the device address and
 * the raw scan record.
 */
package com.aldenor.orpheodroidcontroller.managers.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BleScanManager {
    private static final String TAG = "BleScanManager";

    private static BleScanManager instance;

    /**
     * Set only on Lollipop and later; null otherwise.
     */
    private ScanCallback leScanCallback;

    /**
     * Legacy callback, set only on versions before Lollipop.
     */
    private BluetoothAdapter.LeScanCallback scanCallback;

    /**
     * Kept in registration order without duplicates; see addObserver.
     */
    private List<BleScanObserver> observers = new ArrayList<>();


    private BleScanManager() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.leScanCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    String mac = result.getDevice().getAddress();
                    int rssi = result.getRssi();
                    // The scan record can be absent, in which case observers receive null bytes.
                    byte[] beaconData = result.getScanRecord() != null ? result.getScanRecord().getBytes() : null;
                    notifyObserverScanResult(rssi, mac, beaconData);
                }

                @Override
                public void onScanFailed(int errorCode) {
                    super.onScanFailed(errorCode);
                    // Failures are only logged: observers are not told and the scan is not
                    // retried.
                    Log.e(TAG, "onScanFailed " + errorCode);
                }
            };
        }
        else {
            this.scanCallback = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
                    String mac = device.getAddress();
                    notifyObserverScanResult(rssi, mac, scanRecord);
                }
            };
        }
    }

    public static BleScanManager getInstance() {
        if (instance == null) {
            instance = new BleScanManager();
        }
        return instance;
    }

    /**
     * Returns quietly when no Bluetooth manager or adapter exists. When the adapter is switched
     * off it throws BluetoothDisabledException instead, which callers must handle.
     */
    public void startScan(Context context) throws BluetoothDisabledException {
        Log.d(TAG, "Starting bluetooth scan...");

        // Initializes Bluetooth adapter.
        final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {
            Log.e(TAG, "Unable to initialize BluetoothManager");
            return;
        }

        BluetoothAdapter adapter = bluetoothManager.getAdapter();
        if(adapter == null) {
            Log.e(TAG, "Unable to get BluetoothAdapter");
            return;
        }

        if(!adapter.isEnabled()) {
            throw new BluetoothDisabledException();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Set scanning settings
            ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
            // No filtering
            List<ScanFilter> filters = null;
            // Low-latency mode with no filters reports every nearby advertisement as fast as the
            // scanner allows, at a higher power cost.
            adapter.getBluetoothLeScanner().startScan(filters, settings, leScanCallback);
        }
        else {
            // startLeScan returns false when the scan cannot start; that case is only logged.
            if (!adapter.startLeScan(scanCallback)) {
                Log.e(TAG, "Error starting BLE scan");
            }
        }
    }

    /**
     * Stops the scan using the same callback instance that started it. If Bluetooth is off, it
     * logs a warning and returns without stopping.
     */
    public void stopScan(Context context) {
        Log.d(TAG, "Stopping bluetooth scan...");

        // Initializes Bluetooth adapter.
        final android.bluetooth.BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {
            Log.e(TAG, "Unable to initialize BluetoothManager");
            return;
        }

        BluetoothAdapter adapter = bluetoothManager.getAdapter();
        if(adapter == null) {
            Log.e(TAG, "Unable to get BluetoothAdapter");
            return;
        }

        if(!adapter.isEnabled()) {
            Log.w(TAG, "Bluetooth adapter is not turned on");
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BluetoothLeScanner bluetoothLeScanner = adapter.getBluetoothLeScanner();
            if (bluetoothLeScanner != null) {
                bluetoothLeScanner.stopScan(leScanCallback);
            }
        }
        else {
            adapter.stopLeScan(scanCallback);
        }
    }

    /**
     * Add an observer to notify of scan events
     * @param observer The observer to notify
     */
    public void addObserver(BleScanObserver observer) {
        // Adding an observer that is already registered has no effect, so each observer is
        // notified once per result.
        if (!this.observers.contains(observer)) this.observers.add(observer);
    }

    public void removeObserver(BleScanObserver observer) {
        this.observers.remove(observer);
    }

    /**
     * Observers run synchronously, in registration order, on whichever thread delivers the scan
     * callback.
     */
    private void notifyObserverScanResult(int rssi, String mac, byte[] scanRecord) {
        for (BleScanObserver o: this.observers) {
            o.onScanResult(rssi, mac, scanRecord);
        }
    }
}
