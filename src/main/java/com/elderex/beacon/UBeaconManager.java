/*
 * One instance per process is shared by the consumers and UBeaconService. Consumers bind through
 * it and register regions and notifiers. The service calls onScanCycle after each scan period. The
 * manager then posts ranging results and enter/exit changes to the main looper. Every method that
 * touches the consumer map or the region collections is synchronized, so registrations and
 * onScanCycle do not overlap.
 */
package com.elderex.beacon;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;

import com.elderex.beacon.service.UBeaconService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the ranged and monitored regions and the scanning strategy that UBeaconService uses,
 * binds the service for its consumers, and turns the beacons of each scan cycle into ranging
 * results and region enter/exit events (a monitored region is left when none of its beacons has
 * been seen for REGION_EXIT_TIMEOUT ms), delivered to the notifiers on the main thread.
 */
public class UBeaconManager {

    /**
     * Counted from the last sighting in a cycle and checked only when a cycle ends. With a 5 min
     * background pause, an exit is therefore reported at the next cycle end.
     */
    public static final long REGION_EXIT_TIMEOUT = 10000;

    private static UBeaconManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<UBeaconConsumer, ServiceConnection> consumers = new HashMap<>();
    private final List<Region> rangedRegions = new ArrayList<>();
    // monitored region -> last time one of its beacons was seen, null while outside
    private final Map<Region, Long> monitoredRegions = new HashMap<>();
    private ScanningStrategy scanningStrategy = new ScanningStrategy();
    private RangeNotifier rangeNotifier;
    private MonitorNotifier monitorNotifier;

    /**
     * The context is not used. The first call creates the instance, and every later call returns
     * that same instance.
     */
    public static synchronized UBeaconManager getInstanceForApplication(Context context) {
        if (instance == null) {
            instance = new UBeaconManager();
        }
        return instance;
    }

    public synchronized void bind(final UBeaconConsumer consumer) {
        // A consumer that is already bound is ignored, so it holds at most one connection.
        if (consumers.containsKey(consumer)) {
            return;
        }
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                consumer.onIBeaconServiceConnect();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        // Stored before binding, so unBind can find the connection even if the service has not
        // connected yet.
        consumers.put(consumer, connection);
        // BIND_AUTO_CREATE creates the service if it is not running, and its onCreate starts the
        // scan cycles.
        consumer.bindService(new Intent(consumer.getApplicationContext(), UBeaconService.class),
                connection, Context.BIND_AUTO_CREATE);
    }

    public synchronized void unBind(UBeaconConsumer consumer) {
        // Removing the consumer gives back its connection, so an unbound or repeated consumer is a
        // no-op.
        ServiceConnection connection = consumers.remove(consumer);
        if (connection != null) {
            consumer.unbindService(connection);
        }
    }

    public synchronized boolean isBound(UBeaconConsumer consumer) {
        return consumers.containsKey(consumer);
    }

    /**
     * The notifier is read when each posted event runs on the main thread. An event posted before
     * a change reaches the newer notifier, and when the notifier is null the event is dropped.
     */
    public void setRangeNotifier(RangeNotifier rangeNotifier) {
        this.rangeNotifier = rangeNotifier;
    }

    public void setMonitorNotifier(MonitorNotifier monitorNotifier) {
        this.monitorNotifier = monitorNotifier;
    }

    public void setScanningStrategy(ScanningStrategy scanningStrategy) {
        // Null puts back a default strategy, so the service never reads a null strategy.
        this.scanningStrategy = scanningStrategy != null ? scanningStrategy : new ScanningStrategy();
    }

    public ScanningStrategy getScanningStrategy() {
        return scanningStrategy;
    }

    public synchronized void startRangingBeaconsInRegion(Region region) throws RemoteException {
        // Regions are equal by unique id. Removing first replaces a region that has the same id
        // and moves it to the end, so the list holds no duplicates.
        rangedRegions.remove(region);
        rangedRegions.add(region);
    }

    public synchronized void stopRangingBeaconsInRegion(Region region) throws RemoteException {
        rangedRegions.remove(region);
    }

    public synchronized void startMonitoringBeaconsInRegion(Region region) throws RemoteException {
        // Re-registering also resets the region to outside. If its beacons are still seen, the
        // next cycle reports a new entry.
        monitoredRegions.remove(region);
        monitoredRegions.put(region, null);
    }

    public synchronized void stopMonitoringBeaconsInRegion(Region region) throws RemoteException {
        monitoredRegions.remove(region);
    }

    public synchronized boolean hasRegions() {
        return !rangedRegions.isEmpty() || !monitoredRegions.isEmpty();
    }

    /** Called by UBeaconService at the end of each scan period with the beacons seen during it. */
    public synchronized void onScanCycle(List<UBeacon> beacons) {
        // Every ranged region is notified on each cycle, with an empty list when none of its
        // beacons was seen.
        for (Region region : rangedRegions) {
            notifyRanged(region, beaconsInRegion(region, beacons));
        }
        // Uses time since boot, so wall-clock changes do not shift the exit timeout.
        long now = SystemClock.elapsedRealtime();
        for (Map.Entry<Region, Long> entry : monitoredRegions.entrySet()) {
            Long lastSeen = entry.getValue();
            if (!beaconsInRegion(entry.getKey(), beacons).isEmpty()) {
                // Entries are updated in place during the iteration, which the map allows without
                // a concurrent modification error.
                entry.setValue(now);
                if (lastSeen == null) {
                    notifyRegionState(entry.getKey(), true);
                }
            } else if (lastSeen != null && now - lastSeen > REGION_EXIT_TIMEOUT) {
                entry.setValue(null);
                notifyRegionState(entry.getKey(), false);
            }
        }
    }

    private static List<UBeacon> beaconsInRegion(Region region, List<UBeacon> beacons) {
        List<UBeacon> beaconsInRegion = new ArrayList<>();
        for (UBeacon beacon : beacons) {
            if (region.matches(beacon)) {
                beaconsInRegion.add(beacon);
            }
        }
        return beaconsInRegion;
    }

    /**
     * Each region gets its own freshly built list, so notifiers do not share it.
     */
    private void notifyRanged(final Region region, final Collection<UBeacon> beacons) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (rangeNotifier != null) {
                    rangeNotifier.didRangeBeaconsInRegion(beacons, region);
                }
            }
        });
    }

    private void notifyRegionState(final Region region, final boolean inside) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (monitorNotifier != null) {
                    if (inside) {
                        monitorNotifier.didEnterRegion(region);
                    } else {
                        monitorNotifier.didExitRegion(region);
                    }
                    // The state callback follows every enter or exit, with INSIDE (1) or OUTSIDE
                    // (0).
                    monitorNotifier.didDetermineStateForRegion(inside ? MonitorNotifier.INSIDE : MonitorNotifier.OUTSIDE, region);
                }
            }
        });
    }

}
