/*
 * Shows a zoomable, tiled image from an unpacked archive, either driven by audio playback or
 * navigated by tapping a horizontal strip of points whose HTML text appears in a sliding panel.
 * The flow runs from onViewCreated, which resolves the stored zip folder, to onDataLoaded, which
 * parses config.json, sets up the tiles and picks one of the two modes. In audio mode a
 * StopZoomAudioComponent reports progress, and onProgressChanged recentres the image on the point
 * whose timecode range covers it. In manual mode ZoomPointAdapter clicks go through
 * onZoomPointClicked. Layout math for the panel runs in posted callbacks, once the views have
 * their measured sizes.
 */
package com.aldenor.orpheodroidui.stop.zoom

import android.content.pm.ActivityInfo
import android.graphics.PointF
import android.graphics.Rect
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ScrollView

import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.math.MathUtils
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler
import com.aldenor.orpheodroidmodel.SourceDB
import com.aldenor.orpheodroidui.FontSize
import com.aldenor.orpheodroidui.R
import com.aldenor.orpheodroidui.stop.StopFragment
import com.aldenor.orpheodroidui.stop.map.tileview.MyTileView
import com.aldenor.orpheodroidui.stop.player.MediaController
import com.aldenor.orpheodroidutils.Color
import com.aldenor.orpheodroidutils.IO
import com.aldenor.orpheodroidutils.ImageFactory
import com.aldenor.orpheodroidutils.ResourceUtils
import com.aldenor.orpheodroidutils.StringFormat
import com.qozix.tileview.widgets.ZoomPanLayout
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import com.squareup.picasso.Picasso

import java.io.File

import org.json.JSONException
import org.json.JSONObject

open class StopZoomFragment : StopFragment(), SlidingUpPanelLayout.PanelSlideListener, MediaController.OnProgressChangedListener {

    /**
     * Tiled image view; bound in onCreateView, then paused, resumed and destroyed with the
     * fragment lifecycle.
     */
    protected lateinit var tileView: MyTileView

    protected lateinit var pointsRecycler: RecyclerView

    protected lateinit var txtDescription: WebView

    protected lateinit var slidingUpPanelLayout: SlidingUpPanelLayout

    protected lateinit var slidingContentLayout: ViewGroup

    protected lateinit var slidingContentImgExpand: ImageView

    protected lateinit var slidingUpPanelScrollView: ScrollView

    /**
     * Folder holding config.json, tiles and audio; null until onDataLoaded runs, so tile and audio
     * paths built before then have no base folder.
     */
    protected var zipFolderPath: String? = null

    /**
     * Only created in audio mode; every lifecycle call on it is null-safe, so manual mode skips
     * playback.
     */
    protected var audioComponent: StopZoomAudioComponent? = null
    protected var zoomConfig: ZoomConfig? = null
    protected var pointAdapter: ZoomPointAdapter? = null
    /**
     * Last point the image was centred on; lets onProgressChanged skip recentring while playback
     * stays inside the same point.
     */
    protected var lastCenteredPoint: ZoomPoint? = null

    /**
     * Playback position in milliseconds to restore in onResume; -1 when nothing was saved.
     */
    protected var previousPosition = -1

    protected var isAudioPlaying: Boolean = true

    companion object {

        protected const val PROP_ZOOM_ZIP = "zoom_zip"
        /**
         * Pixel width and height of each tile; also sets how many detail levels initTileView
         * builds.
         */
        protected const val TILE_SIZE = 256

        protected const val FILENAME_CONFIG_JSON = "config.json"

        protected const val SAVED_STATE_PLAYING = "SAVED_STATE_PLAYING"
        protected const val SAVED_STATE_PREVIOUS_POS = "SAVED_STATE_PREVIOUS_POS"
    }

    override fun refresh() {
    }

