/*
 * Connects an app to a bound BLE scanning service and feeds it zones, triggers, beacons, timeouts
 * and a tour id. It also tracks the device heading from the accelerometer and magnetometer.
 * Construction loads cached beacon battery levels and serial numbers from shared preferences and
 * registers Bluetooth-state and Wi-Fi receivers. startScan then registers the sensor listeners,
 * binds the service and may start two periodic upload threads. Values set before the service
 * connects are kept in fields and pushed to it in onServiceConnected, while later setters also
 * forward at once when a service reference exists. A failed upload arms a flag that the Wi-Fi
 * receiver checks to resend, and a Bluetooth off/on cycle stops and restarts the scan.
 */
package com.aldenor.blesdk;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.aldenor.blesdk.client.APIClient;
import com.aldenor.blesdk.model.Beacon;
import com.aldenor.blesdk.model.BeaconBattery;
import com.aldenor.blesdk.model.BeaconSerialNumber;
import com.aldenor.blesdk.model.Trigger;
import com.aldenor.blesdk.model.Zone;
import com.aldenor.blesdk.service.BleScanService;
import com.aldenor.blesdk.service.BleScanServiceCallBack;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BleScan implements SensorEventListener {
    public enum ACTION {
        ENTERING_AREA,
        LEAVING_AREA,
        SITE_EXIT,
        SITE_ENTER
    }
    private Logger LOG = LoggerFactory.getLogger(BleScan.class);
    /**
     * Static, so every instance shares it and whichever instance last had both sensor readings
     * overwrites it; true when the pitch magnitude from getOrientation is under 1 radian, about 57
     * degrees.
     */
    public static boolean isHorizontal;

    /**
     * Action name and intent extra keys for trigger and beacon broadcasts; this class only
     * declares them.
     */
    public static String BROADCAST_ACTION_FILTER = "LeScanService";
    public static String INTENT_EXTRA_TRIGGER_ACTION = "INTENT_EXTRA_TRIGGER_ACTION";
    public static String INTENT_EXTRA_TRIGGER_ID = "INTENT_EXTRA_TRIGGER_ID";
    public static String INTENT_EXTRA_TRIGGER_NAME = "INTENT_EXTRA_TRIGGER_NAME";
    public static String INTENT_EXTRA_BEACON_ID = "INTENT_EXTRA_BEACON_ID";
    public static String INTENT_EXTRA_BEACON_UUID = "INTENT_EXTRA_BEACON_UUID";
    public static String INTENT_EXTRA_BEACON_ADDRESS = "INTENT_EXTRA_BEACON_ADDRESS";
    public static String INTENT_EXTRA_BEACON_MAJOR = "INTENT_EXTRA_BEACON_MAJOR";
    public static String INTENT_EXTRA_BEACON_MINOR = "INTENT_EXTRA_BEACON_MINOR";
    public static String INTENT_EXTRA_BEACON_BATTERY_LEVEL = "INTENT_EXTRA_BEACON_BATTERY_LEVEL";
    public static String INTENT_EXTRA_BEACON_SERIAL_NUMBER = "INTENT_EXTRA_BEACON_SERIAL_NUMBER";
    public static String INTENT_EXTRA_BEACON_RSSI = "INTENT_EXTRA_BEACON_RSSI";
    public static String INTENT_EXTRA_DEBUG_MESSAGE = "INTENT_EXTRA_DEBUG_MESSAGE";

// Sensors
    private SensorManager mSensorManager;
    private Sensor mAccelerometer;
    private Sensor mMagnetometer;
    /**
     * Latest raw readings, copied in onSensorChanged rather than kept as the event's own array.
     */
    private float[] mLastAccelerometer = new float[3];
    private float[] mLastMagnetometer = new float[3];
    /**
     * Each flag stays false until its sensor has reported once, so no orientation is computed from
     * an unfilled array.
     */
    private boolean mLastAccelerometerSet = false;
    private boolean mLastMagnetometerSet = false;

    /**
     * Scratch buffers reused on every sensor event: a 3x3 rotation matrix, then azimuth, pitch and
     * roll in radians.
     */
    private float[] mR = new float[9];
    private float[] mOrientation = new float[3];
    /**
     * Static heading in degrees, negated, so it lies in (-360, 0]; see onSensorChanged for how it
     * is derived.
     */
    public static float mCurrentDegree;

    /**
     * Replaced on every startScan call, including the internal restart that passes null.
     */
    private BleScanServiceCallBack mCallBack;

// Site Lifecycle
    private List<Zone> mZones;
    /**
     * Site data is held here so it can be handed to the service once it binds; each setter resends
     * all five data sets together when a service is bound.
     */
    private List<Trigger> mTriggers;
    private List<Beacon> mBeacons;
    /**
     * Kept so that a tour id set before binding still reaches the service in onServiceConnected.
     */
    private  String currentTourId = null;
    /**
     * Non-null only between onServiceConnected and onServiceDisconnected; every delegating getter
     * falls back to a default while it is null.
     */
    private BleScanService bleScanService;
    /**
     * Set when Bluetooth turns off or the scan times out; the Bluetooth receiver consumes it on
     * the next STATE_ON broadcast to restart scanning.
     */
    private boolean restartNeeded = false;

// Battery Levels
    public static final int BATTERY_LEVELS_SAMPLE_EXPIRATION = 172800000; // 2 days in ms
    public static final String SHARED_PREFS_FILE = "sharedPref.db";
    public static final String BEACON_BATTERIES_SHARED_KEY = "beacon_batteries";
    public static final String BEACON_BATTERIES_TIMESTAMP_SHARED_KEY = "beacon_batteries_timestamp";
    /**
     * Persisted as JSON under BEACON_BATTERIES_SHARED_KEY; the upload thread synchronizes on this
     * map while it sends.
     */
    private HashMap<String, BeaconBattery> mBeaconBatteries = new HashMap<String, BeaconBattery>();
    /**
     * stopScan sets this loop flag to false, and the thread sees the change only after its current
     * sleep.
     */
    private boolean isThreadSendBatteryLevelsRunning = true;
    /**
     * Sleep interval in milliseconds for the battery upload thread; zero means that thread is
     * never started.
     */
    private int periodSendBatteryLevels = 0;
    /**
     * Set when a battery upload fails; the Wi-Fi receiver clears it and resends on the next Wi-Fi
     * connection.
     */
    private boolean forceSendBatteryLevelsOnceInternetIsUp = false;

// Serial Numbers
    public static final String BEACON_SERIAL_NUMBERS_SHARED_KEY = "beacon_serial_numbers";
    /**
     * Persisted as JSON under BEACON_SERIAL_NUMBERS_SHARED_KEY like the batteries, but loaded
     * without any age check.
     */
    private HashMap<String, BeaconSerialNumber> mBeaconSerialNumbers = new HashMap<String, BeaconSerialNumber>();
    private boolean isThreadSendSerialNumbersRunning = true;
    private int periodSendSerialNumbers = 0;
    private boolean forceSendSerialNnumbersOnceInternetIsUp = false;

// Shared Preferences
    public static final String LAST_TIME_BLE_SCANNED_KEY = "last_time_ble_scanned";
    /**
     * Holds both cached maps; clearing either one writes back to this file.
     */
    private SharedPreferences mPrefs;

// Context
    private WeakReference<Context> contextWeakReference;

// Timeouts params
    private int timeoutSiteExit;
    /**
     * Timeouts are only stored here and passed unchanged to the service, which interprets them.
     */
    private int timeoutPingPong;
    private int timeoutRestartScan;

    /**
     * No site data, zero timeouts and zero periods, so startScan starts no upload threads.
     */
    public BleScan (Context context) {
        this(context,null, null, null, 0, 0, 0, 0, 0);
    }

    /**
     * Holds only a weak reference to the application context. Then it obtains the sensors,
     * registers both receivers and restores the cached uploads.
     */
    public BleScan (Context context, List<Zone> zones, List<Trigger> triggers, List<Beacon> beacons, int timeoutSiteExit, int timeoutPingPong, int timeoutRestartScan, int periodSendBatteryLevels, int periodSendSerialNumbers) {
        contextWeakReference = new WeakReference<Context>(context.getApplicationContext());
        mZones = zones;
        mTriggers = triggers;
        mBeacons = beacons;
        this.timeoutSiteExit = timeoutSiteExit;
        this.timeoutPingPong = timeoutPingPong;
        this.timeoutRestartScan = timeoutRestartScan;
        this.periodSendBatteryLevels = periodSendBatteryLevels;
        this.periodSendSerialNumbers = periodSendSerialNumbers;

        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mMagnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        // To detect Bluetooth adapter connexion state change
        try {
            // Registered on the passed context; if registration throws, the error is printed and
            // construction continues without that receiver.
            context.registerReceiver(this.receiverBluetooth, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // To detect Wifi Internet connexion established
        try {
            context.registerReceiver(this.receiverWifi, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Shared Pref
        mPrefs = context.getSharedPreferences(SHARED_PREFS_FILE, Context.MODE_PRIVATE);
        String beaconBatteries = mPrefs.getString(BEACON_BATTERIES_SHARED_KEY, null);
        // The default equals the expiry period. When no timestamp was ever stored, the check
        // compares now minus 172,800,000 against 172,800,000, which fails for any current clock,
        // so the cache is cleared.
        long beaconBatteriesTimestamp = mPrefs.getLong(BEACON_BATTERIES_TIMESTAMP_SHARED_KEY, BATTERY_LEVELS_SAMPLE_EXPIRATION);
        if (beaconBatteries != null) {
            // Check if older than 2 days, if so we reset
            if ((System.currentTimeMillis() - beaconBatteriesTimestamp) < BATTERY_LEVELS_SAMPLE_EXPIRATION) {
                // The TypeToken keeps the generic key and value types that a plain class literal
                // would lose, so Gson rebuilds a HashMap of BeaconBattery values.
                Type listType = new TypeToken<HashMap<String, BeaconBattery>>() {}.getType();
                mBeaconBatteries = new Gson().fromJson(beaconBatteries, listType);
            } else {
                clearBatteryLevels();
            }
        }
        // Reuses the same local for the serial number JSON.
        beaconBatteries = mPrefs.getString(BEACON_SERIAL_NUMBERS_SHARED_KEY, null);
        if (beaconBatteries != null) {
            Type listType = new TypeToken<HashMap<String, BeaconSerialNumber>>() {}.getType();
            mBeaconSerialNumbers = new Gson().fromJson(beaconBatteries, listType);
        }
    }

    /**
     * Stores the callback first. Only if both BLUETOOTH and BLUETOOTH_ADMIN are granted does it
     * start the sensor listeners and bind the service. The scan itself begins later in
     * onServiceConnected, whose callback reports success or failure.
     */
    public void startScan (BleScanServiceCallBack callBack) {
        LOG.info("startScan()");
        mCallBack = callBack;

        // Checking Bluetooth permissions
        PackageManager packageManager = contextWeakReference.get().getPackageManager();
        int bluetoothPermission = packageManager.checkPermission(Manifest.permission.BLUETOOTH, contextWeakReference.get().getPackageName());
        int bluetoothAdminPermission = packageManager.checkPermission(Manifest.permission.BLUETOOTH_ADMIN, contextWeakReference.get().getPackageName());
        if (bluetoothPermission == PackageManager.PERMISSION_GRANTED && bluetoothAdminPermission == PackageManager.PERMISSION_GRANTED) {
            // The bluetooth permission are granted, so we start the service
            LOG.info("Register accelerometer/magnetometer listeners");
            mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
            mSensorManager.registerListener(this, mMagnetometer, SensorManager.SENSOR_DELAY_NORMAL);
            // Bind the scan service
            LOG.info("Bind service");
            Intent intent = new Intent(contextWeakReference.get(), BleScanService.class);
            // BIND_AUTO_CREATE creates the service if needed; binding is asynchronous, so
            // bleScanService is still null when this method returns.
            contextWeakReference.get().bindService(intent, myConnection, Context.BIND_AUTO_CREATE);
        } else {
            // The missing permission is reported only through the callback, and no exception is
            // thrown.
            if(mCallBack!=null) callBack.onErrorStartScan("Error BLUETOOTH and BLUETOOTH_ADMIN permissions required");
        } if (periodSendBatteryLevels != 0){
        new Thread(new Runnable() {
            public void run() {
                while (isThreadSendBatteryLevelsRunning) {
                    try {
                        // Sleeps before the first send, so the first upload happens one full
                        // period after startScan.
                        Thread.sleep(periodSendBatteryLevels);
                        // Holds the map's monitor while sendBatteryLevels collects the non-empty
                        // entries it posts.
                        synchronized (mBeaconBatteries) {
        sendBatteryLevels();
                        }
                    } catch (InterruptedException e) {
        e.printStackTrace();
                    }
                }
            }
        }).start(); }
        if (periodSendSerialNumbers != 0) {new Thread(new Runnable() {
            public void run() {
                while (isThreadSendSerialNumbersRunning) {
                    try {
                        Thread.sleep(periodSendSerialNumbers);
                        synchronized (mBeaconSerialNumbers) {
        sendSerialNumbers();
                        }
                    } catch (InterruptedException e) {
        e.printStackTrace();
                    }
                }
            }
        }).start(); }
    }

    /**
     * Each step has its own try block, so a failed unbind, for example when binding never
     * happened, does not prevent the sensors from being unregistered.
     */
    public void stopScan () {
        LOG.info("stopScan()");
        try {
            LOG.debug("Unbind service...");
            contextWeakReference.get().unbindService(myConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            LOG.debug("Unregister listeners...");
            mSensorManager.unregisterListener(this, mAccelerometer);
            mSensorManager.unregisterListener(this, mMagnetometer);
        } catch(Exception e) {
            e.printStackTrace();
        }
        // A thread that is mid-sleep still sends once more when it wakes, then sees the flag and
        // exits.
        isThreadSendSerialNumbersRunning = false;
        isThreadSendBatteryLevelsRunning = false;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Sensors are matched by reference to the default sensors obtained in the constructor.
        if (event.sensor == mAccelerometer) {
            System.arraycopy(event.values, 0, mLastAccelerometer, 0, event.values.length);
            mLastAccelerometerSet = true;
        } else if (event.sensor == mMagnetometer) {
            System.arraycopy(event.values, 0, mLastMagnetometer, 0, event.values.length);
            mLastMagnetometerSet = true;
        }
        if (mLastAccelerometerSet && mLastMagnetometerSet) {
            // Runs only once both readings exist: it builds the rotation matrix, then derives
            // azimuth, pitch and roll in radians.
            SensorManager.getRotationMatrix(mR, null, mLastAccelerometer, mLastMagnetometer);
            SensorManager.getOrientation(mR, mOrientation);
            // Maps azimuth into [0, 360) and then negates it. For example, an azimuth of -90
            // degrees gives (-90 + 360) % 360 = 270, stored as -270.
            mCurrentDegree = -( (float) (Math.toDegrees(mOrientation[0]) + 360 ) % 360);
            isHorizontal = Math.abs(mOrientation[1]) < 1;
        }
    }

    /**
     * Accuracy changes are ignored.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

// Service connection
    private ServiceConnection myConnection = new ServiceConnection() {
        // Pushes every stored timeout, data set and the tour id into the service before starting
        // the scan, so values set while unbound are not lost.
        public void onServiceConnected(ComponentName className, IBinder service) {
            LOG.info("Ble Scan Service is now connected");
            // Pass timeouts, data and current tour id to the service
            bleScanService = (((BleScanService.ServiceBinder)service).getService());
            bleScanService.setTimeoutSiteExit(timeoutSiteExit);
            bleScanService.setTimeoutRestartScan(timeoutRestartScan);
            bleScanService.setTimeoutPingPong(timeoutPingPong);
            bleScanService.setData(mZones, mBeacons, mTriggers,mBeaconBatteries, mBeaconSerialNumbers);
            bleScanService.setCurrentTourId(currentTourId);
            // Start Scan
            bleScanService.startScan(new BleScanServiceCallBack() {
                @Override
                public void onSuccessStartScan() {
                    LOG.info("Scan successfully started");
                    if (mCallBack != null) mCallBack.onSuccessStartScan();
                }

                @Override
                public void onErrorStartScan(String error) {
                    // Unbinds the service and unregisters the sensors before the client hears of
                    // the failure.
                    LOG.error("Unable to start scan : " + error);
                    stopScan();
                    if (mCallBack != null) mCallBack.onErrorStartScan(error);
                }

                @Override
                public void onScanServiceDestroyed() {
                    LOG.debug("Scan service destroyed");
                    if (mCallBack != null) mCallBack.onScanServiceDestroyed();
                }

                @Override
                public void onScanServiceTimedOut() {
                    LOG.debug("Service Scan Timeout !");
                    LOG.debug("Toogle bluetooth state, service will automatically restart when bluetooth adapter state = STATE_ON");
                    // Only enables the adapter. restartNeeded makes the next STATE_ON broadcast
                    // call startScan(null), which rebinds but sets mCallBack to null, so later
                    // events no longer reach the original callback.
                    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                    LOG.debug("Enable bluetooth...");
                    adapter.enable();
                    restartNeeded = true;
                    if (mCallBack != null) mCallBack.onScanServiceTimedOut();
                }
            });

        }
        // After this, the getters return their defaults until a new connection arrives.
        public void onServiceDisconnected(ComponentName className) {
            LOG.warn("Service has been disconnected");
            bleScanService = null;
        }
    };

    /**
     * Stores the value for later bindings and forwards it at once when bound;
     * setTimeoutRestartScan works the same way.
     */
    public void setTimeOutSiteExit(int time) {
        if (bleScanService!=null) bleScanService.setTimeoutSiteExit(time);
        timeoutSiteExit = time;
    }

    public void setTimeoutRestartScan(int time) {
        if (bleScanService!=null) bleScanService.setTimeoutRestartScan(time);
        timeoutRestartScan = time;
    }

    /**
     * Returns false while no service is bound.
     */
    public boolean isInSite() {
        if (bleScanService != null) return bleScanService.isInSite();
        else {
            return false;
        }
    }

    /**
     * Stored first, so a later bind also passes it to the service.
     */
    public void setCurrentTourId(String id) {
        this.currentTourId = id;
        if (bleScanService != null) bleScanService.setCurrentTourId(id);
    }

    /**
     * Returns null while no service is bound.
     */
    public String getCurrentZoneId () {
        if (bleScanService != null) return bleScanService.getCurrentZoneId();
        else return null;
    }

    /**
     * Searches the local zone list, not the service. The first matching id wins, and null is
     * returned when none matches.
     */
    public String getParentZoneId (String idZone) {
        for(Zone zone:mZones) {
            if(zone.getId().equals(idZone)) return zone.getIdParent();
        }
        return null;
    }

    /**
     * Returns false while no service is bound.
     */
    public boolean isServiceInTimeOut() {
        if (bleScanService !=null) {
            return bleScanService.isServiceInTimeOut();
        }
        return false;
    }

    /**
     * setData takes all five sets together, so each setter resends the current values of the other
     * fields alongside the new one.
     */
    public void setZones (List<Zone> zones) {
        mZones = zones;
        if (bleScanService != null) {
            bleScanService.setData(zones, mBeacons, mTriggers,mBeaconBatteries, mBeaconSerialNumbers);
        }
    }

    public void setTriggers (List<Trigger> triggers) {
        mTriggers = triggers;
        if (bleScanService != null) {
            bleScanService.setData(mZones, mBeacons, triggers,mBeaconBatteries, mBeaconSerialNumbers);
        }
    }

    public void setBeacons (List<Beacon> beacons) {
        mBeacons = beacons;
        if (bleScanService != null) {
            bleScanService.setData(mZones, beacons, mTriggers,mBeaconBatteries, mBeaconSerialNumbers);

        }
    }

    // detect bluetooth connexion state change
    private final BroadcastReceiver receiverBluetooth = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            final String action = intent.getAction();
            // Returns early for any other action, although the registered filter only admits this
            // one.
            if (!action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                return;
            }
            // ERROR as the default means a missing extra matches neither case and is ignored.
            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            switch (state) {
                case BluetoothAdapter.STATE_OFF: {
                    LOG.debug("Bluetooth adapter state change : STATE_OFF");
                    // Marks the restart after stopping, so the scan comes back on the next
                    // STATE_ON broadcast.
                    stopScan();
                    restartNeeded = true;
                    break;
                }
                case BluetoothAdapter.STATE_ON: {
                    LOG.debug("Bluetooth adapter state change : STATE_ON");
                    if (restartNeeded) {
                        restartNeeded = false;
                        // Clears the flag first so repeated STATE_ON broadcasts restart only once.
                        startScan(null);
                    }
                }
            }
        }
    };

    // detect Wifi connexion state change
    private BroadcastReceiver receiverWifi = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            NetworkInfo networkInfo =
                    intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

            // Only a Wi-Fi network in the CONNECTED state triggers resends; other network changes
            // are ignored.
            if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
            {
                 if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                     // Each flag is cleared before resending, and a new failure sets it again, so
                     // a retry happens at most once per Wi-Fi connection event.
                     if (forceSendBatteryLevelsOnceInternetIsUp) {
                         forceSendBatteryLevelsOnceInternetIsUp = false;
                         // Called here without the lock that the upload thread takes on the map.
                         sendBatteryLevels();
                     }
                     if (forceSendSerialNnumbersOnceInternetIsUp) {
                         forceSendSerialNnumbersOnceInternetIsUp = false;
                         sendSerialNumbers();
                     }
                 }
            }
        }
    };

    /**
     * Posts the non-empty battery samples. On success it clears both the map and the stored JSON;
     * on error it arms the Wi-Fi retry. With nothing to send, no request is made.
     */
    private void sendBatteryLevels () {
        // Retrieve battery levels stored (ie. not emptied)
        LOG.debug("Send beacon battery levels");
        List<BeaconBattery> mBeaconBatteriesToSend = getNoEmptyBatteryLevels();
        if (mBeaconBatteriesToSend.size() > 0) {
            APIClient.getInstance(contextWeakReference.get()).postBeaconBatteries(mBeaconBatteriesToSend, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray jsonArray) {
                    LOG.debug("Success, clear Battery Levels...");
                    // Remove all battery levels from HashMap and commit
                    clearBatteryLevels();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    LOG.debug("postBeaconBatteries ERROR");
                    forceSendBatteryLevelsOnceInternetIsUp = true;
                }
            });
        }
    }

    /**
     * Same flow as sendBatteryLevels, but for serial numbers and their own retry flag.
     */
    private void sendSerialNumbers () {
        // Retrieve serial numbers stored (ie. not emptied)
        LOG.debug("Send beacon serial numbers");
        List<BeaconSerialNumber> mBeaconSerialNumbersToSend = getNoEmptySerialNumbers();
        if (mBeaconSerialNumbersToSend.size() > 0) {
            APIClient.getInstance(contextWeakReference.get()).postBeaconSerialNumbers(mBeaconSerialNumbersToSend, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray jsonArray) {
                    LOG.debug("Success, clear Serial Numbers...");
                    // Remove all serial numbers from HashMap and commit
                    clearSerialNumbers();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    LOG.debug("postBeaconSerialNumbers ERROR");
                    forceSendSerialNnumbersOnceInternetIsUp = true;
                }
            });
        }
    }

    /**
     * Returns a new list holding only the values whose battery level is non-null, without their
     * keys; an empty map yields an empty list.
     */
    public List<BeaconBattery> getNoEmptyBatteryLevels () {
        List<BeaconBattery> mBeaconBatteriesToSend = new ArrayList<BeaconBattery>();
        for(Map.Entry<String, BeaconBattery> entry : mBeaconBatteries.entrySet()) {
            if (entry.getValue().getBatteryLevel() != null) mBeaconBatteriesToSend.add(entry.getValue());
        }
        return mBeaconBatteriesToSend;
    }

    /**
     * Returns a new list holding only the values whose serial number is non-null.
     */
    public List<BeaconSerialNumber> getNoEmptySerialNumbers () {
        List<BeaconSerialNumber> mBeaconBatteriesToSend = new ArrayList<BeaconSerialNumber>();
        for(Map.Entry<String, BeaconSerialNumber> entry : mBeaconSerialNumbers.entrySet()) {
            if (entry.getValue().getSerialNumber() != null) mBeaconBatteriesToSend.add(entry.getValue());
        }
        return mBeaconBatteriesToSend;
    }

    /**
     * Empties the map in place, so code holding the same map reference sees it empty. It then
     * stores null under the key and commits synchronously.
     */
    public void clearBatteryLevels () {
        mBeaconBatteries.clear();
        mPrefs.edit().putString(BEACON_BATTERIES_SHARED_KEY, null).commit();
    }

    /**
     * Same in-place clear and synchronous commit for the serial numbers.
     */
    public void clearSerialNumbers () {
        mBeaconSerialNumbers.clear();
        mPrefs.edit().putString(BEACON_SERIAL_NUMBERS_SHARED_KEY, null).commit();
    }
}
