/*
 * Default holder factory for ListAdapter: VIEW_TYPE_LEFT_ALIGN yields a left-aligned thumbnail
 * holder, and every other view type yields a full thumbnail holder.
 */
package com.aldenor.orpheodroidui.stop.list;

import android.view.ViewGroup;

import com.aldenor.orpheodroidui.stop.list.base.BaseItemHolderFactory;
import com.aldenor.orpheodroidui.stop.list.viewholder.BaseItemViewHolder;
import com.aldenor.orpheodroidui.stop.list.viewholder.FullThumbnailViewHolder;
import com.aldenor.orpheodroidui.stop.list.viewholder.LeftAlignThumbnailViewHolder;

public class ListItemHolderFactory implements BaseItemHolderFactory {

    @Override
    public BaseItemViewHolder makeItem(ViewGroup parent, int viewType) {
        return viewType == ListAdapter.VIEW_TYPE_LEFT_ALIGN ?
                LeftAlignThumbnailViewHolder.instance(parent) :
                FullThumbnailViewHolder.instance(parent);
    }

}
