/*
 * Receives the result of one map configuration request and routes it. A successful response is
 * saved by MapJsonSaver on a fresh thread, while an error is logged and reported to the callback
 * together with the URL that failed.
 */
package com.elderex.indoorlocation.obfuscated;

import android.content.Context;
import android.util.Log;

import com.android.volley.VolleyError;

import org.json.JSONObject;

final class MapFetchListener implements RequestCallback
{
    final MapDownloader.FetchHandler.MapFetchCallback callback;
    final Context context;
    final String uuid;
    final boolean overlayEnabled;

    MapFetchListener(MapDownloader.FetchHandler.MapFetchCallback callback, Context context, String uuid, boolean overlayEnabled)
    {
        this.callback = callback;
        this.context = context;
        this.uuid = uuid;
        this.overlayEnabled = overlayEnabled;
    }

    @Override
    public final void onSuccess(JSONObject result)
    {
        // When the callback is no longer active, the response is dropped and neither success nor
        // failure is reported.
        boolean active = callback.isActive();
        if(active)
        {
            Thread saverThread = new Thread(new MapJsonSaver(this, result));
            saverThread.start();
        }
    }

    @Override
    public final void onError(VolleyError error, String url)
    {
        Log.e("ElderexMapFetcher", "Map fetching error. Cannot fetch url: " + url, error);
        callback.onMapFetchFailed(uuid, "Map fetching error. Cannot fetch url: " + url);
    }
}
