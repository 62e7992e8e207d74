package com.elderex.beacon;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.ParcelUuid;

import java.nio.ByteBuffer;
import java.util.Date;
import java.util.UUID;

/**
 * One iBeacon as seen in a scan: Apple manufacturer data (0x004C) 0x02 0x15, proximity UUID,
 * major, minor and tx power (RSSI at 1 m). The battery level comes from Battery Service data
 * (0x180F) when the same advertisement carries it; iBeacon frames carry no CRC16 (0).
 */
public class UBeacon {

    private static final int APPLE_COMPANY_ID = 0x004C;
    private static final ParcelUuid BATTERY_SERVICE_UUID = ParcelUuid.fromString("0000180F-0000-1000-8000-00805F9B34FB");

    private final String proximityUuid;
    private int major;
    private int minor;
    private final int txPower;
    private final int rssi;
    private final int batteryLevel;
    private final BluetoothDevice bluetoothDevice;
    private final Date lastSeen;

    public UBeacon(String proximityUuid, int major, int minor, int txPower, int rssi, int batteryLevel,
                   BluetoothDevice bluetoothDevice, Date lastSeen) {
        this.proximityUuid = proximityUuid;
        this.major = major;
        this.minor = minor;
        this.txPower = txPower;
        this.rssi = rssi;
        this.batteryLevel = batteryLevel;
        this.bluetoothDevice = bluetoothDevice;
        this.lastSeen = lastSeen;
    }

    /** Returns the iBeacon advertised in this result, or null if it is not an iBeacon. */
    public static UBeacon fromScanResult(ScanResult result) {
        ScanRecord record = result.getScanRecord();
        if (record == null) {
            return null;
        }
        byte[] data = record.getManufacturerSpecificData(APPLE_COMPANY_ID);
        if (data == null || data.length < 23 || data[0] != 0x02 || data[1] != 0x15) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.wrap(data);
        String uuid = new UUID(buffer.getLong(2), buffer.getLong(10)).toString();
        int major = buffer.getShort(18) & 0xFFFF;
        int minor = buffer.getShort(20) & 0xFFFF;
        int txPower = data[22];
        byte[] battery = record.getServiceData(BATTERY_SERVICE_UUID);
        int batteryLevel = battery != null && battery.length > 0 ? battery[0] & 0xFF : -1;
        return new UBeacon(uuid, major, minor, txPower, result.getRssi(), batteryLevel, result.getDevice(), new Date());
    }

    public String getProximityUuid() {
        return proximityUuid;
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

    public int getTxPower() {
        return txPower;
    }

    public int getRssi() {
        return rssi;
    }

    /** Distance in metres, from the log-distance path loss model (exponent 2). */
    public double getDistance() {
        return Math.pow(10.0, (txPower - rssi) / 20.0);
    }

    public int getCrc16() {
        return 0;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public Date getLastSeen() {
        return lastSeen;
    }

}
