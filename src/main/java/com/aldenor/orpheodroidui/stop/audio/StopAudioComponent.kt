/*
 * Plays a stop's audio asset and drives its on-screen player controls. init reads the
 * synchronisation and description properties from the stop before calling the parent init.
 * initMediaController builds the control bar only when the stop has an asset whose usage contains
 * audioAssetUsage, and downloadAsset resolves audioFilePath. resumeState stores the start flags
 * and calls initMediaPlayerController, which either launches a synchronisation task, when both
 * synchro properties are set, or prepares a local MediaPlayerController. onMediaPlayerPrepared
 * then reveals the play button, optionally starts playback and seeks to the saved position.
 */
package com.aldenor.orpheodroidui.stop.audio

import android.app.Activity
import android.content.Context
import android.os.AsyncTask
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.aldenor.orpheodroidcontroller.download.bg.DownloadAsset
import com.aldenor.orpheodroidcontroller.download.bg.DownloadAssetHandler
import com.aldenor.orpheodroidcontroller.download.bg.DownloadManager
import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager
import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler
import com.aldenor.orpheodroidmodel.SourceDB
import com.aldenor.orpheodroidui.FontSize
import com.aldenor.orpheodroidui.BrateriaApplication
import com.aldenor.orpheodroidui.R
import com.aldenor.orpheodroidui.managers.AnalyticsManager
import com.aldenor.orpheodroidui.stop.StopFactory
import com.aldenor.orpheodroidui.stop.StopFragment
import com.aldenor.orpheodroidui.stop.player.MediaController
import com.aldenor.orpheodroidui.stop.player.StopMediaComponent
import com.aldenor.orpheodroidui.stop.player.controller.MediaPlayerController
import com.aldenor.orpheodroidui.stop.player.synchro.RequestSynchroTaskThenPlay
import com.aldenor.orpheodroidutils.StringFormat
import java.io.File
import java.lang.reflect.InvocationTargetException

open class StopAudioComponent(dataPersistence: IDataPersistence) : StopMediaComponent(dataPersistence) {

	/**
	 * Created only on the synchro path. While it is set, as with mediaPlayerController, later
	 * calls to initMediaPlayerController return at once.
	 */
	private var requestSynchroTask: RequestSynchroTaskThenPlay? = null
	private var synchroNTPServer: String? = null
	private var synchroURLStartVideo: String? = null

	protected var audioFilePath: String? = null

	/**
	 * Position restored by onMediaPlayerPrepared. It is set through resumeState and defaults to 0.
	 */
	private var previousPosition: Long = 0

	/**
	 * Read when preparation finishes; when false, the player only seeks to previousPosition and
	 * does not start.
	 */
	private var shouldPlayAtStart = true

	/**
	 * Substring matched against asset usages in initMediaController and passed to getAsset in
	 * downloadAsset, so a subclass can point the component at another asset kind.
	 */
	protected var audioAssetUsage = "audio_media"

	override fun init(fragment: StopFragment, anchorView: ViewGroup) {
		synchroNTPServer = TourMLManager.getInstance().getProperty(fragment.mStop, "audio_synchro_ntp_server")
		synchroURLStartVideo = TourMLManager.getInstance().getProperty(fragment.mStop, "audio_synchro_url_start_video")

		mDescription = TourMLManager.getInstance().getProperty(fragment.mStop, listOf("description", "poi_description", "audio_description"))
		// Replaces the raw property. In debug mode the result is the FontSize.body1 string
		// whatever the content, and a blank description becomes null.
		mDescription = formatAudioDescription(fragment.context, mDescription)

		// Assigned before super.init, so mDescription is already formatted when the parent's init
		// runs.
		super.init(fragment, anchorView)
	}

