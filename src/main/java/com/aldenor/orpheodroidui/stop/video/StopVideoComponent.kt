/*
 * Plays a stop's video by extending the shared media component with a surface-backed player,
 * subtitles and a link to a description screen. init reads the language, SRT text, YouTube link
 * and description from the stop before the base init runs. resumeState supplies the SurfaceView
 * and the saved playback state, then initMediaPlayerController builds a player controller. It
 * feeds that controller either the downloaded local file, whose path downloadAsset fills in, or a
 * stream URL extracted from the YouTube link. When the player reports it is prepared, playback
 * starts or stays paused according to the saved state, and subtitle and size events are passed on
 * to optional listeners.
 */
package com.aldenor.orpheodroidui.stop.video

import android.app.Activity
import android.content.Context
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.aldenor.orpheodroidcontroller.ApplicationIntentFeatures
import com.aldenor.orpheodroidcontroller.download.bg.DownloadAsset
import com.aldenor.orpheodroidcontroller.download.bg.DownloadAssetHandler
import com.aldenor.orpheodroidcontroller.download.bg.DownloadManager
import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager
import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler
import com.aldenor.orpheodroidmodel.SourceDB
import com.aldenor.orpheodroidmodel.tourml.Source
import com.aldenor.orpheodroidui.BrateriaApplication
import com.aldenor.orpheodroidui.R
import com.aldenor.orpheodroidui.managers.AnalyticsManager
import com.aldenor.orpheodroidui.stop.StopFactory
import com.aldenor.orpheodroidui.stop.StopFragment
import com.aldenor.orpheodroidui.stop.player.MediaController
import com.aldenor.orpheodroidui.stop.player.StopMediaComponent
import com.aldenor.orpheodroidui.stop.player.controller.ExoMediaPlayerController
import com.aldenor.orpheodroidui.stop.player.controller.IMediaPlayerController
import com.aldenor.orpheodroidui.stop.player.controller.MediaPlayerController
import com.aldenor.orpheodroidutils.IO
import java.io.File
import java.lang.reflect.InvocationTargetException
import java.util.Locale
import java.util.MissingResourceException

/**
 * Registers itself as the player controller's subtitles and video-size listener and hands each
 * event on to the matching public listener field.
 */
open class StopVideoComponent(dataPersistence: IDataPersistence) : StopMediaComponent(dataPersistence), IMediaPlayerController.SubtitlesListener, IMediaPlayerController.VideoSizeChangedListener {

    var playerPreparedListener : IMediaPlayerController.OnPreparedListener? = null

    private var surfaceView: SurfaceView? = null
    var videoSizeChangedListener: IMediaPlayerController.VideoSizeChangedListener? = null
    var subtitlesListener: IMediaPlayerController.SubtitlesListener? = null
    var videoFilePath: String? = null
    private var srt: String? = null
    private var youtubeURL: String? = null

    /**
     * Set by resumeState and read only in onMediaPlayerPrepared, so the requested state applies
     * once the asynchronous prepare finishes.
     */
    private var shouldPlayAtStart = true
    private var previousPosition: Long = 0

    /**
     * Turned into a Locale in prepareVideo to choose the matching track.
     */
    private var currentLang = ""

    /**
     * Until this becomes true, isPlaying reports the requested start state instead of asking the
     * player.
     */
    private var playerPrepared = false

    override fun init(fragment: StopFragment, anchorView: ViewGroup) {
        // Fallback order is the application's language, then the tour's language, then an empty
        // string.
        currentLang = (fragment.activity?.application as BrateriaApplication?)?.language?.lang
                ?: fragment.mTour?.lang ?: ""
        srt = TourMLManager.getInstance().getProperty(fragment.mStop, "video_srt")
        youtubeURL = TourMLManager.getInstance().getProperty(fragment.mStop, "youtube_url")
        mDescription = TourMLManager.getInstance().getProperty(fragment.mStop,
            listOf("description", "poi_description", "video_description")
        )
        super.init(fragment, anchorView)
    }

