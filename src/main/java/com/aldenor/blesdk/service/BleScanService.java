/*
 * Runs a bound Android service that scans BLE advertisements, matches iBeacon-format packets
 * against configured beacons, and broadcasts sightings plus zone enter and leave events. Callers
 * bind, call setData with zones, beacons, triggers and the stored battery and serial maps, then
 * call startScan. Each result goes through onScanResult, which updates those maps, broadcasts the
 * sighting and passes it to Triggering. The actions that come back are debounced by a timer, then
 * resolved against the zone parent chain in checkAndSendTrigger. A polling thread turns the
 * persisted last-sighting time into site-exit broadcasts and timeout callbacks.
 */
package com.aldenor.blesdk.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.ParcelUuid;

import com.google.gson.Gson;
import com.aldenor.blesdk.BleScan;
import com.aldenor.blesdk.model.Beacon;
import com.aldenor.blesdk.model.BeaconBattery;
import com.aldenor.blesdk.model.BeaconConfig;
import com.aldenor.blesdk.model.BeaconSerialNumber;
import com.aldenor.blesdk.model.Trigger;
import com.aldenor.blesdk.model.Zone;
import com.aldenor.blesdk.model.scan.ScanTrigger;
import com.aldenor.blesdk.triggering.Triggering;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link BleScanService} is a Service in charge of scanning BLE and discover
 * surrounding Beacon. It sends broadcasts.
 */
public class BleScanService extends Service {
    // Log
    private Logger LOG = LoggerFactory.getLogger(BleScanService.class);

    /**
     * Holds the persisted last-sighting time and the JSON copies of the battery and serial-number
     * maps, so they outlive the service.
     */
    private SharedPreferences mPrefs;

    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;

    /**
     * Passed to Triggering.processBeacon with every recognised sighting; it stays null until
     * setCurrentTourId is called.
     */
    private String currentTourId;

    /**
     * Set by startScan. The polling thread and onDestroy report through it, so it is null until
     * the first startScan.
     */
    private BleScanServiceCallBack callBack;

    private List<Zone> zones;
    /**
     * The innermost zone the user is considered to be in. triggerIn sets it to the entered zone,
     * triggerOut moves it to the left zone's parent, and setData resets it to null.
     */
    private Zone currentZone;
    private List<Beacon> beacons;
    /**
     * Keyed by device address. These map objects are written to preferences as JSON, so entries
     * added here end up in the stored copy.
     */
    private HashMap<String, BeaconBattery> beaconBatteries;
    private HashMap<String, BeaconSerialNumber> beaconSerialNumbers;
    /**
     * Rebuilt by each setData call from a map of beacon id to the triggers that reference that
     * beacon.
     */
    private Triggering triggering;

    // Battery
    private HashMap<String, Integer> batteryLevels;

    // Serial number
    private HashMap<String, Integer> serialNumbers;

    /**
     * Default of one hour. If no configured beacon has been seen for this long, isInSite turns
     * false and the polling thread sends SITE_EXIT.
     */
    private int timeoutSiteExit = 60 * 60 * 1000; // in milliseconds
    /**
     * Default of two minutes without a configured beacon before isServiceInTimeOut reports true
     * and the callback's onScanServiceTimedOut fires.
     */
    private int timeoutRestartScan = 2* 60 * 1000; // in milliseconds
    /**
     * Delay in milliseconds before a trigger action is applied. A newer action arriving inside
     * this window cancels the pending one.
     */
    private int timeoutPingPong = 1000;

    /**
     * The standard Bluetooth Battery Service UUID; the first byte of its service data is read as
     * the battery level.
     */
    private static final ParcelUuid BATTERY_SERVICE_UUID = ParcelUuid.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    /**
     * Used both as the polling thread's sleep period and as the minimum gap between persisted
     * writes of the last-sighting time.
     */
    private final int PERIOD_CHECK_TIMEOUT_LAST_BLE_SCANNED = 1000 * 10; // in milliseconds
    /**
     * The check is strict, so a result with RSSI -99 is dropped and -98 is processed.
     */
    private final int MIN_RSSI_THRESOLD_FOR_PROCESS = -99;


