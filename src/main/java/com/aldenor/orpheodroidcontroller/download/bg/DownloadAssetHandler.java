package com.aldenor.orpheodroidcontroller.download.bg;

/**
 * Callback class for asset downloads, called when a media has been downloaded, when there is an error etc.
 *
 */
public class DownloadAssetHandler {

    /**
     * Callback called when the download starts.
     */
    public void onStartDownload(){}

    /**
     *  Callback called during the download of all assets.<br>
     *
     * @param totalProgress : Downloading global progress (all assets)
     * @param nbDownloadedBytes : Number of bytes already downloaded
     * @param totalNbBytesToDownload : Total of bytes to download
     */
    public void onDownloadingAllAssets(int totalProgress, double nbDownloadedBytes, double totalNbBytesToDownload) {}

    /**
     *  Callback called when all medias has been downloaded.
     */
    public void onDownloadedAllAssets() {}

    /**
     * Callback called	when a media has been downloaded (images, videos, etc.)
     *
     * @param dlAsset : Downloaded media
     */
    public void onDownloadedAsset(DownloadAsset dlAsset) {}

    /**
     * Callback called	when a media is downloading (images, videos, etc.)
     *
     * @param dlAsset : Downloading media
     */
    public void onDownloadingAsset(DownloadAsset dlAsset) {}

    /**
     * Callback called	in case of error while downloading items.
     *
     * @param taskId : Id of the failed download task
     * @param error : Throwable error
     */
    public void onFailureDownloadTask(String taskId, Throwable error){}
    
    
    /**
     * Callback called	when a download is cancelled
     *
     * @param taskId : Id of the cancelled download task
     */
    public void onCancelDownloadTask(String taskId){}
}
