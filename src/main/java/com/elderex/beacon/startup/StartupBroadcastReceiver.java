package com.elderex.beacon.startup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.elderex.beacon.service.UBeaconService;

/** Starts UBeaconService after boot and when power is connected. */
public class StartupBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = StartupBroadcastReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            context.startService(new Intent(context, UBeaconService.class));
        } catch (IllegalStateException e) {
            // Android 8+ refuses to start a service while the app is in the background
            Log.w(TAG, "Cannot start UBeaconService: " + e.getMessage());
        }
    }

}
