/*
 * Runs a drag-and-drop image matching game. loadGame shows progress, starts the question audio,
 * sets the question text, then downloads the stop's assets and turns each into a bitmap. It sorts
 * the bitmaps by usage tag into targets and draggable answers and renders them on the main thread.
 * newAnswer checks each drop, redirects once every option matches, and reverts a wrong drop after
 * 500 ms. setView must run first, because it sets both view and dataPersistence, which every
 * loader reads.
 */
package com.aldenor.orpheodroidui.stop.draganddrop.view.game

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaPlayer
import android.util.Log
import android.widget.ImageView
import com.aldenor.orpheodroidcontroller.download.bg.DownloadAsset
import com.aldenor.orpheodroidcontroller.download.bg.DownloadAssetHandler
import com.aldenor.orpheodroidcontroller.download.bg.DownloadManager
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager
import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler
import com.aldenor.orpheodroidcontroller.persistence.files.DataFilesPersistence
import com.aldenor.orpheodroidmodel.SourceDB
import com.aldenor.orpheodroidmodel.tourml.Asset
import com.aldenor.orpheodroidmodel.tourml.Source
import com.aldenor.orpheodroidmodel.tourml.Stop
import com.aldenor.orpheodroidmodel.tourml.Tour
import com.aldenor.orpheodroidui.exception.MediaPlayerException
import com.aldenor.orpheodroidui.stop.draganddrop.Optional
import com.aldenor.orpheodroidui.stop.draganddrop.model.AnswerImage
import com.aldenor.orpheodroidui.stop.draganddrop.model.GameAsset
import com.aldenor.orpheodroidui.stop.draganddrop.model.TargetImage
import com.aldenor.orpheodroidui.stop.draganddrop.view_model.ImageAnswer
import com.aldenor.orpheodroidui.stop.draganddrop.view_model.ImageOption
import io.reactivex.Completable
import io.reactivex.CompletableObserver
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class GamePresenter {

    /**
     * Holds the audio download and media player subscriptions; disposing them reaches the custom
     * disposable in createMediaPlayer, which stops playback.
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * Set only through setView; reading it earlier throws because it is lateinit.
     */
    internal lateinit var view: GameView
        private set

    /**
     * Built in setView from the view's context and used by every download and source lookup below.
     */
    private lateinit var dataPersistence: IDataPersistence
    /**
     * File path of the downloaded question audio; init stores it before createMediaPlayer reads it
     * in setDataSource.
     */
    private var audioFilePath: String? = null
    /**
     * Stays null until the question audio is downloaded and started, and for stops with no
     * question audio.
     */
    var mediaPlayer: MediaPlayer? = null


    /**
     * The caller must have set option.userAnswer first, or the !! throws. A drop is correct when
     * the option's answerIndex equals the dropped answer's optionIndex. The game status is checked
     * before any delay, so the last correct drop redirects at once.
     */
    fun newAnswer(option: ImageOption, options: List<ImageOption>, imageView: ImageView) {
        val isCorrect = option.answerIndex == option.userAnswer!!.optionIndex
        // Captured now so the delayed revert gets this answer even if option.userAnswer is
        // replaced during the 500 ms.
        val answer = option.userAnswer!!

        view.renderResult(isCorrect, option.answerIndex)
        checkGameStatus(options)

        if (!isCorrect) {
            // The view stays frozen until revertResult runs on the main thread after the delay
            // below.
            view.freeze()

            Completable.complete().delay(500, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : CompletableObserver {
                    override fun onComplete() {
                        view.revertResult(option, answer, imageView)
                    }

                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onError(e: Throwable) {
                        Log.e("GamePresenter", e.message ?: "")
                    }
                })
        }
    }

    /**
     * Counts only options that are answered and matched. For example, 4 options with 3 correct and
     * 1 unanswered do not redirect. An empty list gives 0 == 0 and does redirect.
     */
    private fun checkGameStatus(options: List<ImageOption>) {
        val imageCorrectAnswers = options.filter {
            it.userAnswer != null
                    && it.answerIndex == it.userAnswer!!.optionIndex
        }

        if (imageCorrectAnswers.size == options.size) {
            view.redirectToBravo()
        }
    }



    /**
     * Same comparison as newAnswer, but for a given answer and without touching the view.
     */
    fun checkAnswer(option: ImageOption, answer: ImageAnswer): Boolean {
        return answer.optionIndex == option.answerIndex
    }

    /**
     * The audio and image loads run asynchronously; only MyObserver hides the progress shown here.
     */
    fun loadGame(mStop: Stop, mTour: Tour, previousPosition: Int) {
        view.showProgress()
        init(mStop, mTour, previousPosition)
        keycode(mStop)
        loadImages(mStop, mTour)
    }

    /**
     * With no view context nothing loads and the progress stays visible. Bitmaps load concurrently
     * through flatMapSingle, and toList emits only after downloadStopAssets completes.
     */
    private fun loadImages(mStop: Stop, mTour: Tour) {
        view.context()?.let {
            downloadStopAssets(it, mTour, mStop) //all the images are inside that Stop Assets
                .flatMapSingle { downloadAsset -> //loadImage
                    getImageFromAsset(downloadAsset).map { option ->
                        Pair(
                            downloadAsset,
                            option
                        )
                    }
                }
                .toList()
                .map {
                    convertToGameAsset(it)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(MyObserver())
        }

    }

    /**
     * Only indices 1 to 4 are scanned. For example, usage "matching_2_image_to_drag" gives an
     * AnswerImage with index 2. Its second bitmap comes from the asset whose usage is exactly
     * "matching_2_found_image", or its own bitmap if there is none.
     * "matching_image3_without_matching" gives a distractor with index -3, which can never equal a
     * target index.
     */
    private fun convertToGameAsset(imageAndAsset: List<Pair<DownloadAsset, Optional<Bitmap>>>): GameAsset {
        // Targets are still added in order of i, so this shuffle only reorders assets that share
        // an index; the answers are shuffled again on return.
        val imageAndAssetShuffled = imageAndAsset.shuffled()
        val imageAnswers = arrayListOf<AnswerImage>()
        var targetImages = arrayListOf<TargetImage>()

        for (i in 1..4) {
            for (imageAndAssetElement in imageAndAssetShuffled) {
                val usageContent =
                    imageAndAssetElement.first.assetRef?.usage ?: ""

                if (usageContent.contains("matching_${i}_target_image")) {
                    targetImages.add(
                        TargetImage(
                            imageAndAssetElement.second.value,
                            i
                        )
                    )
                }

                if (usageContent.contains("matching_image${i}_without_matching")) {
                    imageAnswers.add(
                        AnswerImage(
                            imageAndAssetElement.second.value,
                            imageAndAssetElement.second.value,
                            -i
                        )
                    )
                }

                if (usageContent.contains("matching_${i}_image_to_drag")) {
                    // Searches the unshuffled list with exact equality, unlike the substring
                    // checks around it.
                    val targetImageBitmap = imageAndAsset.find {
                            it.first.assetRef?.usage == "matching_${i}_found_image"
                        }
                    imageAnswers.add(
                        AnswerImage(
                            imageAndAssetElement.second.value,
                            targetImageBitmap?.second?.value ?: imageAndAssetElement.second.value,
                            i
                        )
                    )
                }
            }
        }

        return GameAsset(targetImages, imageAnswers.shuffled())
    }

    /**
     * Emits an empty Optional when the asset has no first source. An empty sourceList throws at
     * index 0, and the catch turns that into an error that fails the whole image load.
     */
    private fun getImageFromAsset(downloadAsset: DownloadAsset): Single<Optional<Bitmap>> =
        Single.create { emitter ->
            try {
                if (downloadAsset.asset.sourceList != null && downloadAsset.asset.sourceList[0] != null) {
                    dataPersistence.getSourceByUri((downloadAsset.asset.sourceList[0] as Source).uri, ImageFromAssetHandler(this@GamePresenter, emitter))
                } else {
                    emitter.onSuccess(Optional())
                }
            } catch (e: Throwable) {
                emitter.onError(e)
            }
        }

    /**
     * The question text comes from a stop property; a missing value becomes an empty string.
     */
    private fun keycode(mStop: Stop) {
        val keycode =
            TourMLManager.getInstance().getProperty(mStop, "matching_question_text") ?: ""
        view.setQuestion(keycode)
    }

    fun destroy() {
        compositeDisposable.dispose()
    }

    /**
     * Returns early, with no audio, when the stop has no question audio asset. Otherwise it runs
     * download, then source lookup, then player creation, and previousPosition lets playback
     * resume.
     */
    fun init(mStop: Stop, mTour: Tour, previousPosition: Int) {
        val asset = TourMLManager.getInstance().getAsset(mTour, mStop, "matching_question_audio")
            ?: return

        view.let { cView ->
            cView.context()?.let { context ->
                compositeDisposable.add(downloadAsset(context, asset)
                    .flatMap { getLoadSource(dataPersistence, asset) }
                    .subscribe({ source ->
                        audioFilePath = source.filePath

                        // Added to the same composite, so destroy also stops this player.
                        compositeDisposable.add(createMediaPlayer(previousPosition).subscribe({
                            mediaPlayer = it
                        }, { e -> Log.e("GamePresenter", e.message ?: "") }))
                    }, { e -> Log.e("GamePresenter", e.message ?: "") }))
            }
        }
    }

    /* *********************************** Audio *********************************** */

    private fun createMediaPlayer(previousPosition: Int = -1): Observable<MediaPlayer> =
        Observable.create { emitter ->
            val mediaPlayer = MediaPlayer()

            // Handle dispose
            emitter.setDisposable(object : Disposable {
                // Backs isDisposed; dispose stops the player but does not release it.
                var disposed = false

                override fun isDisposed(): Boolean {
                    return disposed
                }

                override fun dispose() {
                    disposed = true
                    mediaPlayer.stop()
                }
            })

            // Handle error
            mediaPlayer.setOnErrorListener { mp, what, extra ->
                emitter.onError(MediaPlayerException(mp, what, extra))
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                true
            }

            // Handle completion
            mediaPlayer.setOnCompletionListener {
                // Completes the stream at the end of playback; the mediaPlayer field keeps its
                // reference.
                emitter.onComplete()
            }

            mediaPlayer.setDataSource(audioFilePath)
            mediaPlayer.prepare()

            // If we have the previous position, go directly there
            if (previousPosition != -1) {
                // The default of -1 means play from the start.
                mediaPlayer.seekTo(previousPosition)
            }

            // Start the audio
            mediaPlayer.start()

            // Emitted after start, so the subscriber receives a player that is already playing.
            emitter.onNext(mediaPlayer)
        }

    /* *********************************** Download methods *********************************** */

    fun downloadAsset(context: Context, asset: Asset): Single<DownloadAsset> =
        Single.create { emitter ->
            DownloadManager.getInstance().downloadAsset(context, asset, dataPersistence, object : DownloadAssetHandler() {
                // Only the downloaded callback is bridged; the Single succeeds when
                // DownloadManager calls it.
                override fun onDownloadedAsset(downloadAsset: DownloadAsset) {
                    emitter.onSuccess(downloadAsset)
                }
            })
        }

    /**
     * Each asset callback becomes onNext and the all-done callback becomes onComplete, which lets
     * toList in loadImages finish.
     */
    fun downloadStopAssets(context: Context, mTour: Tour, mStop: Stop): Observable<DownloadAsset> =
            Observable.create { emitter ->
                DownloadManager.getInstance()
                    .downloadStopAssets(context, mTour, mStop, dataPersistence, object : DownloadAssetHandler() {
                        override fun onDownloadedAsset(downloadAsset: DownloadAsset) {
                            emitter.onNext(downloadAsset)
                        }

                        override fun onDownloadedAllAssets() {
                            emitter.onComplete()
                        }
                    })
            }

    /**
     * Resolves the asset's first source to a SourceDB, whose filePath init then stores.
     */
    private fun getLoadSource(dataPersistence: IDataPersistence, asset: Asset): Single<SourceDB> =
        Single.create { emitter ->
            dataPersistence.getSourceByUri(
                (asset.sourceList[0] as Source).uri,
                object : PersistenceHandler() {
                    override fun onSuccessLoadSource(source: SourceDB) {
                        emitter.onSuccess(source)
                    }
                })
        }

    /* *********************************** Show images methods *********************************** */

    private fun renderGameInView(gameAsset: GameAsset) {
        view.renderGame(gameAsset)
    }

    /**
     * Not added to compositeDisposable. Both outcomes hide the progress, and a failure is only
     * logged.
     */
    inner class MyObserver : DisposableSingleObserver<GameAsset>() {

        override fun onSuccess(gameAsset: GameAsset) {
            view.hideProgress()
            renderGameInView(gameAsset)
        }

        override fun onError(e: Throwable) {
            view.hideProgress()
            Log.e("GamePresenter", e.message ?: "")
        }
    }

    /**
     * Must be called before loadGame or newAnswer.
     */
    internal fun setView(view: GameView) {
        this.view = view
        dataPersistence = DataFilesPersistence(view.context())
    }
}
