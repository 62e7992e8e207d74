/*
 * Coordinates background downloads of asset sources for a whole application, a tour, a single stop
 * or one asset. Each public entry point builds a list of DownloadAsset entries and skips sources
 * that persistence already holds. It then asks the current DownloadProcess to compute an
 * InfoDownload and starts a DownloadAssetsTask on the AsyncTask thread pool. Tracked tasks live in
 * a concurrent map keyed by application id, tour id, tour id plus stop id, or asset id. All tasks
 * report to one shared global handler, which sums bytes and asset counts, forwards events to each
 * task's own handler, and drops the task once its required assets are done, or on cancel or
 * failure.
 */
package com.aldenor.orpheodroidcontroller.download.bg;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.aldenor.orpheodroidcontroller.ApplicationIntentFeatures;
import com.aldenor.orpheodroidcontroller.download.process.CompleteDownloadProcess;
import com.aldenor.orpheodroidcontroller.download.process.DownloadProcess;
import com.aldenor.orpheodroidcontroller.download.process.ProgressiveDownloadProcess;
import com.aldenor.orpheodroidcontroller.download.process.SpecificRequiredAssetsDownloadProcess;
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence;
import com.aldenor.orpheodroidmodel.tourml.Asset;
import com.aldenor.orpheodroidmodel.tourml.AssetRef;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidmodel.tourml.Tour;
import com.aldenor.orpheodroidmodel.tourml.extended.Application;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide singleton: the task map and the chosen download process are shared by every caller
 * of getInstance.
 */
public class DownloadManager {

    private final String TAG = "DownloadManager";
    private static DownloadManager instance;
    /**
     * Strategy that decides which assets are required and what size is to be downloaded;
     * setDownloadProcess replaces it, which only affects downloads started afterwards.
     */
    private DownloadProcess downloadProcess;
    /**
     * Keep the list of all current download tasks
     */
    private ConcurrentHashMap<String, DownloadAssetsTask> downloadAssetsTaskByTaskId = new ConcurrentHashMap<>();

    /**
     * Global download asset handler which manages all
     * the variables for progress calculation
     */
    private DownloadAssetHandler globalDownloadAssetHandler = new DownloadAssetHandler() {
        @Override
        public void onDownloadedAsset(final DownloadAsset downloadAsset) {
            Log.d(TAG, "onAssetDownloaded for task " + downloadAsset.getDownloadTaskId());
            for (Map.Entry<String, DownloadAssetsTask> entry : downloadAssetsTaskByTaskId.entrySet()) {
                if (downloadAsset.getDownloadTaskId().equals(entry.getKey())) {
                    DownloadAssetsTask downloadAssetsTask = entry.getValue();
                    final InfoDownload infoDownloadTask = downloadAssetsTask.getInfoDownload();
                    DownloadAssetHandler downloadAssetHandler = downloadAssetsTask.getDownloadAssetHandler();
                    downloadAssetHandler.onDownloadedAsset(downloadAsset);
                    // Committed totals only grow here, so onDownloadingAsset can add the current
                    // asset's partial bytes on top without counting them twice.
                    infoDownloadTask.setTotalDownloadedBytes(infoDownloadTask.getTotalDownloadedBytes() + downloadAsset.getDownloadedBytes());
                    infoDownloadTask.setNbAssetsDownloaded(infoDownloadTask.getNbAssetsDownloaded() + 1);
                    // Equality means completion fires once, when the count reaches exactly the
                    // required number; the task is then removed, so later events for the same id
                    // match nothing.
                    if (infoDownloadTask.getNbAssetsDownloaded() == infoDownloadTask.getNbRequiredAssetsToDownload()) {
                        Log.d(TAG, "All assets downloaded for task: " + downloadAsset.getDownloadTaskId());
                        downloadAssetHandler.onDownloadedAllAssets();
                        downloadAssetsTaskByTaskId.remove(downloadAsset.getDownloadTaskId());
                    }
                }
            }
        }

        @Override
        public void onDownloadingAsset(final DownloadAsset downloadAsset) {
            for (Map.Entry<String, DownloadAssetsTask> entry : downloadAssetsTaskByTaskId.entrySet()) {
                if (downloadAsset.getDownloadTaskId().equals(entry.getKey())) {
                    DownloadAssetsTask downloadAssetsTask = entry.getValue();
                    final InfoDownload infoDownloadTask = downloadAssetsTask.getInfoDownload();
                    long newAssetBytes = downloadAsset.getDownloadedBytes();
                    long totalBytesDownloaded = infoDownloadTask.getTotalDownloadedBytes() + newAssetBytes;
                    // Holding the size as a double forces floating division; with longs, 350/1000
                    // would give 0 and progress would stay at 0 until the end.
                    double totalSize = infoDownloadTask.getTotalSizeToDownload();
                    infoDownloadTask.setTotalProgress(((int)((totalBytesDownloaded/totalSize) * 100)));
                    downloadAssetsTask.getDownloadAssetHandler().onDownloadingAllAssets(infoDownloadTask.getTotalProgress(), totalBytesDownloaded, totalSize);
                }
            }
        }

        @Override
        public void onCancelDownloadTask(final String downloadImageTaskId) {
            if(downloadImageTaskId == null){
                return;
            }
            for (Map.Entry<String, DownloadAssetsTask> entry : downloadAssetsTaskByTaskId.entrySet()) {
                if (downloadImageTaskId.equals(entry.getKey())) {
                    entry.getValue().getDownloadAssetHandler().onCancelDownloadTask(downloadImageTaskId);
                }
            }
            downloadAssetsTaskByTaskId.remove(downloadImageTaskId);
        }

        @Override
        public void onFailureDownloadTask(String downloadImageTaskId, Throwable t) {
            if(downloadImageTaskId == null){
                return;
            }
            for (Map.Entry<String, DownloadAssetsTask> entry : downloadAssetsTaskByTaskId.entrySet()) {
                DownloadAssetHandler downloadAssetHandler = entry.getValue().getDownloadAssetHandler();
                if (downloadImageTaskId.equals(entry.getKey())) {
                    downloadAssetHandler.onFailureDownloadTask(downloadImageTaskId, t);
                }
            }
            downloadAssetsTaskByTaskId.remove(downloadImageTaskId);
        }
    };

