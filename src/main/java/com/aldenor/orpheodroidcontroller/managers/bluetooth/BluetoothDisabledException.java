/*
 * Checked exception that startScan throws when the Bluetooth adapter is switched off.
 */
package com.aldenor.orpheodroidcontroller.managers.bluetooth;

public class BluetoothDisabledException extends Exception {
}
