/*
 * Performs one overlay download, reports success or failure to the task's callback, and ends the
 * worker in both cases, so a failed download is not retried.
 */
package com.elderex.indoorlocation.obfuscated;

import android.util.Log;

final class OverlayFetchRunnable implements Runnable
{
    private MapFetcher.OverlayFetchTask task;
    private String[] mapIds;
    private WorkerThread worker;

    OverlayFetchRunnable(MapFetcher.OverlayFetchTask task, String[] mapIds, WorkerThread worker)
    {
        this.task = task;
        this.mapIds = mapIds;
        this.worker = worker;
    }

    @Override
    public final void run()
    {
        // Only the first id is used.
        String mapId = mapIds[0];
        boolean isSuccess = MapFetcher.fetchOverlay(task.context, mapId);
        if(isSuccess == true)
        {
            task.callback.onMapFetched(mapIds[0]);
            worker.quitSafely();
        }
        else
        {
            Log.e("ElderexMapFetcher", "Map overlay fetching error. URL is null or a NullPointerException has been catched.");
            task.callback.onMapFetchFailed(mapId, "Map overlay fetching error. URL is null or a NullPointerException has been catched.");
            worker.quitSafely();
        }
    }
}
