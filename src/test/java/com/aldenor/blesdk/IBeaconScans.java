package com.aldenor.blesdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

/**
 * Scan results of iBeacon advertisements, as a BLE scanner hands them to its callback.
 */
public final class IBeaconScans {

    public static final String UUID = "E2C56DB5-DFFB-48D2-B060-D0F5A71096E0";

    private IBeaconScans() {
    }

    /** Flags, then Apple's manufacturer data 02 15, the UUID, major, minor and the tx power at 1 m. */
    public static ScanResult scan(BluetoothAdapter adapter, int major, int minor, int txPower, int rssi) {
        // 30 bytes: header 0–8, UUID 9–24, major 25–26, minor 27–28, tx power 29.
        byte[] record = new byte[30];
        byte[] head = {0x02, 0x01, 0x06, 0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15};
        System.arraycopy(head, 0, record, 0, head.length);
        String uuid = UUID.replace("-", "");
        for (int i = 0; i < 16; i++) {
            record[9 + i] = (byte) Integer.parseInt(uuid.substring(2 * i, 2 * i + 2), 16);
        }
        // Big-endian 16 bits: major 1 gives 0x00 0x01. Values above 65535 keep only their low 16
        // bits.
        record[25] = (byte) (major >> 8);
        record[26] = (byte) major;
        record[27] = (byte) (minor >> 8);
        record[28] = (byte) minor;
        record[29] = (byte) txPower;
        // Built from the low bytes of major and minor (1, 2 gives 00:11:22:33:01:02), so beacons
        // differing there are distinct devices.
        String address = String.format("00:11:22:33:%02X:%02X", major & 0xFF, minor & 0xFF);
        return new ScanResult(adapter.getRemoteDevice(address), ScanRecord.parseFromBytes(record), rssi, 0);
    }
}
