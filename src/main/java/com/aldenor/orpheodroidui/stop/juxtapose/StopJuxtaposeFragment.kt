/*
 * Shows a before/after image comparison for a tour stop, alongside an audio player for that stop.
 * Dragging a JuxtaposeSliderView resizes the before container as a percentage of the layout.
 * onCreate restores the audio position and playing flag, and onCreateView binds the views.
 * onViewCreated reads the stop's orientation, initial progress, images and scaling type from
 * TourMLManager. onResume restarts audio and sizes the before image once layout has run. Audio is
 * attached in onStart, detached in onStop, and stopped on destroy, on clear, or when the stop is
 * paused.
 */
package com.aldenor.orpheodroidui.stop.juxtapose

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager
import com.aldenor.orpheodroidui.R
import com.aldenor.orpheodroidui.presenters.AssetPresenter
import com.aldenor.orpheodroidui.stop.StopFragment
import com.aldenor.orpheodroidui.stop.audio.StopAudioComponent

open class StopJuxtaposeFragment : StopFragment() {



    private lateinit var containerBefore : ViewGroup
    private lateinit var imgBefore: ImageView
    private lateinit var imgAfter: ImageView
    private lateinit var mainContainer: ViewGroup
    private lateinit var viewSlider: JuxtaposeSliderView
    private var stopAudioComponent : StopAudioComponent? = null
    private var sliderOrientation = JuxtaposeSliderView.Orientation.Horizontal
    /**
     * Audio position to resume from; it stays -1 until a position is restored or recorded.
     */
    private var previousPosition = -1
    private var isAudioPlaying = true