	override fun initMediaController(anchorView: ViewGroup, stopFragment: StopFragment) {

		val assets = stopFragment.mStop?.assetRefList ?: return

		// With no matching asset no controller is built here, and every later use of
		// mediaController is null-safe.
		if (assets.none { it.usage.contains(audioAssetUsage) }) {
			return
		}

		try {
			// The controller class name comes from a string resource, so a build can substitute a
			// subclass; it needs a public constructor taking a Context.
			mediaController = Class.forName(stopFragment.resources.getString(R.string.class_mediacontroller))
					.getConstructor(Context::class.java)
					.newInstance(stopFragment.context) as MediaController

		} catch (ex: ClassNotFoundException) {
			ex.printStackTrace()
		} catch (ex: InvocationTargetException) {
			ex.printStackTrace()
		} catch (ex: IllegalAccessException) {
			ex.printStackTrace()
		} catch (ex: NoSuchMethodException) {
			ex.printStackTrace()
		} catch (ex: InstantiationException) {
			ex.printStackTrace()
		} finally {
			// Each listed reflection failure is only logged, and this fallback then supplies the
			// base MediaController. Other exception types, such as a failed cast, still propagate
			// after this block.
			if (mediaController == null) {
				mediaController = MediaController(stopFragment.context)
			}
		}
		mediaController?.setMediaPlayer(this@StopAudioComponent)
		mediaController?.setDescriptionListener { onAudioDescriptionClicked() }
		mediaController?.setAnchorView(anchorView)
		mediaController?.setOnProgressChangedListener(this)

		// Copies the controller's current layout params into RelativeLayout params, so the
		// controller can be pinned to the parent's bottom edge.
		val mcParams = RelativeLayout.LayoutParams(mediaController?.layoutParams)
		mcParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
		mediaController?.layoutParams = mcParams

		// display play button only when audio is ready
		mediaController?.playButton?.visibility = View.INVISIBLE

		// theme
		if (ThemeManager.getInstance().isProperty(ThemeControllerKeepVisible)) {
			// With the theme flag set, the controller is kept displayed; otherwise it is shown
			// once through showMediaController.
			mediaController?.forceKeepDisplaying()
		} else {
			showMediaController()
		}
	}


	override fun initMediaPlayerController() {
		// Prevents a second player or task from being built when resumeState is called again.
		if (mediaPlayerController != null || requestSynchroTask != null) {
			return
		}

		// Local copies let the null checks smart-cast these mutable properties.
		val audioFilePath = audioFilePath
		val synchroNTPServer = synchroNTPServer
		val synchroURLStartVideo = synchroURLStartVideo

		// Synchronisation needs both properties; if either is missing, the stop falls back to
		// local audio playback.
		if (synchroNTPServer != null && synchroURLStartVideo != null) {
					// trigger video
					mediaController?.isEnabled = false
					mediaController?.hide()
					mediaController?.updateStates()

					// Because of the guard above, mediaPlayerController is always null when passed
					// here. The serial executor runs queued AsyncTasks one at a time.
					requestSynchroTask = RequestSynchroTaskThenPlay(stopFragment?.activity, dataPersistence,
							stopFragment?.mTour, this.synchroNTPServer, this.synchroURLStartVideo, mediaPlayerController).apply {
						executeOnExecutor(AsyncTask.SERIAL_EXECUTOR)
					}
		} else {
			// trigger audio
			mediaPlayerController = MediaPlayerController(null)

			// The player object already exists at this point, so even without a file the guard
			// above blocks any later re-initialisation.
			if (audioFilePath.isNullOrBlank()) {
				// no audio file: hide progress bar
				mediaController?.progressBar?.visibility = View.GONE
				return
			}

			// audio
			mediaPlayerController?.setDataSource(File(audioFilePath), null)
			// Registers this component for completion, and then for preparation, of the chosen
			// file.
			mediaPlayerController?.setOnCompletionListener(this)
			mediaPlayerController?.prepare(this)
		}
	}

	override fun seekTo(pos: Int) {
		super.seekTo(pos)
	}

	override fun onMediaCompletion() {
		super.onMediaCompletion()
		// Rewinds after playback ends, so the next start plays from the beginning.
		seekTo(0)
	}

