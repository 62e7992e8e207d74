package com.elderex.indoorlocation.implementation.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;

import com.elderex.indoorlocation.obfuscated.PositionLogger;

/**
 * Started service that uploads pending position logs and schedules its own restart when its task
 * is removed. Clients in the same process can also bind to it.
 */
public class ElderexIndoorLocationService extends Service {

    public static final String ACTION_POST_LOGS = "com.elderex.indoorlocation.implementation.service.ElderexIndoorLocationService.ACTION_POST_LOGS";
    private final LocalBinder binder = new LocalBinder();

    public ElderexIndoorLocationService() {
    }

    /**
     * The service is starting, due to a call to startService()
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // Only the upload action does any work; any other action just leaves the service
            // running.
            if (intent.getAction().equals(ACTION_POST_LOGS)) {
                PositionLogger positionLogger = new PositionLogger(getApplicationContext(), "https://manager.vendor.example/u_applications/il_log_multi");
                positionLogger.uploadPendingLogs();
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed. The intent may
        // then be null, which the check above handles.
        return Service.START_STICKY;
    }

    /**
     * A client is binding to the service with bindService()
     */
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * This is called if the service is currently running
     * and the user has removed a task that component is part of.
     * This method is called when the user swipes the activity from recents.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Restart service via AlarmManager when the user swiped
        Intent restartService = new Intent(getApplicationContext(), ElderexIndoorLocationService.class);
        restartService.setAction(ElderexIndoorLocationService.ACTION_POST_LOGS);
        restartService.setPackage(getPackageName());
        // FLAG_ONE_SHOT lets the pending intent fire only once. Request code 1 tells it apart from
        // this app's other service pending intents.
        PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1, restartService, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME does not wake the device. The restart fires 3000 ms (3 s) after
        // removal, or at the first wake-up after that.
        alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 3000, restartServicePendingIntent);

        super.onTaskRemoved(rootIntent);
    }

    /**
     * Hands the service instance to clients bound from the same process.
     */
    public final class LocalBinder extends Binder {
        public ElderexIndoorLocationService getService() {
            return ElderexIndoorLocationService.this;
        }
    }

}
