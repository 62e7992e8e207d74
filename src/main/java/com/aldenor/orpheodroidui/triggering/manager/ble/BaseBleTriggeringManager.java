/*
 * Keeps the state that the BLE triggering managers share: a weakly held application context and
 * triggering service, the list of permissions to request, and a Bluetooth state listener. It also
 * runs a Bluetooth reset watchdog. Subclasses call scheduleBluetoothCheck on each scan event. If
 * no event arrives for RESET_DELAY, the runnable turns Bluetooth off and sets restartNeeded. The
 * resulting off callback stops the scan and turns Bluetooth back on, and the on callback starts
 * the scan again.
 */
package com.aldenor.orpheodroidui.triggering.manager.ble;

import android.Manifest.permission;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;

import androidx.core.content.ContextCompat;

import com.aldenor.orpheodroidcontroller.managers.bluetooth.BluetoothStateManager;
import com.aldenor.orpheodroidmodel.tourml.Tour;
import com.aldenor.orpheodroidui.BrateriaApplication;
import com.aldenor.orpheodroidui.triggering.manager.ITriggeringManager;
import com.aldenor.orpheodroidui.triggering.service.TriggeringService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Common Manager for Ble management.
 */
abstract class BaseBleTriggeringManager implements ITriggeringManager, BluetoothStateManager.BluetoothStateChangedListener {
    protected static final Logger LOG = LoggerFactory.getLogger(BaseBleTriggeringManager.class);

    // region CONST
    private static final long RESET_DELAY = 30_000;
    // endregion

    // region MEMBERS
    WeakReference<Context> contextWeakReference;
    WeakReference<TriggeringService> triggeringServiceReference;

    private List<String> permissionsNeeded;
    private BluetoothStateManager bluetoothStateManager;
    /**
     * Set by the reset runnable after it turns Bluetooth off, and cleared only when
     * enableBluetooth reports success. While it is true, the runnable does not disable Bluetooth
     * again.
     */
    private boolean restartNeeded = false;
    /**
     * With no Looper argument, the Handler posts the reset runnable on the Looper of the thread
     * that constructs the manager.
     */
    private final Handler handler = new Handler();
    // endregion

    // region CONSTRUCTOR
    BaseBleTriggeringManager(Context context, TriggeringService triggeringService) {
        // Only the application context is held, and weakly. Any get() may return null, which the
        // subclasses' startScan and stopScan check for.
        this.contextWeakReference = new WeakReference<>(context.getApplicationContext());
        this.triggeringServiceReference = new WeakReference<>(triggeringService);
        // Returned as-is by getPermissionsNeeded and iterated by isPermissionsGranted.
        this.permissionsNeeded = new ArrayList<>();
        this.permissionsNeeded.add(permission.BLUETOOTH);
        this.permissionsNeeded.add(permission.BLUETOOTH_ADMIN);
        this.permissionsNeeded.add(permission.ACCESS_FINE_LOCATION);

        this.bluetoothStateManager = new BluetoothStateManager(context);
        // Bluetooth on/off events from now on drive onBluetoothStateChanged, which starts and
        // stops scanning.
        this.bluetoothStateManager.setOnBluetoothStateChangedListener(this);
    }
    // endregion

    // region ITriggeringManager
    @Override
    public void init(Tour tour) {
        initTriggers(tour);
    }

    @Override
    public List<String> getPermissionsNeeded() {
        return this.permissionsNeeded;
    }

    @Override
    public void onPermissionsGranted() {
        startScan(this.contextWeakReference.get());
    }
    // endregion

    // region BluetoothStateChangedListener
    @Override
    public void onBluetoothStateChanged(boolean isStateOn) {
        if (isStateOn) {
            LOG.debug("Bluetooth has been turned on, starting scan");
            startScan(this.contextWeakReference.get());
        } else {
            LOG.debug("Bluetooth has been turned off, stopping scan");
            stopScan(this.contextWeakReference.get());

            // Bluetooth was turned off by something other than the watchdog, so it is left off.
            if (!this.restartNeeded) {
                return;
            }

            LOG.debug("Restarting Bluetooth");
            // If enabling fails, the flag stays true. The runnable then keeps skipping the disable
            // step, and the next off event retries the enable.
            if (this.bluetoothStateManager.enableBluetooth()) {
                this.restartNeeded = false;
            } else {
                LOG.debug("Failed to restart Bluetooth");
            }
        }
    }
    // endregion

    // region METHODS ABSTRACT
    protected abstract void startScan(Context context);

    protected abstract void stopScan(Context context);

    protected abstract void initTriggers(Tour tour);
    // endregion

    // region METHODS
    synchronized void scheduleBluetoothCheck() {
        // Removing before posting keeps at most one pending reset. Each call pushes the deadline
        // back, so calls at 0 s and 20 s make the reset fire at 50 s.
        this.handler.removeCallbacks(this.resetBluetoothRunnable);
        this.handler.postDelayed(this.resetBluetoothRunnable, RESET_DELAY);
    }

    synchronized void cancelBluetoothCheck() {
        this.handler.removeCallbacks(this.resetBluetoothRunnable);
    }

    boolean isPermissionsGranted() {
        for (String permission : this.permissionsNeeded) {
            // Returns false at the first permission that is not granted, so all of BLUETOOTH,
            // BLUETOOTH_ADMIN and ACCESS_FINE_LOCATION must be granted.
            if (ContextCompat.checkSelfPermission(contextWeakReference.get(), permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    void showDebugToast(String msg) {
        if (this.triggeringServiceReference.get().getTriggeringConfiguration().isDebugModeEnabled()) {
            BrateriaApplication.showToast(this.contextWeakReference.get(), msg);
        }
    }

    /**
     * Runs when 30 s pass without a scan event. It disables Bluetooth unless a restart is already
     * pending, then always reposts itself. Once started, the check therefore repeats every 30 s
     * until cancelBluetoothCheck removes it.
     */
    private final Runnable resetBluetoothRunnable = () -> {
        if (!this.restartNeeded) {
            LOG.info("*** RESET BLUETOOTH ***");
            if (this.bluetoothStateManager.disableBluetooth()) {
                this.restartNeeded = true;
            } else {
                LOG.error("Error resetting bluetooth");
            }
        }
        // Schedule next check
        scheduleBluetoothCheck();
    };
    //endregion
}
