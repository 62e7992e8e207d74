/*
 * Starts ElderexIndoorLocationService with ACTION_POST_LOGS for any broadcast it receives, because
 * onReceive never checks the incoming action; the service then uploads pending position logs.
 */
package com.elderex.indoorlocation.implementation.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ElderexBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
            // Start Indoor Location Service
            Intent i = new Intent(context, ElderexIndoorLocationService.class);
            i.setAction(ElderexIndoorLocationService.ACTION_POST_LOGS);
            context.startService(i);
    }
}
