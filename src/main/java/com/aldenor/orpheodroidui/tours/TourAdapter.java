package com.aldenor.orpheodroidui.tours;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.aldenor.orpheodroidmodel.tourml.extended.TourRef;
import com.aldenor.orpheodroidui.R;

import java.util.List;

/**
 * Adapter for the Tours RecyclerView.
 */
public class TourAdapter extends BaseTourAdapter<TourAdapter.TourViewHolder> {

    protected List<TourRef> tours;
    // width or height depending on tour list orientation
    protected int itemSize;
    protected int lastItemOffset;
    protected int orientation;

    /**
     * Constructor
     *
     * @param tours       The tours list
     * @param orientation Tours list orientation, horizontal or vertical
     */
    public TourAdapter(List<TourRef> tours, int orientation) {
        this.tours = tours;
        this.orientation = orientation;
    }

    @Override
    public TourViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TourItemView tourItemView = new TourItemView(parent.getContext());
        // Placeholder parameters. The real size along the list axis is set in onBindViewHolder.
        tourItemView.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new TourViewHolder(tourItemView);
    }

    @Override
    public void onBindViewHolder(TourViewHolder viewHolder, int position) {
        TourItemView tourItemView = (TourItemView) viewHolder.itemView;
        tourItemView.updateView(tours.get(position));
        // Only the last item gets the extra offset. Every other item gets a divider gap through
        // padding on its bottom or right side, depending on orientation.
        int offset = 0;
        if (getItemCount() != position + 1) {
            int dividerHeight =
                    tourItemView.getContext().getResources().getDimensionPixelSize(R.dimen.tour_list_item_divider_height);
            // draw divider lines between tour items, but not after the last one
            if (orientation == LinearLayout.VERTICAL) {
                tourItemView.setPadding(0, 0, 0, dividerHeight);
            } else { // LinearLayout.HORIZONTAL
                tourItemView.setPadding(0, 0, dividerHeight, 0);
            }
        } else { // last item
            // if there is the remaining offset,
            // add it to the last item so it has the right width
            offset = lastItemOffset;
        }
        // update layouts
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) tourItemView.getLayoutParams();
        // itemSize sets height in vertical lists and width in horizontal ones. Example: itemSize
        // 333 with lastItemOffset 1 makes the last item 334 px. Both stay 0 until updateItemSize
        // is called.
        layoutParams.height = orientation == LinearLayout.VERTICAL
                ? itemSize + offset
                : ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.width = orientation == LinearLayout.VERTICAL
                ? ViewGroup.LayoutParams.MATCH_PARENT
                : itemSize + offset;
        tourItemView.setLayoutParams(layoutParams);
    }

    @Override
    public int getItemCount() {
        return tours.size();
    }

    @Override
    public void updateItemSize(int itemSize, int lastItemOffset) {
        this.itemSize = itemSize;
        this.lastItemOffset = lastItemOffset;
        // update UI since item sizes have been changed
        notifyDataSetChanged();
    }

    public static class TourViewHolder extends RecyclerView.ViewHolder {

        public TourViewHolder(TourItemView itemView) {
            super(itemView);
        }
    }
}