    companion object {

        private const val SAVED_STATE_PREVIOUS_POS = "SAVED_STATE_PREVIOUS_POS"
        private const val SAVED_STATE_PLAYING = "SAVED_STATE_PLAYING"

        private const val PROP_IMAGE_BEFORE = "juxtapose_image_before"
        private const val PROP_IMAGE_AFTER = "juxtapose_image_after"
        private const val PROP_IMAGE_SCALING_TYPE = "juxtapose_image_scaling_type"
        private const val PROP_ORIENTATION = "juxtapose_orientation"
        private const val PROP_INITIAL_PROGRESS = "juxtapose_initial_progress"

        /**
         * Matches the 0..100 percentage scale that JuxtaposeSliderView computes from touches, so
         * progress maps directly onto a 0..1 layout fraction.
         */
        private const val SLIDER_MAX = 100
        private const val SLIDER_DEFAULT_PROGRESS = 50
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Whether audio plays when no saved flag exists.
        val defaultPlaybackState = resources.getBoolean(R.bool.player_audio_auto_start)

        savedInstanceState?.let {
            previousPosition = it.getInt(SAVED_STATE_PREVIOUS_POS, -1)
            isAudioPlaying = it.getBoolean(SAVED_STATE_PLAYING, defaultPlaybackState)
        } ?: run {
            previousPosition = -1
            isAudioPlaying = defaultPlaybackState
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.stop_juxtapose, container, false)
        // Each of these ids must exist in the layout; a missing view throws here.
        containerBefore = view.findViewById(R.id.stop_juxtapose_layout_before)!!
        imgBefore = view.findViewById(R.id.stop_juxtapose_img_before)!!
        imgAfter = view.findViewById(R.id.stop_juxtapose_img_after)!!
        mainContainer = view.findViewById(R.id.stop_juxtapose_container)!!
        viewSlider = view.findViewById(R.id.stop_juxtapose_slider)!!
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Create Audio Component
        stopAudioComponent = StopAudioComponent(dataPersistence!!).apply {
            init(this@StopJuxtaposeFragment, view.findViewById<ViewGroup>(R.id.stop_juxtapose_container_player)!!)
        }

        sliderOrientation = if (TourMLManager.getInstance().getProperty(mStop, PROP_ORIENTATION).equals("vertical", true))
            JuxtaposeSliderView.Orientation.Vertical
        else
            JuxtaposeSliderView.Orientation.Horizontal

        viewSlider.apply {
            // The listener is set before max and progress, so the initial progress already resizes
            // the before container. max is set before progress so that value is clamped to 0..100.
            // An initial progress of 0 equals the slider's starting value and fires no callback.
            onProgressChangeListener = { onSliderValueChanged(it) }
            max = SLIDER_MAX
            progress = TourMLManager.getInstance().getIntProperty(mStop, PROP_INITIAL_PROGRESS) ?: SLIDER_DEFAULT_PROGRESS
        }

        val afterAsset = TourMLManager.getInstance().getAsset(mTour, mStop, PROP_IMAGE_AFTER)
        AssetPresenter.loadBitmapInto(view.context, dataPersistence!!, afterAsset, imgAfter)

        val beforeAsset = TourMLManager.getInstance().getAsset(mTour, mStop, PROP_IMAGE_BEFORE)
        AssetPresenter.loadBitmapInto(view.context, dataPersistence!!, beforeAsset, imgBefore)

        // Any scaling value other than "fit", ignoring case, gives CENTER_CROP; both images always
        // get the same scale type.
        val isCropped = !"fit".equals(TourMLManager.getInstance().getProperty(mStop, PROP_IMAGE_SCALING_TYPE), true)
        imgBefore.scaleType = if (isCropped) ImageView.ScaleType.CENTER_CROP
        else ImageView.ScaleType.FIT_CENTER
        imgAfter.scaleType = imgBefore.scaleType

        initViewOrientation(view)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        try {
            // Falls back to position 0 and to playing when the audio component or its controller
            // is missing; any exception is printed and the state may be left partly saved.
            previousPosition = stopAudioComponent?.mediaPlayerController?.currentPosition?.toInt()?: 0
            outState.putInt(SAVED_STATE_PREVIOUS_POS, previousPosition)
            outState.putBoolean(SAVED_STATE_PLAYING, stopAudioComponent?.isPlaying?:true)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onResume() {
        super.onResume()

        // previousPosition is -1 on a fresh start, otherwise the restored or recorded position.
        stopAudioComponent?.resumeState(isAudioPlaying, previousPosition.toLong())
        mainContainer.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removing itself makes this run once per resume, after the container has been
                // measured, since its width and height are 0 before layout.
                mainContainer.viewTreeObserver.removeOnGlobalLayoutListener(this)
                onScreenSizeChanged(mainContainer.width, mainContainer.height)
            }
        })
    }

    override fun onStart() {
        super.onStart()
        stopAudioComponent?.attach()
    }

    override fun onStop() {
        // Detach runs before super.onStop, the reverse of attach running after super.onStart.
        stopAudioComponent?.detach()
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        stopAudioComponent?.stop()
    }

    override fun refresh() {

    }

    override fun onPauseStop() {
        super.onPauseStop()

        // Record the position before stopping, so the next onResume resumes from it.
        previousPosition = stopAudioComponent?.currentPosition?:0
        stopAudioComponent?.stop()
    }

    override fun clear() {
        stopAudioComponent?.stop()
    }

    override fun pause() {
        stopAudioComponent?.pause()
    }

    override fun resume() {
        stopAudioComponent?.resume()
    }

    override fun preferredScreenOrientation(): Int {
        return ActivityInfo.SCREEN_ORIENTATION_FULL_USER
    }

    private fun onSliderValueChanged(progress: Int) {
        val layoutParams = containerBefore.layoutParams as? ConstraintLayout.LayoutParams
        if(sliderOrientation == JuxtaposeSliderView.Orientation.Horizontal)
            // For example, progress 30 makes the before container 30% of the constraint width, or
            // of the height when vertical; reassigning layoutParams applies the change.
            layoutParams?.matchConstraintPercentWidth = progress / 100f
        else
            layoutParams?.matchConstraintPercentHeight = progress / 100f

        containerBefore.layoutParams = layoutParams
    }

    private fun onScreenSizeChanged(width: Int, height: Int) {
        // Fixes the before image to the full container size, so it keeps its scale while its
        // container grows and shrinks with the slider.
        imgBefore.layoutParams.width = width
        imgBefore.layoutParams.height = height
        imgBefore.requestLayout()
    }

    private fun initViewOrientation(view: View) {
        // A vertical slider shows the horizontal divider and a horizontal slider shows the
        // vertical one, so the divider lies across the drag direction.
        val viewToShow = if (sliderOrientation == JuxtaposeSliderView.Orientation.Vertical)
            view.findViewById<ViewGroup>(R.id.stop_juxtapose_horizontal_divider)
        else
            view.findViewById<ViewGroup>(R.id.stop_juxtapose_vertical_divider)

        viewToShow!!.visibility = View.VISIBLE
        viewSlider.apply {
            orientation = sliderOrientation
        }
    }

}
