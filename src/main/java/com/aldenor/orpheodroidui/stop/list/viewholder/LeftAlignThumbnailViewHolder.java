/*
 * Row holder with a thumbnail sized from a dimension resource, whose whole row is coloured as a
 * state-list background. updateUi builds a fresh background for each bound stop from the stop's
 * banner colour, or from the configured colour when the stop has none.
 */
package com.aldenor.orpheodroidui.stop.list.viewholder;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidutils.Color;

public class LeftAlignThumbnailViewHolder extends BaseItemViewHolder {

    public static LeftAlignThumbnailViewHolder instance(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.stop_list_item_left_align, parent, false);
        return new LeftAlignThumbnailViewHolder(view);
    }

    public LeftAlignThumbnailViewHolder(View containerView) {
        super(containerView);
    }

    @Override
    public void updateUi(Stop stop, IDataPersistence dataPersistence) {
        super.updateUi(stop, dataPersistence);

        // Update banner color
        Integer backgroundColor = TourMLManager.getInstance().getColorProperty(stop, "poi_banner_color");
        if (backgroundColor == null) {
            backgroundColor = itemBGColor;
        }

        // Pressed, focused and selected states use the colour that Color.alterColor derives with
        // factor 0.8. Inactive stops use the base colour in every state, so they show no press
        // feedback.
        int darkBackgroundColor = Color.alterColor(backgroundColor, 0.8f);
        boolean isInactive = stop.getView().equalsIgnoreCase("POI Inactive");
        if (isInactive) {
            darkBackgroundColor = backgroundColor;
        }

        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(darkBackgroundColor));
        stateListDrawable.addState(new int[] {android.R.attr.state_focused}, new ColorDrawable(darkBackgroundColor));
        stateListDrawable.addState(new int[] {android.R.attr.state_selected}, new ColorDrawable(darkBackgroundColor));
        // The empty state set matches any state, and StateListDrawable uses the first match. This
        // default must therefore be added last, or it would mask the other states.
        stateListDrawable.addState(new int[] {  }, new ColorDrawable(backgroundColor));
        itemView.setBackground(stateListDrawable);
    }

    @Override
    protected int getEstimatedVignetteSize() {
        return itemView.getContext().getResources().getDimensionPixelSize(R.dimen.stop_list_left_align_thumbnail_height);
    }
}
