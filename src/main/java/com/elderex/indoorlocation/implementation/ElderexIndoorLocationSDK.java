/*
 * Central state for the indoor location SDK: the most recently built instance, the static
 * application resource describing the maps, the manager, and the preferences that track download
 * and update progress. Startup goes through loadData, which reads the stored application and
 * either loads maps and checks for updates through ContentUpdater or, when nothing is stored,
 * downloads everything through fetchAllData. During a download, MapsLoadCallbackImpl counts the
 * saved maps and calls loadData again once all are in. Content update callbacks delete the files
 * of removed or outdated maps, rebuild the beacon lookup table and restart the manager when its
 * current map changed. A connectivity receiver starts the download or the update again once the
 * network returns.
 */
package com.elderex.indoorlocation.implementation;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.text.format.DateUtils;
import android.util.Log;

import com.elderex.indoorlocation.ElderexResultListener;
import com.elderex.indoorlocation.ElderexUser;
import com.elderex.indoorlocation.implementation.content.resource.Application;
import com.elderex.indoorlocation.implementation.content.resource.Map;
import com.elderex.indoorlocation.implementation.map.ElderexMap;
import com.elderex.indoorlocation.implementation.service.ElderexIndoorLocationService;
import com.elderex.indoorlocation.obfuscated.ApplicationLoader;
import com.elderex.indoorlocation.obfuscated.ConnectivityReceiver;
import com.elderex.indoorlocation.obfuscated.ContentUpdater;
import com.elderex.indoorlocation.obfuscated.FileStorage;
import com.elderex.indoorlocation.obfuscated.MapDownloader;
import com.elderex.indoorlocation.obfuscated.MapFetcher;
import com.elderex.indoorlocation.obfuscated.MapLoadCallback;
import com.elderex.indoorlocation.obfuscated.UuidStore;
import com.elderex.indoorlocation.obfuscated.WorkerThread;
import com.elderex.log.LogsManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

/**
 * Implementation of the indoor location SDK.
 */
public final class ElderexIndoorLocationSDK implements ContentUpdater.ContentUpdateListener {
    /**
     * Service's connection to the manager.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        // The binder is cast to ElderexIndoorLocationService.LocalBinder, so this connection only
        // suits bindings to that service; serviceBound tracks whether service is set.
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            ElderexIndoorLocationSDK.this.service = ((ElderexIndoorLocationService.LocalBinder)binder).getService();
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            ElderexIndoorLocationSDK.this.service = null;
            serviceBound = false;
        }
    };

    /**
     * Assigned by every constructor call, so getInstance returns the most recently created SDK, or
     * null before the first one.
     */
    private static ElderexIndoorLocationSDK instance;

    /**
     * Indoor location manager.
     */
    public ElderexIndoorLocationManager manager;

    /**
     * Service object.
     */
    private ElderexIndoorLocationService service;

    /**
     * Service state.
     */
    public boolean serviceBound = false;

    /**
     * Global SDK context.
     */
    public Context context;

    /**
     * Connectivity change broadcast receiver.
     */
    public ConnectivityReceiver connectivityMonitor;

    /**
     * Global SDK resource containing descriptions of all maps available in the application.
     */
    public static Application application;

    /**
     * Number of maps already loaded.
     */
    public int loadedMapCount = 0;

    public boolean useAuthentication = false;

    /**
     * Blocks fetchAllData from starting a second download; it is cleared when MapsLoadCallbackImpl
     * finishes or fails, and when a map update fetch fails.
     */
    public boolean fetchInProgress = false;
    public boolean forceReload = false;
    /**
     * Callback of the current download: fetchAllData sets it to mapDataCallback, and
     * clearMapsCallback nulls it on error.
     */
    public MapsLoadCallbackImpl mapsCallback;

    /**
     * Gets success after a successful update check or a completed download, and error when a
     * download fails.
     */
    public ElderexResultListener resultListener;

    /**
     * True only after the last update check succeeded; while it is false, regaining the network
     * starts another update even if the last one was under a day ago.
     */
    private boolean dataReady = false;

    /**
     * Created lazily by startUpdate and then reused; the map update callback in
     * onMapUpdateRequired reads its pending lists, so it must exist before that runs.
     */
    private ContentUpdater contentUpdater;

    /**
     * A single callback serves every full download, so its map count carries over between them
     * until onError resets it to zero.
     */
    public MapsLoadCallbackImpl mapDataCallback = new MapsLoadCallbackImpl(this);

    public SharedPreferences preferences;

