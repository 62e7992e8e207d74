package com.aldenor.orpheodroidui.tours;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Lets the list push a computed item size to any tour adapter, whatever its holder type.
 */
public abstract class BaseTourAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Updates the adapter item size.
     *
     * @param itemSize       The new item size to be applied to items
     * @param lastItemOffset The additional offset to be applied to the last item in the list
     */
    public abstract void updateItemSize(int itemSize, int lastItemOffset);
}
