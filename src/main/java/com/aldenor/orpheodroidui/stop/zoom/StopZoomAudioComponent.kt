/*
 * Builds an audio component for a zoom stop from an audio path and a description passed in
 * directly, layered on StopAudioComponent. After the parent init runs, the description is stored
 * in the inherited field. The media controller class is read by name from a string resource and
 * created by reflection, with the base MediaController as a fallback. The controller is then
 * linked back to this component as its player, progress listener and description handler, pinned
 * to the bottom of the anchor with its play button hidden, and forced to stay visible.
 * downloadAsset does not fetch anything and calls its callback right away.
 */
package com.aldenor.orpheodroidui.stop.zoom

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import com.aldenor.orpheodroidui.R
import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence
import com.aldenor.orpheodroidui.stop.StopFragment
import com.aldenor.orpheodroidui.stop.audio.StopAudioComponent
import com.aldenor.orpheodroidui.stop.player.MediaController

class StopZoomAudioComponent(
    audioPath: String?,
    private val audioDescription: String?,
    dataPersistence: IDataPersistence
) : StopAudioComponent(dataPersistence) {

    init {
        this.audioFilePath = audioPath
    }

    override fun init(fragment: StopFragment, anchorView: ViewGroup) {
        super.init(fragment, anchorView)
        // This is set after super.init, so this value is the one in place once the parent's setup
        // has run.
        mDescription = audioDescription
    }

    override fun initMediaController(anchorView: ViewGroup, stopFragment: StopFragment) {

        // With no usable audio path, no controller is created or wired.
        if (audioFilePath.isNullOrBlank()) return

        // The controller class is configurable; fall back to the default one if it can't be created
        try {
            val mediaControllerClass = Class.forName(
                stopFragment.resources.getString(
                    R.string.class_mediacontroller
                )
            )

            // The configured class needs a public constructor that takes a Context; a missing
            // class, a missing constructor or a failed cast all end up in the catch below.
            mediaController = mediaControllerClass.getConstructor(Context::class.java).newInstance(stopFragment.context)
                    as MediaController
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // The finally block runs whether reflection succeeded or threw, so the default
            // controller is used only when nothing was assigned.
            if (mediaController == null) {
                mediaController = MediaController(stopFragment.context)
            }
        }

        mediaController?.setMediaPlayer(this)
        mediaController?.setDescriptionListener { onAudioDescriptionClicked() }
        mediaController?.setAnchorView(anchorView)
        mediaController?.setOnProgressChangedListener(this)

        // The controller's current layout params are copied into RelativeLayout params, which
        // allows the bottom-alignment rule to be added.
        val params = RelativeLayout.LayoutParams(mediaController?.layoutParams)
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        mediaController?.layoutParams = params

        val playButton = mediaController?.playButton
        // INVISIBLE hides the button but keeps its space in the layout, unlike GONE.
        playButton?.visibility = View.INVISIBLE

        mediaController?.forceKeepDisplaying()
    }

    override fun downloadAsset(onDownloaded: (() -> Unit)?) {
        // The callback is called at once on the caller's thread.
        onDownloaded?.invoke()
    }
}