    /**
     * Static helpers used by MapsLoadCallbackImpl; each resets one field and returns the value it
     * was reset to.
     */
    static boolean clearFetchInProgress(ElderexIndoorLocationSDK sdk) {
        sdk.fetchInProgress = false;
        return false;
    }

    static int resetLoadedMapCount(ElderexIndoorLocationSDK sdk) {
        sdk.loadedMapCount = 0;
        return 0;
    }

    static MapLoadCallback clearMapsCallback(ElderexIndoorLocationSDK sdk) {
        sdk.mapsCallback = null;
        return null;
    }

    /**
     * Preferences are opened first because loadData, fetchAllData and the connectivity listener
     * all read them.
     */
    public ElderexIndoorLocationSDK(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("com.elderex.indoorlocation.PREFERENCE_ELDEREX", Context.MODE_PRIVATE);

        instance = this;

        if(manager == null) {
            manager = new ElderexIndoorLocationManager(this.context);
        }

        LogsManager.start(this.context, 10);
    }

    /**
     * True only when anti_hacking_protocol is exactly "rotating_advertisement"; the static
     * application must be set first.
     */
    public static boolean isRotatingAdvertisement(){
        if (application.anti_hacking_protocol.equals("rotating_advertisement")){
            return true;
        }

        return false;
    }

    /**
     * Returns null when the public class's getSharedInstance gives null for this context;
     * otherwise it returns the static instance, not that call's result.
     */
    public static ElderexIndoorLocationSDK getInstanceFor(Context context) {
        if(com.elderex.indoorlocation.ElderexIndoorLocationSDK.getSharedInstance(context) == null)
            return null;
        return instance;
    }

    public static ElderexIndoorLocationSDK getInstance() {
        return instance;
    }

