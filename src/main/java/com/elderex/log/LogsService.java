/*
 * Background service that keeps emptying the log vault: in each round Postman sends every stored
 * log, and the round's outcome either schedules the next round after the configured interval or
 * stops the service when the vault is empty. Commands arrive as intents in onStartCommand, which
 * first reloads the interval from shared preferences and then adds, posts, starts, stops or
 * restarts. Posting runs through a Handler on the calling thread; start drops anything queued on
 * the old handler and posts a new round at once, while stop only drops it. When the app's task is
 * removed and logs may remain, the service schedules its own restart.
 */
package com.elderex.log;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Log;

import java.util.List;

/**
 * Logs sent with an ACTION_ADD_LOG intent are stored in the vault
 * and posted periodically while the service runs.
 */
public class LogsService extends Service {

    public static final String TAG = LogsService.class.getCanonicalName();

    public static final String ACTION_START_SERVICE = "com.elderex.log.LogsService.ACTION_START_SERVICE";
    public static final String ACTION_RESTART_SERVICE = "com.elderex.log.LogsService.ACTION_RESTART_SERVICE";
    public static final String ACTION_POST_LOG = "com.elderex.log.LogsService.ACTION_POST_LOG";
    public static final String ACTION_STOP_SERVICE = "com.elderex.log.LogsServiceACTION_STOP_SERVICE";
    public static final String ACTION_ADD_LOG = "com.elderex.log.LogsService.ACTION_ADD_LOG";
    public static final String ACTION_PROBLEMATIC_LOG = "com.elderex.log.LogsService.ACTION_PROBLEMATIC_LOG";


    /**
     * Minutes between the end of one posting round and the start of the next; overwritten from
     * preferences on every command.
     */
    private long postIntervalMinutes = 30;
    public static final int DEFAULT_POST_INTERVAL_MINUTES = 30;

    /**
     * Cleared once the vault turns out empty, so onTaskRemoved does not bring the service back
     * with nothing to post.
     */
    private boolean shouldAutoRestartService = true;

    public static final String PREF_FILE_NAME = "ELDEREX_LOGS_SERVICE_PREFS";
    public static final String PREF_INTERVAL_MINUTES = "interval_minutes";

    private SharedPreferences mSharedPref;

    private Handler postLogsHandler;

    /**
     * Receives the outcome of each Postman round on the main thread and decides what follows:
     * another round after the interval, or shutdown.
     */
    private Postman.PostAllLogsEventListener postLogsResultListener = new Postman.PostAllLogsEventListener() {
        @Override
        public void success() {
            Log.i(TAG, "Processing of the log files finished. Next processing in: " + postIntervalMinutes + " min.");
            // The delay is in milliseconds: 30 minutes gives 30 × 60 × 1000 = 1,800,000 ms.
            getPostLogsHandler().postDelayed(postLogsRunnable, postIntervalMinutes * 60 * 1000);
        }

        @Override
        public void onProblematicLog(LogItem logItem, Error error) {
            // Reports a log that failed for a reason other than lost network; Postman has already
            // queued its removal from the vault, so this broadcast, limited to this app's package,
            // is what remains of it.
            Intent problematicIntent = new Intent();
            problematicIntent.setAction(ACTION_PROBLEMATIC_LOG);
            problematicIntent.setPackage(getPackageName());
            problematicIntent.putExtra("log_item", logItem);
            problematicIntent.putExtra("error_message", error.getMessage());
            problematicIntent.putExtra("error_cause", error.getCause().getMessage());
            sendBroadcast(problematicIntent);
        }

        @Override
        public void error(Error error) {
            // An empty vault ends the service and blocks the automatic restart; any other error,
            // such as no network or a round already running, only retries after the interval.
            if (error.getMessage().equals(Postman.ERROR_NO_LOGS)) {
                Log.i(TAG, error.getMessage());
                shouldAutoRestartService = false;
                stopSelf();
            } else {
                Log.e(TAG, error.getMessage());
                getPostLogsHandler().postDelayed(postLogsRunnable, postIntervalMinutes * 60 * 1000);
            }
        }
    };

    /**
     * Starts one posting round; only the round's listener schedules the next run, so nothing
     * repeats unless a callback posts it again.
     */
    private Runnable postLogsRunnable = new Runnable() {
        @Override
        public void run() {
            Postman.postLogs(getApplicationContext(), postLogsResultListener);
        }
    };

    /**
     * Callbacks from a round that outlives stop() get a fresh handler here rather than a null one.
     */
    private Handler getPostLogsHandler() {
        if (postLogsHandler == null) {
            postLogsHandler = new Handler();
        }
        return postLogsHandler;
    }

    private final IBinder mBinder = new LocalBinder();

    /**
     * Class used for the client Binder.
     */
    public class LocalBinder extends Binder {
        public LogsService getService() {
            // Return this instance so clients can call public methods
            return LogsService.this;
        }
    }

