/*
 * Shows a stop as two images that flip into each other on horizontal swipes, together with an
 * audio player and a sliding description panel. onCreate restores the audio position and play
 * state, onCreateView binds the views (including the sliding-panel views held by the gallery base
 * class), and onViewCreated themes them, builds the audio component and starts downloading the
 * stop's assets. A downloaded asset whose usage is background_image replaces the background
 * picture. Once every asset is in, the image list is read, the progress bar is hidden and
 * initFlipImages wires the swipe handlers. previousPosition and isAudioPlaying carry the audio
 * state through instance-state saving, pause and resume.
 */
package com.aldenor.orpheodroidui.stop.flip

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import com.aldenor.orpheodroidcontroller.download.bg.DownloadAsset
import com.aldenor.orpheodroidcontroller.download.bg.DownloadAssetHandler
import com.aldenor.orpheodroidcontroller.download.bg.DownloadManager
import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler
import com.aldenor.orpheodroidmodel.SourceDB
import com.aldenor.orpheodroidui.FontSize
import com.aldenor.orpheodroidui.R
import com.aldenor.orpheodroidui.presenters.AssetPresenter
import com.aldenor.orpheodroidui.stop.StopGalleryFragment
import com.aldenor.orpheodroidui.stop.audio.StopAudioComponent
import com.sothree.slidinguppanel.ScrollableViewHelper
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import com.squareup.picasso.Picasso
import java.io.File

/**
 * Open, so subclasses can override initFlipImages to set the images up in another way.
 */
open class StopFlipImagesFragment : StopGalleryFragment() {

    protected lateinit var layoutContainer: ViewGroup
    protected lateinit var imgBackground: ImageView
    protected lateinit var progressBar: ProgressBar
    protected lateinit var layoutAnimation: RelativeLayout
    protected lateinit var imgFlip1: ImageView
    protected lateinit var imgFlip2: ImageView

    private var stopAudioComponent: StopAudioComponent? = null
    // To keep track of the audio player
    private var previousPosition = -1
    /**
     * Starts as true, but onCreate always overwrites it with the saved flag or the
     * player_audio_auto_start resource.
     */
    private var isAudioPlaying = true

    /**
     * FULL_USER follows the sensor in every direction but still honours the user's rotation lock.
     */
    override fun preferredScreenOrientation(): Int {
        return ActivityInfo.SCREEN_ORIENTATION_FULL_USER
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val defaultAudioPlaying = resources.getBoolean(R.bool.player_audio_auto_start)
        // On a first open there is no bundle, so the position is -1, and onResume passes -1L to
        // resumeState.
        previousPosition = savedInstanceState?.getInt(SAVED_STATE_PREVIOUS_POS, -1) ?: -1
        // A saved flag wins; otherwise the resource decides whether audio starts playing by
        // itself.
        isAudioPlaying = savedInstanceState?.getBoolean(SAVED_STATE_PLAYING, defaultAudioPlaying) ?: defaultAudioPlaying
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.stop_flip_images, container, false)
        // The !! makes a layout without these ids fail here, not later at first use.
        layoutContainer = view.findViewById(R.id.stop_flip_images_container)!!
        imgBackground = view.findViewById(R.id.stop_flip_images_background_imageview)!!
        progressBar = view.findViewById(R.id.stop_flip_progressbar)!!
        // These sliding-panel fields are inherited and assigned without !!, unlike the fields of
        // this class.
        slidingUpPanelLayout = view.findViewById(R.id.stop_flip_images_sliding_panel)
        slidingContent = view.findViewById(R.id.stop_flip_images_sliding_content)
        slidingContentImage = view.findViewById(R.id.stop_flip_images_sliding_content_image)
        slidingContentScrollView = view.findViewById(R.id.stop_flip_images_sliding_content_scroll_view)
        slidingContentDescription = view.findViewById(R.id.stop_flip_images_sliding_content_textview)
        layoutAnimation = view.findViewById(R.id.stop_flip_images_animation_layout)!!
        imgFlip1 = view.findViewById(R.id.stop_flip_images_image_1)!!
        imgFlip2 = view.findViewById(R.id.stop_flip_images_image_2)!!
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Load the background asset
        val backgroundUri = ThemeManager.getInstance().getAssetUri("theme_player_flip_images_bg_image")
        backgroundUri?.let {
            // The theme image is only a first background; a downloaded background_image asset
            // later replaces it through Picasso.
            AssetPresenter.loadBitmapInto(dataPersistence!!, it, imgBackground)
        }