    /**
     * Private so instances come only from getInstance; starts with the complete download process.
     */
    private DownloadManager() {
        this.downloadProcess = new CompleteDownloadProcess();
    }

    /**
     * Double-checked locking: the lock is taken only while no instance exists yet, and the second
     * check stops two racing threads from both creating one.
     */
    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Download all the assets needed for an application
     */
    public synchronized void downloadApplicationAssets(Context context, Application application, IDataPersistence persistenceProvider, final DownloadAssetHandler downloadHandler) {
        // A missing application, asset list or id is reported as finished at once, without
        // onStartDownload.
        if (application == null || application.getAssetList() == null || application.getId() == null) {
            downloadHandler.onDownloadedAllAssets();
            return;
        }

        String taskKey = application.getId();

        // A request whose key is already tracked starts nothing new: the new handler replaces the
        // old one, which stops getting events.
        DownloadAssetsTask task = downloadAssetsTaskByTaskId.get(taskKey);
        if (task != null) {
            Log.d(TAG, "Re-using existing task " + taskKey);
            task.setDownloadAssetHandler(downloadHandler);
            return;
        }

        downloadHandler.onStartDownload();

        // Prepare the list of all assets to download
        List<DownloadAsset> downloadAssets = createDefaultDownloadAssetsList(persistenceProvider, application.getAssetList(), null, taskKey, downloadHandler);

        // Compute the download info (needed assets, size to download, etc...)
        InfoDownload infoDownload = downloadProcess.computeApplicationAssetsInfos(downloadAssets);

        // Zero required assets means done for the caller right away, yet the task still starts so
        // that any other listed assets download; it is not tracked, so completion is not signalled
        // twice.
        if(infoDownload.getNbRequiredAssetsToDownload() == 0){
            downloadHandler.onDownloadedAllAssets();
        }

        // Trigger the download of the assets
        startDownloadAssetsTask(context, persistenceProvider, taskKey, infoDownload, downloadHandler);

    }

