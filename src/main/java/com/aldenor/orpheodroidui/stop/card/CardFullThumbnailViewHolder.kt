/*
 * A stop-list item holder that uses the full-width layout and also shows the stop's keycode when
 * the stop carries the list_display_keycode TourML property.
 */
package com.aldenor.orpheodroidui.stop.card

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager
import com.aldenor.orpheodroidui.R
import com.aldenor.orpheodroidui.stop.list.viewholder.FullThumbnailViewHolder

class CardFullThumbnailViewHolder(containerView: View) : FullThumbnailViewHolder(containerView) {

    override fun shouldDisplayKeycode(): Boolean {
        val property = TourMLManager.getInstance().isProperty(this.stop, "list_display_keycode")
        // Either the base rule or the property is enough to show the keycode, so the property can
        // only add the keycode and never hides one the base class shows.
        return super.shouldDisplayKeycode() || property
    }

    companion object {
        /**
         * Inflates with attachToRoot false, so the parent's layout params apply to the item but
         * the caller stays responsible for adding the view.
         */
        @JvmStatic fun instance(parent: ViewGroup): CardFullThumbnailViewHolder {
            return CardFullThumbnailViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.stop_list_item_full_width, parent, false)
            )
        }
    }
}
