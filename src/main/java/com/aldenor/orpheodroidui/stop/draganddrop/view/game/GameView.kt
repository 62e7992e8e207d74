/*
 * Declares the calls a presenter drives to render the game, show or revert results, toggle
 * progress, freeze input, set question text and supply a Context.
 */
package com.aldenor.orpheodroidui.stop.draganddrop.view.game

import android.content.Context
import android.widget.ImageView

import com.aldenor.orpheodroidui.stop.draganddrop.model.GameAsset
import com.aldenor.orpheodroidui.stop.draganddrop.view_model.ImageAnswer
import com.aldenor.orpheodroidui.stop.draganddrop.view_model.ImageOption

internal interface GameView {
    /**
     * Nullable, and ImageFromAssetHandler passes it straight into bitmap creation.
     */
    fun context(): Context?
    fun renderGame(gameAsset: GameAsset)
    fun renderResult(isRight: Boolean, optionIndex: Int)
    fun revertResult(option: ImageOption, answer: ImageAnswer, imageView: ImageView)
    fun redirectToBravo()
    fun showProgress()
    fun hideProgress()
    fun freeze()

    fun setQuestion(question: String)
}
