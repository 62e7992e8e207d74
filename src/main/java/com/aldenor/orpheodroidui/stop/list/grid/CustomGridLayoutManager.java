/*
 * Extends GridLayoutManager so that, when the adapter holds an odd number of items, the last item
 * takes a span size of 2, which fills the whole last row of a two-column grid. The inner lookup
 * keeps its own copy of the item count, and onItemsChanged refreshes it from the adapter.
 */
package com.aldenor.orpheodroidui.stop.list.grid;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class CustomGridLayoutManager extends GridLayoutManager {

    private GridSpanSizeLookup gridSpanSizeLookup;

    public CustomGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        init();
    }

    public CustomGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);

        init();
    }

    public CustomGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);

        init();
    }

    private void init() {
        // Starts at 0 items, so every position spans 1 until onItemsChanged supplies the real
        // count.
        gridSpanSizeLookup = new GridSpanSizeLookup(0);
        setSpanSizeLookup(gridSpanSizeLookup);
    }

    @Override
    public void onItemsChanged(final RecyclerView recyclerView) {
        super.onItemsChanged(recyclerView);

        // RecyclerView calls this when the adapter reports a data-set change. With no adapter the
        // count falls back to 0, which makes every span size 1.
        int itemsCount = 0;
        if (recyclerView.getAdapter() != null) {
            itemsCount = recyclerView.getAdapter().getItemCount();
        }
        gridSpanSizeLookup.setItemCount(itemsCount);
    }


    private class GridSpanSizeLookup extends SpanSizeLookup {

        private int itemCount;

        GridSpanSizeLookup(int itemCount) {
            this.itemCount = itemCount;
        }

        @Override
        public int getSpanSize(int position) {
            // Example with 5 items: positions 0 to 3 get span 1 and position 4 gets span 2. With 4
            // items, every position gets span 1.
            if (itemCount % 2 != 0 && position >= (itemCount - 1)) {
                return 2;
            }
            return 1;
        }

        void setItemCount(int itemCount) {
            this.itemCount = itemCount;
            // Cached span indexes were computed with the old count, so they are dropped here;
            // otherwise the grid would keep laying out the last item for the old count.
            this.invalidateSpanIndexCache();
        }
    }
}
