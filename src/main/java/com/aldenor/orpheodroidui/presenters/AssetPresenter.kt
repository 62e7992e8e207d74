/*
 * Turns a tour asset or a source uri into an image, either handed back as a Bitmap through
 * BitmapHandler or shown in an ImageView with Picasso. The Asset overloads first go through the
 * DownloadManager singleton, take the uri of the asset's first source and pass it to the matching
 * uri overload. The uri overloads look the source record up through IDataPersistence and read the
 * image from its stored file path. The BitmapHandler path reports null whenever a step finds
 * nothing, while the ImageView path just leaves the view unchanged.
 */
package com.aldenor.orpheodroidui.presenters

import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView

import com.aldenor.orpheodroidcontroller.download.bg.DownloadAsset
import com.aldenor.orpheodroidcontroller.download.bg.DownloadAssetHandler
import com.aldenor.orpheodroidcontroller.download.bg.DownloadManager
import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler
import com.aldenor.orpheodroidmodel.SourceDB
import com.aldenor.orpheodroidmodel.tourml.Asset
import com.aldenor.orpheodroidutils.ImageFactory
import com.squareup.picasso.Picasso

import java.io.File

object AssetPresenter {

    /**
     * Receives the result of loadBitmap; the bitmap is null when no downloaded source uri or no
     * stored source record was found.
     */
    interface BitmapHandler {
        fun onBitmapLoaded(bitmap: Bitmap?)
    }

    fun loadBitmap(dataPersistence: IDataPersistence,
                   context: Context,
                   asset: Asset?,
                   handler: BitmapHandler) {

        val downloadManager = DownloadManager.getInstance()
        downloadManager.downloadAsset(context, asset, dataPersistence, object : DownloadAssetHandler() {

            override fun onDownloadedAsset(downloadAsset: DownloadAsset?) {
                // Only the first entry of the asset's source list is used; a null download result,
                // asset, list or uri, or an empty list, all end in a null bitmap.
                val uri = downloadAsset?.asset?.sourceList?.firstOrNull()?.uri
                if (uri != null)
                    // The qualified call resolves to the String-uri overload below, not back to
                    // this Asset one.
                    AssetPresenter.loadBitmap(dataPersistence, context, uri, handler)
                else
                    handler.onBitmapLoaded(null)
            }
        })
    }

    fun loadBitmap(dataPersistence: IDataPersistence,
                   context: Context,
                   uri: String,
                   handler: BitmapHandler) {

        dataPersistence.getSourceByUri(uri, object : PersistenceHandler() {
            override fun onSuccessLoadSource(source: SourceDB?) {
                if (source == null) {
                    handler.onBitmapLoaded(null)
                }
                else {
                    // Decodes straight from the file path stored in the source record, and
                    // whatever ImageFactory returns, null included, goes to the handler.
                    val bitmap = ImageFactory.createBitmapFromFilePath(context, source.filePath, 1)
                    handler.onBitmapLoaded(bitmap)
                }
            }
        })
    }

    fun loadBitmapInto(dataPersistence: IDataPersistence,
                       uri: String,
                       imageView: ImageView) {

        dataPersistence.getSourceByUri(uri, object : PersistenceHandler() {
            override fun onSuccessLoadSource(source: SourceDB?) {
                // With no source record the view keeps its current content and no error is
                // reported.
                if (source == null) return
                // View.post queues the Picasso load on the view's UI thread, whichever thread ran
                // this persistence callback.
                imageView.post {
                    Picasso.get().load(File(source.filePath)).into(imageView)
                }
            }
        })
    }
    fun loadBitmapInto(context: Context,
                       dataPersistence: IDataPersistence,
                       asset: Asset,
                       imageView: ImageView) {

        val downloadManager = DownloadManager.getInstance()
        downloadManager.downloadAsset(context, asset, dataPersistence, object : DownloadAssetHandler() {

            override fun onDownloadedAsset(downloadAsset: DownloadAsset?) {
                // Unlike loadBitmap, a missing uri ends here with no callback and the view
                // untouched.
                val uri = downloadAsset?.asset?.sourceList?.firstOrNull()?.uri ?: return
                loadBitmapInto(dataPersistence, uri, imageView, )
            }
        })
    }
}