	override fun onMediaPlayerPrepared() {
		mediaController?.progressBar?.visibility = View.GONE
		// display play button
		mediaController?.playButton?.visibility = View.VISIBLE
		mediaController?.isEnabled = true
		if (shouldPlayAtStart) start()
		// The seek comes after start, so with the default position 0 a fresh stop plays from the
		// beginning, while a resumed stop jumps to its saved position.
		seekTo(previousPosition.toInt())
		showMediaController()
		mediaController?.updateStates()
		checkSync()
	}

	override fun stop() {
		super.stop()
		// Besides the parent's stop, halts any synchronisation task through its own stopProcessing
		// and through AsyncTask cancellation with interruption.
		requestSynchroTask?.stopProcessing()
		requestSynchroTask?.cancel(true)
	}

	override fun downloadAsset(onDownloaded: (() -> Unit)?) {
		val context = stopFragment?.context ?: return
		val asset = TourMLManager.getInstance().getAsset(stopFragment?.mTour, stopFragment?.mStop, audioAssetUsage)

		DownloadManager.getInstance().downloadAsset(context, asset, dataPersistence, object : DownloadAssetHandler() {
			override fun onDownloadedAsset(dap: DownloadAsset) {
				// Load audio file path from the first source
				val uri = dap.asset.sourceList?.firstOrNull()?.uri ?: return
				this@StopAudioComponent.dataPersistence.getSourceByUri(uri, object : PersistenceHandler() {
					override fun onSuccessLoadSource(source: SourceDB?) {
						audioFilePath = source?.filePath
						onDownloaded?.invoke()
					}

					override fun onFailure(error: Throwable) {
						// On lookup failure onDownloaded still runs with audioFilePath unchanged,
						// so the caller proceeds, and initMediaPlayerController hides the progress
						// bar if the path is still blank.
						onDownloaded?.invoke()
					}
				})
			}
		})

	}

	/**
	 * The defaults mean a fresh start: play immediately from position 0.
	 */
	open fun resumeState(shouldPlayAtStart: Boolean = true, previousPosition: Long = 0) {
		this.shouldPlayAtStart = shouldPlayAtStart
		this.previousPosition = previousPosition
		initMediaPlayerController()
	}


	protected open fun formatAudioDescription(context: Context?, description: String?) : String? {

		return when {
			// show font of html based on the typo
			BrateriaApplication.isDebugModeEnabled ->
				FontSize.body1.toString()
			// no description -> return null
			description.isNullOrBlank() -> null

			else -> {
				// Padding falls back to 0 when there is no context.
				val padding = context?.resources?.getDimensionPixelSize(R.dimen.webviewPadding) ?: 0
				StringFormat.embbedHTMLString(description, FontSize.body1.size.toInt(), padding, context)
			}
		}
	}

	protected open fun onAudioDescriptionClicked() {

		if (!hasDescription()) {
			return
		}

		val stop = stopFragment?.mStop ?: return
		val context = stopFragment?.context ?: return

		// Analytics is sent only when a tour is set, but the modal opens either way.
		stopFragment?.mTour?.let { AnalyticsManager.sendSelectAudioDescription(context, it, stop) }

		// Show stop modal activity
		val isPlayiBookMode = ThemeManager.getInstance().isProperty("theme_player_enable_transcription_accessibility")
		// Requires the fragment's context to be an Activity.
		val intent = StopFactory.stopActivityIntent(context as Activity, stop, "Poi HTML")
		intent.putExtra("ARG_ENABLE_ACCESSIBILITY", isPlayiBookMode)
		intent.putExtra("ARG_HTML", mDescription)
		intent.putExtra("ARG_TITLE", stop.title)
		intent.putExtra("EXTRA_STOP_PAUSE_AUDIO", false)
		context.startActivity(intent)
	}

	companion object {
		/**
		 * Theme key read in initMediaController to decide whether the controller stays displayed.
		 */
		private const val ThemeControllerKeepVisible = "theme_player_mediacontroller_keep_visible"
	}

}
