/*
 * Coordinates indoor positioning: it holds the loaded maps and a beacon look-up table grouped by
 * map uuid, and passes most settings straight into one ElderexPositionProvider built in the
 * constructor. start stores the callback and, on the caller's looper, checks every 5 seconds a
 * shared-preferences flag that says all content has been fetched. Once the flag is set,
 * startPositioning resets the provider and starts motion sensing, beacon region monitoring and,
 * while no map is chosen, GPS, then reports the result through the callback. stop cancels the
 * check and undoes the sensor, beacon and GPS setup. The started and startPending flags keep start
 * from queuing a second check while one is pending or positioning is running.
 */
package com.elderex.indoorlocation.implementation;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.elderex.beacon.ScanningStrategy;
import com.elderex.indoorlocation.Configuration;
import com.elderex.indoorlocation.ModeAttractorConfiguration;
import com.elderex.indoorlocation.ModeBleCorrectiveConfiguration;
import com.elderex.indoorlocation.ModeStableConfiguration;
import com.elderex.indoorlocation.ElderexCompassListener;
import com.elderex.indoorlocation.ElderexIndoorLocationDelegate;
import com.elderex.indoorlocation.ElderexMotionMonitorListener;
import com.elderex.indoorlocation.ElderexParticleFilterListener;
import com.elderex.indoorlocation.ElderexPositionUpdate;
import com.elderex.indoorlocation.ElderexRangedBeaconsNotifier;
import com.elderex.indoorlocation.ElderexStartCallback;
import com.elderex.indoorlocation.implementation.content.resource.BeaconLookUpTableEntry;
import com.elderex.indoorlocation.implementation.map.ElderexMap;
import com.elderex.indoorlocation.implementation.service.ElderexIndoorLocationService;
import com.elderex.indoorlocation.logger.Logger;
import com.elderex.indoorlocation.obfuscated.BeaconMatcher;
import com.elderex.indoorlocation.obfuscated.FileStorage;
import com.elderex.indoorlocation.obfuscated.GpsListener;
import com.elderex.indoorlocation.obfuscated.MotionMonitor;
import com.elderex.indoorlocation.obfuscated.MotionMonitorListener;
import com.elderex.indoorlocation.obfuscated.OrientationSensorListener;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Implements the public interface that has the same simple name in the parent package, which is
 * why the interface and several return types are written with their fully qualified names.
 */
public class ElderexIndoorLocationManager implements com.elderex.indoorlocation.ElderexIndoorLocationManager {
    private Handler handler;
    /**
     * getMapWithUuid iterates this list without a null check, so it must be set before that call;
     * clearMapData empties it and sets it back to null.
     */
    public CopyOnWriteArrayList<ElderexMap> maps;
    /**
     * Keyed by map uuid; loadBeaconLookUpTable fills it and clearMapData empties it but keeps the
     * instance.
     */
    public ConcurrentHashMap<String, List<BeaconLookUpTableEntry>> beaconLookUpTable;
    public ElderexPositionProvider positionProvider;

    /**
     * Set only when startPositioning succeeds and cleared by stop; startPending is set once the
     * content check passes and cleared by startPositioning on success or failure, and while either
     * is true start only replaces the callback.
     */
    boolean started = false;
    private boolean startPending = false;

    ElderexStartCallback startCallback;

    /**
     * Lets static code in the package set the private pending flag; the result is true in every
     * case.
     */
    static boolean markStartPending(ElderexIndoorLocationManager manager) {
        manager.startPending = true;
        return true;
    }

    public ElderexIndoorLocationManager(Context context) {
        this.context = context;
        // Stable mode is the default until setModeOfOperation chooses another configuration.
        positionProvider = new ElderexPositionProvider(this, new ModeStableConfiguration());
    }

    @Override
    public com.elderex.indoorlocation.ElderexMap getMapWithUuid(String uuid) {
        // Returns the first map whose uuid equals the argument; a null argument matches nothing,
        // so the method then returns null.
        for (ElderexMap elderexMap : maps) {
            if (elderexMap.getUuid().equals(uuid)) {
                return elderexMap;
            }
        }
        return null;
    }

    @Override
    public void setAccuracyThreshold(int thresholdInMeters) {
        // Static setter, so the threshold applies to every position provider and not only to this
        // manager's.
        ElderexPositionProvider.setMinAcceptableBeaconAccuracy(thresholdInMeters);
    }

    @Override
    public void setRssiThreshold(int thresholdInRssi) {
        ElderexPositionProvider.setMinAcceptableBeaconRssi(thresholdInRssi);
    }

