/*
 * Keeps one process-wide monitor that turns beacon manager events into main-thread callbacks for
 * registered EventListeners. init registers it with the BeaconRangeNotifier singleton, starts
 * UBeaconService and binds a ServiceConsumer. When the service connects, the consumer installs
 * that notifier, sets the static ready flag and calls onMonitorReady. Entering a region starts
 * ranging in it and exiting stops it. startMonitoring and stopMonitoring keep monitoredRegions in
 * step with the manager, and deinit reverses the binding.
 */
package com.elderex.beacon.monitor;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.elderex.beacon.BleNotAvailableException;
import com.elderex.beacon.Region;
import com.elderex.beacon.ScanningStrategy;
import com.elderex.beacon.UBeacon;
import com.elderex.beacon.UBeaconConsumer;
import com.elderex.beacon.UBeaconManager;
import com.elderex.beacon.notifier.BeaconRangeNotifier;
import com.elderex.beacon.notifier.ElderexNotifierListener;
import com.elderex.beacon.service.UBeaconService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UBeaconMonitor implements ElderexNotifierListener {

    public static final String TAG = UBeaconMonitor.class.getName();
    /**
     * Created on the first getInstance call; the context given to later calls is ignored.
     */
    private static UBeaconMonitor instance;
    /**
     * Set true only when the service connects and false only by deinit; while it is true, init
     * skips starting and binding and just replays onMonitorReady.
     */
    private static boolean ready = false;
    private UBeaconManager beaconManager;
    private BeaconRangeNotifier rangeNotifier;
    private ServiceConsumer consumer;
    /**
     * Created lazily by whichever method first needs it, so it may be null until then.
     */
    private ArrayList<EventListener> listeners;
    /**
     * Raw list of Regions that the manager accepted through startMonitoring; contains and remove
     * rely on Region equality.
     */
    private ArrayList monitoredRegions;
    private ScanningStrategy scanningStrategy;

    public static UBeaconMonitor getInstance(Context context) {
        if (instance == null) {
            synchronized (UBeaconMonitor.class) {
                instance = new UBeaconMonitor(context);
            }
        }

        return instance;
    }

    /**
     * Takes the manager from the given context and a default ScanningStrategy; init fetches the
     * manager again from the application context.
     */
    private UBeaconMonitor(Context context) {
        this.beaconManager = UBeaconManager.getInstanceForApplication(context);
        this.scanningStrategy = new ScanningStrategy();
        monitoredRegions = new ArrayList();
    }

    public ScanningStrategy getScanningStrategy() {
        return scanningStrategy;
    }

    @Override
    public void rangedBeacons(final Region region, final List<UBeacon> beaconsInRegion) {
        if (region != null && beaconsInRegion != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (listeners == null) {
                            listeners = new ArrayList<>();
                        }
                        for (EventListener l : listeners) {
                            l.rangedBeacons(region, beaconsInRegion);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Error when updating ranged beacons. ", e);
                    }
                }
            });
        }
    }

    @Override
    public void enteredRegion(final Region region) {
        if (region != null) {
            try {
                // Ranging begins on entry, so rangedBeacons only reports entered regions; if this
                // throws RemoteException, listeners are not told of the entry either.
                beaconManager.startRangingBeaconsInRegion(region);

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (listeners == null) {
                                listeners = new ArrayList<>();
                            }
                            for (EventListener l : listeners) {
                                l.enteredRegion(region);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "Error when updating ranged beacons. ", e);
                        }
                    }
                });
            } catch (RemoteException e) {
                Log.e(TAG, "Error when didEnterRegion", e);
            }
        }
    }

    @Override
    public void exitedRegion(final Region region) {
        if (region != null) {
            try {
                // Ranging stops on exit; a RemoteException here likewise suppresses the exit
                // notification.
                beaconManager.stopRangingBeaconsInRegion(region);

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (listeners == null) {
                                listeners = new ArrayList<>();
                            }
                            for (EventListener l : listeners) {
                                l.exitedRegion(region);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "Error when updating ranged beacons. ", e);
                        }
                    }
                });
            } catch (RemoteException e) {
                Log.e(TAG, "Error when didExitRegion", e);
            }
        }
    }

    /**
     * A call made after the service has connected only replays onMonitorReady to the current
     * listeners; otherwise readiness is reported later by ServiceConsumer once binding completes.
     */
    public void init(Context context) {
        if (UBeaconMonitor.ready) {
            if (listeners == null) {
                listeners = new ArrayList<>();
            }
            for (EventListener l : listeners) {
                l.onMonitorReady();
            }
            return;
        }

        if (rangeNotifier == null) {
            rangeNotifier = BeaconRangeNotifier.getInstanceForApplication();
        }
        // Registered before binding so entry, exit and ranging callbacks reach this monitor once
        // the notifier is installed.
        rangeNotifier.addListener(this);
        Intent i = new Intent(context.getApplicationContext(), UBeaconService.class);
        context.getApplicationContext().startService(i);

        // Replaces the manager with the application-context one, then reapplies the stored
        // strategy to it.
        beaconManager = UBeaconManager.getInstanceForApplication(context.getApplicationContext());
        this.setScanningStrategy(scanningStrategy);

        boolean result = false;
        consumer = new ServiceConsumer(context);
        // Below JELLY_BEAN_MR2 result stays false, so nothing is bound and ready never becomes
        // true; on newer devices without BLE the exception comes after the service was started and
        // the listener registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                result = true;
            } else {
                throw new BleNotAvailableException("Bluetooth LE not supported by this device");
            }
        }

        if (result) {
            beaconManager.bind(consumer);
        }
    }

    /**
     * Undoes the binding only if init got far enough to create a consumer; ready is cleared in
     * every case, so the next init binds again.
     */
    public void deinit() {
        if (consumer != null) {
            if (rangeNotifier == null) {
                rangeNotifier = BeaconRangeNotifier.getInstanceForApplication();
            }
            rangeNotifier.removeListener(this);
            // Done before unbinding, so each tracked region's ranging and monitoring are stopped
            // through the manager first.
            stopMonitoringAllRegions();
            if (beaconManager.isBound(consumer)) {
                beaconManager.unBind(consumer);
            }
        }
        UBeaconMonitor.ready = false;
    }

    /**
     * Returns false without calling the manager when the region is already tracked, and false when
     * the manager throws RemoteException; the region is recorded only after the manager accepted
     * it.
     */
    public boolean startMonitoring(Region region) {
        if (monitoredRegions.contains(region)) {
            return false;
        }
        try {
            beaconManager.startMonitoringBeaconsInRegion(region);
            new StringBuilder("Started monitoring beacons in region ").append(region.toString());
            monitoredRegions.add(region);
            return true;
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns false for an untracked region. Ranging is stopped as well as monitoring because
     * enteredRegion may have started it; if either call throws, the region stays tracked and can
     * be retried.
     */
    public boolean stopMonitoring(Region region) {
        if (!monitoredRegions.contains(region)) {
            return false;
        }
        try {
            beaconManager.stopRangingBeaconsInRegion(region);
            beaconManager.stopMonitoringBeaconsInRegion(region);
            new StringBuilder("Stopped monitoring beacons in region ").append(region.toString());
            monitoredRegions.remove(region);
            return true;
        } catch (RemoteException | NullPointerException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void removeAllEventListeners() {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.clear();
    }

    public boolean removeEventListener(EventListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        return listeners.remove(listener);
    }

    /**
     * Ignores a listener that is already present by equals, so each one is notified once per
     * event.
     */
    public void addEventListener(EventListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        if (!listeners.contains(listener)) {
            if (listeners == null) {
                listeners = new ArrayList<>();
            }
            this.listeners.add(listener);
        }
    }

    public void stopMonitoringAllRegions() {
        // iterate over a copy, stopMonitoring removes from the list
        for (Object mr : new ArrayList(monitoredRegions)) {
            stopMonitoring((Region) mr);
        }
    }

    /**
     * Stores the strategy and forwards it to the current manager; init calls this again after
     * replacing the manager.
     */
    public void setScanningStrategy(ScanningStrategy scanningStrategy) {
        this.scanningStrategy = scanningStrategy;
        beaconManager.setScanningStrategy(scanningStrategy);
    }

    /**
     * Binding callbacks handed to beaconManager.bind; every bind and unbind goes through the
     * application context, so both use the same context whatever context the monitor was
     * initialised with.
     */
    final class ServiceConsumer implements UBeaconConsumer {
        private Context context;
        private UBeaconMonitor monitor;

        public ServiceConsumer(Context context) {
            this.monitor = UBeaconMonitor.this;
            this.context = context;
        }

        @Override
        public final void onIBeaconServiceConnect() {
            if (monitor.rangeNotifier == null) {
                monitor.rangeNotifier = BeaconRangeNotifier.getInstanceForApplication();
            }
            monitor.beaconManager.setRangeNotifier(monitor.rangeNotifier);
            monitor.beaconManager.setMonitorNotifier(monitor.rangeNotifier);

            // Set before notifying, so a listener that calls init from onMonitorReady gets a
            // replay instead of a second bind.
            UBeaconMonitor.ready = true;
            if (monitor.listeners == null) {
                monitor.listeners = new ArrayList<>();
            }
            for (EventListener l : monitor.listeners) {
                l.onMonitorReady();
            }
        }

        @Override
        public final Context getApplicationContext() {
            return this.context.getApplicationContext();
        }

        @Override
        public final void unbindService(ServiceConnection serviceConnection) {
            this.context.getApplicationContext().unbindService(serviceConnection);
        }

        @Override
        public final boolean bindService(Intent intent, ServiceConnection serviceConnection, int i) {
            return this.context.getApplicationContext().bindService(intent, serviceConnection, i);
        }
    }
}
