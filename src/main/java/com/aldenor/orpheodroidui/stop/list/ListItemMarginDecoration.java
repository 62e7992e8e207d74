/*
 * Adds a top offset of itemMarginPx to every item except the first.
 */
package com.aldenor.orpheodroidui.stop.list;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.aldenor.orpheodroidui.stop.list.base.MarginItemDecoration;

/**
 * Space between the items of a vertical list.
 */
public class ListItemMarginDecoration extends MarginItemDecoration {

    public ListItemMarginDecoration(int itemMarginPx) {
        super(itemMarginPx);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Position 0 and NO_POSITION (-1) get no offset, so the list has no margin above its first
        // item.
        if (parent.getChildAdapterPosition(view) > 0) {
            outRect.top = itemMarginPx;
        }
    }
}