    @Override
    public void setModeOfOperation(int mode) {
        Configuration configuration = null;
        // Mode 0 picks stable, 1 BLE-corrective and 2 attractor; any other value, for example 3 or
        // -1, leaves configuration null and the current mode in place.
        switch (mode) {
            case 0:
                configuration = new ModeStableConfiguration();
                break;
            case 1:
                configuration = new ModeBleCorrectiveConfiguration();
                break;
            case 2:
                configuration = new ModeAttractorConfiguration();
                break;
        }
        if (configuration != null) {
            positionProvider.configuration = configuration;
        }
    }

    @Override
    public void setLogger(Logger logger) {
        ElderexPositionProvider elderexPositionProvider = this.positionProvider;
        // stop the previous logger before replacing it
        if (elderexPositionProvider.logger != null) {
            elderexPositionProvider.logger.stop();
        }
        elderexPositionProvider.logger = logger;
    }

    @Override
    public void setParticleFilterSpread(double angleInRadians, double movementDistance) {
        // Both values are stored on the provider as given, with no range check.
        positionProvider.particleSpreadAngle = angleInRadians;
        positionProvider.particleSpreadDistance = movementDistance;
    }

    @Override
    public void setAttractorRssiDifferenceThreshold(int rssiDifference) {
        positionProvider.attractorRssiDifferenceThreshold = rssiDifference;
    }

    @Override
    public void setAttractorChecks(int checks) {
        positionProvider.attractorThreshold = checks;
    }

    @Override
    public void setIndoorLocationDelegate(ElderexIndoorLocationDelegate indoorLocationDelegate) {
        this.delegate = indoorLocationDelegate;
    }

    private static final String MAGIC_PREFIX = "ElderexIndoorLocationManager";

    protected static void setPersistedFlag(String key, boolean value) {
        ElderexIndoorLocationSDK elderexIndoorLocationSDK = ElderexIndoorLocationSDK.getInstance();
        // Every persisted key gets the class-name prefix, so setPersistedFlag("x", true) writes
        // the key "ElderexIndoorLocationManagerx", and getPersistedFlag("x") reads that same key.
        key = MAGIC_PREFIX + key;

        SharedPreferences.Editor sharedPrefsEditor = elderexIndoorLocationSDK.preferences.edit();
        sharedPrefsEditor.putBoolean(key, value);
        // apply writes to disk in the background, but the in-memory preferences already hold the
        // new value, so a following getPersistedFlag sees it.
        sharedPrefsEditor.apply();
    }

    protected static boolean getPersistedFlag(String key) {
        ElderexIndoorLocationSDK elderexIndoorLocationSDK = ElderexIndoorLocationSDK.getInstance();
        key = MAGIC_PREFIX + key;

        SharedPreferences sharedPrefs = elderexIndoorLocationSDK.preferences;
        // A key that was never written reads as false.
        return sharedPrefs.getBoolean(key, false);
    }

    @Override
    public com.elderex.indoorlocation.ElderexMap getMap() {
        if (positionProvider != null && positionProvider.map != null)
            return positionProvider.map;
        else
            return null;
    }

    @Override
    public ElderexPositionUpdate getLastPositionUpdate() {
        return positionProvider.lastUpdate;
    }

    @Override
    public boolean isStarted() {
        return started;
    }

    @Override
    public void setMap(String uuid) {
        positionProvider.selectedMapUuid = uuid;
    }

    Context context;
    boolean restartingAfterContentUpdate = false;
    boolean useRectifiedMaps = true;

    ElderexIndoorLocationDelegate delegate = null;

    @Override
    public void start(ElderexStartCallback callback) {
        // The callback is replaced even when positioning is already running or pending, so a later
        // restart reports to the newest callback.
        this.startCallback = callback;

        if (!started && !startPending) {
            // The handler binds to the calling thread's looper, so start must be called on a
            // thread that has one, such as the main thread.
            if(handler == null){
                handler = new Handler(Looper.myLooper());
            }
            else {
                // Removing the queued check first ensures only one check is queued when start runs
                // again after stop.
                handler.removeCallbacks(fetchCheckTask);
            }
            handler.post(fetchCheckTask);
            // The service is asked to post logs each time a new start begins, independently of the
            // content check.
            Intent service = new Intent(context, ElderexIndoorLocationService.class);
            service.setAction(ElderexIndoorLocationService.ACTION_POST_LOGS);
            context.startService(service);
        }
    }

