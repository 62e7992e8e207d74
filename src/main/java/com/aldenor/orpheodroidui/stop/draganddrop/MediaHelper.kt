/*
 * Wraps callback-based asset loading and audio playback in RxJava types. getLoadSource and
 * downloadAsset each turn a single success callback into a Single. createMediaPlayer emits a
 * prepared, already-playing MediaPlayer through an Observable. That Observable completes when
 * playback ends, fails on player errors and stops the player when it is disposed.
 */
package com.aldenor.orpheodroidui.stop.draganddrop

import android.content.Context
import android.media.MediaPlayer
import com.aldenor.orpheodroidcontroller.download.bg.DownloadAsset
import com.aldenor.orpheodroidcontroller.download.bg.DownloadAssetHandler
import com.aldenor.orpheodroidcontroller.download.bg.DownloadManager
import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler
import com.aldenor.orpheodroidmodel.SourceDB
import com.aldenor.orpheodroidmodel.tourml.Asset
import com.aldenor.orpheodroidui.exception.MediaPlayerException
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposable

class MediaHelper {

    companion object {

        fun getLoadSource(dataPersistence: IDataPersistence, asset: Asset): Single<SourceDB> {
            // Looks up only the first source of the asset. An empty sourceList makes the lookup
            // throw inside create, which Single.create passes on as an error. Only
            // onSuccessLoadSource is overridden here to reach the emitter.
            return Single.create { emitter ->
                dataPersistence.getSourceByUri(
                    asset.sourceList[0].uri,
                    object : PersistenceHandler() {
                        override fun onSuccessLoadSource(source: SourceDB) {
                            emitter.onSuccess(source)
                        }
                    })
            }
        }

        fun downloadAsset(
            context: Context,
            asset: Asset,
            dataPersistence: IDataPersistence
        ): Single<DownloadAsset> {
            // The Single succeeds once the download manager reports the asset through
            // onDownloadedAsset, the only handler callback overridden here.
            return Single.create { emitter ->
                DownloadManager.getInstance()
                    .downloadAsset(context, asset, dataPersistence, object : DownloadAssetHandler() {

                        override fun onDownloadedAsset(downloadAsset: DownloadAsset) {
                            emitter.onSuccess(downloadAsset)
                        }
                    })
            }
        }

        /**
         * previousPosition is a playback position in milliseconds to seek to after preparing; the
         * default of -1 skips the seek and plays from the start.
         */
        fun createMediaPlayer(audioFilePath: String, previousPosition: Int = -1): Observable<MediaPlayer> {
            return Observable.create<MediaPlayer> { subscriber ->
                val mediaPlayer = MediaPlayer()

                // Disposing only calls stop() on the player, so the MediaPlayer emitted through
                // onNext stays with the subscriber for any further handling.
                subscriber.setDisposable(
                    object : Disposable {
                        var disposed = false

                        override fun isDisposed(): Boolean {
                            return disposed
                        }

                        override fun dispose() {
                            disposed = true
                            mediaPlayer.stop()
                        }
                    }
                )

                mediaPlayer.setOnErrorListener { mp, what, extra ->
                    subscriber.onError(MediaPlayerException(mp, what, extra))
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener and the subscriber sees onError without onComplete.
                    true
                }
                mediaPlayer.setOnCompletionListener { subscriber.onComplete() }
                mediaPlayer.setDataSource(audioFilePath)
                // prepare() is synchronous and blocks the subscribing thread until the file is
                // ready; exceptions from setDataSource or prepare reach the subscriber as onError
                // through Observable.create.
                mediaPlayer.prepare()

                if (previousPosition != -1) {
                    mediaPlayer.seekTo(previousPosition)
                }

                mediaPlayer.start()

                // Emitted only after start(), so the subscriber receives exactly one player that
                // is already playing.
                subscriber.onNext(mediaPlayer)
            }
        }

    }
}