    /**
     * Download all the assets that match the specific required assets of the tour
     */
    public synchronized void downloadTourAssets(Context context, final Tour tour, IDataPersistence persistenceProvider, final DownloadAssetHandler downloadHandler) {
        // The tour's metadata is dereferenced below without a check, so a tour reaching that line
        // must carry metadata.
        if (tour == null || tour.getAssetList() == null || tour.getId() == null) {
            downloadHandler.onDownloadedAllAssets();
            return;
        }

        String taskKey = tour.getId();

        DownloadAssetsTask task = downloadAssetsTaskByTaskId.get(taskKey);
        if (task != null) {
            Log.d(TAG, "Re-using existing task " + taskKey);
            task.setDownloadAssetHandler(downloadHandler);
            return;
        }

        downloadHandler.onStartDownload();

        List<DownloadAsset> downloadAssets = createDefaultDownloadAssetsList(persistenceProvider, tour.getAssetList(), tour.getTourMetaData().getAssetRefList(), taskKey, downloadHandler);

        InfoDownload info = downloadProcess.computeTourAssetsInfos(downloadAssets, tour);

        if(info.getNbRequiredAssetsToDownload() == 0){
            downloadHandler.onDownloadedAllAssets();
        }

        startDownloadAssetsTask(context, persistenceProvider, taskKey, info, downloadHandler);

    }

    /**
     * Download all the assets that match the required assets of the stop
     */
    public synchronized void downloadStopAssets(Context context, Tour tour, final Stop stop, IDataPersistence persistenceProvider, final DownloadAssetHandler downloadHandler) {
        // The tour itself is not null-checked, only its id, so callers must pass a tour.
        if (stop == null || stop.getId() == null || tour.getId() == null) {
            downloadHandler.onDownloadedAllAssets();
            return;
        }

        // The key joins the tour id and the stop id with nothing between them, so tour "T1" and
        // stop "S2" give "T1S2".
        String taskKey = tour.getId() + stop.getId() ;

        DownloadAssetsTask task = downloadAssetsTaskByTaskId.get(taskKey);
        if (task != null) {
            Log.d(TAG, "Re-using existing task " + taskKey);
            task.setDownloadAssetHandler(downloadHandler);
            return;
        }

        downloadHandler.onStartDownload();

        // Assets come from TourMLManager for this tour and stop, while the refs come from the stop
        // alone.
        List<DownloadAsset> downloadAssets = createDefaultDownloadAssetsList(persistenceProvider, TourMLManager.getInstance().getAssets(tour, stop), stop.getAssetRefList(), taskKey, downloadHandler);

        InfoDownload info = downloadProcess.computeStopAssetsInfos(downloadAssets);

        if(info.getNbRequiredAssetsToDownload() == 0){
            downloadHandler.onDownloadedAllAssets();
        }

        startDownloadAssetsTask(context, persistenceProvider, taskKey, info, downloadHandler);
    }

    /**
     * Download the assets
     */
    public synchronized void downloadAsset(Context context, Asset asset, IDataPersistence persistenceProvider, final DownloadAssetHandler downloadHandler) {
        // Same flow as the other entry points, keyed by the asset id alone.
        if (asset == null || asset.getId() == null) {
            downloadHandler.onDownloadedAllAssets();
            return;
        }

        String taskKey = asset.getId();

        DownloadAssetsTask task = downloadAssetsTaskByTaskId.get(taskKey);
        if (task != null) {
            Log.d(TAG, "Re-using existing task " + taskKey);
            task.setDownloadAssetHandler(downloadHandler);
            return;
        }

        downloadHandler.onStartDownload();

        // Wrapping the asset in a one-element list lets the shared list builder and process handle
        // it like any batch.
        List<Asset> assets = new ArrayList<>();
        assets.add(asset);

        List<DownloadAsset> filesToDownload = createDefaultDownloadAssetsList(persistenceProvider, assets, null, taskKey, downloadHandler);

        InfoDownload info = downloadProcess.computeAssetsInfos(filesToDownload);

        if(info.getNbRequiredAssetsToDownload() == 0){
            downloadHandler.onDownloadedAllAssets();
        }

        startDownloadAssetsTask(context, persistenceProvider, taskKey, info, downloadHandler);

    }

