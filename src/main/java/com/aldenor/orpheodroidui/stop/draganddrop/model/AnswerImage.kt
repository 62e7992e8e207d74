/*
 * Holds an answer's two optional bitmaps alongside its option index.
 */
package com.aldenor.orpheodroidui.stop.draganddrop.model

import android.graphics.Bitmap

data class AnswerImage constructor(
    val image: Bitmap?,
    val imageResult: Bitmap?,
    val optionIndex: Int
)
