/*
 * Builds list item holders as the parent factory does, then gives each full-width thumbnail
 * holder's banner a minimum height from a dimension resource.
 */
package com.aldenor.orpheodroidui.stop.list.grid;

import android.view.ViewGroup;

import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.stop.list.ListItemHolderFactory;
import com.aldenor.orpheodroidui.stop.list.viewholder.BaseItemViewHolder;
import com.aldenor.orpheodroidui.stop.list.viewholder.FullThumbnailViewHolder;

public class GridItemHolderFactory extends ListItemHolderFactory {

    @Override
    public BaseItemViewHolder makeItem(ViewGroup parent, int viewType) {
        FullThumbnailViewHolder item = (FullThumbnailViewHolder)super.makeItem(parent, viewType);
        // When the parent factory yields no holder, the call is repeated and its result is
        // returned unchanged.
        if (item == null) {
            return super.makeItem(parent, viewType);
        }

        int minBannerHeight = parent.getResources().getDimensionPixelSize(R.dimen.stop_list_full_width_banner_min_height);
        item.layoutBanner.setMinimumHeight(minBannerHeight);

        return item;
    }

}
