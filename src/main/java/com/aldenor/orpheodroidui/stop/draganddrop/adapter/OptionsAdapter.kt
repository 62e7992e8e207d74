/*
 * Shows each option image of a GameAsset together with the answer dropped on it, if any. Each bind
 * attaches an AnswerDropListener. Its AnswerConsumer looks the dropped index up in the adapter's
 * own answer list, stores that answer on the option, redraws the cell and tells the
 * AnswerGameListener, and the listener's checkAnswer decides isRightAnswer. setAnswerResult
 * records an outcome, which picks the image and the frame colour.
 */
package com.aldenor.orpheodroidui.stop.draganddrop.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.aldenor.orpheodroidui.databinding.StopDraganddropOptionCellBinding
import com.aldenor.orpheodroidui.stop.draganddrop.AnswerConsumer
import com.aldenor.orpheodroidui.stop.draganddrop.AnswerDropListener
import com.aldenor.orpheodroidui.stop.draganddrop.BorderedImage
import com.aldenor.orpheodroidui.stop.draganddrop.model.GameAsset
import com.aldenor.orpheodroidui.stop.draganddrop.model.OptionRaw
import com.aldenor.orpheodroidui.stop.draganddrop.view_model.ImageAnswer
import com.aldenor.orpheodroidui.stop.draganddrop.view_model.ImageOption

/**
 * The targets on which the answers are dropped. An option shows the answer it received, framed with the colour of the result.
 */
class OptionsAdapter : RecyclerView.Adapter<OptionsAdapter.ViewHolder>() {

    var options: List<ImageOption> = listOf()
        private set

    // The answers of the game, to find the one dropped by its optionIndex
    private var answers: List<ImageAnswer> = listOf()
    private var listener: AnswerGameListener? = null
    /**
     * Defaults until setColors is called; changing the colours redraws every cell.
     */
    private var colorRightAnswer = Color.GREEN
    private var colorWrongAnswer = Color.RED

    fun setListener(listener: AnswerGameListener?) {
        this.listener = listener
    }

    fun setColors(colorRightAnswer: Int, colorWrongAnswer: Int) {
        this.colorRightAnswer = colorRightAnswer
        this.colorWrongAnswer = colorWrongAnswer
        notifyDataSetChanged()
    }

    /**
     * Restores a saved game: each option finds its OptionRaw by answerIndex and its answer by
     * userAnswerIndex. Raw (answerIndex 2, userAnswerIndex 5, isRight true) shows answer 5 framed
     * as right on option 2. If answer 5 has no image, it was filtered out, so the option stays
     * empty and not right.
     */
    fun fill(gameAsset: GameAsset, optionsRaw: MutableList<OptionRaw>, answersRaw: MutableList<Int>) {
        answers = gameAsset.answer.filter { it.image != null }.map {
            ImageAnswer(it.image!!, it.imageResult ?: it.image, it.optionIndex, it.optionIndex in answersRaw)
        }
        options = gameAsset.option.filter { it.image != null }.map { target ->
            val raw = optionsRaw.find { it.answerIndex == target.answerIndex }
            val userAnswer = answers.find { it.optionIndex == raw?.userAnswerIndex }
            ImageOption(target.image!!, target.answerIndex, userAnswer, userAnswer != null && raw?.isRight == true)
        }
        notifyDataSetChanged()
    }

    fun setAnswerResult(isRight: Boolean, optionIndex: Int) {
        // The parameter is matched against the answerIndex of the options; an unknown index is
        // ignored.
        val position = options.indexOfFirst { it.answerIndex == optionIndex }
        if (position == -1) return
        options[position].isRight = isRight
        notifyItemChanged(position)
    }

    fun revertAnswer(option: ImageOption) {
        // Empties the option, which is matched by identity, and clears its result so the cell
        // shows no answer.
        option.userAnswer = null
        option.isRight = false
        notifyItemChanged(options.indexOfFirst { it === option })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(StopDraganddropOptionCellBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val option = options[position]
        val binding = holder.binding
        binding.image.setImageBitmap(option.image)

        val answer = option.userAnswer
        if (answer == null) {
            binding.userAnswerImageView.setImageBitmap(null)
            binding.userAnswerImageView.visibility = View.INVISIBLE
        } else {
            val resources = binding.root.resources
            // A right answer shows its imageResult framed in the right colour; a wrong one shows
            // the plain image framed in the wrong colour.
            binding.userAnswerImageView.setImageBitmap(
                if (option.isRight) BorderedImage.withBorder(answer.imageResult, colorRightAnswer, resources)
                else BorderedImage.withBorder(answer.image, colorWrongAnswer, resources)
            )
            binding.userAnswerImageView.visibility = View.VISIBLE
        }

        // A new listener is built on every bind, capturing this option and this position.
        AnswerDropListener(binding.root, position, object : AnswerConsumer {
            override fun consumeAnswer(index: Int) {
                // An index with no matching answer is dropped without any change.
                val dropped = answers.find { it.optionIndex == index } ?: return
                option.userAnswer = dropped
                notifyItemChanged(position)
                listener?.processAnswer(option, binding.userAnswerImageView)
            }

            override fun isRightAnswer(answerIndex: Int): Boolean {
                val answer = answers.find { it.optionIndex == answerIndex } ?: return false
                // Without a listener, every answer counts as wrong.
                return listener?.checkAnswer(option, answer) == true
            }

            // Free while no answer is stored on the option.
            override fun isFree(): Boolean = option.userAnswer == null
        })
    }

    override fun getItemCount(): Int = options.size

    class ViewHolder(val binding: StopDraganddropOptionCellBinding) : RecyclerView.ViewHolder(binding.root)
}
