/*
 * Opens the stored application file named for the given uid in the "elderex_indoor_location"
 * storage and parses it with LoganSquare into an Application. If reading or parsing throws an
 * IOException, the error is logged and the method returns null.
 */
package com.elderex.indoorlocation.obfuscated;

import android.content.Context;
import android.util.Log;

import com.bluelinelabs.logansquare.LoganSquare;
import com.elderex.indoorlocation.implementation.content.resource.Application;

import java.io.IOException;

public class ApplicationLoader {
    private static final String TAG = "m";

    public static Application loadApplication(Context context, String appUid) {
        Application app = null;
        try {
            app = LoganSquare.parse(FileStorage.openFile(context, MapDownloader.getApplicationFileName(appUid), "elderex_indoor_location"), Application.class);
        } catch (IOException e) {
            Log.e(TAG, "Application does not exist.");
            e.printStackTrace();
        }
        return app;
    }
}
