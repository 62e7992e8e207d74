/*
 * Holds the app's launch options in one shared instance. initWith builds them in layers: first the
 * field defaults, then values saved in the default shared preferences, then extras of the
 * launching intent, and then a fallback data directory. It finally writes the result back to
 * preferences. An option passed once by intent therefore sticks on later launches that omit it,
 * until another intent overrides it.
 */
package com.aldenor.orpheodroidcontroller;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class ApplicationIntentFeatures {
    private static final String KEY_SHOULD_NOT_LOAD_APP_DATA = "SHOULD_NOT_LOAD_APP_DATA";
    private static final String KEY_HIDE_NAVIGATION_BAR = "HIDE_NAVIGATION_BAR";
    private static final String KEY_DATA_DIR = "DATA_DIR";
    private static final String LOG_TAG = "ApplicationIntentFeatures";

    /**
     * The single instance; the private constructor prevents any other instances.
     */
    public static final ApplicationIntentFeatures instance = new ApplicationIntentFeatures();

    //public used fields
    public boolean shouldNotLoadApplicationData = false;
    public boolean hideNavigationBar = false;
    public String dataDir = null;

    private ApplicationIntentFeatures() {
        //private constructor to ensure use the public static instance field.
    }

    /**
     * Must run before the fields are read, since until then they hold only defaults. For example,
     * if preferences hold HIDE_NAVIGATION_BAR true and the intent lacks that extra,
     * getBooleanExtra falls back to true and the value stays true.
     */
    public void initWith(Intent intent, Context context) {
        loadFromPreferences(context);

        shouldNotLoadApplicationData = intent.getBooleanExtra(KEY_SHOULD_NOT_LOAD_APP_DATA, shouldNotLoadApplicationData);
        hideNavigationBar = intent.getBooleanExtra(KEY_HIDE_NAVIGATION_BAR, hideNavigationBar);
        // Checked first so that a missing extra keeps the directory loaded from preferences
        // instead of setting it to null.
        if (intent.hasExtra(KEY_DATA_DIR)) {
            dataDir = intent.getStringExtra(KEY_DATA_DIR);
        }

        //if there is no dataDir specified, then we use the default external files dir.
        if (dataDir == null) {
            // The app-specific external storage directory, used only when neither preferences nor
            // the intent gave one.
            dataDir = context.getExternalFilesDir(null).getAbsolutePath();
        }

        Log.d(LOG_TAG, "initWith: shouldNotLoadApplicationData: " + shouldNotLoadApplicationData);
        Log.d(LOG_TAG, "initWith: hideNavigationBar: " + hideNavigationBar);
        Log.d(LOG_TAG, "initWith: dataDir: " + dataDir);

        // Saved so the next launch starts from these values.
        storeInPreferences(context);
    }

    public String getDataDir() {
        return dataDir;
    }

    private void loadFromPreferences(Context context) {
        Log.d(LOG_TAG,"loadFromPreferences()");
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Each key is read only if present, so absent keys leave the current field values
        // untouched.
        if (preferences.contains(KEY_SHOULD_NOT_LOAD_APP_DATA)) {
            shouldNotLoadApplicationData = preferences.getBoolean(KEY_SHOULD_NOT_LOAD_APP_DATA, shouldNotLoadApplicationData);
        }

        if (preferences.contains(KEY_HIDE_NAVIGATION_BAR)) {
            hideNavigationBar = preferences.getBoolean(KEY_HIDE_NAVIGATION_BAR, hideNavigationBar);
        }

        if (preferences.contains(KEY_DATA_DIR)) {
            dataDir = preferences.getString(KEY_DATA_DIR, dataDir);
        }

        Log.d(LOG_TAG, "loadFromPreferences: shouldNotLoadApplicationData: " + shouldNotLoadApplicationData);
        Log.d(LOG_TAG, "loadFromPreferences: hideNavigationBar: " + hideNavigationBar);
        Log.d(LOG_TAG, "loadFromPreferences: dataDir: " + dataDir);
    }

    private void storeInPreferences(Context context) {
        Log.d(LOG_TAG,"storeInPreferences()");
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // apply writes the values asynchronously without blocking the caller.
        sharedPreferences.edit()
                .putBoolean(KEY_SHOULD_NOT_LOAD_APP_DATA, shouldNotLoadApplicationData)
                .putBoolean(KEY_HIDE_NAVIGATION_BAR, hideNavigationBar)
                .putString(KEY_DATA_DIR, dataDir)
                .apply();
    }
}
