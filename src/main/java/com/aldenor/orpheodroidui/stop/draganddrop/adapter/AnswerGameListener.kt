package com.aldenor.orpheodroidui.stop.draganddrop.adapter

import android.widget.ImageView
import com.aldenor.orpheodroidui.stop.draganddrop.view_model.ImageAnswer
import com.aldenor.orpheodroidui.stop.draganddrop.view_model.ImageOption

/**
 * Told by the OptionsAdapter when an answer is dropped on an option.
 */
interface AnswerGameListener {
    fun processAnswer(option: ImageOption, imageView: ImageView)
    fun checkAnswer(option: ImageOption, answer: ImageAnswer): Boolean
}
