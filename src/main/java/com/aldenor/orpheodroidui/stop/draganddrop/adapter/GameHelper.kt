package com.aldenor.orpheodroidui.stop.draganddrop.adapter

import com.aldenor.orpheodroidui.stop.draganddrop.model.OptionRaw
import com.aldenor.orpheodroidui.stop.draganddrop.view_model.ImageAnswer
import com.aldenor.orpheodroidui.stop.draganddrop.view_model.ImageOption

/**
 * Game state to save: answers are identified by their optionIndex, which survives the reshuffling on reload.
 */
object GameHelper {

    fun getDetachedAnswers(answers: List<ImageAnswer>): ArrayList<Int> =
        answers.filter { it.detached }.mapTo(ArrayList()) { it.optionIndex }

    fun getOptionsState(options: List<ImageOption>): ArrayList<OptionRaw> =
        options.mapTo(ArrayList()) { OptionRaw(it.answerIndex, it.userAnswer?.optionIndex, it.isRight) }
}