    override fun initMediaController(anchorView: ViewGroup, stopFragment: StopFragment) {

        try {
            // The class name comes from a string resource, so a build can swap in a
            // MediaController subclass, which must have a single-Context constructor.
            mediaController = Class.forName(stopFragment.resources.getString(R.string.class_mediacontroller))
                    .getConstructor(Context::class.java)
                    .newInstance(stopFragment.context) as MediaController
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        } catch (e: InvocationTargetException) {
            e.printStackTrace()
        } catch (e: InstantiationException) {
            e.printStackTrace()
        } finally {
            // Any of the caught reflection failures leaves the field null, and this creates the
            // default MediaController in its place.
            if (this.mediaController == null) {
                this.mediaController = MediaController(stopFragment.context)
            }
        }

        mediaController?.setAnchorView(anchorView)
        mediaController?.setDescriptionListener { onAudioDescriptionClicked() }
        mediaController?.setOnProgressChangedListener(this)
        mediaController?.setMediaPlayer(this)

        // Copies the controller's current layout params and pins it to the bottom of its
        // RelativeLayout parent.
        val mediaControllerParams = RelativeLayout.LayoutParams(mediaController?.layoutParams)
        mediaControllerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        mediaController?.layoutParams = mediaControllerParams

    }

    override fun initMediaPlayerController() {

        // Nothing is built until resumeState has supplied a surface.
        val _surfaceView = surfaceView ?: return

        // Falls back to the Exo-based controller when the fragment or its resources are absent.
        val useNewMediaPlayer = stopFragment?.resources?.getBoolean(R.bool.player_use_new_media_player) ?: true
        val hasLocalFile = (videoFilePath.isNullOrBlank() == false)
        // Frees the previous player before it is replaced, because each resumeState call rebuilds
        // the controller.
        mediaPlayerController?.release()

        mediaPlayerController = if (useNewMediaPlayer) ExoMediaPlayerController(_surfaceView) else MediaPlayerController(_surfaceView)
        mediaPlayerController?.setSubtitlesListener(this)
        mediaPlayerController?.setOnVideoSizeChanged(this)
        mediaPlayerController?.setOnCompletionListener(this)

        if (hasLocalFile) {
            var srtFile: File? = null
            // The subtitle text is written to <dataDir>/assets/<stopId>.srt and overwritten on
            // each rebuild, so stop 42 uses .../assets/42.srt.
            if (srt.isNullOrBlank() == false) {
                val stopAssetsPath = "/assets/" + (stopFragment?.mStop?.id ?: "") + ".srt"
                srtFile = File(ApplicationIntentFeatures.instance.dataDir + stopAssetsPath)
                IO.writeToFile(srtFile.absolutePath, srt)
            }

            // A downloaded file takes precedence over a YouTube link when both exist.
            mediaPlayerController?.setDataSource(File(videoFilePath!!), srtFile)
            prepareVideo()
        } else if (youtubeURL != null) {
            //Use Youtube endpoint to load file using URL if exist
            val videoID = youtubeURL!!.replace("https://youtu.be/", "")
                .replace("https://www.youtube.com/watch?v=", "")

            YouTubeExtractor(videoID)
                .startExtracting(
                    object : YouTubeExtractor.YouTubeExtractorListener {
                        override fun onSuccess(result: YouTubeExtractor.YouTubeExtractorResult) {
                            LOG.debug("YouTubeExtractor: SUCCESS")
                            try {
                                val fileUrl = result.videoUri.toString()
                                mediaPlayerController?.setDataSource(fileUrl, null)
                                prepareVideo()
                            } catch (e: Exception) {
                                e.printStackTrace()
                                // A failure while setting the extracted source closes the
                                // activity, whereas onFailure below only logs.
                                stopFragment?.finishActivity()
                            }

                        }

                        override fun onFailure(error: Error) {
                            LOG.debug("YouTubeExtractor: ERROR IN SURFACE CREATION ")
                        }
                    })
        }
    }