    private final IBinder binder = new ServiceBinder();

    /**
     * Epoch milliseconds of the most recent configured-beacon sighting, with 0 meaning none.
     * isInSite, isServiceInTimeOut and the polling thread all derive their state from it.
     */
    private long lastTimeBleInConfScanned = 0;
    /**
     * Keeps SITE_ENTER and SITE_EXIT alternating. onScanResult sends enter only while this is
     * false, and the polling thread sends exit only while it is true.
     */
    private boolean enterSiteTriggered = false;
    /**
     * Limits onScanServiceTimedOut to one call per timeout period. It is reset only when a
     * configured beacon refreshes the last-sighting time.
     */
    private boolean timeoutRestartScanCalled = false;
    /**
     * Loop condition of the polling thread. Clearing it in onDestroy stops the thread after its
     * current sleep of up to ten seconds.
     */
    private boolean isThreadTimeoutBleScannedRunning = true;

    /**
     * Holds the single pending debounce timer, so that scheduling a new trigger action can cancel
     * the one already waiting.
     */
    private Timer timerPingPong = null;

    /**
     * Zone id and action of the last action that was scheduled. An identical consecutive action is
     * skipped instead of restarting the debounce timer.
     */
    private String lastTriggerId = null;
    private String lastTriggerAction = null;

    /**
     * Formats only the hour, minute and second stamp in the debug extra of each sighting
     * broadcast.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");

    /**
     * Lookup table used by bytesToHex to map each 4-bit value to an uppercase hex digit.
     */
    final static char[] hexArray = "0123456789ABCDEF".toCharArray();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Shared prefs
        Context appContext = getApplicationContext();
        mPrefs = appContext.getSharedPreferences("sharedPref.db", Context.MODE_PRIVATE);

        // Restores the last sighting time so site presence survives a service restart; it is 0 if
        // nothing was ever saved.
        this.lastTimeBleInConfScanned = mPrefs.getLong("last_time_ble_scanned", 0);
        LOG.debug("LastTimeBleInConfScanned restored: "+this.lastTimeBleInConfScanned);