    /**
     * With nothing left to download, no task is started and any entry under this id is dropped.
     * Otherwise the task gets the asset and zip directories and reports to the shared global
     * handler.
     */
    private void startDownloadAssetsTask(Context context, IDataPersistence persistenceProvider, String downloadAssetTaskId, InfoDownload infoDownload, DownloadAssetHandler downloadHandler) {
        if(infoDownload.getAssetsToDownload().isEmpty()){
            downloadAssetsTaskByTaskId.remove(downloadAssetTaskId);
            return;
        }

        DownloadAssetsTask task = new DownloadAssetsTask(context, getPathDownloadAssets(context), getPathDownloadZips(context), persistenceProvider, downloadHandler, downloadAssetTaskId, infoDownload);
        task.setGlobalHandler(globalDownloadAssetHandler);
        // a task is followed until its required assets are downloaded: a task with none needs no following
        if (infoDownload.getNbRequiredAssetsToDownload() > 0) {
            downloadAssetsTaskByTaskId.put(downloadAssetTaskId, task);
        }

        // From Honeycomb on, plain execute runs AsyncTasks one at a time; the thread pool executor
        // lets several downloads run at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    /**
     * Returns null for a null id and for any id not tracked, which includes finished tasks and
     * tasks started with no required assets.
     */
    public DownloadAssetsTask getDownloadTask(String downloadImageTaskId) {
        if (downloadImageTaskId == null) {
            return null;
        }

        return downloadAssetsTaskByTaskId.get(downloadImageTaskId);
    }

    /**
     * Directory for downloaded asset files under the application data directory; the trailing
     * slash lets file names be appended directly.
     */
    public String getPathDownloadAssets(Context context) {
        return ApplicationIntentFeatures.instance.getDataDir() + "/assets/";
    }

    /**
     * Directory for downloaded zip archives, built like the assets path.
     */
    public String getPathDownloadZips(Context context) {
        return ApplicationIntentFeatures.instance.getDataDir() + "/zips/";
    }

    /**
     * Maps a process name to a strategy; "Preloaded" and any unknown name fall back to the
     * complete process. A null name throws NullPointerException in the string switch.
     */
    public void setDownloadProcess(String downloadProcessType){
        switch (downloadProcessType){
            case "Complete":
                this.downloadProcess = new CompleteDownloadProcess();
                break;
            case "Preloaded":
                this.downloadProcess = new CompleteDownloadProcess();
                break;
            case "Specific":
                this.downloadProcess = new SpecificRequiredAssetsDownloadProcess();
                break;
            case "Progressive":
                this.downloadProcess = new ProgressiveDownloadProcess();
                break;
            default:
                this.downloadProcess = new CompleteDownloadProcess();
        }
    }

    /**
     * Returns only the assets still to fetch, each marked WAITING_IN_QUEUE; a null asset list
     * gives an empty list.
     */
    private List<DownloadAsset> createDefaultDownloadAssetsList(IDataPersistence persistenceProvider, List<Asset> assetList, List<AssetRef> assetRefList, String taskKey, DownloadAssetHandler downloadHandler){
        List<DownloadAsset> downloadAssets = new ArrayList<>();
        if (assetList == null) {
            return downloadAssets;
        }

        for (Asset asset : assetList) {
            Log.d(TAG, "Asset " + asset.getId());
            AssetRef assetRef = null;
            if (assetRefList != null) {
                for (AssetRef ref : assetRefList) {
                    // A ref matches when its id equals the asset id and its usage equals the asset
                    // type; if several match, the last one wins, and none leaves the ref null.
                    if (asset.getId().equals(ref.getId()) && asset.getType().equals(ref.getUsage())) {
                        assetRef = ref;
                    }
                }
            }

            DownloadAsset downloadAsset = new DownloadAsset(asset, assetRef, taskKey);
            // Sources already saved are reported straight to the caller's handler as complete,
            // with progress 100 and downloaded bytes equal to the file size. They bypass the
            // global handler and stay out of the returned list, so the process never sees them.
            if (persistenceProvider.areSourcesSaved(asset)) {
                Log.d(TAG, "Source is already saved");
                downloadAsset.setState(DLState.DOWNLOADED);
                downloadAsset.setProgress(100);
                downloadAsset.setDownloadedBytes(downloadAsset.getTotalFileSize());
                downloadHandler.onDownloadedAsset(downloadAsset);
                continue;
            }
            Log.d(TAG, "Source not saved");

            downloadAsset.setState(DLState.WAITING_IN_QUEUE);
            downloadAssets.add(downloadAsset);
        }

        return downloadAssets;
    }

}
