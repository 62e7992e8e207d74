package com.aldenor.orpheodroidui.stop.draganddrop

import android.view.MotionEvent

/**
 * Decides, from the touch events of a view, when a drag starts (then calls dragListener).
 */
interface StartDragBehaviour {
    fun onMotion(motionEvent: MotionEvent, dragListener: () -> Unit): Boolean
}