    /**
     * Returns without calling onDownloaded when the stop has no "video_media" asset. On success,
     * it resolves the first source's URI to a stored SourceDB and records its local path before
     * calling onDownloaded.
     */
    override fun downloadAsset(onDownloaded : (() -> Unit)?) {

        val asset = TourMLManager.getInstance().getAsset(
            stopFragment?.mTour,
            stopFragment?.mStop,
            "video_media"
        ) ?: return

        DownloadManager.getInstance().downloadAsset(
            stopFragment?.context,
            asset,
            dataPersistence,
            object : DownloadAssetHandler() {
                override fun onDownloadedAsset(dap: DownloadAsset) {
                    // Expects the asset to have at least one source.
                    val sourceUri = (dap.asset.sourceList[0] as Source).uri

                    dataPersistence.getSourceByUri(sourceUri, object : PersistenceHandler() {
                        override fun onSuccessLoadSource(source: SourceDB) {
                            videoFilePath = source.filePath
                            onDownloaded?.invoke()
                        }
                    })

                }
            })
    }

    /**
     * Starts preparation, then selects the track for currentLang; a MissingResourceException from
     * that selection is printed and playback continues.
     */
    protected open fun prepareVideo() {
        mediaPlayerController?.prepare(this)
        try {
            mediaPlayerController?.selectTrack(Locale(currentLang))
        } catch (e: MissingResourceException) {
            e.printStackTrace()
        }
    }

    /**
     * Starts only if requested, then seeks to the saved position in both cases. It also hides the
     * loading bar, enables the controls and refreshes their state.
     */
    override fun onMediaPlayerPrepared() {
        playerPrepared = true
        playerPreparedListener?.onMediaPlayerPrepared()
        if (shouldPlayAtStart)
            mediaPlayerController?.start()

        mediaPlayerController?.seekTo(previousPosition)
        mediaController?.progressBar?.visibility = View.GONE
        mediaController?.isEnabled = true
        mediaController?.updateStates()

        checkSync()
    }

    /**
     * Before preparation finishes, reports the requested start state rather than the player's real
     * state.
     */
    override fun isPlaying(): Boolean {
        return if (playerPrepared) super.isPlaying() else shouldPlayAtStart
    }


    /**
     * With the defaults, playback starts from position 0 as soon as the player is prepared.
     */
    open fun resumeState(surfaceView: SurfaceView, shouldPlayAtStart: Boolean = true, previousPosition: Long = 0) {
        this.shouldPlayAtStart = shouldPlayAtStart
        this.previousPosition = previousPosition
        this.surfaceView = surfaceView
        initMediaPlayerController()
    }

    /**
     * Does nothing without a description, stop or context. The analytics event is sent only when a
     * tour is present. The context is cast to Activity to build the HTML screen's intent, which
     * carries the description, title and accessibility flag.
     */
    protected open fun onAudioDescriptionClicked() {
        if (!hasDescription())
            return;

        val s = stopFragment?.mStop ?: return
        val c = stopFragment?.context ?: return
        val t = stopFragment?.mTour
        t?.let { AnalyticsManager.sendSelectAudioDescription(c, t, s) }
        val accessibilityEnabled = ThemeManager.getInstance().isProperty("theme_player_enable_transcription_accessibility")

        val i = StopFactory.stopActivityIntent(
            c as Activity,
            s,
            "Poi HTML"
        )

        i.putExtra("ARG_ENABLE_ACCESSIBILITY", accessibilityEnabled)
        i.putExtra("ARG_HTML", mDescription)
        i.putExtra("ARG_TITLE", s.title)
        i.putExtra("EXTRA_STOP_PAUSE_AUDIO", false)
        c.startActivity(i)
    }

    /**
     * Forwards each subtitle change, including null text, to the registered listener if one is
     * set.
     */
    override fun onSubtitlesChanged(text: String?) {
        subtitlesListener?.onSubtitlesChanged(text)
    }

    /**
     * Passes the reported width and height unchanged to the registered listener.
     */
    override fun onVideoSizeChanged(width: Int, height: Int) {
        this.videoSizeChangedListener?.onVideoSizeChanged(width, height)
    }
}
