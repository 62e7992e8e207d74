/*
 * Watches broadcast BLE sightings and opens the alarm screen once a configured device is seen
 * stronger than its entry threshold. A single shared instance holds the configured entries, which
 * initFromJson or addAlarmBle fill, and register subscribes it to two broadcast actions on the
 * application context. onReceive reads an address and RSSI from either action's extras, and the
 * first match calls triggerAlarm. triggerAlarm sets a flag that blocks further alarms until
 * resetTrigger clears it. Loading a non-empty list also binds the triggering service with
 * auto-create.
 */
package com.aldenor.orpheodroidui.alarm;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.aldenor.blesdk.BleScan;
import com.aldenor.orpheodroidui.stop.alarm.AlarmActivity;
import com.aldenor.orpheodroidui.triggering.service.TriggeringService;

import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlarmBleReceiver extends BroadcastReceiver implements ServiceConnection {

    private static final Logger LOG = LoggerFactory.getLogger(AlarmBleReceiver.class);

    /**
     * Created on the first getInstance call and shared by every caller after that.
     */
    private static AlarmBleReceiver instance;

    /**
     * Adding an entry whose address is already present keeps the first entry and its thresholds,
     * because HashSet.add does not replace an equal element.
     */
    private Set<AlarmBle> bleMacAddress = new HashSet<>();
    /**
     * Set by triggerAlarm and cleared only by resetTrigger; while it is true, onReceive matches
     * nothing.
     */
    private boolean alarmTriggered;

    private AlarmBleReceiver() {
    }

    public static AlarmBleReceiver getInstance() {
        if (instance == null) {
            instance = new AlarmBleReceiver();
        }
        return instance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        String macAddress = null;
        // 666 marks a missing RSSI value
        int rssi = 666;
        if ("ble_service".equals(intent.getAction())) {
            macAddress = extras.getString("ble_service_mac_address");
            rssi = extras.getInt("ble_service_rssi", 666);
        } else if (BleScan.BROADCAST_ACTION_FILTER.equals(intent.getAction())) {
            macAddress = extras.getString(BleScan.INTENT_EXTRA_BEACON_ADDRESS);
            rssi = extras.getInt(BleScan.INTENT_EXTRA_BEACON_RSSI, 666);
        }
        // Any other action, or extras without an RSSI, leave the marker unchanged and stop here.
        if (rssi == 666) return;

        // The address check ignores case, unlike set equality, and the RSSI must strictly exceed
        // rssi_in. For example, -60 against a threshold of -70 triggers, while -70 does not.
        // rssi_out is not read here.
        for (AlarmBle ble: bleMacAddress) {
            if(!alarmTriggered &&
                    ble.getMacAddress().equalsIgnoreCase(macAddress) &&
                    rssi > ble.getRssiIn()){
                triggerAlarm(context);
                break;
            }
        }
    }

    public void addAlarmBle(AlarmBle bleAddress){
        if (bleAddress == null) return;
        LOG.debug("addAlarmBle " + bleAddress.getMacAddress());
        this.bleMacAddress.add(bleAddress);
    }

    public void register(Context context) {
        context.getApplicationContext().registerReceiver(this, new IntentFilter("ble_service"));
        context.getApplicationContext().registerReceiver(this, new IntentFilter(BleScan.BROADCAST_ACTION_FILTER));
    }

    public Set<AlarmBle> getAlarmBles() {
        return bleMacAddress;
    }

    /**
     * A null argument, malformed JSON, or JSON that parses to null returns without changing the
     * set. Parsed entries are added to those already held, and null array elements are dropped by
     * addAlarmBle.
     */
    public void initFromJson(Context context, String json){
        if(context == null || json == null) {
            return;
        }
        Gson gson = new Gson();
        AlarmBle[] bleAlarmList;
        try {
            bleAlarmList = gson.fromJson(json, AlarmBle[].class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return;
        }
        if (bleAlarmList == null) {
            return;
        }
        for (AlarmBle ble : bleAlarmList) {
            this.addAlarmBle(ble);
        }
        // Binds on every call with a non-empty array; the connection callbacks below do nothing
        // with the binder.
        if (bleAlarmList.length > 0) {
            context.getApplicationContext().bindService(new Intent(context, TriggeringService.class), this, Context.BIND_AUTO_CREATE);
        }
    }

    public void resetTrigger() {
        this.alarmTriggered = false;
    }

    private void triggerAlarm(Context context) {
        LOG.debug("triggerAlarm");
        this.alarmTriggered = true;
        if (context != null) {
            Intent alarmIntent = new Intent(context, AlarmActivity.class);
            // Needed because the receiving context is usually not an Activity, and starting an
            // activity from such a context requires a new task.
            alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(alarmIntent);
        }
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {

    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {

    }

}