    @Override
    public void stop() {
        // Cancels a content check that is still waiting, even if positioning never began.
        if (handler != null) {
            handler.removeCallbacks(fetchCheckTask);
        }
        if (started) {
            ElderexPositionProvider elderexPositionProvider = positionProvider;
            // The periodic check and the provider's beacon listener are removed before region
            // monitoring stops, so no beacon events reach a stopping provider.
            elderexPositionProvider.handler.removeCallbacks(elderexPositionProvider.periodicCheck);
            elderexPositionProvider.beaconMonitor.removeEventListener(elderexPositionProvider);
            elderexPositionProvider.beaconMonitor.stopMonitoring(elderexPositionProvider.monitoredRegion);
            if (elderexPositionProvider.stepDetector != null) {
                elderexPositionProvider.stepDetector.listeners.remove(elderexPositionProvider);
                MotionMonitor motionMonitor = elderexPositionProvider.stepDetector;
                // Sensors are unregistered only when the motion monitor is running, and its
                // started flag is cleared first so startPositioning will register them again
                // later.
                if (motionMonitor.started) {
                    motionMonitor.started = false;
                    OrientationSensorListener sensorListener = motionMonitor.sensorListener;
                    sensorListener.rotationProvider.stop();
                    sensorListener.sensorManager.unregisterListener(sensorListener);
                }
            }
            // Creates a GpsListener if none exists so that its listening flag can be read.
            if (elderexPositionProvider.gpsListener == null) {
                elderexPositionProvider.gpsListener = new GpsListener(elderexPositionProvider.context, elderexPositionProvider);
            }
            // When GPS was listening, the provider is marked inactive, GPS stops and the periodic
            // check is queued again 5000 ms later, replacing any copy already queued.
            if (elderexPositionProvider.gpsListener.listening) {
                elderexPositionProvider.gpsActive = false;
                if (elderexPositionProvider.gpsListener == null) {
                    elderexPositionProvider.gpsListener = new GpsListener(elderexPositionProvider.context, elderexPositionProvider);
                }
                elderexPositionProvider.gpsListener.stopListening();
                elderexPositionProvider.handler.removeCallbacks(elderexPositionProvider.periodicCheck);
                elderexPositionProvider.handler.postDelayed(elderexPositionProvider.periodicCheck, 5000L);
            }
            // Only started is cleared here; startPending is left as it is.
            started = false;
        }
    }

    @Override
    public void setBeaconScanningStrategy(ScanningStrategy scanningStrategy) {
        // Kept on the manager so startPositioning applies the same strategy on each start.
        this.scanningStrategy = scanningStrategy;

        ElderexPositionProvider elderexPositionProvider = this.positionProvider;
        // fall back to a default strategy filtering out weak beacons
        if (scanningStrategy == null) {
            this.scanningStrategy = new ScanningStrategy().setRssiThreshold((int) ILBeacon.MIN_ACCEPTABLE_BEACON_RSSI);
        }
        // Applied to the beacon monitor at once, whether or not positioning is running.
        elderexPositionProvider.beaconMonitor.setScanningStrategy(this.scanningStrategy);
    }

    @Override
    public void setCompassListener(ElderexCompassListener compassListener) {
        if (positionProvider != null) {
            positionProvider.compassListener = compassListener;
        }
    }

    @Override
    public void setLoggingPositionsForAnalyticsEnabled(boolean enabled) {
        positionProvider.setLoggingEnabled(enabled);
    }

    @Override
    public void setRangedBeaconsNotifier(ElderexRangedBeaconsNotifier rangedBeaconsNotifier) {
        ElderexPositionProvider elderexPositionProvider = this.positionProvider;
        // The list is created lazily and duplicates are kept, so adding the same notifier twice
        // delivers to it twice.
        if (elderexPositionProvider.beaconListeners == null) {
            elderexPositionProvider.beaconListeners = new ArrayList<>();
        }
        elderexPositionProvider.beaconListeners.add(rangedBeaconsNotifier);
    }

    @Override
    public boolean removeRangedBeaconsNotifier(ElderexRangedBeaconsNotifier rangedBeaconsNotifier) {
        ElderexPositionProvider elderexPositionProvider = this.positionProvider;
        if (elderexPositionProvider.beaconListeners != null) {
            // List.remove(Object) drops only the first matching entry.
            elderexPositionProvider.beaconListeners.remove(rangedBeaconsNotifier);
        }
        return false;
    }

