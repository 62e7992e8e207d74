/*
 * Lists the answer images of a GameAsset. When ScrollableStartDragBehavior reports a drag on a
 * cell, the cell starts a system drag that carries its optionIndex and then hides itself. The cell
 * comes back when answerReturned or returnAnswer is called with that index, or when the drag ends
 * without a drop, which the RecyclerView's drag listener detects.
 */
package com.aldenor.orpheodroidui.stop.draganddrop.adapter

import android.annotation.SuppressLint
import android.view.DragEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.aldenor.orpheodroidui.databinding.StopDraganddropAnswerCellBinding
import com.aldenor.orpheodroidui.stop.draganddrop.AnswerDetachListener
import com.aldenor.orpheodroidui.stop.draganddrop.ScrollableStartDragBehavior
import com.aldenor.orpheodroidui.stop.draganddrop.StartDragBehaviour
import com.aldenor.orpheodroidui.stop.draganddrop.model.GameAsset
import com.aldenor.orpheodroidui.stop.draganddrop.view_model.DragLocalState
import com.aldenor.orpheodroidui.stop.draganddrop.view_model.ImageAnswer

/**
 * The images to drag onto the options. A dragged answer is detached (hidden) until it is returned.
 */
class AnswersAdapter : RecyclerView.Adapter<AnswersAdapter.ViewHolder>() {

    var options: List<ImageAnswer> = listOf()
        private set

    /**
     * Answers without an image are left out, and imageResult falls back to image. An answer whose
     * optionIndex is listed in answersRaw starts detached: answersRaw [2] hides the answer with
     * optionIndex 2.
     */
    fun fill(gameAsset: GameAsset, answersRaw: MutableList<Int>) {
        options = gameAsset.answer.filter { it.image != null }.map {
            ImageAnswer(it.image!!, it.imageResult ?: it.image, it.optionIndex, it.optionIndex in answersRaw)
        }
        notifyDataSetChanged()
    }

    fun answerReturned(index: Int) {
        val position = options.indexOfFirst { it.optionIndex == index }
        // An index that matches no answer is ignored.
        if (position == -1) return
        options[position].detached = false
        notifyItemChanged(position)
    }

    fun returnAnswer(answer: ImageAnswer) {
        answerReturned(answer.optionIndex)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(StopDraganddropAnswerCellBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(options[position])
    }

    override fun getItemCount(): Int = options.size

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        // The dragged cell is hidden, so the list is told of the end of the drag; a drop back on the list is refused, which cancels the drag
        recyclerView.setOnDragListener { _, event ->
            val localState = event.localState as? DragLocalState
            if (event.action == DragEvent.ACTION_DRAG_ENDED && localState != null && !localState.isDropped) {
                (recyclerView.findContainingViewHolder(localState.view) as? ViewHolder)?.dragCanceled()
            }
            // Returning true for ACTION_DRAG_STARTED is what keeps ACTION_DRAG_ENDED coming to
            // this listener.
            event.action != DragEvent.ACTION_DROP
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    class ViewHolder(private val binding: StopDraganddropAnswerCellBinding) :
        RecyclerView.ViewHolder(binding.root), AnswerDetachListener {

        private val startDragBehaviour: StartDragBehaviour = ScrollableStartDragBehavior(binding.root.context)
        private var answer: ImageAnswer? = null

        init {
            itemView.setOnTouchListener { _, event -> startDragBehaviour.onMotion(event) { startDrag() } }
        }

        fun bind(answer: ImageAnswer) {
            this.answer = answer
            binding.image.setImageBitmap(answer.image)
            // Visibility is set on every bind because holders are recycled between answers.
            itemView.visibility = if (answer.detached) View.INVISIBLE else View.VISIBLE
        }

        private fun startDrag() {
            val answer = answer ?: return
            // A hidden answer cannot be dragged a second time.
            if (answer.detached) return
            val shadow = View.DragShadowBuilder(getShadowView(binding.image))
            // The local state carries itemView, which the list's drag listener uses to find this
            // holder when the drag ends.
            ViewCompat.startDragAndDrop(itemView, null, shadow, DragLocalState(itemView, answerIndex = answer.optionIndex), 0)
            answerDetached()
        }

        override fun answerDetached() {
            answer?.detached = true
            itemView.visibility = View.INVISIBLE
        }

        /**
         * A null view falls back to the answer image.
         */
        override fun getShadowView(view: View?): View = view ?: binding.image

        /**
         * Shows the cell again and clears the detached flag, so the answer can be dragged anew.
         */
        override fun dragCanceled() {
            answer?.detached = false
            itemView.visibility = View.VISIBLE
        }
    }
}
