/*
 * Links a bitmap and answer index to a replaceable, nullable ImageAnswer, plus a mutable isRight
 * flag.
 */
package com.aldenor.orpheodroidui.stop.draganddrop.view_model

import android.graphics.Bitmap

data class ImageOption(
    val image : Bitmap,
    val answerIndex : Int,
    var userAnswer : ImageAnswer?,
    var isRight : Boolean
)