    @Override
    public InputStream getCurrentMapOverlayInputStream() {
        if (positionProvider != null && positionProvider.map != null) {
            ElderexPositionProvider elderexPositionProvider = this.positionProvider;
            if (elderexPositionProvider.map != null) {
                // Opens the overlay image stored as "overlay-" plus the current map's uuid plus
                // ".png" in the location storage folder.
                return FileStorage.openFile(elderexPositionProvider.context,
                        "overlay-" + elderexPositionProvider.map.getUuid() + ".png", "elderex_indoor_location");
            }
        }
        return null;
    }

    private ScanningStrategy scanningStrategy;

    // polls every 5 seconds until all content has been fetched, then starts positioning
    private Runnable fetchCheckTask = new Runnable() {
        @Override
        public void run() {
            // Reads the flag from the SDK preferences for this context; while it is false, run
            // queues itself again 5000 ms later, so the check repeats until content is ready or
            // stop removes it.
            if (ElderexIndoorLocationSDK.getInstanceFor(context).preferences.getBoolean("allDataFetched", false)) {
                // Marked pending before startPositioning runs, so a start call made in between
                // only replaces the callback.
                startPending = true;
                if (positionProvider != null) {
                    // startPositioning resets the provider as well, so on this path the provider
                    // is reset twice.
                    positionProvider.reset();
                }
                startPositioning(ElderexIndoorLocationManager.this);
                return;
            }
            handler.postDelayed(this, 5000);
        }
    };

    /**
     * Static so it can run from the content check; the result is reported only through the stored
     * start callback.
     */
    static void startPositioning(ElderexIndoorLocationManager manager) {
        manager.positionProvider.reset();
        ElderexPositionProvider elderexPositionProvider = manager.positionProvider;
        // Same default strategy as setBeaconScanningStrategy uses for a null argument.
        if (manager.scanningStrategy == null) {
            manager.scanningStrategy = new ScanningStrategy().setRssiThreshold((int) ILBeacon.MIN_ACCEPTABLE_BEACON_RSSI);
        }
        elderexPositionProvider.beaconMonitor.setScanningStrategy(manager.scanningStrategy);
        boolean success;
        // With no application object, sensors, beacons and GPS are all skipped, but the start
        // still counts as a success.
        if (ElderexIndoorLocationSDK.getApplication() != null) {
            MotionMonitor motionMonitor = elderexPositionProvider.stepDetector;
            // The contains check stops the provider from being added twice across repeated starts.
            if (!motionMonitor.listeners.contains(elderexPositionProvider)) {
                motionMonitor.listeners.add(elderexPositionProvider);
            }
            if (!motionMonitor.started) {
                motionMonitor.started = true;
                // A new sensor listener is built on each start, because stop leaves the old one
                // unregistered.
                motionMonitor.sensorListener = new OrientationSensorListener(motionMonitor.context, new MotionMonitorListener(motionMonitor));
                OrientationSensorListener sensorListener = motionMonitor.sensorListener;
                sensorListener.rotationProvider.start();
                // registerListener returns false when a sensor cannot be registered, for example
                // when the device lacks it.
                boolean primaryRegistered = sensorListener.sensorManager.registerListener(sensorListener, sensorListener.linearAccelSensor, sensorListener.samplePeriodUs);
                boolean secondaryRegistered = sensorListener.sensorManager.registerListener(sensorListener, sensorListener.gravitySensor, sensorListener.samplePeriodUs);
                // use the fallback sensor only when neither preferred sensor is available
                if (!primaryRegistered && !secondaryRegistered) {
                    sensorListener.sensorManager.registerListener(sensorListener, sensorListener.accelerometer, sensorListener.samplePeriodUs);
                }
            }
            elderexPositionProvider.beaconMonitor.init(elderexPositionProvider.context);
            String proximityUuid = ElderexIndoorLocationSDK.getProximityUuid();
            // GPS is used only while no map is chosen, and it is started on the provider's handler
            // unless it is already listening.
            if (elderexPositionProvider.map == null) {
                if (elderexPositionProvider.gpsListener == null) {
                    elderexPositionProvider.gpsListener = new GpsListener(elderexPositionProvider.context, elderexPositionProvider);
                }
                if (!elderexPositionProvider.gpsListener.listening) {
                    elderexPositionProvider.handler.post(new GpsListenerStarter(elderexPositionProvider));
                }
            }
            // A null or empty proximity uuid means beacons cannot be monitored, so the start
            // fails.
            if (proximityUuid == null || proximityUuid.equals("")) {
                Log.e(ElderexPositionProvider.logTag,
                        "Proximity UUID not available. Cannot start beacon monitoring for Indoor Location.");
                success = false;
            } else {
                // Region monitoring begins 5000 ms after the rest of the setup, but success is
                // reported right away without waiting for it.
                elderexPositionProvider.handler.postDelayed(new RegionMonitorStarter(elderexPositionProvider, proximityUuid, elderexPositionProvider), 5000L);
                success = true;
            }
        } else {
            success = true;
        }
        if (success) {
            manager.started = true;
            manager.startPending = false;
            // restartingAfterContentUpdate decides which callback runs and is cleared after one
            // use, so the next start reports onSuccess.
            if (!manager.restartingAfterContentUpdate) {
                if (manager.startCallback != null) {
                    manager.startCallback.onSuccess();
                }
            } else {
                manager.restartingAfterContentUpdate = false;
                if (manager.startCallback != null) {
                    manager.startCallback.onRestartedAfterContentAutoUpdated();
                }
            }
        } else {
            // On failure started stays false and startPending is cleared, so a later start call
            // can queue a new check.
            manager.startPending = false;
            if (manager.startCallback != null) {
                manager.startCallback.onFailure();
            }
        }
    }

