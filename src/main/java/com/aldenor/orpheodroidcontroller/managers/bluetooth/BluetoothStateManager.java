/*
 * Registers a receiver for Bluetooth adapter state broadcasts when constructed and passes only the
 * final on and off states to one optional listener. Enable and disable requests go to the default
 * adapter, and their outcome arrives later through that listener.
 */
package com.aldenor.orpheodroidcontroller.managers.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Turns Bluetooth on and off, and tells its listener when the adapter has been turned on or off.
 */
public class BluetoothStateManager {

    public interface BluetoothStateChangedListener {
        void onBluetoothStateChanged(boolean isStateOn);
    }

    private BluetoothStateChangedListener listener;

    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            // Transitional states are dropped, as is the ERROR default read when the extra is
            // missing. So is every event that comes while no listener is set.
            if (listener != null && (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_OFF)) {
                listener.onBluetoothStateChanged(state == BluetoothAdapter.STATE_ON);
            }
        }
    };

    public BluetoothStateManager(Context context) {
        context.getApplicationContext().registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    public void setOnBluetoothStateChangedListener(BluetoothStateChangedListener listener) {
        this.listener = listener;
    }

    public boolean enableBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // False when the device has no adapter; true only means the change has started, and the
        // new state comes through the receiver.
        return adapter != null && adapter.enable();
    }

    public boolean disableBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.disable();
    }
}
