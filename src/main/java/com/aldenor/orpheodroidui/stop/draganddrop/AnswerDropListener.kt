/*
 * Attaches a drag listener to a drop-target view that logs each drag event with the target's
 * position. On a drop it passes the dragged answer index to the AnswerConsumer and flags the
 * drag's DragLocalState as dropped. For every other event it returns the consumer's isFree result.
 */
package com.aldenor.orpheodroidui.stop.draganddrop

import android.util.Log
import android.view.DragEvent
import android.view.View
import com.aldenor.orpheodroidui.stop.draganddrop.view_model.DragLocalState

class AnswerDropListener(view: View,
                         val position: Int,
                         val answerConsumer: AnswerConsumer) {

    init {
        attachToView(view)
    }

    private fun attachToView(view: View) {
        view.setOnDragListener { v, event ->
            when (event.action) {
                DragEvent.ACTION_DRAG_STARTED ->
                    Log.d(AnswerDropListener::class.java.simpleName, "ACTION_DRAG_STARTED " + this.position)
                DragEvent.ACTION_DRAG_ENTERED ->
                    Log.d(AnswerDropListener::class.java.simpleName, "ACTION_DRAG_ENTERED " + this.position)
                DragEvent.ACTION_DRAG_ENDED ->
                    Log.d(AnswerDropListener::class.java.simpleName, "ACTION_DRAG_ENDED " + this.position)
                DragEvent.ACTION_DRAG_EXITED ->
                    Log.d(AnswerDropListener::class.java.simpleName, "ACTION_DRAG_EXITED " + this.position)
                DragEvent.ACTION_DROP ->
                    Log.d(AnswerDropListener::class.java.simpleName, "ACTION_DROP " + this.position)
            }
            if (event.action == DragEvent.ACTION_DROP) {
                // The drag must have been started with a DragLocalState as its local state; any
                // other local state makes this cast throw.
                val localState = event.localState as DragLocalState

                answerConsumer.consumeAnswer(localState.answerIndex)

                localState.isDropped = true
                true
            } else {
                // Returning false for ACTION_DRAG_STARTED makes Android stop sending this view
                // events for the rest of that drag, so a target that is not free never receives
                // the drop.
                answerConsumer.isFree()
            }
        }
    }
}
