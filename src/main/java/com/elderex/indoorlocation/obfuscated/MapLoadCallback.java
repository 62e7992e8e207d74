/*
 * Receives fetch progress: onMapCount first, then onApplication, then onSuccess for each loaded
 * map, or onError on failure.
 */
package com.elderex.indoorlocation.obfuscated;

import com.elderex.indoorlocation.implementation.content.resource.Application;

/**
 * @exclude
 */
public interface MapLoadCallback {
    void onSuccess();

    void onApplication(Application application);

    void onMapCount(int mapCount);

    void onError(String message);
}
