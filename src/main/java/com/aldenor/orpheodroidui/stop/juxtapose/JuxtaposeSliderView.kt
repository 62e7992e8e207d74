/*
 * Turns touches along one axis into an integer progress value and reports changes through a
 * callback. The progress setter clamps into min..max and calls the listener only when the clamped
 * value differs from the current one.
 */
package com.aldenor.orpheodroidui.stop.juxtapose

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.math.MathUtils

class JuxtaposeSliderView : View {
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?) : super(context)

    enum class Orientation {
        Horizontal, Vertical
    }

    var min: Int = 0
        set(value) {
            // The min and max setters each clamp against the other, so a new min is capped at max
            // and a new max is raised to min.
            field = if (value > max) max else value
        }

    var max: Int = 100
        set(value) {
            field = if (value < min) min else value
        }

    var progress: Int = min
        set(value) {
            val newValue = MathUtils.clamp(value, min, max)
            if (newValue != field) {
                field = newValue
                onProgressChangeListener?.invoke(field)
            }
        }

    var orientation: Orientation = Orientation.Horizontal

    var onProgressChangeListener: ((Int) -> Unit)? = null

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        val eventPosition = if (orientation == Orientation.Horizontal)
            (event?.x ?: 0.0f)
        else
            (event?.y ?: 0.0f)

        val divider = if (orientation == Orientation.Horizontal)
            width
        else
            height

        // A horizontal view 400 wide touched at x = 100 gives 100 / 400 * 100 = 25; touches
        // outside the view give values below 0 or above 100, which the setter clamps.
        val progressValueInPercentage = eventPosition / divider * 100

        progress = progressValueInPercentage.toInt()

        // Returning true consumes the down event, so the move events of the same drag keep
        // arriving here.
        return true
    }
}
