/*
 * Loads the installation UUID from private preferences, or on first run creates a random one and
 * saves it, and caches it in static fields; getUuid() gives null until load() has run.
 */
package com.elderex.indoorlocation.obfuscated;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Installation UUID, persisted in the SDK preferences.
 */
public final class UuidStore {
    private static String uuid;
    private static boolean loaded;

    public static synchronized boolean isLoaded() {
        return loaded;
    }

    public static synchronized void load(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("com.elderex.indoorlocation.PREFERENCE_ELDEREX", Context.MODE_PRIVATE);
        uuid = preferences.getString("installation_uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            // apply() saves in the background while the cached value is usable at once; later
            // loads read it back instead of generating a new one.
            preferences.edit().putString("installation_uuid", uuid).apply();
        }
        loaded = true;
    }

    public static synchronized String getUuid() {
        return uuid;
    }
}
