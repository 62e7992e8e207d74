/*
 * Keeps the running totals for a batch download: a stack of assets still to fetch, along with
 * byte, count and progress counters.
 */
package com.aldenor.orpheodroidcontroller.download.bg

import java.util.Stack

class InfoDownload(assetsToDownload : List<DownloadAsset>?, var totalSizeToDownload: Long,
                   var nbRequiredAssetsToDownload: Int) {
    val assetsToDownload: Stack<DownloadAsset> = Stack()
    var totalDownloadedBytes = 0L
    var nbAssetsDownloaded : Int = 0
    var totalProgress = 0

    init {
        // A null list gives an empty stack; addAll keeps list order, so pop returns the last
        // listed asset first.
        this.assetsToDownload.addAll(assetsToDownload ?: listOf())
    }
}
