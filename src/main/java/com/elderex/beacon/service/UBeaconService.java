/*
 * Drives the scanning loop with two runnables on a main-looper handler: startCycle starts a scan
 * and schedules endCycle after the scan period. endCycle hands the beacons collected since the
 * last cycle to the manager and schedules startCycle after the pause. When the manager has no
 * regions, the loop stops scanning and checks again every second. For example, in the foreground
 * with defaults, endCycle runs every 1100 ms without stopping the scan. In the background, it
 * scans 10 s, stops and waits 5 min.
 */
package com.elderex.beacon.service;

import android.app.ActivityManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.elderex.beacon.ScanningStrategy;
import com.elderex.beacon.UBeacon;
import com.elderex.beacon.UBeaconManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Scans for iBeacons in cycles while the manager has regions: a scan period, then a between-scan
 * pause, with the foreground or background periods of the manager's ScanningStrategy. At the end
 * of each scan period the beacons seen (at or above the RSSI threshold) go to the manager.
 */
public class UBeaconService extends Service {

    /**
     * Milliseconds between checks for regions while none are registered.
     */
    private static final long IDLE_PERIOD = 1000;

    /**
     * A plain Binder with no methods: binding only tells consumers that the service is running.
     */
    private final IBinder binder = new Binder();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by UUID, major and minor, so a beacon heard again in the same cycle replaces its older
     * reading but keeps its first-seen position.
     */
    private final Map<String, UBeacon> beaconsInCycle = new LinkedHashMap<>();
    private UBeaconManager manager;
    private BluetoothLeScanner scanner;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            UBeacon beacon = UBeacon.fromScanResult(result);
            if (beacon != null && beacon.getRssi() >= manager.getScanningStrategy().getRssiThreshold()) {
                beaconsInCycle.put(beacon.getProximityUuid() + ":" + beacon.getMajor() + ":" + beacon.getMinor(), beacon);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            // Forgetting the scanner makes the next startScan create and start a new scan.
            scanner = null;
        }
    };

    private final Runnable startCycle = new Runnable() {
        @Override
        public void run() {
            if (!manager.hasRegions()) {
                stopScan();
                handler.postDelayed(startCycle, IDLE_PERIOD);
                return;
            }
            ScanningStrategy strategy = manager.getScanningStrategy();
            // startScan does nothing when a scan is already running, which is the case after a
            // cycle with no pause.
            startScan();
            // Foreground or background is checked here and again in endCycle, so the scan period
            // and the pause can come from different modes.
            handler.postDelayed(endCycle, isInForeground()
                    ? strategy.getForegroundRangingScanPeriod()
                    : strategy.getBackgroundRangingScanPeriod());
        }
    };

    private final Runnable endCycle = new Runnable() {
        @Override
        public void run() {
            ScanningStrategy strategy = manager.getScanningStrategy();
            long betweenScanPeriod = isInForeground()
                    ? strategy.getForegroundRangingBetweenScanPeriod()
                    : strategy.getBackgroundRangingBetweenScanPeriod();
            // with no pause the scan is left running: restarting it too often gets it throttled
            if (betweenScanPeriod > 0) {
                stopScan();
            }
            // A copy is passed because the map is cleared right after.
            manager.onScanCycle(new ArrayList<>(beaconsInCycle.values()));
            beaconsInCycle.clear();
            // A pause of 0 runs the next cycle on the next pass of the looper.
            handler.postDelayed(startCycle, betweenScanPeriod);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        manager = UBeaconManager.getInstanceForApplication(this);
        // The first cycle is posted rather than run, so it starts after onCreate returns.
        handler.post(startCycle);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to recreate the service if it kills it.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Removing both runnables ends the loop, since each one schedules the other.
        handler.removeCallbacks(startCycle);
        handler.removeCallbacks(endCycle);
        stopScan();
        super.onDestroy();
    }

    private BluetoothAdapter getEnabledAdapter() {
        BluetoothAdapter adapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // Null when the device has no adapter or Bluetooth is off.
        return adapter != null && adapter.isEnabled() ? adapter : null;
    }

    private void startScan() {
        BluetoothAdapter adapter = getEnabledAdapter();
        if (adapter == null) {
            // With Bluetooth off, cycles keep running with no results, and scanning resumes on the
            // first cycle after it is turned on.
            scanner = null;
            return;
        }
        if (scanner != null) {
            return;
        }
        scanner = adapter.getBluetoothLeScanner();
        if (scanner != null) {
            // Mask 0xFF 0xFF makes the system keep only Apple data starting 0x02 0x15, the same
            // prefix fromScanResult checks.
            ScanFilter iBeaconFilter = new ScanFilter.Builder()
                    .setManufacturerData(0x004C, new byte[]{0x02, 0x15}, new byte[]{(byte) 0xFF, (byte) 0xFF})
                    .build();
            ScanSettings settings = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .build();
            scanner.startScan(Collections.singletonList(iBeaconFilter), settings, scanCallback);
        }
    }

    private void stopScan() {
        // The stop call is skipped while Bluetooth is off, but the scanner is always forgotten.
        if (scanner != null && getEnabledAdapter() != null) {
            scanner.stopScan(scanCallback);
        }
        scanner = null;
    }

    private static boolean isInForeground() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        // Lower importance values mean more important, so foreground or higher counts as in the
        // foreground.
        return info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

}