    override fun preferredScreenOrientation(): Int {
        return ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Used when there is no saved state, or the saved bundle lacks the playing flag.
        val defaultIsPlaying = resources.getBoolean(R.bool.player_audio_auto_start)

        previousPosition = savedInstanceState?.getInt(SAVED_STATE_PREVIOUS_POS, -1) ?: -1
        isAudioPlaying = savedInstanceState?.getBoolean(SAVED_STATE_PLAYING, defaultIsPlaying) ?: defaultIsPlaying
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.stop_zoom, container, false)
        tileView = view.findViewById(R.id.stop_zoom_tileview)!!
        pointsRecycler = view.findViewById(R.id.stop_zoom_recycler_points)!!
        txtDescription = view.findViewById(R.id.stop_zoom_text_description)!!
        slidingContentImgExpand = view.findViewById(R.id.stop_zoom_sliding_content_img_expand)!!
        slidingUpPanelLayout = view.findViewById(R.id.stop_zoom_sliding_layout)!!
        slidingContentLayout = view.findViewById(R.id.stop_zoom_sliding_content)!!
        slidingUpPanelScrollView = view.findViewById(R.id.stop_zoom_sliding_content_scrollview)!!
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        pointsRecycler.layoutManager = LinearLayoutManager(view.context, LinearLayoutManager.HORIZONTAL, false)
        // Without a zoom source or its uri the fragment stops here and the image is never set up.
        val source = TourMLManager.getInstance().getSource(mTour, mStop, PROP_ZOOM_ZIP) ?: return
        val uri = source.uri ?: return
        dataPersistence?.let {
            it.getSourceByUri(uri, object : PersistenceHandler() {
                override fun onSuccessLoadSource(source: SourceDB?) {
                    // The archive's content lives in a folder under "zips" named after the zip file
                    val zoomFolderPath = source?.filePath
                            ?.replace("assets", "zips")
                            ?.replace(".zip", "")
                            ?: return

                    onDataLoaded(zoomFolderPath)
                }
            })
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        try {
            // Read from the live player so a rotation resumes where audio stopped; with no audio
            // component 0 is stored, and playing defaults to true.
            previousPosition = audioComponent?.mediaPlayerController?.currentPosition?.toInt() ?: 0
            outState.putInt(SAVED_STATE_PREVIOUS_POS, previousPosition)
            outState.putBoolean(SAVED_STATE_PLAYING, audioComponent?.isPlaying ?: true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()

        // Restores the position and playing flag saved in onSaveInstanceState or read in onCreate.
        audioComponent?.resumeState(isAudioPlaying, previousPosition.toLong())

        tileView.resume()
        // Point taps are handled only between onResume and onPause, since onPause clears this
        // listener.
        pointAdapter?.onItemClickListener = { point -> onZoomPointClicked(point) }
    }

    override fun onPause() {
        super.onPause()
        tileView.pause()
        pointAdapter?.onItemClickListener = null
    }

    override fun onDestroy() {
        super.onDestroy()
        audioComponent?.stop()
        tileView.destroy()
    }

    override fun onStart() {
        super.onStart()
        audioComponent?.attach()
        audioComponent?.setProgressChangedListener(this)
    }

    override fun onStop() {
        // Reverses onStart in the opposite order: the listener is dropped before detaching, then
        // the superclass runs last.
        audioComponent?.setProgressChangedListener(null)
        audioComponent?.detach()
        super.onStop()
    }

    override fun clear() {
        audioComponent?.stop()
    }

    override fun pause() {
        audioComponent?.pause()
    }

    override fun resume() {
        audioComponent?.resume()
    }

    /**
     * Silently does nothing if the view or persistence is gone, leaving no audio component. Hides
     * the description, point strip and panel so the image fills the screen, and uses a 2000 ms
     * slide animation.
     */
    protected open fun initWithAutoNavigation() {
        val root = view ?: return
        val persistence = dataPersistence ?: return

        audioComponent = StopZoomAudioComponent(audioFile()?.path, zoomConfig?.description, persistence).also {
            it.init(this, root.findViewById(R.id.stop_zoom_container_player)!!)
        }

        txtDescription.visibility = View.GONE
        pointsRecycler.visibility = View.GONE
        slidingContentLayout.visibility = View.GONE

        slidingUpPanelLayout.panelState = SlidingUpPanelLayout.PanelState.HIDDEN
        tileView.setAnimationDuration(2000)
        // Posted so the tile view has its measured size before the minimum scale is applied.
        tileView.post { onAutoLayoutSizeChanged() }
    }

    /**
     * Needs zoomConfig, so it may only run after onDataLoaded has parsed it.
     */
    protected open fun initWithManualNavigation() {
        updateZoomPointContainerSize()

        slidingUpPanelLayout.addPanelSlideListener(this)
        slidingContentLayout.setBackgroundColor(zoomConfig!!.descriptionBgColor)
        // Syncs the expand arrow with the panel's current state before any slide event arrives.
        onPanelStateChanged(null,
                null,
                SlidingUpPanelLayout.PanelState.EXPANDED)
        txtDescription.settings.apply {
            setBuiltInZoomControls(false)
        }
        txtDescription.setBackgroundColor(android.graphics.Color.TRANSPARENT)

        pointAdapter = ZoomPointAdapter(zipFolderPath ?: "")
        pointAdapter!!.setPoints(zoomConfig!!.points())
        pointsRecycler.adapter = pointAdapter

        val tintColor = Color.getTextColorForBackground(zoomConfig!!.descriptionBgColor)
        ImageViewCompat.setImageTintList(slidingContentImgExpand, ResourceUtils.getSelectableColorStateList(tintColor))

        if (resources.getBoolean(R.bool.isTablet)) {
            val customBackground = Color.makeOpaque(zoomConfig!!.descriptionBgColor)
            pointsRecycler.setBackgroundColor(customBackground)
        }

        tileView.post { onManualLayoutSizeChanged() }
    }

    protected open fun audioFile(): File? {
        // Null when the config names no audio; otherwise resolved relative to the unpacked zip
        // folder.
        return zoomConfig?.audioPath?.let { File(zipFolderPath, it) }
    }

    /**
     * Audio mode needs a parsed config with useAudio set and an audio file that exists on disk;
     * any missing piece falls back to manual mode.
     */
    protected open fun useAutoNavigation(): Boolean {
        val config = zoomConfig ?: return false
        if (!config.useAudio) {
            return false
        }

        val audioFile = audioFile()
        return if (audioFile?.exists() != true) {
            false
        } else {
            true
        }
    }

    protected open fun onAutoLayoutSizeChanged() {
        tileView.setMinimumScaleMode(ZoomPanLayout.MinimumScaleMode.FIT_CENTER)
        tileView.setCenterRect(null)
        tileView.requestLayout()
    }

    protected open fun onManualLayoutSizeChanged() {
        val containerHeight = resources.getDimensionPixelSize(R.dimen.stop_zoom_collapsed_panel_height)
        val timelineHeight = resources.getDimensionPixelSize(R.dimen.stop_zoom_vignette_container_height)
        // Leaves room at the bottom for the collapsed panel and point strip so the image is not
        // hidden under them.
        tileView.setOffsetBottom(containerHeight + timelineHeight)

        // A landscape image is fitted into a square the width of the view, e.g. a 1080 px wide
        // view gives a 1080 x 1080 centre rect; portrait or square images are fitted to the top
        // instead.
        if ((zoomConfig?.imageSize?.x ?: 0) > (zoomConfig?.imageSize?.y ?: 0)) {
            tileView.setMinimumScaleMode(ZoomPanLayout.MinimumScaleMode.FIT_CENTER)
            tileView.setCenterRect(Rect(0, 0, tileView.width, tileView.width))
        } else {
            tileView.setMinimumScaleMode(ZoomPanLayout.MinimumScaleMode.FIT_TOP)
            tileView.setCenterRect(null)
        }
        tileView.requestLayout()

        if (!resources.getBoolean(R.bool.isTablet)) {
            val slidingLayoutLp = slidingContentLayout.layoutParams
            // On phones the panel content fills the height left below that square, see
            // computeSlidingContentHeight.
            slidingLayoutLp.height = computeSlidingContentHeight()
            slidingContentLayout.requestLayout()
        }

        val offset = if (slidingUpPanelLayout.panelState == SlidingUpPanelLayout.PanelState.COLLAPSED) 0f else 1f
        onPanelSlide(slidingUpPanelLayout, offset)
    }

    protected open fun onDataLoaded(zipFolder: String) {
        // An unreadable or invalid config.json becomes an empty JSON object, so
        // ZoomConfig.fromJson still yields a config.
        val config = IO.readFromFile(File(zipFolder, FILENAME_CONFIG_JSON).path)
        val configJson = try {
            JSONObject(config)
        } catch (e: JSONException) {
            Log.w(StopZoomFragment::class.java.simpleName, "Cannot parse invalid config.json file")
            JSONObject()
        }

        zoomConfig = ZoomConfig.fromJson(configJson)
        // Must be set before initTileView, which builds the thumbnail and tile paths from this
        // field.
        zipFolderPath = zipFolder

        view?.setBackgroundColor(zoomConfig!!.bgColor)
        initTileView(zoomConfig!!)

        if (useAutoNavigation()) {
            initWithAutoNavigation()
        } else {
            initWithManualNavigation()
        }
    }

    protected open fun onZoomPointClicked(zoomPoint: ZoomPoint) {
        // New text starts at its top rather than at the previous point's scroll position.
        slidingUpPanelScrollView.scrollY = 0

        var html = zoomPoint.html
        html = StringFormat.embbedHTMLString(html, FontSize.body1.size.toInt(), 0, context)
        // The asset base URL lets relative references in the point HTML resolve against the app's
        // bundled assets.
        txtDescription.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null)

        if (resources.getBoolean(R.bool.isTablet)) {
            txtDescription.postDelayed({ updatePanelState(zoomPoint) }, 500L)
        } else {
            updatePanelState(zoomPoint)
        }

        centerZoomTo(zoomPoint)
    }

    protected fun centerZoomTo(zoomPoint: ZoomPoint) {
        lastCenteredPoint = zoomPoint

        // The image is scaled so the point's whole area fits the view, then slid so the area's
        // horizontal centre and top edge are targeted.
        val pointSize = PointF(zoomPoint.area.width().toFloat(), zoomPoint.area.height().toFloat())
        val zoom = getScaleToFitTileView(pointSize)
        tileView.slideToAndCenterHorizontalWithScale(zoomPoint.area.centerX().toInt(), zoomPoint.area.top.toInt(), zoom)
    }

    protected open fun initTileView(zoomConfig: ZoomConfig) {
        // Low-resolution preview added at index 0 of the tile view, under the detail tiles, while
        // they load.
        val thumbnail = ImageView(context)
        val thumnailFile = File("$zipFolderPath/tiles", "0.jpg")
        Picasso.get()
                .load(thumnailFile)
                .into(thumbnail)

        val imageWidth = zoomConfig.imageSize.x
        val imageHeight = zoomConfig.imageSize.y
        // Configured in dp and converted to pixels here to become the upper scale limit.
        val maxZoom = ImageFactory.convertDpToPixel(context, zoomConfig.maxZoom)

        tileView.addView(thumbnail, 0)
        tileView.setSize(imageWidth, imageHeight)
        tileView.setBitmapProvider(ZoomTileProvider())
        tileView.setShouldRenderWhilePanning(true)
        tileView.setScaleLimits(0f, maxZoom)
        tileView.setMinimumScaleMode(ZoomPanLayout.MinimumScaleMode.FIT_TOP)
        tileView.scale = 0f

        // One detail level per halving of the image, from the full-size tiles down to level 0
        val maxZoomLevel = Math.ceil(Math.log10(Math.ceil(Math.max(imageWidth, imageHeight).toDouble() / TILE_SIZE)) / Math.log10(2.0)).toInt()
        var scaledZoomLevel = 1
        var i = maxZoomLevel
        while (i >= 0) {
            // Level i reads files named i-column-row.jpg from the tiles folder, filling the two %d
            // slots.
            tileView.addDetailLevel(1.0f / scaledZoomLevel, "$zipFolderPath/tiles/$i-%d-%d.jpg", TILE_SIZE, TILE_SIZE)
            scaledZoomLevel *= 2
            i--
        }

        onTileViewLoaded()
    }

    /**
     * When the config asks for a description, the first point is opened as soon as the tiles are
     * configured.
     */
    protected open fun onTileViewLoaded() {
        val config = zoomConfig ?: return

        if (!config.displayDescription) {
            return
        }

        config.points().firstOrNull()?.let { point ->
            onZoomPointClicked(point)
        }
    }

    protected fun updateZoomPointContainerSize() {
        val typedValue = TypedValue()
        resources.getValue(R.dimen.stop_quizz_matching_answers_container_height, typedValue, true)

        pointsRecycler.post {
            // The dimension holds a width-to-height ratio, e.g. a 1080 px wide strip with ratio
            // 3.6 gets 300 px of height.
            val calculatedHeight = (pointsRecycler.width / typedValue.float).toInt()
            pointsRecycler.layoutParams.height = calculatedHeight
            pointsRecycler.requestLayout()

            val isContainerVisible = pointsRecycler.visibility == View.VISIBLE
            val containerHeight = if (isContainerVisible) calculatedHeight else 0
            val timelineHeight = resources.getDimensionPixelSize(R.dimen.stop_zoom_collapsed_panel_height)
            // Collapsed panel height is the strip height, or 0 when the strip is hidden, plus the
            // fixed collapsed-panel height.
            slidingUpPanelLayout.setPanelHeight(containerHeight + timelineHeight)

            val offset = if (slidingUpPanelLayout.panelState == SlidingUpPanelLayout.PanelState.COLLAPSED) 0f else 1f
            onPanelSlide(slidingUpPanelLayout, offset)
        }
    }

    private fun getScaleToFitTileView(areaSize: PointF): Float {
        // Takes the smaller ratio so the area fits on both axes, e.g. a 1080 x 1800 view and a 540
        // x 300 area give min(2, 6) = 2.
        val scaleX = tileView.width / areaSize.x
        val scaleY = tileView.height / areaSize.y
        return Math.min(scaleX, scaleY)
    }

    private fun getDefaultSlidingUpPanelState(): SlidingUpPanelLayout.PanelState {
        val config = zoomConfig ?: return SlidingUpPanelLayout.PanelState.COLLAPSED
        // Portrait images start with the panel collapsed; landscape and square ones, expanded.
        // Without a config it is collapsed.
        return if (config.imageSize.y > config.imageSize.x) {
            SlidingUpPanelLayout.PanelState.COLLAPSED
        } else {
            SlidingUpPanelLayout.PanelState.EXPANDED
        }
    }

    private fun updatePanelState(clickedPoint: ZoomPoint) {
        val config = zoomConfig ?: return

        // Only the first point, shown automatically when the description is enabled, gets the
        // image-based default state; any other tap expands the panel.
        val firstIndex = pointAdapter?.zoomPoints?.firstOrNull()?.id
        val isSelectedPointFirst = clickedPoint.id == firstIndex

        if (config.displayDescription && isSelectedPointFirst) {
            slidingUpPanelLayout.panelState = getDefaultSlidingUpPanelState()
        } else {
            slidingUpPanelLayout.panelState = SlidingUpPanelLayout.PanelState.EXPANDED
        }
    }

    private fun computeSlidingContentHeight(): Int {
        // Height left under a square area as wide as the tile view, e.g. 1800 - 1080 = 720 px.
        return tileView.height - tileView.width
    }

    /**
     * On phones the bottom padding of the panel content moves linearly from the space under the
     * square (collapsed, offset 0) to the strip height (expanded, offset 1). Example: 720 px
     * content, 100 px collapsed-panel height and a 300 px strip give 620 px collapsed, 300 px
     * expanded and 460 px at offset 0.5.
     */
    override fun onPanelSlide(panel: View?, slideOffset: Float) {
        if (!resources.getBoolean(R.bool.isTablet)) {
            val containerHeight = pointsRecycler.layoutParams.height.toFloat()
            val timelineHeight = resources.getDimensionPixelSize(R.dimen.stop_zoom_collapsed_panel_height)
            val childHeight = computeSlidingContentHeight() - timelineHeight

            // Offsets outside 0 to 1 are clamped so the padding stays within the two end values.
            val offset = Math.max(Math.min(slideOffset, 1f), 0f)
            val height = MathUtils.lerp(childHeight.toFloat(), containerHeight, offset).toInt()
            slidingContentLayout.setPadding(0, 0, 0, height)
        }
    }

    override fun onPanelStateChanged(panel: View?, previousState: SlidingUpPanelLayout.PanelState?, newState: SlidingUpPanelLayout.PanelState?) {
        // Reads the panel's own state rather than the newState argument, so the call in
        // initWithManualNavigation just mirrors the current state.
        when (slidingUpPanelLayout.panelState) {
            SlidingUpPanelLayout.PanelState.COLLAPSED -> {
                slidingContentImgExpand.rotation = 0f
                slidingUpPanelScrollView.scrollTo(0, 0)
            }
            SlidingUpPanelLayout.PanelState.EXPANDED -> slidingContentImgExpand.rotation = 180f
            else -> {
            }
        }
    }

    override fun onProgressChanged(progressMs: Long) {
        if (zoomConfig?.hasTimecodes != true) return

        // Integer division drops the fraction, so 12500 ms becomes 12 s and falls inside a point
        // whose range is 10 to 15; both range ends are inclusive.
        val progressSeconds = progressMs / 1000
        val currentPoint = zoomConfig?.points()?.firstOrNull { point ->
            progressSeconds in point.timecode..point.timecodeEnd
        } ?: run {
            // When no range matches, the first point is used only if the description is displayed
            // and the points carry end timecodes; otherwise nothing is recentred.
            if (zoomConfig!!.displayDescription && zoomConfig?.hasEndTimecodes == true) {
                zoomConfig?.points()?.firstOrNull()
            } else null
        }

        if (lastCenteredPoint != currentPoint && currentPoint != null) {
            centerZoomTo(currentPoint)
        }
    }
}
