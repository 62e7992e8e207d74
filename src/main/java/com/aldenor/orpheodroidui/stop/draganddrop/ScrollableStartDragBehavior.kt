/*
 * Turns a touch held for half a second into a drag start. Down and up/cancel events feed a
 * BehaviorSubject. A debounced pipeline then calls the most recent drag listener on the main
 * thread, but only when DOWN is still the latest state after 500ms without another event.
 */
package com.aldenor.orpheodroidui.stop.draganddrop

import android.content.Context
import android.util.Log
import android.view.MotionEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject
import java.util.concurrent.TimeUnit

class ScrollableStartDragBehavior(val context: Context) : StartDragBehaviour {

    enum class MotionState {
        DOWN,
        UP
    }

    private val motionStateSubject: Subject<MotionState> = BehaviorSubject.create()

    /**
     * Replaced on every onMotion call, so the debounced pipeline always invokes the listener from
     * the latest touch.
     */
    private var dragListener : () -> Unit = {}

    init {
        motionStateSubject
            .debounce(500L, TimeUnit.MILLISECONDS)
            .filter { it == MotionState.DOWN }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Records the press as finished once the drag starts, so the subject's latest
                // state is no longer DOWN.
                motionStateSubject.onNext(MotionState.UP)
                dragListener()
            }
    }

    override fun onMotion(motionEvent: MotionEvent, dragListener: () -> Unit): Boolean {

        Log.d("MOTION", motionEvent.action.toString())

        this.dragListener = dragListener

        return when (motionEvent.action) {
            MotionEvent.ACTION_DOWN -> {
                Log.d("MOTION", "DOWN")
                motionStateSubject.onNext(MotionState.DOWN)
                true
            }
            // Release and cancel both end the press. If either comes within 500ms of DOWN, it
            // replaces DOWN in the debounce window. For example, DOWN at 0ms then UP at 300ms
            // emits only UP at 800ms, which the filter drops, so no drag starts.
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                Log.d("MOTION", "UP")
                motionStateSubject.onNext(MotionState.UP)
                true
            }
            else -> {
                false
            }
        }
    }


}
