/*
 * Plays a downloaded 360-degree video in a Google VR VrVideoView as part of a stop screen.
 * downloadAsset first fetches the stop's "video_media" asset, looks up its local source record,
 * sets the VR input options and stores the file path before calling back. resumeState then
 * supplies the view, autoplay flag and resume position and builds a VrMediaPlayerController; once
 * the player is prepared, onMediaPlayerPrepared seeks, optionally starts playback and enables the
 * controls. initMediaController builds the on-screen controls, and its description button pauses
 * playback and opens the stop's description as an HTML stop.
 */
package com.aldenor.orpheodroidui.stop.video360

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.util.Log

import com.google.vr.sdk.widgets.video.VrVideoView
import com.aldenor.orpheodroidcontroller.download.bg.DownloadAsset
import com.aldenor.orpheodroidcontroller.download.bg.DownloadAssetHandler
import com.aldenor.orpheodroidcontroller.download.bg.DownloadManager
import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager
import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler
import com.aldenor.orpheodroidmodel.SourceDB
import com.aldenor.orpheodroidmodel.tourml.Asset
import com.aldenor.orpheodroidmodel.tourml.Source
import com.aldenor.orpheodroidui.R
import com.aldenor.orpheodroidui.managers.AnalyticsManager
import com.aldenor.orpheodroidui.stop.StopFactory
import com.aldenor.orpheodroidui.stop.StopFragment
import com.aldenor.orpheodroidui.stop.player.MediaController
import com.aldenor.orpheodroidui.stop.player.StopMediaComponent
import com.aldenor.orpheodroidui.stop.player.controller.VrMediaPlayerController

import java.lang.reflect.InvocationTargetException

open class StopVideo360Component(dataPersistence: IDataPersistence) : StopMediaComponent(dataPersistence) {

    /**
     * Filled in by downloadAsset and read when the player controller is given its data source.
     */
    val videoOptions = VrVideoView.Options()
    private var vrVideoView: VrVideoView? = null
    /**
     * Set by resumeState and checked once the player is prepared.
     */
    private var shouldPlayAtStart = true

    /**
     * Local path of the downloaded video; while it is null or blank, initMediaPlayerController
     * builds nothing, so downloadAsset must succeed before resumeState for playback to be set up.
     */
    internal var videoFilePath: String? = null

    /**
     * Position to seek to after preparation; the default of zero means playback starts from the
     * beginning.
     */
    private var previousPosition = 0L