    public void registerConnectivityReceiver() {
        final ElderexIndoorLocationSDK sdk = this;
        connectivityMonitor = new ConnectivityReceiver(new ConnectivityReceiver.ConnectivityListener() {
            @Override
            public void onConnectivityChanged(boolean hasNetworkConnectivity) {
                // With the network back: if a full download has completed and an update time is
                // recorded, a forced update runs when that time is more than a day old or the last
                // check failed. For example, an update 25 hours ago triggers one, while one 3
                // hours ago with dataReady true does not. If no full download has completed,
                // everything is fetched again.
                if(hasNetworkConnectivity && sdk.preferences.getBoolean("allDataFetched", false) && sdk.preferences.getLong("last_content_update_time", 0) != 0 && (sdk.preferences.getLong("last_content_update_time", 0) < System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS || !sdk.dataReady))
                    startUpdate(true);
                else if(hasNetworkConnectivity && !sdk.preferences.getBoolean("allDataFetched", false)) {
                    fetchAllData();
                }
            }
        });
        context.registerReceiver(connectivityMonitor, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Invoked when the active application resource has been updated.
     * @param app New application resource.
     */
    @Override
    public void onApplicationUpdated(Application app) {
        // Replaces the static application read by every static getter, then stores its string form
        // under the file name MapDownloader derives from namespace_uid, in the
        // elderex_indoor_location storage area.
        application = app;
        FileStorage.writeStringToFile(context, app.toString(), MapDownloader.getApplicationFileName(app.namespace_uid), "elderex_indoor_location");
    }

    /**
     * Invoked when a map has been removed.
     * @param uuid UUID of the removed map.
     */
    @Override
    public void onMapRemoved(String uuid) {
        deleteMapFiles(uuid);
    }

    /**
     * Invoked when multiple maps are outdated.
     *
     * @param stales List of outdated maps.
     */
    @Override
    public void onMapsOutdated(List<Map> stales) {
        for(Map m : stales)
            deleteMapFiles(m.uuid);
    }

    /**
     * Fetches a map that requires an update.
     * @param uuid UUID of the map.
     */
    @Override
    public void onMapUpdateRequired(final String uuid) {
        // Downloads one changed map; the callback works on the lists of the existing
        // contentUpdater.
        final ElderexIndoorLocationSDK sdk = this;
        MapFetcher.fetchMap(context, useAuthentication, uuid, new MapDownloader.FetchHandler.MapFetchCallback() {
            @Override
            public void onMapFetched(String uuid) {
                ContentUpdater updater = sdk.contentUpdater;
                if(updater.staleMaps == null) {
                    updater.staleMaps = new ArrayList<>();
                }
                // Each fetched uuid moves from changedMapUuids to staleMaps. For example, with
                // maps A and B pending, fetching A leaves one pending and stops there. Fetching B
                // empties the set, so removals are applied, the fetched application becomes
                // current and onUpdateCheckFinished receives [A, B].
                updater.changedMapUuids.remove(uuid);
                updater.staleMaps.add(uuid);
                //Once every pending map is fetched, apply the removals and the new application
                if(updater.changedMapUuids.size() == 0) {
                    for(String removedUuid : (ArrayList<String>) updater.removedMapUuids) {
                        if(updater.sdk != null) {
                            updater.sdk.onMapRemoved(removedUuid);
                        }
                    }
                    // Cleared so that a later update cycle does not remove the same maps again.
                    updater.removedMapUuids.clear();
                    updater.currentApplication = updater.fetchedApplication;
                    if(updater.sdk != null) {
                        updater.sdk.onApplicationUpdated(updater.fetchedApplication);
                        updater.sdk.onUpdateCheckFinished(true, updater.staleMaps);
                    }
                    // This is the same list just passed to onUpdateCheckFinished, so the callee
                    // must finish with it before returning.
                    updater.staleMaps.clear();
                }
            }

            @Override
            public void onMapFetchFailed(String uuid, String errorMessage) {
                // A failure drops the remaining pending uuids and reports the check as failed with
                // the maps fetched so far; onUpdateCheckFinished then sets dataReady to false.
                sdk.fetchInProgress = false;
                ContentUpdater updater = sdk.contentUpdater;
                Log.e(ContentUpdater.TAG, "Failed to fetch an update for map " + uuid);
                updater.changedMapUuids.clear();
                if(updater.staleMaps == null) {
                    updater.staleMaps = new ArrayList<>();
                }
                if(updater.sdk != null) {
                    updater.sdk.onUpdateCheckFinished(false, updater.staleMaps);
                }
                updater.staleMaps.clear();
            }

            @Override
            public boolean isActive() {
                return true;
            }
        });
    }

    /**
     * Deletes the three files kept for each map (map-<uuid>.json, overlay-<uuid>.png and
     * beacons-<uuid>.json), then drops the map from the manager's beacon lookup table when that
     * table exists, creating the manager first if it is missing.
     */
    private void deleteMapFiles(String uuid) {
        FileStorage.deleteFile(context, "map-" + uuid + ".json", "elderex_indoor_location");
        FileStorage.deleteFile(context, "overlay-" + uuid + ".png", "elderex_indoor_location");
        FileStorage.deleteFile(context, "beacons-" + uuid + ".json", "elderex_indoor_location");
        if(manager == null)
            manager = new ElderexIndoorLocationManager(context);
        ElderexIndoorLocationManager indoorLocationManager = manager;
        if(indoorLocationManager.beaconLookUpTable != null) {
            indoorLocationManager.beaconLookUpTable.remove(uuid);
        }
    }

    /**
     * Invoked when the content update check has finished.
     * @param success The update check was performed successfully.
     * @param modifications List of modified maps.
     */
    @Override
    public void onUpdateCheckFinished(boolean success, ArrayList modifications) {
        dataReady = success;

        //Success listener
        if(success && this.resultListener != null)
            this.resultListener.success();

        //Result check since modifications can be null
        if(modifications == null || modifications.size() <= 0)
            return;

        //Re-create the beacon look up table
        if(manager == null)
            manager = new ElderexIndoorLocationManager(context);
        // The lookup table is rebuilt on this thread, while the maps reload on a new thread
        // through MapsLoader.
        manager.loadBeaconLookUpTable();
        new Thread(new MapsLoader(manager)).start();

        //If the current map has been removed we need retrigger the beacon scan
        final ElderexIndoorLocationManager indoorLocationManager = manager;
        // A restart happens only for a started manager whose current map uuid is among the
        // modified uuids.
        if(indoorLocationManager.started) {
            ElderexPositionProvider positionProvider = indoorLocationManager.positionProvider;
            ElderexMap currentMap = positionProvider.map;
            if(currentMap != null) {
                if(modifications.contains(currentMap.getUuid())) {
                    //Deferred manager reset
                    indoorLocationManager.restartingAfterContentUpdate = true;
                    // The manager is stopped here with restartingAfterContentUpdate set, and
                    // ManagerRestarter then runs on a new WorkerThread that is handed to it.
                    indoorLocationManager.stop();
                    WorkerThread t = new WorkerThread("waitManagerStopper");
                    t.start();
                    t.handler = new Handler(t.getLooper());
                    t.handler.post(new ManagerRestarter(indoorLocationManager, t));
                }
            }
        }
    }

    /**
     * Start downloading all data from API server.
     */
    public void fetchAllData() {
        // allDataFetched is cleared before the download, so if the download is cut short the
        // connectivity listener calls fetchAllData again.
        if(!fetchInProgress) {
            fetchInProgress = true;
            SharedPreferences.Editor edit = preferences.edit();
            edit.putBoolean("allDataFetched", false);
            edit.apply();

            // Stored application files and the manager's map data are wiped, so the download
            // starts from nothing; this step is skipped when no application is loaded.
            if(application != null) {
                MapDownloader.deleteApplicationData(context, application);
                if(manager == null)
                    manager = new ElderexIndoorLocationManager(context);
                manager.clearMapData();
            }
            // Reset because MapsLoadCallbackImpl compares this count with the announced number of
            // maps.
            loadedMapCount = 0;
            mapsCallback = mapDataCallback;
            MapDownloader.fetchApplication(context, preferences.getString("namespace", ""), useAuthentication, mapsCallback);
        }
    }

    public void loadData(boolean forceUpdate) {

        // The assignment inside the condition loads the stored application into the static field;
        // a null result sends control to fetchAllData instead.
        if((application = ApplicationLoader.loadApplication(context, preferences.getString("namespace", ""))) != null) {
            //Load maps from internal storage
            if(manager == null)
                manager = new ElderexIndoorLocationManager(context);
            manager.loadBeaconLookUpTable();
            // Maps are loaded on a background thread only when the manager holds none yet.
            if(manager.maps == null)
                new Thread(new MapsLoader(manager)).start();

            long last_update = preferences.getLong("last_content_update_time", 0);

            // An update check runs only when more than 2000 ms have passed since the recorded
            // update time; with no record the time is 0, so the check always runs.
            if(System.currentTimeMillis() - last_update > 2000)
                startUpdate(forceUpdate);
        } else {
            fetchAllData();
        }
    }

    private void startUpdate(boolean forceUpdate) {
        if (contentUpdater == null) {
            contentUpdater = new ContentUpdater(context, this);
        }
        contentUpdater.update(forceUpdate, application);
    }

    /*==============================================================================================
                                     Getters / Setters / Loggers
    ==============================================================================================*/
    public static Application getApplication() {
        return application;
    }

    /**
     * Chooses the secure proximity UUID under the rotating_advertisement protocol and the normal
     * one otherwise; the static application must be loaded.
     */
    public static String getProximityUuid() {
        if(application.anti_hacking_protocol.equals("rotating_advertisement"))
            return application.secure_proximity_uuid;
        return application.normal_proximity_uuid;
    }

    /**
     * Debug mode setter.
     * @param value New flag value.
     */
    public static void setDebugMode(boolean value) {
        MapDownloader.debugMode = value;
    }

    /**
     * Dummy implementation of an indoor user object.
     */
    public class User implements ElderexUser {
        @Override
        public String getId() {
            return null;
        }

        @Override
        public Collection<String> getTags() {
            return null;
        }

        @Override
        public String getGender() {
            return null;
        }

        @Override
        public double getHeight() {
            return 0;
        }

        @Override
        public java.util.Map<String, String> getProperties() {
            return null;
        }
    }

    /**
     * Reads the whole file into a buffer of its exact length and decodes it with the platform
     * default charset.
     */
    private static String readFile(File file) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        byte[] buffer = new byte[(int) raf.length()];
        raf.readFully(buffer);
        raf.close();
        return new String(buffer);
    }

    /**
     * Returns the stored UUID, falling back to a random one persisted in the files directory.
     */
    public String getOrCreateUuid() {
        File uuidFile = new File(context.getFilesDir(), "UUID_FILE_NAME");

        try {
            // A stored file takes priority over UuidStore, and any read error is rethrown as
            // RuntimeException.
            if(uuidFile.exists()) {
                return readFile(uuidFile);
            }
        } catch(Exception e) {
            throw new RuntimeException(e);
        }

        if (!UuidStore.isLoaded())
            UuidStore.load(context);
        String uuid = UuidStore.getUuid();

        // Only when UuidStore has no UUID (null or empty) is a random UUID written to the file and
        // read back, so later calls return that value from the file.
        if (uuid == null || uuid.equals(""))
        {
            try {
                if(!uuidFile.exists()) {
                    FileOutputStream out = new FileOutputStream(uuidFile);
                    out.write(UUID.randomUUID().toString().getBytes());
                    out.close();
                }

                uuid = readFile(uuidFile);
            } catch(Exception e) {
                throw new RuntimeException(e);
            }
        }

        return uuid;
    }
}