    @Override
    public void onDestroy() {
        // Removes any queued posting run before the service goes away.
        stop();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // Runs before the action so the interval from preferences is current; if no handler exists
        // yet it also starts a round, so the first command after creation posts even before its
        // action is handled.
        reloadConfig();
        // A null intent arrives when the system restarts the sticky service; then only the reload
        // above runs.
        if (intent != null) {
            String actionFromIntent = intent.getAction();
            Log.i(TAG, "LogsService received action: " + actionFromIntent);
            switch (actionFromIntent) {
                case ACTION_START_SERVICE:
                    initServiceFromIntent(intent);
                    break;
                case ACTION_POST_LOG:
                    // Tries to send the log at once without touching the vault; only on failure is
                    // it stored there for the periodic rounds.
                    final LogItem logItem = intent.getParcelableExtra("logItem");
                    Postman.postLog(getApplicationContext(), logItem, new Postman.PostLogResultListener() {
                        @Override
                        public void success(LogItem logItem) {
                        }

                        @Override
                        public void error(LogItem item, Error error) {
                            Bundle b = new Bundle();
                            b.putParcelable(LogsVault.ARGUMENT_NEW_LOG_ITEM, logItem);
                            LogsVault.performAction(getApplicationContext(), LogsVault.ACTION_ADD_LOG, b);
                        }
                    });
                    break;
                case ACTION_ADD_LOG:
                    LogItem newLogItem = intent.getParcelableExtra("logItem");
                    Bundle bundle = new Bundle();
                    bundle.putParcelable(LogsVault.ARGUMENT_NEW_LOG_ITEM, newLogItem);
                    LogsVault.performAction(getApplicationContext(), LogsVault.ACTION_ADD_LOG, bundle);
                    break;
                case ACTION_STOP_SERVICE:
                    stopSelf();
                    break;
                case ACTION_RESTART_SERVICE:
                    // Resumes posting only if the vault still holds logs; the answer comes back on
                    // the main thread through the listener.
                    Bundle b = new Bundle();
                    // The listener reaches the vault as the same object because the bundle stays
                    // in this process; with its empty writeToParcel it could not survive being
                    // written to a parcel.
                    b.putParcelable(LogsVault.ARGUMENT_LOGS_DELIVERER, new LogsVault.LogItemsListener() {
                        @Override
                        public int describeContents() {
                            return 0;
                        }

                        @Override
                        public void writeToParcel(Parcel p, int i) {

                        }

                        @Override
                        public void logItemsReceived(List<LogItem> logItems) {
                            if (logItems == null || logItems.size() <= 0) {
                                Log.i(TAG, "No logs left in the vault. Service shutting down ");
                                shouldAutoRestartService = false;
                                stopSelf();
                            } else {
                                shouldAutoRestartService = true;
                                // Uses the interval carried by the restart intent, which
                                // onTaskRemoved read from preferences.
                                initServiceFromIntent(intent);
                            }
                        }
                    });
                    LogsVault.performAction(getApplicationContext(), LogsVault.ACTION_GET_LOGS, b);
                    break;
            }
        }
        // We want this service to continue running until it is explicitly
        // stopped, so return sticky.
        return START_STICKY;
    }

    /**
     * Applies the interval extra (30 when absent) only if it is above zero, saves the resulting
     * value and restarts posting at once; e.g. LogsManager.start(context) sends 0, so a stored 15
     * stays 15.
     */
    private void initServiceFromIntent(Intent startActionIntent) {
        long newPostingInterval = startActionIntent.getLongExtra(PREF_INTERVAL_MINUTES, DEFAULT_POST_INTERVAL_MINUTES);
        if (newPostingInterval > 0) {
            postIntervalMinutes = newPostingInterval;
        }
        setPreferenceLong(PREF_INTERVAL_MINUTES, postIntervalMinutes);
        start();
    }

    /**
     * Opens the preferences on first use; the preference helpers below read mSharedPref, so this
     * or onTaskRemoved must run before them.
     */
    private void reloadConfig() {
        if (mSharedPref == null) {
            mSharedPref = getApplicationContext().getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        }

        postIntervalMinutes = getPreferenceLong(PREF_INTERVAL_MINUTES, DEFAULT_POST_INTERVAL_MINUTES);

        if (postLogsHandler == null) {
            start();
        }
    }

    /**
     * apply() writes in the background, so the value is visible in this process at once but may
     * not be on disk yet.
     */
    private void setPreferenceString(String key, String value) {
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putString(key, value);
        editor.apply();
    }

    private String getPreferenceString(String key, String defValue) {
        return mSharedPref.getString(key, defValue);
    }

    private void setPreferenceLong(String key, long value) {
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    private long getPreferenceLong(String key, long defValue) {
        return mSharedPref.getLong(key, defValue);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // The restart intent is sent at once and, through a one-shot alarm, again 5 seconds later
        // on the elapsed-realtime clock, which does not wake the device.
        if (shouldAutoRestartService) {
            if (mSharedPref == null) {
                mSharedPref = getApplicationContext().getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
            }
            Log.i(TAG, "LogsVault is probably not empty. Restarting the service");
            Intent intent = new Intent(getApplicationContext(), LogsService.class);
            intent.setAction(ACTION_RESTART_SERVICE);
            intent.putExtra(PREF_INTERVAL_MINUTES, getPreferenceLong(PREF_INTERVAL_MINUTES, DEFAULT_POST_INTERVAL_MINUTES));
            intent.setPackage(this.getPackageName());
            startService(intent);
            PendingIntent restartServicePI = PendingIntent.getService(
                    getApplicationContext(), 1, intent, PendingIntent.FLAG_ONE_SHOT);
            AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(ALARM_SERVICE);
            alarmService.set(AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() + 5000, restartServicePI);
        }
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Cancels what the old handler had queued, builds a new handler on the calling thread and runs
     * a round immediately.
     */
    private void start() {
        stop();
        if (postLogsHandler != null) {
            postLogsHandler.removeCallbacksAndMessages(null);
        }
        postLogsHandler = new Handler();
        postLogsHandler.post(postLogsRunnable);
    }

    /**
     * Afterwards reloadConfig treats the service as not started and will start it on the next
     * command.
     */
    private void stop() {
        if (postLogsHandler != null) {
            postLogsHandler.removeCallbacksAndMessages(null);
        }
        postLogsHandler = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

}
