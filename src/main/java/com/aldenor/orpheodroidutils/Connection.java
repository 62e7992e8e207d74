/*
 * Static device checks and toggles with no shared state. They read airplane mode, charger, Wi-Fi,
 * mobile data and Bluetooth headset state through system services. They test reachability by
 * running one ping. They also switch Wi-Fi, Bluetooth and the speaker route. Each call stands
 * alone and can be made in any order.
 */
package com.aldenor.orpheodroidutils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.provider.Settings;
import android.widget.Toast;

import java.io.IOException;

public class Connection {

    public static boolean isAirplaneModeOn(Context context) {
        // A missing setting reads as the default 0, so it counts as off.
        return Settings.System.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    public static boolean isPluggedPower(Context context) {
        // Registering a null receiver for the sticky battery broadcast returns the last broadcast
        // without listening, so nothing needs to be unregistered.
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        // -1 stays when there is no intent or no plug extra, and it matches no plug type, so the
        // result is false.
        int plugged = -1;
        if (intent != null) {
            plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        }
        return (plugged == BatteryManager.BATTERY_PLUGGED_AC ||
                plugged == BatteryManager.BATTERY_PLUGGED_USB ||
                plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS);
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ninfo = (cm != null) ? ninfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) : null;
        // A network that is still connecting already counts as connected.
        return ninfo != null && ninfo.isConnectedOrConnecting();
    }

    public static boolean is3GConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ninfo = (cm != null) ? cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) : null;
        return ninfo != null && ninfo.isConnectedOrConnecting();
    }

    // Returns true if the device is connected to a bluetooth headset
    public static boolean isBluetoothHeadsetConnected() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) { return false; }
        // A disabled adapter returns false before the headset profile state is read.
        return (mBluetoothAdapter.isEnabled()
                && mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothHeadset.STATE_CONNECTED);
    }

    // Return true if pinging Google's server
    public static boolean isPinging() {
        // Uses one fixed public address as the reachability target.
        return isPingingIP("8.8.8.8");
    }
    public static boolean isPingingIP(String ip) {
        Runtime runtime = Runtime.getRuntime();
        try {
            // Sends exactly one echo request and blocks the calling thread until the process
            // exits. Exit status 0 means a reply came back; any other status gives false.
            Process  mIpAddrProcess = runtime.exec("/system/bin/ping -c 1 "+ ip);
            int mExitValue = mIpAddrProcess.waitFor();
            if(mExitValue==0){
                return true;
            }else{
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return false;
    }

    // Returns true the device is connected to internet
    public static boolean isInternetConnected(Context context) {
        // This only checks that a mobile or Wi-Fi network is up or coming up; unlike isPingingIP,
        // it sends no traffic.
        return (is3GConnected(context) || isWifiConnected(context));
    }

    public static void enableWifi(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(true);
    }

    public static void disableWifi(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(false);
    }

    public static void enableSpeaker(Context context) {
        // A short on-screen label names the chosen route. In-call mode with speakerphone on sends
        // audio to the loudspeaker.
        Toast.makeText(context.getApplicationContext(), "SPEAKER", Toast.LENGTH_SHORT).show();
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_IN_CALL);
        audioManager.setSpeakerphoneOn(true);
    }

    public static void enableHeadphones(Context context) {
        // Undoes enableSpeaker: normal mode with speakerphone off.
        Toast.makeText(context.getApplicationContext(), "HEADPHONE", Toast.LENGTH_SHORT).show();
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(false);
    }

    public static void disableBluetooth() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mBluetoothAdapter.disable();
    }
    public static boolean isBluetoothEnabled() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return mBluetoothAdapter.isEnabled();
    }
    public static void enableBluetooth() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mBluetoothAdapter.enable();
    }
}
