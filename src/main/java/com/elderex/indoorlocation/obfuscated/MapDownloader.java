package com.elderex.indoorlocation.obfuscated;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.android.volley.VolleyError;
import com.bluelinelabs.logansquare.LoganSquare;
import com.elderex.indoorlocation.implementation.content.resource.Application;
import com.elderex.indoorlocation.implementation.content.resource.Map;
import com.elderex.indoorlocation.implementation.content.resource.Venue;

import java.io.IOException;

import org.json.JSONObject;

/**
 * @exclude
 */
public final class MapDownloader {
	/**
	 * Static and mutable: setBaseUrl changes the host for every later fetch.
	 */
	private static String baseUrl = "https://manager.acme.example";

	/** Gets the root URL of the server API */
	public static String getBaseUrl() { return baseUrl; }

	/** Points the SDK at another server (the "server_url" setting of the SDK's preferences) */
	public static void setBaseUrl(String url) { baseUrl = url; }

	/** Gets the file name under which the application json file is stored
	 * @param namespace The namespace_uid string that identifies the application
	 */
	public static String getApplicationFileName(String namespace) {
		// Example: namespace "abc" gives "application-abc.json".
		return "application-" + namespace + ".json";
	}

    /**
     * Fetches the application from the server on a background thread, then saves it and fetches its maps.
     */
    public static void fetchApplication(final Context context, final String namespace, final boolean downloadMaps, final MapLoadCallback mapsCallback) {
        // The request is only enqueued from this thread; the response arrives through FetchHandler
        // later.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String url = getBaseUrl() + getInitUrl();

                CallbackHolder callbackHolder = new CallbackHolder(url, new FetchHandler(context, downloadMaps, mapsCallback));
                callbackHolder.namespace = namespace;

                // Each fetch creates a new FuzzyController, replacing the shared static request
                // queue and context.
                new FuzzyController(context).sendRequest(callbackHolder);
            }
        }, "Acme application fetching thread");

        thread.start();
    }

    /** Gets the path of the application initialization endpoint */
    public static String getInitUrl() {
        // With onlyRectified the path ends in "only_rectified=true&" so that further parameters
        // can follow.
        if (onlyRectified) {
            return "/u_applications/init_indoor_location.json?only_rectified="+String.valueOf(onlyRectified)+"&";
        } else {
            return "/u_applications/init_indoor_location.json?";
        }
    }

    /** If set, will only fetch rectified maps in init_indoor_location request */
    public static boolean onlyRectified = true;

    public static boolean debugMode;

    /**
	 * Removes all files associated with an application, stored on this device.
	 * @param context  Activity/Context used for file operations
	 * @param application  The Application object to remove.
	 */
    public static void deleteApplicationData(Context context, Application application) {
		// A null application is ignored, but u_venues must not be null.
		if (application == null) return;
		// DELETE MAPS, OVERLAYS AND BEACONS
		for (Venue venue : application.u_venues) {
			if (venue == null || venue.u_maps == null) continue;
			for (Map map : venue.u_maps) {
				if (map == null) continue;
				// Each map uuid owns three files: map json, overlay png and beacons json.
				FileStorage.deleteFile(context, "map-" + map.uuid + ".json", "elderex_indoor_location");
				FileStorage.deleteFile(context, "overlay-" + map.uuid + ".png", "elderex_indoor_location");
                FileStorage.deleteFile(context, "beacons-" + map.uuid + ".json", "elderex_indoor_location");
			}
		}
		// DELETE APPLICATION FILE
		FileStorage.deleteFile(context, getApplicationFileName(application.namespace_uid), "elderex_indoor_location");
	}

    /**
     * Unlike deleteApplicationData, this expects u_venues and every venue to be non-null; venues
     * with 2, none and 3 maps give 5.
     */
    static int countMaps(Application application) {
        int counter = 0;

        for(Venue venue : application.u_venues)
            if (venue.u_maps != null) counter += venue.u_maps.size();

        return counter;
    }

    /**
     * Loads the application from the given assets directory on a background thread,
     * then saves it and fetches its maps from the same directory.
     */
    public static void fetchApplicationFromAssets(Context context, String assetsDir, String namespace, boolean downloadMaps, MapLoadCallback mapsCallback) {
    	Runnable r = new AssetApplicationFetchTask(context, namespace, assetsDir, mapsCallback, downloadMaps);
    	Thread thread = new Thread(r, "Acme application fetching thread");
    	thread.start();
    }

    public static final class FetchHandler implements JsonResponseListener {
        Context context;
        MapLoadCallback listener;
        boolean downloadMaps;

        public FetchHandler(Context context, boolean downloadMaps, MapLoadCallback listener) {
            this.listener = listener;
            this.context = context;
            this.downloadMaps = downloadMaps;
        }

        /**
         * Parsing and saving happen on a fresh thread, off the thread that delivers the Volley
         * response.
         */
        @Override
        public void onSuccess(final JSONObject object) throws Exception {
            // just parse it and download the maps
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Context context = FetchHandler.this.context;
                    MapLoadCallback listener = FetchHandler.this.listener;
                    boolean downloadMaps = FetchHandler.this.downloadMaps;

                    try {
                        Application application = LoganSquare.parse(object.toString(), Application.class);
                        // With no listener, the parsed application is neither saved nor are its
                        // maps fetched.
                        if (listener != null) {
                            // The file name comes from the parsed namespace_uid, not the namespace
                            // that was requested.
                            FileStorage.writeStringToFile(context, application.toString(), getApplicationFileName(application.namespace_uid), "elderex_indoor_location");
                            listener.onMapCount(countMaps(application));
                            listener.onApplication(application);
                            OverlayCallback mapCallback = new OverlayCallback(listener);
                            // the maps are fetched on a dedicated looper thread
                            WorkerThread workerThread = new WorkerThread("fetchAndSaveMaps");
                            workerThread.start();
                            workerThread.handler = new Handler(workerThread.getLooper());
                            ApplicationOverlayLoader fetchTask = new ApplicationOverlayLoader(context, application.namespace_uid, downloadMaps, mapCallback, workerThread);
                            workerThread.handler.post(fetchTask);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        if (listener != null)
                            listener.onError("Application fetching error: " + e.getMessage());
                    }
                }
            });

            thread.start();
        }

        @Override
        public void onError(VolleyError error, String url) {
            Log.e("AcmeApplicationFetcher", "Application fetching error. Cannot fetch url: " + url, error);
            if (listener != null)
                listener.onError("Application fetching error. Cannot fetch url: " + url);
        }

        public static abstract interface MapFetchCallback {
            public boolean isActive();
            public void onMapFetched(String uuid);
            public void onMapFetchFailed(String uuid, String reason);
        }
    }
}
