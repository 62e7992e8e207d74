/*
 * Feeds a RecyclerView with a list of stops, choosing one of two row layouts per stop and sizing
 * each row by its thumbnail format. The owner calls initWith to hand over the stops and the shared
 * styling: keycode display, centered text, colors and a default format. onCreateViewHolder gets a
 * holder from the factory and gives it that styling, and onBindViewHolder fills it with a stop and
 * the persistence layer. Clicks travel from the holders through onClicked to an optional listener.
 * A per-stop "poi_list_thumbnail_type" property overrides the default format, for both view type
 * and row height.
 */
package com.aldenor.orpheodroidui.stop.list;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.stop.list.base.BaseItemHolderFactory;
import com.aldenor.orpheodroidui.stop.list.viewholder.BaseItemViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ListAdapter extends RecyclerView.Adapter<BaseItemViewHolder> {

    /**
     * View type codes returned by getItemViewType and read by the holder factory: LeftAlign maps
     * to 0, and both full-width formats map to 1.
     */
    public static final int VIEW_TYPE_LEFT_ALIGN = 0;
    public static final int VIEW_TYPE_FULL_WIDTH = 1;
    private final IDataPersistence dataPersistence;
    /**
     * initWith replaces this reference rather than copying the list, and getStops returns the same
     * list object.
     */
    private List<Stop> stops = new ArrayList<>();
    private BaseItemViewHolder.OnItemClickListener clickListener;
    private boolean itemDisplayKeycode;
    private boolean centerText;
    private int itemBGColor;
    private int itemTextColor;
    private ListThumbnailFormat thumbnailFormat;
    /**
     * Row height in pixels for FullWidthFixedHeight rows. It starts from the
     * stop_list_full_width_fixed_height dimension and can be changed with updateItemSize.
     */
    private int itemSize;
    private BaseItemHolderFactory itemHolderFactory;

    public ListAdapter(@NonNull Context context, IDataPersistence dataPersistence) {
        itemSize = context.getResources().getDimensionPixelSize(R.dimen.stop_list_full_width_fixed_height);
        this.dataPersistence = dataPersistence;
        this.itemHolderFactory = new ListItemHolderFactory();
    }

    @Override
    public int getItemCount() {
        return stops.size();
    }

    @NonNull
    @Override
    public BaseItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Styling is applied once, at creation, not in onBindViewHolder. A holder that
        // RecyclerView reuses keeps the styling it was created with.
        BaseItemViewHolder holder = itemHolderFactory.makeItem(parent, viewType);
        holder.initWith(itemDisplayKeycode, centerText, itemBGColor, itemTextColor, thumbnailFormat);
        // Clicks go through onClicked, so a listener set or cleared later still reaches rows that
        // already exist.
        holder.setOnClickListener(this::onClicked);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseItemViewHolder itemViewHolder, int pos) {
        final Stop stop = stops.get(pos);
        itemViewHolder.updateUi(stop, dataPersistence);
        // Fixed-height rows keep their current layout params and change only the height. The other
        // formats get fresh MATCH_PARENT by WRAP_CONTENT params, which also clears a fixed height
        // left on a recycled row.
        switch (getThumbnailFormat(stop)) {
            case FullWidthFixedHeight:
                ViewGroup.LayoutParams layoutParams = itemViewHolder.itemView.getLayoutParams();
                layoutParams.height = itemSize;
                itemViewHolder.itemView.setLayoutParams(layoutParams);
                break;
            case FullWidthAutoHeight:
                // Fall through
            case LeftAlign:
                itemViewHolder.itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Uses the same getThumbnailFormat as onBindViewHolder, so type and sizing agree. For
        // example, a stop whose property is "FullWidthAutoHeight" gets view type 1 and a
        // wrap-content height.
        Stop stop = stops.get(position);
        return getThumbnailFormat(stop) == ListThumbnailFormat.LeftAlign ? VIEW_TYPE_LEFT_ALIGN : VIEW_TYPE_FULL_WIDTH;
    }

    public void initWith(@NonNull final List<Stop> stops,
                         final boolean itemDisplayKeycode,
                         final boolean centerText,
                         final int itemBGColor,
                         final int itemTextColor,
                         final ListThumbnailFormat thumbnailFormat) {
        this.stops = stops;
        this.itemDisplayKeycode = itemDisplayKeycode;
        this.itemBGColor = itemBGColor;
        this.itemTextColor = itemTextColor;
        this.thumbnailFormat = thumbnailFormat;
        this.centerText = centerText;
        notifyDataSetChanged();
    }

    public List<Stop> getStops() {
        return stops;
    }

    public void setOnItemClickListener(@Nullable BaseItemViewHolder.OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Rebinds every row so visible fixed-height rows pick up the new height.
     */
    public void updateItemSize(int itemSize) {
        this.itemSize = itemSize;
        notifyDataSetChanged();
    }

    /**
     * Affects only holders created after this call; existing holders are not rebuilt.
     */
    public void setItemHolderFactory(BaseItemHolderFactory itemHolderFactory) {
        this.itemHolderFactory = itemHolderFactory;
    }

    protected void onClicked(Stop stop) {
        if (clickListener != null) {
            clickListener.onItemClicked(stop);
        }
    }

    /**
     * Falls back to the format passed to initWith. A non-empty property must exactly match a
     * constant name, because valueOf is case-sensitive and throws IllegalArgumentException on any
     * other text.
     */
    protected ListThumbnailFormat getThumbnailFormat(Stop stop) {
        ListThumbnailFormat listThumbnailFormat = thumbnailFormat;
        final String property = TourMLManager.getInstance().getProperty(stop, "poi_list_thumbnail_type");
        if (!TextUtils.isEmpty(property)) {
            listThumbnailFormat = ListThumbnailFormat.valueOf(property);
        }
        return listThumbnailFormat;
    }

}
