/*
 * Adds half the margin on each side of an inner column border, and a full margin above every row
 * but the first.
 */
package com.aldenor.orpheodroidui.stop.list.grid;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aldenor.orpheodroidui.stop.list.base.MarginItemDecoration;

/**
 * Space between the rows and the columns of a grid.
 */
public class GridItemMarginDecoration extends MarginItemDecoration {

    public GridItemMarginDecoration(int itemMarginPx) {
        super(itemMarginPx);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Nothing is added for a view without an adapter position or for a list not laid out by a
        // GridLayoutManager.
        if (position == RecyclerView.NO_POSITION || !(parent.getLayoutManager() instanceof GridLayoutManager)) return;

        GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
        int spanCount = layoutManager.getSpanCount();
        GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();

        // Half of the margin on each side of a column border
        if (params.getSpanSize() < spanCount) {
            // With 3 spans and 16 px, column 0 gets right 8, column 1 gets left 8 and right 8, and
            // column 2 gets left 8. Inner gaps are then 16 and the outer edges 0, and an item
            // spanning all columns gets none.
            if (params.getSpanIndex() > 0) outRect.left = itemMarginPx / 2;
            if (params.getSpanIndex() + params.getSpanSize() < spanCount) outRect.right = itemMarginPx / 2;
        }

        if (layoutManager.getSpanSizeLookup().getSpanGroupIndex(position, spanCount) > 0) {
            outRect.top = itemMarginPx;
        }
    }
}
