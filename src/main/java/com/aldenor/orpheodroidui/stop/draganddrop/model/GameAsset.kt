/*
 * Bundles the target and answer images that GameView.renderGame receives.
 */
package com.aldenor.orpheodroidui.stop.draganddrop.model

data class GameAsset constructor(
    val option: List<TargetImage>,
    val answer: List<AnswerImage>
)
