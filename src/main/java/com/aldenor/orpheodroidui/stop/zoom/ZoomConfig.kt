/*
 * Holds the settings for a zoomable image stop, parsed from JSON: paths, description, display
 * flags, colors, maximum zoom, image size and a list of ZoomPoint areas. fromJson builds each
 * point through ZoomPoint.fromJson and rescales its area from the source width and height to the
 * max-level size, which also becomes imageSize. When displayDescription is true, the init block
 * inserts a full-image description point at index 0, so the parsed points shift by one. points()
 * returns the same mutable list that was passed in, so any change made by a caller is visible
 * here.
 */
package com.aldenor.orpheodroidui.stop.zoom

import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.RectF

import org.json.JSONArray
import org.json.JSONObject

data class ZoomConfig(
    val imagePath: String,
    val audioPath: String?,
    val description: String,
    val useAudio: Boolean,
    val hasTimecodes: Boolean,
    val hasEndTimecodes: Boolean,
    val displayDescription: Boolean,
    val displayZoomDescription: Boolean,
    val bgColor: Int,
    val descriptionBgColor: Int,
    val maxZoom: Int,
    val imageSize: Point,
    private val points: MutableList<ZoomPoint>
) {

    init {
        if (displayDescription) {
            // The point has id 0 and timecode -1 (ZoomPoint turns the end -1 into the start, -1),
            // uses the tiles/0.jpg thumbnail, and covers the whole imageSize.
            val descriptionAsZoomPoint = ZoomPoint(0, -1, -1, description, "tiles/0.jpg",
                RectF(0F, 0F, imageSize.x.toFloat(), imageSize.y.toFloat())
            )
            points.add(0, descriptionAsZoomPoint)
        }
    }

    fun points(): MutableList<ZoomPoint> = points

    companion object {

        const val FOLDER_NAME_TILES = "tiles"

        private const val DEFAULT_MAX_ZOOM = 5

        fun fromJson(json: JSONObject): ZoomConfig {
            // A missing zoom_points array is treated as empty.
            val jsonPoints = json.optJSONArray("zoom_points") ?: JSONArray()
            val points = mutableListOf<ZoomPoint>()

            val width = json.optInt("width", 0)
            val height = json.optInt("height", 0)
            val maxLevelWidth = json.optInt("max_level_width", 0)
            val maxLevelHeight = json.optInt("max_level_height", 0)

            val count = jsonPoints.length()
            if (count > 0) {
                for (i in 0 until count) {
                    val pointSetting = jsonPoints.getJSONObject(i)
                    val point = ZoomPoint.fromJson(pointSetting)

                    // Scale the point area from the image size to the max level size
                    val matrix = Matrix()
                    // For example, a width of 1000 with a max_level_width of 4000 gives a scale of
                    // 4, so an x_start of 250 becomes 1000.
                    matrix.setScale(maxLevelWidth.toFloat() / width, maxLevelHeight.toFloat() / height)
                    // mapRect rewrites the point's RectF in place, so the stored area holds
                    // max-level coordinates.
                    matrix.mapRect(point.area)

                    points.add(point)
                }
            }

            val imagePath = json.optString("image_file")
            // optString returns an empty string for a missing key, so audioPath is empty rather
            // than null here.
            val audioPath = json.optString("audio_file")
            val description = json.optString("description")
            val useAudio = json.optBoolean("use_audio")
            val hasTimecodes = json.optBoolean("timecodes")
            val hasEndTimecodes = json.optBoolean("end_timecodes")
            val displayDescription = json.optBoolean("display_description")
            val displayZoomDescription = json.optBoolean("display_zoom_description")

            // The default is opaque white, which reads the same in either channel order.
            val hexaBgColor = json.optString("bg_color", "#FFFFFFFF")
            val bgColor = parseRgba(hexaBgColor)

            val hexaDescriptionBgColor = json.optString("description_bg_color", "#FFFFFFFF")
            val descriptionBgColor = parseRgba(hexaDescriptionBgColor)
            // If max_zoom is absent, the maximum zoom is 5.
            val maxZoom = json.optInt("max_zoom", DEFAULT_MAX_ZOOM)

            // The size uses the max-level dimensions, which matches the coordinate space of the
            // rescaled areas.
            val size = Point(maxLevelWidth, maxLevelHeight)

            return ZoomConfig(imagePath, audioPath, description, useAudio, hasTimecodes,
                hasEndTimecodes, displayDescription, displayZoomDescription, bgColor, descriptionBgColor,
                maxZoom, size, points)
        }

        // Colors are serialized as #RRGGBBAA (ex: #000000FF); reorder the channels parsed as #AARRGGBB
        private fun parseRgba(colorString: String) : Int {
            val parsedColor = Color.parseColor(colorString)
            // For example, "#000000FF" parses as alpha 0x00, red 0x00, green 0x00, blue 0xFF; the
            // channels are moved to alpha 0xFF and RGB 0x00, which is opaque black.
            return Color.argb(Color.blue(parsedColor), Color.alpha(parsedColor), Color.red(parsedColor), Color.green(parsedColor))
        }
    }
}
