/*
 * Represents one zoom target read from JSON: id, start and end timecodes, an HTML string, a
 * thumbnail path and a rectangle. A missing timecode defaults to -1 and a missing coordinate to 0.
 * The area RectF is mutable, and ZoomConfig.fromJson rescales it in place.
 */
package com.aldenor.orpheodroidui.stop.zoom

import android.graphics.RectF

import org.json.JSONObject

data class ZoomPoint(
    val id: Int,
    val timecode: Int,
    var timecodeEnd: Int,
    val html: String,
    val thumbPath: String,
    val area: RectF
) {

    companion object {

        fun fromJson(json: JSONObject): ZoomPoint {
            val id = json.optInt("id")
            // -1 marks a timecode that is absent; the init block checks for this same value on the
            // end timecode.
            val timecode = json.optInt("timecode", -1)
            val endTimecode = json.optInt("end_timecode", -1)
            val html = json.optString("html")
            val thumbPath = json.optString("thumb")

            val x1 = json.optInt("x_start").toFloat()
            val y1 = json.optInt("y_start").toFloat()
            val x2 = json.optInt("x_end").toFloat()
            val y2 = json.optInt("y_end").toFloat()
            // RectF takes left, top, right, bottom, and the order is not checked, so an end
            // coordinate smaller than its start gives a negative width or height.
            val area = RectF(x1, y1, x2, y2)

            return ZoomPoint(id, timecode, endTimecode, html, thumbPath, area)
        }
    }

    init {
        // Sans timecode de fin, le point se termine à son timecode de début.
        if (timecodeEnd == -1) {
            timecodeEnd = timecode
        }
    }
}
