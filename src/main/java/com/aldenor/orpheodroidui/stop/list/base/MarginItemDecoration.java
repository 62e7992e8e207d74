/*
 * Base for list decorations that share one margin in pixels, set at construction. It adds no
 * offsets itself; concrete subclasses read itemMarginPx.
 */
package com.aldenor.orpheodroidui.stop.list.base;

import androidx.recyclerview.widget.RecyclerView;

public abstract class MarginItemDecoration extends RecyclerView.ItemDecoration {

    protected int itemMarginPx;

    public MarginItemDecoration(int itemMarginPx) {
        this.itemMarginPx = itemMarginPx;
    }

}
