/*
 * Tracks one full data download for the SDK: the downloader reports the application and the number
 * of maps, then calls onSuccess once for each saved map. When the saved count reaches that number,
 * the SDK reloads its stored data, marks all data as fetched and clears its fetch flag. Any error
 * deletes the downloaded application and resets both counters. Listener callbacks are posted to
 * the main looper.
 */
package com.elderex.indoorlocation.implementation;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.elderex.indoorlocation.implementation.content.resource.Application;
import com.elderex.indoorlocation.obfuscated.MapDownloader;
import com.elderex.indoorlocation.obfuscated.MapLoadCallback;

public final class MapsLoadCallbackImpl implements MapLoadCallback {
    final ElderexIndoorLocationSDK sdk;
    private int mapCount;

    MapsLoadCallbackImpl(ElderexIndoorLocationSDK sdk) {
        this.sdk = sdk;
        mapCount = 0;
    }

    @Override
    public synchronized void onSuccess() {
        // A success that arrives before any map count, or after a reset, is treated as an error,
        // which also deletes the data.
        if (mapCount == 0) {
            onError("Internal error. Indoor maps number became 0 at the time of receiving `mapDataSavedAndReady` callback.");
            return;
        }

        // Because onSuccess is synchronized, concurrent map saves are each counted once; with a
        // count of 3, only the third call triggers the reload.
        ++sdk.loadedMapCount;

        if (sdk.loadedMapCount == mapCount) {
            sdk.loadData(sdk.forceReload);

            //Signal that all the data has already been fetched
            SharedPreferences.Editor edit = sdk.preferences.edit();
            edit.putBoolean("allDataFetched", true);
            edit.apply();

            ElderexIndoorLocationSDK.clearFetchInProgress(sdk);

            //Success listener
            final MapsLoadCallbackImpl callback = this;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if(callback.sdk.resultListener != null)
                        callback.sdk.resultListener.success();
                }
            });
        }
    }

    @Override
    public void onApplication(Application app) {
        // Writes the SDK's static application field through the instance.
        sdk.application = app;
    }

    @Override
    public void onMapCount(int mapCount) {
        this.mapCount = mapCount;
    }

    @Override
    public void onError(final String message) {
        // Deletes the data of whatever application the SDK holds, and only then clears it.
        MapDownloader.deleteApplicationData(sdk.context, sdk.application);
        sdk.application = null;
        ElderexIndoorLocationSDK.resetLoadedMapCount(sdk);
        mapCount = 0;
        ElderexIndoorLocationSDK.clearFetchInProgress(sdk);
        ElderexIndoorLocationSDK.clearMapsCallback(sdk);

        //Error listener
        final MapsLoadCallbackImpl callback = this;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if(callback.sdk.resultListener != null)
                    callback.sdk.resultListener.error(message);
            }
        });
    }
}