        // dataPersistence must already be set when the view is created, or this !! throws.
        stopAudioComponent = StopAudioComponent(dataPersistence!!)
        stopAudioComponent?.init(this, view as ViewGroup)
        stopAudioComponent?.mediaController?.forceKeepDisplaying()

        slidingContentDescription.setTextSize(FontSize.body1)
        // Colour ints: -1 falls back to opaque white and 0 to fully transparent when the theme
        // lacks a key.
        layoutContainer.setBackgroundColor(ThemeManager.getInstance().getColor("theme_flip_image_bg_color", -1))
        slidingContent.setBackgroundColor(ThemeManager.getInstance().getColor("theme_gallery_image_description_bg_color", 0))
        slidingContentDescription.setTextColor(ThemeManager.getInstance().getColor("theme_gallery_image_description_text_color", -1))

        slidingUpPanelLayout.setOverlayed(true)
        slidingUpPanelLayout.setScrollableView(slidingContentScrollView)
        slidingUpPanelLayout.setScrollableViewHelper(ScrollableViewHelper())
        slidingUpPanelLayout.addPanelSlideListener(object : SlidingUpPanelLayout.SimplePanelSlideListener() {
            override fun onPanelStateChanged(
                panel: View?,
                previousState: SlidingUpPanelLayout.PanelState?,
                newState: SlidingUpPanelLayout.PanelState?
            ) {
                // Reads the layout's current state rather than newState. Expanding turns the
                // handle image upside down. Collapsing turns it back and scrolls the text to the
                // top, so the next opening starts at the beginning.
                when (slidingUpPanelLayout.panelState) {
                    SlidingUpPanelLayout.PanelState.EXPANDED -> {
                        slidingContentImage.rotation = 180f
                    }
                    SlidingUpPanelLayout.PanelState.COLLAPSED -> {
                        slidingContentImage.rotation = 0f
                        slidingContentScrollView.scrollTo(0, 0)
                    }
                    else -> {
                    }
                }
            }
        })

