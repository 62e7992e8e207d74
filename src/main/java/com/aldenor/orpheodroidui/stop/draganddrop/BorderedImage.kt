/*
 * Builds a new bitmap that frames the source in a solid-colour border 12dp wide on every side.
 */
package com.aldenor.orpheodroidui.stop.draganddrop

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.TypedValue

class BorderedImage {

    companion object {
        fun withBorder(bmp: Bitmap, borderColor: Int, resources: Resources): Bitmap {

            val borderSizeDp = 12f

            // Converts dp to pixels for the screen density: at density 2.0 the border is 24px, so
            // a 100x100 bitmap becomes 148x148 (sizes are truncated by toInt).
            val borderSize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                borderSizeDp,
                resources.getDisplayMetrics())

            val dstBmp = Bitmap.createBitmap(
                (bmp.width + borderSize * 2).toInt(),
                (bmp.height + borderSize * 2).toInt(),
                bmp.config!!)

            val canvas = Canvas(dstBmp)
            // The whole canvas is filled with the border colour first, and the source drawn at the
            // border offset then covers the middle, so only the frame stays visible.
            canvas.drawColor(borderColor)

            canvas.drawBitmap(
                bmp,
                borderSize,
                borderSize,
                null)

            return dstBmp
        }
    }
}