    override fun initMediaController(anchorView: ViewGroup, stopFragment: StopFragment) {
        // The media controller class is configurable through a string resource
        try {
            // Any reflection failure below is only printed, and the finally block then falls back
            // to the base MediaController.
            var loadFrom = Class.forName(stopFragment.resources.getString(R.string.class_mediacontroller))
            val constructor = loadFrom.getConstructor(Context::class.java)
            // The configured class needs a public constructor that takes a single Context.
            val mediaController = constructor.newInstance(stopFragment.context) as MediaController
            this.mediaController = mediaController
        } catch (cnfe: ClassNotFoundException) {
            cnfe.printStackTrace()
        } catch (nsme: NoSuchMethodException) {
            nsme.printStackTrace()
        } catch (iae: IllegalAccessException) {
            iae.printStackTrace()
        } catch (ite: InvocationTargetException) {
            ite.printStackTrace()
        } catch (ie: InstantiationException) {
            ie.printStackTrace()
        } finally {
            if (this.mediaController == null) {
                this.mediaController = MediaController(stopFragment.context)
        }
    }

    // Player commands from the controls are routed back to this component.
    this.mediaController?.setMediaPlayer(this as MediaController.MediaPlayerControl)
    this.mediaController?.setAnchorView(anchorView)
    this.mediaController?.setDescriptionListener { _ ->
        this.onAudioDescriptionClicked()
    }
    // Copies the controller's current layout params and pins it to the bottom of its
    // RelativeLayout parent.
    val layoutParams = RelativeLayout.LayoutParams(mediaController?.getLayoutParams())
    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
    this.mediaController?.setLayoutParams(layoutParams)
}

override fun initMediaPlayerController() {
    // Releases any existing controller first, so a repeated resumeState replaces the player rather
    // than adding a second one.
    mediaPlayerController?.release()
    val videoView = this.vrVideoView ?: return
    if (videoFilePath.isNullOrBlank()) {
        return
    }
    this.mediaPlayerController = VrMediaPlayerController(videoView)
    (mediaPlayerController as VrMediaPlayerController).setDataSource(Uri.parse(videoFilePath), videoOptions)
    (mediaPlayerController as VrMediaPlayerController).setOnClickListener {
        this.switchControlsVisibility()
    }
    mediaPlayerController?.setOnCompletionListener(this)
    // This component is passed as the prepare listener.
    mediaPlayerController?.prepare(this)
}

override fun downloadAsset(onDownloaded: (() -> Unit)?) {
    // Returns without downloading if the stop has no asset of type "video_media".
    val videoMediaAsset: Asset? = TourMLManager.getInstance()
            .getAsset(stopFragment?.mTour, stopFragment?.mStop, "video_media")
            ?: return
    DownloadManager.getInstance().downloadAsset(stopFragment?.context, videoMediaAsset, dataPersistence, object : DownloadAssetHandler() {
        override fun onDownloadedAsset(dap: DownloadAsset) {
            // Only the first source of the asset is used; its URI is the key of the persisted
            // record that holds the local file path.
            val filesPath = (dap.asset.sourceList[0] as Source).uri
            dataPersistence.getSourceByUri(filesPath, object : PersistenceHandler() {
                override fun onSuccessLoadSource(source: SourceDB) {
                    // Options are reset to default and mono on each download, then switched to
                    // stereo over-under when the stop's "video_360_format" property contains "top"
                    // in any letter case, e.g. "Top-Bottom".
                    videoOptions.inputFormat = VrVideoView.Options.FORMAT_DEFAULT
                    videoOptions.inputType = VrVideoView.Options.TYPE_MONO

                    val format = TourMLManager.getInstance().getProperty(stopFragment?.mStop, "video_360_format")
                    if (format?.contains("top", true) == true) {
                        videoOptions.inputType = VrVideoView.Options.TYPE_STEREO_OVER_UNDER
                    }

                    videoFilePath = source.filePath

                    // The callback runs only on success; onFailure only logs, so on failure
                    // videoFilePath stays unset and no player is built.
                    onDownloaded?.invoke()
                }

                override fun onFailure(error: Throwable?) {
                    Log.e(this.javaClass.simpleName, "Error message: ${error?.message}")
                    Log.e(this.javaClass.simpleName, "Error cause : ${error?.cause}")
                }
            })
        }
    })
}

override fun onMediaPlayerPrepared() {
    // Seeks only for positive positions, so a resumed video continues where it stopped while a new
    // one starts at zero.
    if (previousPosition > 0) {
        vrVideoView?.seekTo(previousPosition)
    }
    if (shouldPlayAtStart) {
        mediaPlayerController?.start()
    }

    // Hides the loading progress bar and enables the controls now that the media is ready.
    mediaController?.progressBar?.visibility = View.GONE
    mediaController?.isEnabled = true
    mediaController?.updateStates()

    checkSync()
}

/**
 * Entry point for attaching or reattaching a view: it stores the view, autoplay flag and resume
 * position, then rebuilds the player.
 */
fun resumeState(vrVideoView: VrVideoView, shouldPlayAtStart: Boolean = true, previousPosition: Long = 0) {
    this.vrVideoView = vrVideoView
    this.shouldPlayAtStart = shouldPlayAtStart
    this.previousPosition = previousPosition
    initMediaPlayerController()
}

protected fun onAudioDescriptionClicked() {
    // Does nothing if there is no description, stop or context.
    if (!hasDescription()) {
        return
    }
    val stop = this.stopFragment?.mStop ?: return
    val context = this.stopFragment?.context ?: return
    this.mediaPlayerController?.pause()

    // The analytics event is sent only when the tour is known.
    this.stopFragment?.mTour?.apply {
        AnalyticsManager.sendSelectAudioDescription(context, this, stop)
    }
    // Reuses the stop but opens it as a "Poi HTML" activity; the cast requires the fragment's
    // context to be an Activity.
    val audioDescriptionStop = StopFactory.stopActivityIntent(context as Activity, stop, "Poi HTML")
    val isAccessibility = ThemeManager.getInstance().isProperty("theme_player_enable_transcription_accessibility")
    audioDescriptionStop.putExtra("ARG_ENABLE_ACCESSIBILITY", isAccessibility)
    audioDescriptionStop.putExtra("ARG_HTML", mDescription)
    audioDescriptionStop.putExtra("ARG_TITLE", stop.title)
    context.startActivity(audioDescriptionStop)
}
}