        // Still inside the site window, so SITE_ENTER is treated as already sent. This stops a
        // duplicate enter and lets the polling thread send exit later.
        if(isInSite()) {
            this.enterSiteTriggered = true;
        }
    }

    // Put the actual service in the service object
    public class ServiceBinder extends Binder {
        public BleScanService getService() {
            return BleScanService.this;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the polling loop flag before stopping the scan and notifying the callback.
        this.isThreadTimeoutBleScannedRunning = false;

        // Stops the scan only if an adapter was obtained and a scanner exists. The scanner is
        // null, for example, when Bluetooth is off.
        if(mBluetoothAdapter != null && mBluetoothAdapter.getBluetoothLeScanner() != null)
            mBluetoothAdapter.getBluetoothLeScanner().stopScan(mLeScanCallback);

        if(this.callBack != null) this.callBack.onScanServiceDestroyed();
    }

    /**
     * Must run before scan results arrive, because onScanResult reads beacons, both maps,
     * batteryLevels, serialNumbers and triggering without null checks. Each call also replaces the
     * session-only batteryLevels and serialNumbers maps.
     */
    public void setData(List<Zone> zones, List<Beacon> beacons, List<Trigger> triggers, HashMap<String, BeaconBattery> beaconBatteries, HashMap<String, BeaconSerialNumber> beaconSerialNumbers) {
        this.currentZone = null;

        this.batteryLevels = new HashMap<>();
        this.serialNumbers = new HashMap<>();
        this.zones = zones;
        this.beacons = beacons;
        this.beaconBatteries = beaconBatteries;
        this.beaconSerialNumbers = beaconSerialNumbers;

        // Make Triggers
        HashMap<String, List<ScanTrigger>> beaconTriggers = new HashMap<>();
        if(triggers != null) {
            for(Trigger trigger : triggers) {
                if(trigger.getConfigBeacons() != null) {
                    // One ScanTrigger is built per trigger and the same instance is added to the
                    // list of every beacon in its config, so beacons that share a trigger share
                    // state.
                    ScanTrigger st = new ScanTrigger(trigger, beacons);

                    for(BeaconConfig bc : trigger.getConfigBeacons()) {
                        List<ScanTrigger> list = new ArrayList<>();
                        // Appends to the existing list when the beacon id already has triggers.
                        // For example, triggers T1 and T2 both naming beacon b give b the list
                        // [T1, T2].
                        if(beaconTriggers.containsKey(bc.getIdBeacon())) {
                            list = beaconTriggers.get(bc.getIdBeacon());
                        }

                        list.add(st);
                        beaconTriggers.put(bc.getIdBeacon(), list);
                    }
                }
            }
        }
        // Triggers without config beacons, or a null triggers list, leave the map empty, so
        // Triggering is still created.
        this.triggering = new Triggering(BleScanService.this, beaconTriggers);
    }


    /**
     * True only if a sighting was ever recorded and it is younger than timeoutSiteExit. With the
     * one-hour default, a sighting ten minutes ago gives true and one 61 minutes ago gives false.
     */
    public boolean isInSite() {
        return this.lastTimeBleInConfScanned != 0 && System.currentTimeMillis() - this.lastTimeBleInConfScanned < this.timeoutSiteExit;
    }

    /**
     * True when no sighting was ever recorded, or when the last one is at least timeoutRestartScan
     * old; for example, 120000 ms old with the default gives true.
     */
    public boolean isServiceInTimeOut() {
        return this.lastTimeBleInConfScanned == 0 || (System.currentTimeMillis() - this.lastTimeBleInConfScanned >= this.timeoutRestartScan);
    }

    /**
     * Set timeout for site exit
     *
     * @param timeout in milliseconds
     */
    public void setTimeoutSiteExit(int timeout) {
        this.timeoutSiteExit = timeout;
    }

    /**
     * Set timeout for restart BLE SCAN
     *
     * @param timeout in milliseconds
     */
    public void setTimeoutRestartScan(int timeout) {
        this.timeoutRestartScan = timeout;
    }

    /**
     * Set timeout for ping-pong management
     *
     * @param timeout in milliseconds
     */
    public void setTimeoutPingPong(int timeout) {
        this.timeoutPingPong = timeout;
    }

    public void setCurrentTourId(String currentTourId) {
        this.currentTourId = currentTourId;
    }

    /**
     * Start scanning
     * @param callBack {@link BleScanServiceCallBack}
     * @return resultCallBack
     */
    public boolean startScan(final BleScanServiceCallBack callBack) {
        // Set callback
        this.callBack = callBack;

        // Get a reference to BluetoothAdapter through BluetoothManager.
        if (mBluetoothManager == null) {
            // The manager is fetched once and cached; the adapter is looked up again on every
            // call.
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                callBack.onErrorStartScan("Unable to initialize BluetoothManager.");
                return false;
            }
        }


        // Returns false only when the manager or adapter can't be obtained. The disabled-Bluetooth
        // branch reports through onErrorStartScan and still reaches the final return true.
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            callBack.onErrorStartScan("Unable to obtain a BluetoothAdapter.");
            return false;
        }

        // Start discovery
        if (mBluetoothAdapter.isEnabled()) {
            LOG.info("BluetoothAdapter is enabled");

            // Low-latency mode with a null filter list, so every advertisement is delivered and
            // all filtering happens in onScanResult.
            final ScanSettings settings = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .build();
            mBluetoothAdapter.getBluetoothLeScanner().startScan(null, settings, mLeScanCallback);
            callBack.onSuccessStartScan();

            // Background poller that every ten seconds checks site exit and scan timeout against
            // lastTimeBleInConfScanned, until onDestroy clears the running flag.
            new Thread(new Runnable() {
                public void run() {
                    while(BleScanService.this.isThreadTimeoutBleScannedRunning) {
                        // Check if site exit has to be triggered
                        if(!isInSite() && BleScanService.this.enterSiteTriggered) {
                            LOG.debug("Trigger Exit Site");

                            // Disable enterSite trigger
                            BleScanService.this.enterSiteTriggered = false;

                            // Intent
                            Intent intent = new Intent(BleScan.BROADCAST_ACTION_FILTER);
                            intent.putExtra(BleScan.INTENT_EXTRA_TRIGGER_ACTION, BleScan.ACTION.SITE_EXIT.toString());
                            sendBroadcast(intent);
                        }

                        // With the two-minute default and no sightings, the first pass already
                        // calls onScanServiceTimedOut. It won't call it again until a configured
                        // beacon clears the flag.
                        if (BleScanService.this.isServiceInTimeOut() && !timeoutRestartScanCalled) {
                            timeoutRestartScanCalled = true;
                            callBack.onScanServiceTimedOut();
                        }

                        // Sleep
                        try {
                            Thread.sleep(PERIOD_CHECK_TIMEOUT_LAST_BLE_SCANNED);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();

        } else {
            callBack.onErrorStartScan("Bluetooth device is disabled.");
        }

        return true;
    }

    /**
     * Receives scan results and failures; the same instance is passed to both startScan and
     * stopScan so the scan can be stopped.
     */
    private ScanCallback mLeScanCallback = new ScanCallback() {
        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);

            // On an application-registration failure, turns the default adapter off and re-enables
            // it 500 ms later; other error codes are ignored.
            if(errorCode == SCAN_FAILED_APPLICATION_REGISTRATION_FAILED) {
                // Turn Bluetooth off
                BluetoothAdapter.getDefaultAdapter().disable();

                // Turn it back on after a short delay
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BluetoothAdapter.getDefaultAdapter().enable();
                    }
                }, 500);
            }
        }

        // Processes each advertisement in turn: serial number, battery, then iBeacon parsing, site
        // and trigger handling, and broadcasts.
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            final BluetoothDevice device = result.getDevice();
            ScanRecord scanRecord = result.getScanRecord();
            int rssi = result.getRssi();
            String deviceName = device.getName();

            // Ignore weak signals
            if(rssi > MIN_RSSI_THRESOLD_FOR_PROCESS) {
                // Device address is the key for the battery and serial maps and for the lookups
                // that add extras to the broadcast.
                String deviceAddress = result.getDevice().getAddress();

                try {
                    // Scan beacon serial number
                    String[] tName = deviceName.split(Pattern.quote("-"));
                    // Takes the third dash-separated part of the device name, so a name like
                    // "AB-CD-42" gives 42. A null name, fewer parts or a non-number throws and is
                    // ignored by the catch below.
                    int deviceSerialNumber = Integer.parseInt(tName[2]);
                    // Updates only addresses already in the map. Such entries come from setData or
                    // from the known-beacon step further down.
                    if(beaconSerialNumbers.containsKey(deviceAddress)) {
                        BeaconSerialNumber bsn = beaconSerialNumbers.get(deviceAddress);

                        // Writes only when the value changed, so an unchanged serial is neither
                        // persisted again nor added to serialNumbers, and then no serial extra is
                        // sent.
                        if(bsn.getSerialNumber() == null || bsn.getSerialNumber() != deviceSerialNumber) {
                            // Update serial number
                            bsn.setSerialNumber(deviceSerialNumber);
                            serialNumbers.put(deviceAddress, deviceSerialNumber);

                            // Update in storage
                            synchronized (beaconSerialNumbers) {
                                beaconSerialNumbers.put(deviceAddress, bsn);
                                mPrefs.edit().putString("beacon_serial_numbers", new Gson().toJson(beaconSerialNumbers)).apply();
                            }
                        }
                    }
                } catch (Exception ignore) {
                    // No serial number
                }

                // Scan beacon battery
                byte[] batteryByte = scanRecord.getServiceData(BATTERY_SERVICE_UUID);
                // The first service-data byte, kept as a signed Java byte value, is taken as the
                // level and goes through the same changed-only update as the serial number.
                if (batteryByte != null && batteryByte.length > 0) {
                    int batteryLevel = batteryByte[0];
                    if(beaconBatteries.containsKey(deviceAddress)) {
                        BeaconBattery bb = beaconBatteries.get(deviceAddress);

                        if(bb.getBatteryLevel() == null || bb.getBatteryLevel() != batteryLevel) {
                            // Update battery
                            bb.setBatteryLevel(batteryLevel);
                            batteryLevels.put(deviceAddress, batteryLevel);

                            // Update in storage
                            synchronized (beaconBatteries) {
                                beaconBatteries.put(deviceAddress, bb);
                                mPrefs.edit().putString("beacon_batteries", new Gson().toJson(beaconBatteries)).apply();
                                mPrefs.edit().putLong("beacon_batteries_timestamp", System.currentTimeMillis()).apply();
                            }
                        }
                    }
                }

                // Looks for the iBeacon prefix bytes 0x02 0x15 at offsets 4 to 7. The loop needs
                // startByte + 23 inside the record so that UUID, major and minor can all be read.
                byte[] scanRecordBytes = result.getScanRecord().getBytes();
                int startByte = 2;
                boolean patternFound = false;
                while (scanRecordBytes != null && startByte <= 5 && startByte + 23 < scanRecordBytes.length) {
                    if (((int) scanRecordBytes[startByte + 2] & 0xff) == 0x02 && //Identifies an iBeacon
                            ((int) scanRecordBytes[startByte + 3] & 0xff) == 0x15) { //Identifies correct data length
                        patternFound = true;
                        break;
                    }
                    startByte++;
                }

                if (patternFound) {
                    //Convert to hex String
                    byte[] uuidBytes = new byte[16];
                    // From the prefix, bytes +4 to +19 hold the UUID, +20 and +21 the big-endian
                    // major, and +22 and +23 the minor; for example, major bytes 0x01 0x2C give
                    // 256 + 44 = 300.
                    System.arraycopy(scanRecordBytes, startByte + 4, uuidBytes, 0, 16);
                    String hexString = bytesToHex(uuidBytes);

                    //Here is your UUID
                    String uuidTemp = hexString.substring(0, 8) + "-" + hexString.substring(8, 12) + "-"
                            + hexString.substring(12, 16) + "-" + hexString.substring(16, 20) + "-"
                            + hexString.substring(20, 32);

                    //Here is your Major value
                    int major = (scanRecordBytes[startByte + 20] & 0xff) * 0x100 + (scanRecordBytes[startByte + 21] & 0xff);

                    //Here is your Minor value
                    int minor = (scanRecordBytes[startByte + 22] & 0xff) * 0x100 + (scanRecordBytes[startByte + 23] & 0xff);


                    // Scans every configured beacon, so if several share the same UUID, major and
                    // minor, the last one wins.
                    String beaconId = null;
                    for (Beacon beacon : beacons) {
                        // UUID comparison ignores case because bytesToHex produces uppercase
                        // digits.
                        if (beacon.getMajor() == major && beacon.getMinor() == minor && beacon.getUuid().equalsIgnoreCase(uuidTemp)) {
                            beaconId = beacon.getId();

                            // Last time BLE in TOURS SCANNED
                            long nowTime = System.currentTimeMillis();
                            // Persists the sighting time at most once per ten-second window, or on
                            // the first sighting, so frequent advertisements don't write
                            // preferences on every result.
                            if ((nowTime - lastTimeBleInConfScanned) > PERIOD_CHECK_TIMEOUT_LAST_BLE_SCANNED || lastTimeBleInConfScanned == 0) {
                                mPrefs.edit().putLong("last_time_ble_scanned", nowTime).apply();
                                LOG.debug("LastTimeBleInConfScanned saved: "+nowTime);
                                lastTimeBleInConfScanned = nowTime;
                                timeoutRestartScanCalled = false;
                            }

                            // Ensures both maps hold an entry for this address linked to the
                            // beacon id. Later battery and serial updates need one, because they
                            // only touch existing keys.
                            BeaconBattery bb = new BeaconBattery();
                            if(beaconBatteries.containsKey(deviceAddress)) {
                                bb = beaconBatteries.get(deviceAddress);
                            }
                            bb.setBeaconId(beaconId);
                            // Update map
                            synchronized (beaconBatteries) {
                                beaconBatteries.put(deviceAddress, bb);
                            }

                            BeaconSerialNumber bsn = new BeaconSerialNumber();
                            if(beaconSerialNumbers.containsKey(deviceAddress)) {
                                bsn = beaconSerialNumbers.get(deviceAddress);
                            }
                            bsn.setBeaconId(beaconId);
                            // Update map
                            synchronized (beaconSerialNumbers) {
                                beaconSerialNumbers.put(deviceAddress, bsn);
                            }

                            // Trigger Site Enter
                            if(!enterSiteTriggered) {
                                LOG.debug("Trigger Enter Site");

                                // Intent
                                Intent intent = new Intent(BleScan.BROADCAST_ACTION_FILTER);
                                intent.putExtra(BleScan.INTENT_EXTRA_TRIGGER_ACTION, BleScan.ACTION.SITE_ENTER.toString());
                                sendBroadcast(intent);

                                // Enable enterSite trigger
                                enterSiteTriggered = true;
                            }
                        }
                    }

                    // Build beaconId
                    if (beaconId == null) {
                        // An unconfigured iBeacon gets an id built from uuid, major and minor, for
                        // example "<uuid>-300-7", and is still broadcast and passed to Triggering.
                        beaconId = uuidTemp + "-" + major + "-" + minor;
                    }
                    // Send scanned beacon
                    Intent intent = new Intent(BleScan.BROADCAST_ACTION_FILTER);
                    // A sighting broadcast goes out for every parsed iBeacon above the RSSI
                    // threshold, whether or not it is configured.
                    intent.putExtra(BleScan.INTENT_EXTRA_BEACON_ID, beaconId);
                    intent.putExtra(BleScan.INTENT_EXTRA_BEACON_UUID, uuidTemp);
                    intent.putExtra(BleScan.INTENT_EXTRA_BEACON_RSSI, rssi);
                    intent.putExtra(BleScan.INTENT_EXTRA_BEACON_MAJOR, major);
                    intent.putExtra(BleScan.INTENT_EXTRA_BEACON_MINOR, minor);
                    intent.putExtra(BleScan.INTENT_EXTRA_BEACON_ADDRESS, deviceAddress);

                    // Add Serial Number if available
                    if (serialNumbers.containsKey(deviceAddress)) {
                        intent.putExtra(BleScan.INTENT_EXTRA_BEACON_SERIAL_NUMBER, serialNumbers.get(deviceAddress));
                    }

                    // Add Battery level if available
                    if (batteryLevels.containsKey(deviceAddress)) {
                        intent.putExtra(BleScan.INTENT_EXTRA_BEACON_BATTERY_LEVEL, batteryLevels.get(deviceAddress));
                    }

                    // Add Debug message
                    intent.putExtra(BleScan.INTENT_EXTRA_DEBUG_MESSAGE, simpleDateFormat.format(new Date(System.currentTimeMillis())) + " => " + major + "-" + minor + " | " + rssi);
                    sendBroadcast(intent);

                    // Process Trigger
                    List<Triggering.TriggerAction> triggerActions = triggering.processBeacon(beaconId, rssi, currentTourId);
                    // The debounce logic below works only on the actions returned for this one
                    // sighting.
                    if (triggerActions != null && triggerActions.size() > 0) {

                        // Process all triggers
                        for (final Triggering.TriggerAction triggerAction : triggerActions) {

                            // Skip processing if twin -> previous trigger has been sent
                            if (lastTriggerId != null && lastTriggerId.equals(triggerAction.zoneId) &&
                                    lastTriggerAction != null && lastTriggerAction.equals(triggerAction.action.toString())) {
                                continue;
                            }

                            // Update last triggers
                            lastTriggerId = triggerAction.zoneId;
                            // Each action that passes the twin check cancels the pending timer. Of
                            // several actions from one sighting, only the last one is applied.
                            lastTriggerAction = triggerAction.action.toString();

                            // Clear timer
                            if (timerPingPong != null) {
                                timerPingPong.cancel();
                                timerPingPong.purge();
                            }

                            // Schedule a check former trigger
                            timerPingPong = new Timer();
                            // Applies the action after timeoutPingPong ms, unless a newer action
                            // cancels it first; this absorbs quick back-and-forth between zones.
                            timerPingPong.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    checkAndSendTrigger(triggerAction);
                                    timerPingPong = null;
                                }
                            }, timeoutPingPong);
                        }
                    }
                }
            }
        }
    };

    /**
     * Moves currentZone along the zone tree, where every zone points to its parent by id, and
     * broadcasts each zone left and entered on the way.
     */
    private void checkAndSendTrigger(Triggering.TriggerAction triggerAction) {
        if(triggerAction == null || triggerAction.zoneId == null || triggerAction.action == null) {
            return;
        }

        Zone torZone = getZone(triggerAction.zoneId);
        // The deepest zone that lies on both the target's ancestor chain and the current zone's
        // chain, including the zones themselves.
        Zone commonZone = getCommonZone(torZone, currentZone);

        if (triggerAction.action.equals(BleScan.ACTION.ENTERING_AREA)) {
            // No shared ancestor, so every zone from currentZone up to its root is left, innermost
            // first, before entering from the target's root down.
            if(commonZone == null) {
                // Out all current
                if(currentZone != null) {
                    String curId = currentZone.getId();
                    while (curId != null) {
                        Zone curZone = getZone(curId);
                        triggerOut(curId);
                        curId = curZone.getIdParent();
                    }
                }
                // In all torZone
                List<String> zoneIdsList = new ArrayList<>();
                // Ids are inserted at the front, so the list runs from root to target; for a chain
                // A>B>C with target C, zones are entered as A, B, C.
                while (torZone != null) {
                    zoneIdsList.add(0, torZone.getId());
                    torZone = getZone(torZone.getIdParent());
                }
                for(String zone : zoneIdsList) {
                    triggerIn(zone);
                }
            } else {
                // Out to commonZone
                if(currentZone != null) {
                    // Leaves zones below the common one, innermost first. For example, from A>B>C
                    // to target A>B>D the common zone is B, so C is left and only D is entered.
                    String curId = currentZone.getId();
                    while (curId != null && !curId.equals(commonZone.getId())) {
                        Zone curZone = getZone(curId);
                        triggerOut(curId);
                        curId = curZone.getIdParent();
                    }
                }
                // In commonZone to torZone
                List<String> zoneIdsList = new ArrayList<>();
                // Collects target ancestors down to but excluding the common zone, so zones shared
                // with the current path are not entered again.
                while (!torZone.getId().equals(commonZone.getId())) {
                    zoneIdsList.add(0, torZone.getId());
                    torZone = getZone(torZone.getIdParent());
                }
                for(String zone : zoneIdsList) {
                    triggerIn(zone);
                }
            }
        }

        // Leaving is applied only when the target shares an ancestor with currentZone. The list
        // runs target first and ends with the common zone, which is also left.
        if (triggerAction.action.equals(BleScan.ACTION.LEAVING_AREA)) {
            if(commonZone != null) {
                List<String> zoneIdsList = new ArrayList<>();
                // Example: with currentZone C in A>B>C and a leave action for C, the common zone
                // is C itself, so only C is left and currentZone becomes B.
                zoneIdsList.add(commonZone.getId());
                while (!torZone.getId().equals(commonZone.getId())) {
                    zoneIdsList.add(0, torZone.getId());
                    torZone = getZone(torZone.getIdParent());
                }
                for(String zone : zoneIdsList) {
                    triggerOut(zone);
                }
            }
        }
    }

    /**
     * Sets currentZone to the entered zone, broadcasts ENTERING_AREA with its title and id, and
     * marks its triggers as fired in Triggering.
     */
    private void triggerIn(String zoneId) {
        // Get zone data
        currentZone = getZone(zoneId);

        // Send trigger IN
        Intent intent = new Intent(BleScan.BROADCAST_ACTION_FILTER);
        intent.putExtra(BleScan.INTENT_EXTRA_TRIGGER_ACTION, BleScan.ACTION.ENTERING_AREA.toString());
        intent.putExtra(BleScan.INTENT_EXTRA_TRIGGER_NAME, currentZone.getTitle());
        intent.putExtra(BleScan.INTENT_EXTRA_TRIGGER_ID, zoneId);
        sendBroadcast(intent);

        LOG.debug("ACTION : "+BleScan.ACTION.ENTERING_AREA.toString()+" / ID : "+zoneId);

        // Flag trigger already triggered
        triggering.setTriggersTriggeredForZoneId(zoneId);
    }

    /**
     * Moves currentZone to the left zone's parent, broadcasts LEAVING_AREA, and clears that zone's
     * fired triggers in Triggering.
     */
    private void triggerOut(String zoneId) {
        // Get zone data
        Zone dbZone = getZone(zoneId);
        currentZone = dbZone;
        // If the zone is found but has an empty title, the parent's title is used. If the zone
        // isn't found, currentZone becomes null and the title stays empty.
        String zoneTitle = "";
        if(dbZone != null) {
            zoneTitle = dbZone.getTitle();
            currentZone = getZone(dbZone.getIdParent());
        }
        if(zoneTitle.isEmpty() && currentZone != null) {
            zoneTitle = currentZone.getTitle();
        }

        // Send trigger OUT
        Intent intent = new Intent(BleScan.BROADCAST_ACTION_FILTER);
        intent.putExtra(BleScan.INTENT_EXTRA_TRIGGER_ACTION, BleScan.ACTION.LEAVING_AREA.toString());
        intent.putExtra(BleScan.INTENT_EXTRA_TRIGGER_NAME, zoneTitle);
        intent.putExtra(BleScan.INTENT_EXTRA_TRIGGER_ID, zoneId);
        sendBroadcast(intent);

        LOG.debug("ACTION : "+BleScan.ACTION.LEAVING_AREA.toString()+" / ID : "+zoneId);

        // Clear trigger
        triggering.clearTriggersTriggeredForZoneId(zoneId);
    }

    /**
     * Linear search by id. It returns null for an unknown id and for a null id, since equals(null)
     * is false; that null ends the parent walks.
     */
    private Zone getZone(String zoneId) {
        for(Zone zone : this.zones) {
            if(zone.getId().equals(zoneId)) {
                return zone;
            }
        }
        return null;
    }

    /**
     * For each ancestor of the first zone, from itself upward, walks the whole ancestor chain of
     * the second. It returns the first match, or null when either zone is null.
     */
    private Zone getCommonZone(final Zone zoneFinal, final Zone zone2Final) {
        Zone zone = zoneFinal;
        while (zone != null) {
            Zone zone2 = zone2Final;
            while(zone2 != null) {
                if(zone.getId().equals(zone2.getId())) {
                    return zone;
                }
                zone2 = getZone(zone2.getIdParent());
            }

            zone = getZone(zone.getIdParent());
        }
        return null;
    }

    private static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            // Masks to 0 to 255 and splits into high and low nibbles; for example, byte -1 becomes
            // 255, which gives "FF".
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Returns null before any zone is entered, after setData, and after leaving a top-level zone.
     */
    public String getCurrentZoneId() {
        if(currentZone != null) {
            return currentZone.getId();
        }
        return null;
    }
}
