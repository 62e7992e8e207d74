/*
 * Shared base for download strategies. A subclass first sets priorities on the assets, then calls
 * updatePriorityQueue. That method gives a media-based priority to assets still at DEFAULT and
 * sorts the caller's list in place by priority ordinal.
 */
package com.aldenor.orpheodroidcontroller.download.process;

import android.util.Log;

import com.aldenor.orpheodroidcontroller.download.bg.AssetPriority;
import com.aldenor.orpheodroidcontroller.download.bg.DownloadAsset;
import com.aldenor.orpheodroidcontroller.download.bg.InfoDownload;
import com.aldenor.orpheodroidmodel.tourml.Source;
import com.aldenor.orpheodroidmodel.tourml.Tour;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class DownloadProcess implements IDownloadProcess {

    /**
     * The progressive tour download walks connections from the introduction stop with this as the
     * depth limit. Starting at 0 with a limit of 1, it takes both the direct sons and their sons.
     */
    protected static final int DEPTH_SEARCH_REQUIRED_ASSET_TOUR = 1;

    protected void updatePriorityQueue(List<DownloadAsset> downloadAssetList) {
        Log.d(getClass().getSimpleName(), "updatePriorityQueueDependingFormat");

        // Only DEFAULT assets that have a source list are reclassified; REQUIRED or other
        // priorities already set are left untouched.
        for (DownloadAsset downloadAsset : downloadAssetList) {
            if (downloadAsset.getPriority() == AssetPriority.DEFAULT && downloadAsset.getAsset() != null && downloadAsset.getAsset().getSourceList() != null) {
                // Each source overwrites the priority, so the last source decides: an "image/jpeg"
                // source followed by "audio/mpeg" ends as AUDIO. Any format without "image",
                // "application" or "video" maps to AUDIO.
                for (Source source : downloadAsset.getAsset().getSourceList()) {
                    // check source format
                    if (source.getFormat().contains("image")) {
                        downloadAsset.setPriority(AssetPriority.IMAGE);
                    } else if (source.getFormat().contains("application")) {
                        downloadAsset.setPriority(AssetPriority.APPLICATION);

                    } else if (source.getFormat().contains("video")) {
                        downloadAsset.setPriority(AssetPriority.VIDEO);
                    } else {
                        downloadAsset.setPriority(AssetPriority.AUDIO);
                    }
                }
            }
        }

        // Orders by the declaration order of AssetPriority, lowest ordinal first. The sort is
        // stable, so equal priorities keep their relative order.
        Collections.sort(downloadAssetList, new Comparator<DownloadAsset>() {
            @Override
            public int compare(DownloadAsset o1, DownloadAsset o2) {
                return Integer.compare(o1.getPriority().ordinal(), o2.getPriority().ordinal());
            }
        });

    }

    @Override
    public abstract InfoDownload computeApplicationAssetsInfos(List<DownloadAsset> downloadAssetList);

    @Override
    public abstract InfoDownload computeAssetsInfos(List<DownloadAsset> assetList);

    @Override
    public abstract InfoDownload computeStopAssetsInfos(List<DownloadAsset> downloadAssetList);

    @Override
    public abstract InfoDownload computeTourAssetsInfos(List<DownloadAsset> downloadAssetList, Tour tour);
}
