/*
 * Image view that draws its content scaled by scaleFactor.
 */
package com.aldenor.orpheodroidui.stop.draganddrop

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class ScaledView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = -1
) : AppCompatImageView(context, attrs, defStyleAttr) {

    // Scale applied to the canvas before drawing the image
    var scaleFactor: Float = 1f

    override fun onDraw(canvas: Canvas) {
        canvas.save()
        // The scale pivots on the canvas origin, so a factor of 0.5 draws the image at half size
        // anchored top-left; save and restore keep the scale from affecting later drawing.
        canvas.scale(scaleFactor, scaleFactor)
        super.onDraw(canvas)
        canvas.restore()
    }

}
