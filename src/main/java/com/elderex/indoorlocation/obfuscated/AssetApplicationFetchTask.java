/*
 * Reads an application description from a folder in the app's assets, parses it into an
 * Application, saves a copy to local storage and then hands map loading to a dedicated worker
 * thread. The caller's callback receives onMapCount, then onApplication, then the per-map results
 * that ApplicationMapCallback relays, or onError if the file cannot be read.
 */
package com.elderex.indoorlocation.obfuscated;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.bluelinelabs.logansquare.LoganSquare;
import com.elderex.indoorlocation.implementation.content.resource.Application;

import java.io.IOException;

final class AssetApplicationFetchTask implements Runnable {
	private Context context;
	private String applicationId;
	private String folder;
	/**
	 * Package-visible because ApplicationMapCallback calls it directly.
	 */
	final MapLoadCallback callback;
	private boolean downloadMaps;

	AssetApplicationFetchTask(Context context, String applicationId, String folder, MapLoadCallback callback, boolean downloadMaps) {
		this.context = context;
		this.applicationId = applicationId;
		this.folder = folder;
		this.callback = callback;
		this.downloadMaps = downloadMaps;
	}

	@Override
	public void run() {
		try {
			// The asset name comes from the requested id, e.g. id "abc" reads
			// "application-abc.json" from the given folder.
			Application app = LoganSquare.parse(FileStorage.openAsset(context, MapDownloader.getApplicationFileName(applicationId), folder), Application.class);
			if(app == null) {
				final String msg = "Application object is null. Application data files that should be in the assets folder are corrupted or missing.";
				Log.e("AcmeApplicationFetcher", msg);
				callback.onError(msg);
				return;
			}

			// The stored copy is named after the parsed namespace_uid, not the requested id.
			FileStorage.writeStringToFile(context, app.toString(), MapDownloader.getApplicationFileName(app.namespace_uid), "elderex_indoor_location");
			callback.onMapCount(MapDownloader.countMaps(app));
			callback.onApplication(app);
			ApplicationMapCallback mapCallback = new ApplicationMapCallback(AssetApplicationFetchTask.this);
			// the maps are read on a dedicated looper thread
			WorkerThread workerThread = new WorkerThread("fetchAndSaveMapsFromAssetsDirectory");
			workerThread.start();
			workerThread.handler = new Handler(workerThread.getLooper());
			ApplicationMapSaver fetchTask = new ApplicationMapSaver(context, app.namespace_uid, folder, downloadMaps, mapCallback, workerThread);
			workerThread.handler.post(fetchTask);
			return;
		} catch (IOException e) {
			e.printStackTrace();
			callback.onError("Application data files in the assets folder could not be read: " + e.getMessage());
		}
	}
}