    public final void loadBeaconLookUpTable() {
        List<BeaconLookUpTableEntry> beaconLookUpTableEntries = BeaconMatcher.getBeaconLookUpTableEntries(context);
        // The existing table is cleared rather than replaced, so code holding this table sees the
        // new contents.
        if (beaconLookUpTable != null) {
            beaconLookUpTable.clear();
        } else {
            beaconLookUpTable = new ConcurrentHashMap<String, List<BeaconLookUpTableEntry>>();
        }
        // group the entries by map uuid
        for (BeaconLookUpTableEntry entry : beaconLookUpTableEntries) {
            // For entries e1 and e2 on map A and e3 on map B, the table ends as A to [e1, e2] and
            // B to [e3]: the first entry for a uuid is stored as a new list, and later entries are
            // appended to the stored list fetched with get; every entry needs a non-null map_uuid,
            // because ConcurrentHashMap rejects null keys.
            if (beaconLookUpTable.containsKey(entry.map_uuid)) {
                List<BeaconLookUpTableEntry> lookUpTableEntries = beaconLookUpTable.get(entry.map_uuid);
                if (lookUpTableEntries == null) {
                    lookUpTableEntries = new ArrayList<BeaconLookUpTableEntry>();
                }
                lookUpTableEntries.add(entry);
            } else {
                List<BeaconLookUpTableEntry> lookUpTableEntries = new ArrayList<BeaconLookUpTableEntry>();
                lookUpTableEntries.add(entry);
                beaconLookUpTable.put(entry.map_uuid, new ArrayList<BeaconLookUpTableEntry>(lookUpTableEntries));
            }
        }
    }

    public final void clearMapData() {
        if (maps != null) {
            maps.clear();
            // After clearing, maps is null until it is loaded again, so getMapWithUuid must not
            // run in between.
            maps = null;
        }
        if (beaconLookUpTable != null) {
            beaconLookUpTable.clear();
        }
        // The map is dropped before the reset, so the provider resets with no map selected.
        positionProvider.map = null;
        positionProvider.reset();
    }

    @Override
    public void setTransitionZonesFloorSwitchingEnabled(boolean enabled) {
        if (positionProvider != null) {
            positionProvider.transitionZonesFloorSwitchingEnabled = enabled;
        }
    }

    @Override
    public void setUseRectifiedMaps(boolean enabled) {
        this.useRectifiedMaps = enabled;
    }

    @Override
    public void setMotionListener(ElderexMotionMonitorListener motionMonitorListener) {
        if (positionProvider != null) {
            positionProvider.motionListener = motionMonitorListener;
        }
    }

    @Override
    public void setParticleFilterListener(ElderexParticleFilterListener particleFilterListener) {
        if (positionProvider != null) {
            positionProvider.particleFilterListener = particleFilterListener;
        }
    }

    @Override
    public void setParticleFilteringEnabled(boolean enabled) {
        if (positionProvider != null) {
            // re-enabling discards the previous filter state
            if (!positionProvider.particleFilterEnabled && enabled) {
                // Only a change from off to on drops the filter; turning it off keeps the object
                // in place.
                positionProvider.particleFilter = null;
            }
            positionProvider.particleFilterEnabled = enabled;
        }

    }

    @Override
    public void setPedestrianDeadReckoningEnabled(boolean enabled) {
        if (positionProvider != null) {
            // Pedestrian dead reckoning is stored on the provider as its stepFollowing flag.
            positionProvider.stepFollowing = enabled;
        }
    }

    @Override
    public boolean isMoving() {
        // Reports not moving when there is no provider.
        return positionProvider != null && positionProvider.movementActive;
    }
}