        // Start the downloading process with a handler for each downloaded asset
        // and for when all assets have been downloaded
        DownloadManager.getInstance().downloadStopAssets(
            view.context,
            mTour,
            mStop,
            dataPersistence,
            object : DownloadAssetHandler() {

                override fun onDownloadedAsset(downloadAsset: DownloadAsset?) {
                    // Assets without a reference or usage are ignored, as are all usages other
                    // than background_image.
                    val assetUsage = downloadAsset?.assetRef?.usage ?: return
                    when (assetUsage) {
                        "background_image" -> {
                            // Retrieve the downloaded source
                            val backgroundUri = downloadAsset.asset.sourceList?.firstOrNull()?.uri ?: return
                            // The source is looked up asynchronously by the first source URI; a
                            // null result leaves the current background in place.
                            dataPersistence!!.getSourceByUri(backgroundUri, object : PersistenceHandler() {
                                override fun onSuccessLoadSource(source: SourceDB?) {
                                    // Load the downloaded background image using Picasso
                                    val imageFile = File((source ?: return).filePath)
                                    val imageStopThumbnailTarget = Picasso.get().load(imageFile)
                                    imageStopThumbnailTarget.into(imgBackground)
                                }
                            })
                        }

                    }
                }

                override fun onDownloadedAllAssets() {
                    // Retrieve the loaded images
                    images = TourMLManager.getInstance().getImages(mTour, mStop)
                    activity?.runOnUiThread {
                        progressBar.visibility = View.GONE
                        initFlipImages()
                    }
                }
            })
    }

    override fun onResume() {
        super.onResume()
        // Hands back the position kept by onCreate, onSaveInstanceState or onPauseStop, along with
        // the play flag.
        stopAudioComponent?.resumeState(isAudioPlaying, previousPosition.toLong())
    }

    override fun onStart() {
        super.onStart()
        // attach in onStart is paired with detach in onStop, before the superclass stops.
        stopAudioComponent?.attach()
    }

    override fun onStop() {
        stopAudioComponent?.detach()
        super.onStop()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The position is captured at save time; without an audio component it is stored as 0.
        previousPosition = stopAudioComponent?.mediaPlayerController?.currentPosition?.toInt() ?: 0
        outState.putInt(SAVED_STATE_PREVIOUS_POS, previousPosition)
        // Without an audio component the stored flag is true, so playback resumes after
        // recreation.
        outState.putBoolean(SAVED_STATE_PLAYING, stopAudioComponent?.isPlaying ?: true)
    }

    override fun onDestroy() {
        super.onDestroy()
        stopAudioComponent?.stop()
    }

    override fun onPauseStop() {
        super.onPauseStop()
        // Keeps the position before stopping, so the next onResume can continue from it.
        previousPosition = stopAudioComponent?.currentPosition ?: 0
        stopAudioComponent?.stop()
    }

    override fun clear() {
        stopAudioComponent?.stop()
    }

    override fun pause() {
        stopAudioComponent?.pause()
    }

    override fun refresh() {

    }

    override fun resume() {
        stopAudioComponent?.resume()
    }

    /**
     * Images are loaded only when the stop has exactly two; with any other count the listeners are
     * still set on the empty views. imgFlip1 always pairs with description 0 and imgFlip2 with
     * description 1.
     */
    protected open fun initFlipImages() {

        if(images.size == 2) {
            AssetPresenter.loadBitmapInto(dataPersistence!!, images[0].uri, imgFlip1)
            AssetPresenter.loadBitmapInto(dataPersistence!!, images[1].uri, imgFlip2)
        }

        // Load the first description
        updateDescription(0)

        imgFlip1.setOnTouchListener(object : OnSwipeTouchListener(context) {
            override fun onSwipeRight() {
                // The pivot is the centre of the view being flipped to: for a 400×300 view it is
                // (200, 150). Width and height are read at swipe time, after layout.
                val flipAnimator = FlipAnimator(imgFlip1, imgFlip2, imgFlip2.width / 2, imgFlip2.height / 2)
                // A right swipe calls reverse2 before starting, while a left swipe uses the
                // animator as built.
                flipAnimator.reverse2()
                // The animation runs on the container that holds both images, not on either image
                // alone.
                layoutAnimation.startAnimation(flipAnimator)
                updateDescription(1)
            }

            override fun onSwipeLeft() {
                val flipAnimator = FlipAnimator(imgFlip1, imgFlip2, imgFlip2.width / 2, imgFlip2.height / 2)
                layoutAnimation.startAnimation(flipAnimator)
                updateDescription(1)
            }
        })



        // Mirror of the imgFlip1 handler: the roles of the two views swap and the description goes
        // back to index 0.
        imgFlip2.setOnTouchListener(object : OnSwipeTouchListener(context) {
            override fun onSwipeRight() {
                val flipAnimator = FlipAnimator(imgFlip2, imgFlip1, imgFlip1.width / 2, imgFlip1.height / 2)
                flipAnimator.reverse2()
                layoutAnimation.startAnimation(flipAnimator)
                updateDescription(0)
            }

            override fun onSwipeLeft() {
                val flipAnimator = FlipAnimator(imgFlip2, imgFlip1, imgFlip1.width / 2, imgFlip1.height / 2)
                layoutAnimation.startAnimation(flipAnimator)
                updateDescription(0)
            }
        })

    }

    /**
     * Bundle keys shared by onCreate and onSaveInstanceState.
     */
    companion object {
        private const val SAVED_STATE_PREVIOUS_POS = "SAVED_STATE_PREVIOUS_POS"
        private const val SAVED_STATE_PLAYING = "SAVED_STATE_PLAYING"
    }

}
