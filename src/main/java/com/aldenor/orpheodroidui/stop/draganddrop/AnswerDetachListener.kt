/*
 * Callbacks for a dragged answer: detach, shadow view lookup and drag cancellation.
 */
package com.aldenor.orpheodroidui.stop.draganddrop

import android.view.View

interface AnswerDetachListener {

    fun answerDetached()

    fun getShadowView(view: View?): View

    fun dragCanceled()

}
