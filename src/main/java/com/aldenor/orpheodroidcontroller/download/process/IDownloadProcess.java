/*
 * Contract for a download strategy: each method takes the assets of one scope, sets their
 * priorities and returns them in an InfoDownload with a total size and an asset count.
 */
package com.aldenor.orpheodroidcontroller.download.process;

import com.aldenor.orpheodroidcontroller.download.bg.DownloadAsset;
import com.aldenor.orpheodroidcontroller.download.bg.InfoDownload;
import com.aldenor.orpheodroidmodel.tourml.Tour;

import java.util.List;

public interface IDownloadProcess {

    InfoDownload computeTourAssetsInfos(List<DownloadAsset> downloadAssetList, Tour tour);

    InfoDownload computeStopAssetsInfos(List<DownloadAsset> downloadAssetList);

    InfoDownload computeApplicationAssetsInfos(List<DownloadAsset> downloadAssetList);

    InfoDownload computeAssetsInfos(List<DownloadAsset> assetList);

}
