/*
 * Holds the download state of one asset within a task, including its progress, its byte counts and
 * the priority that sets its order.
 */
package com.aldenor.orpheodroidcontroller.download.bg

import com.aldenor.orpheodroidmodel.tourml.Asset
import com.aldenor.orpheodroidmodel.tourml.AssetRef

class DownloadAsset (val asset : Asset, var assetRef : AssetRef?, val downloadTaskId: String) : Comparable<DownloadAsset> {

    var state : DLState = DLState.INITIAL
    var progress : Int = 0
    var priority : AssetPriority = AssetPriority.DEFAULT
    /**
     * Comes from the first source's filesize, or is 0 when there is no source or no size.
     */
    var totalFileSize : Long =
        asset.sourceList?.firstOrNull()?.filesize?.toLong() ?: 0L
    var downloadedBytes = 0L

    override fun compareTo(other: DownloadAsset) : Int {
        // Higher ordinals sort first: a priority with ordinal 2 against one with ordinal 0 gives
        // 0-2 = -2, so this asset comes before the other.
        return other.priority.ordinal - priority.ordinal
    }
}
