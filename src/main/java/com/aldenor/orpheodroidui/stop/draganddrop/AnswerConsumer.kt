/*
 * Contract for a drop target that takes dragged answers by index and reports whether it is free.
 */
package com.aldenor.orpheodroidui.stop.draganddrop

interface AnswerConsumer {
    fun consumeAnswer(index: Int)
    fun isRightAnswer(answerIndex: Int): Boolean
    fun isFree() : Boolean
}
