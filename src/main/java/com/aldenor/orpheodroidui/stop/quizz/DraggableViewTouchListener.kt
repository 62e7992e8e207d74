/*
 * Turns touches on a view into drag callbacks along one axis. A down event records the raw screen
 * position. While no drag has started, each move event compares horizontal and vertical travel
 * from that point. When the travel runs along the chosen axis, onStartDragListener fires once and
 * dragging begins, and every move after that fires onDragListener. Up or cancel ends dragging and
 * fires onDropListener.
 */
package com.aldenor.orpheodroidui.stop.quizz

import android.graphics.PointF
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import kotlin.math.abs

class DraggableViewTouchListener : View.OnTouchListener {
    var onDragListener: ((view: View, event: MotionEvent) -> Unit)? = null
    var onDropListener: ((view: View, event: MotionEvent) -> Unit)? = null
    var onStartDragListener: ((view: View)-> Unit)? = null

    private var isDragging = false
    private var downPosition = PointF(0.0f, 0.0f)
    /**
     * When true, a move starts a drag if dy >= dx; when false, it starts one if dx >= dy. Equal
     * travel passes in both modes.
     */
    var dragVertically = true
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        LinearLayout(v.context).orientation

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Raw coordinates are screen-based, so they stay steady even if the dragged view
                // moves under the finger.
                val newX = event.rawX
                val newY = event.rawY
                downPosition = PointF(newX, newY)

                return true
            }

            MotionEvent.ACTION_MOVE -> {
                if (!isDragging) {
                    val dx = abs(downPosition.x - event.rawX)
                    val dy = abs(downPosition.y - event.rawY)
                    // Prevent dragging in the wrong direction
                    if ((!dragVertically && dx < dy) || (dragVertically && dx > dy)) {
                        // isDragging stays false, so the next move is checked again against the
                        // same down point. For example, with dragVertically true, dx 10 and dy 4
                        // is refused.
                        return false
                    }

                    onStartDragListener?.invoke(v)

                    isDragging = true
                }

                onDragListener?.invoke(v, event)

                return true
            }

            // The drop callback also fires after a plain tap, when no drag ever started.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                isDragging = false
                onDropListener?.invoke(v, event)
                return true
            }
        }
        return false
    }
}
