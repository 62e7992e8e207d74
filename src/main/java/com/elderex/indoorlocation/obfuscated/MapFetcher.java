/*
 * Drives the download of a map. fetchMap requests the map configuration JSON, and the response
 * flows through MapResponseAdapter to MapFetchListener and then MapJsonSaver. MapJsonSaver may
 * start an OverlayFetchTask, whose worker downloads the overlay image with fetchOverlay. Results
 * reach the supplied callback through onMapFetched or onMapFetchFailed. Instances only carry three
 * float components, which OrientationSensorListener uses to hold angles.
 */
package com.elderex.indoorlocation.obfuscated;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;

import com.android.volley.VolleyError;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

public final class MapFetcher
{
    private float componentX;
    public float componentY;
    public float componentZ;

    public MapFetcher(float valueX, float valueY, float valueZ)
    {
        componentX = valueX;
        componentY = valueY;
        componentZ = valueZ;
    }

    /**
     * Triggers the Json object fetching of a map
     * @param mapId map uuid
     * @param listener callback
     */
    public static void fetchMap(Context context, boolean fetchOverlay, String mapId, final MapDownloader.FetchHandler.MapFetchCallback listener)
    {
        final MapFetchListener fetchListener = new MapFetchListener(listener, context, mapId, fetchOverlay);
        // For map id "abc" this yields the base URL followed by
        // "/floor_map_configuration/abc.json".
        final String url = MapDownloader.getBaseUrl() + "/floor_map_configuration/" + mapId + ".json";
        // The request is sent from a new thread, so fetchMap returns at once and results arrive
        // later through the listener chain.
        new Thread(
            new Runnable()
            {
                @Override
                public final void run()
                {
                    new FuzzyController(context).sendRequest(new CallbackHolder(url, new MapResponseAdapter(fetchListener)));
                }
            }
        ).start();
    }

    /**
     * Downloads the map overlay file and stores it
     * @param mapId map uuid
     * @return true if download was successful, else false
     */
    static boolean fetchOverlay(Context context, String mapId)
    {
        try
        {
            HttpDownloader httpDownloader = new HttpDownloader(context);
            ConnectivityManager connectivityManager = (ConnectivityManager)httpDownloader.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // With no connected active network, or no overlay URL for the map, the download is
            // skipped and false is returned.
            if(networkInfo != null && networkInfo.isConnected() && BeaconMatcher.overlayUrl(mapId) != null)
            {
                String url = BeaconMatcher.overlayUrl(mapId);
                // Connection failures are only printed and execution goes on to open the response;
                // the outer catch turns any NullPointerException thrown in this method into a
                // false result.
                try
                {
                    httpDownloader.url = new URL(url);
                    httpDownloader.connection = (HttpURLConnection)httpDownloader.url.openConnection();
                    httpDownloader.connection.connect();
                }
                catch(MalformedURLException e)
                {
                    e.printStackTrace();
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }
                InputStream inputStream = httpDownloader.openResponse().stream;
                if(httpDownloader.connection != null)
                {
                    httpDownloader.connection.disconnect();
                }
                httpDownloader.connection = null;
                httpDownloader.url = null;
                // The stream is stored as "overlay-<mapId>.png" in the shared folder, and true is
                // returned only when that write succeeds.
                if(FileStorage.writeStreamToFile(context, inputStream, "overlay-" + mapId + ".png", "elderex_indoor_location"))
                {
                    return true;
                }
            }
        }
        catch(NullPointerException ex)
        {
            return false;
        }
        return false;
    }

    /**
     * Downloads the overlay for the first map id passed to execute, keeping the context and
     * callback for OverlayFetchRunnable.
     */
    static final class OverlayFetchTask extends AsyncTask<String, Void, Void>
    {
        Context context;
        MapDownloader.FetchHandler.MapFetchCallback callback;

        @Override
        protected final Void doInBackground(String[] mapIds)
        {
            // doInBackground only starts a worker, binds a handler to its looper and posts the
            // download there, so it returns before the download finishes and the worker reports
            // the result.
            WorkerThread worker = new WorkerThread("MapOverlayFetchWorker");
            worker.start();
            worker.handler = new Handler(worker.getLooper());
            OverlayFetchRunnable overlayFetchRunnable = new OverlayFetchRunnable(this, mapIds, worker);
            worker.handler.post(overlayFetchRunnable);
            return null;
        }

        public OverlayFetchTask(Context context, MapDownloader.FetchHandler.MapFetchCallback callback)
        {
            this.context = context;
            this.callback = callback;
        }
    }

    /**
     * Bridges the JSON request listener to MapFetchListener, printing the error's stack trace
     * before forwarding it.
     */
    static final class MapResponseAdapter implements JsonResponseListener
    {
        private RequestCallback listener;

        public MapResponseAdapter(MapFetchListener listener)
        {
            this.listener = listener;
        }

        @Override
        public final void onSuccess(JSONObject result)
                throws Exception
        {
            listener.onSuccess(result);
        }

        @Override
        public final void onError(VolleyError error, String url)
        {
            error.printStackTrace();
            listener.onError(error, url);
        }
    }
}
