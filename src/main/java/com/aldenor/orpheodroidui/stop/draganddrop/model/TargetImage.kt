/*
 * Pairs an optional target bitmap with an answer index.
 */
package com.aldenor.orpheodroidui.stop.draganddrop.model

import android.graphics.Bitmap

data class TargetImage constructor(
    val image: Bitmap?,
    val answerIndex: Int
)
