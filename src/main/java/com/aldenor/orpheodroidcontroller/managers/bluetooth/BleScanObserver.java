/*
 * Receives each BLE advertisement as signal strength, device address and scan record bytes.
 */
package com.aldenor.orpheodroidcontroller.managers.bluetooth;

public interface BleScanObserver {
    void onScanResult(int rssi, String mac, byte[] scanRecord);
}
