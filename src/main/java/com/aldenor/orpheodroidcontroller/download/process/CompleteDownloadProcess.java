/*
 * Every asset handed to this strategy is marked as required, whether the scope is a tour, a stop,
 * the application or a plain list. Each method then sums the file sizes and lets the base class
 * reorder the list by priority. All four methods follow the same steps and report the whole list
 * as the download count, so no asset is left at a lower priority.
 */
package com.aldenor.orpheodroidcontroller.download.process;

import com.aldenor.orpheodroidcontroller.download.bg.AssetPriority;
import com.aldenor.orpheodroidcontroller.download.bg.DownloadAsset;
import com.aldenor.orpheodroidcontroller.download.bg.InfoDownload;
import com.aldenor.orpheodroidmodel.tourml.Tour;

import java.util.List;

public class CompleteDownloadProcess extends DownloadProcess {

    @Override
    public InfoDownload computeTourAssetsInfos(List<DownloadAsset> downloadAssetList, Tour tour) {

        // The tour total is held in a long here, while the other three methods keep their totals
        // in an int.
        long sizeToDownload = 0;
        int nbAsset = downloadAssetList.size();

        // The guard only skips the loop for an empty list, which still goes through sorting and
        // returns a size and count of zero.
        if (nbAsset > 0) {
            for (DownloadAsset downloadAsset : downloadAssetList) {
                // REQUIRED is set before updatePriorityQueue runs, and that method only
                // reclassifies assets still at DEFAULT, so these are never ranked by media format.
                downloadAsset.setPriority(AssetPriority.REQUIRED);
                sizeToDownload += downloadAsset.getTotalFileSize();
            }
        }

        // Every asset now shares one priority, and Collections.sort is stable, so the list keeps
        // its input order.
        this.updatePriorityQueue(downloadAssetList);

        return new InfoDownload(downloadAssetList, sizeToDownload, downloadAssetList.size());
    }

    @Override
    public InfoDownload computeStopAssetsInfos(List<DownloadAsset> downloadAssetList) {

        int sizeToDownload = 0;
        int nbAsset = downloadAssetList.size();

        if (nbAsset > 0) {
            for (DownloadAsset downloadAsset : downloadAssetList) {
                downloadAsset.setPriority(AssetPriority.REQUIRED);
                sizeToDownload += downloadAsset.getTotalFileSize();
            }
        }

        this.updatePriorityQueue(downloadAssetList);

        return new InfoDownload(downloadAssetList, sizeToDownload, downloadAssetList.size());
    }

    @Override
    public InfoDownload computeApplicationAssetsInfos(List<DownloadAsset> downloadAssetList) {

        int sizeToDownload = 0;
        int nbAsset = downloadAssetList.size();

        if (nbAsset > 0) {
            for (DownloadAsset downloadAsset : downloadAssetList) {
                downloadAsset.setPriority(AssetPriority.REQUIRED);
                sizeToDownload += downloadAsset.getTotalFileSize();
            }
        }

        this.updatePriorityQueue(downloadAssetList);

        return new InfoDownload(downloadAssetList, sizeToDownload, downloadAssetList.size());
    }

    @Override
    public InfoDownload computeAssetsInfos(List<DownloadAsset> assetList) {

        int sizeToDownload = 0;
        int nbAsset = assetList.size();

        if (nbAsset > 0) {
            for (DownloadAsset downloadAsset : assetList) {
                downloadAsset.setPriority(AssetPriority.REQUIRED);
                sizeToDownload += downloadAsset.getTotalFileSize();
            }
        }

        this.updatePriorityQueue(assetList);

        return new InfoDownload(assetList, sizeToDownload, assetList.size());
    }

}
