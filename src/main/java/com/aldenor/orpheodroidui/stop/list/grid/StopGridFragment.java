/*
 * Shows a stop's list in a two-column grid whose item height is computed so that a configurable
 * number of rows fills the list view. The row limit comes from the stop's grid_max_row_on_screen
 * property and defaults to 2. onResume and onConfigurationChanged each queue a layout listener
 * that, once the list view has been laid out, pushes the new height to the adapter. The adapter,
 * layout manager, item spacing and thumbnail format reach the base fragment through the build
 * hooks.
 */
package com.aldenor.orpheodroidui.stop.list.grid;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.RecyclerView;

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.stop.list.ListAdapter;
import com.aldenor.orpheodroidui.stop.list.ListThumbnailFormat;
import com.aldenor.orpheodroidui.stop.list.base.BaseStopListFragment;
import com.aldenor.orpheodroidui.stop.list.base.MarginItemDecoration;

public class StopGridFragment extends BaseStopListFragment {

    private static final String PROPERTY_MAX_ROW_ON_SCREEN = "grid_max_row_on_screen";
    private static final int GRID_COLUMN_NUMBER = 2;

    private int maxRowOnScreen;


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Integer propMaxRow = TourMLManager.getInstance().getIntProperty(mStop, PROPERTY_MAX_ROW_ON_SCREEN);
        maxRowOnScreen = propMaxRow != null ? propMaxRow : 2;
    }

    @Override
    public void onResume() {
        super.onResume();

        updateItemsSize(false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        updateItemsSize(true);
    }

    @Override
    protected MarginItemDecoration buildMarginItemDecoration() {
        int height = getResources().getDimensionPixelSize(R.dimen.list_item_divider_height);
        return new GridItemMarginDecoration(height);
    }

    @Override
    protected ListAdapter buildAdapter() {
        if (getContext() == null) {
            return null;
        }
        ListAdapter adapter = new ListAdapter(getContext(), dataPersistence);
        adapter.setItemHolderFactory(new GridItemHolderFactory());

        return adapter;
    }

    @Override
    protected RecyclerView.LayoutManager buildLayoutManager() {
        return new CustomGridLayoutManager(getContext(), GRID_COLUMN_NUMBER);
    }

    @Override
    protected ListThumbnailFormat getThumbnailFormat(Stop stop) {
        return ListThumbnailFormat.FullWidthFixedHeight;
    }

    /**
     * The current size is captured before layout so that a later layout pass can tell whether the
     * view was resized.
     */
    private void updateItemsSize(final boolean onConfigurationChanged) {
        final int oldHeight = mLayout.getHeight();
        final int oldWidth = mLayout.getWidth();
        mLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Because && binds tighter than ||, the listener is removed after its first call
                // on resume. After a configuration change it stays and recomputes on every layout
                // pass until both height and width differ from the captured values, because early
                // passes can still report the old size.
                if (!onConfigurationChanged || mLayout.getHeight() != oldHeight && mLayout.getWidth() != oldWidth) {
                    mLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                // Update items height
                listAdapter.updateItemSize(getItemsSize());
            }
        });
    }

    /**
     * The row count is ceil(items / 2), clamped to the range 1 to maxRowOnScreen. The dividers
     * between those rows are subtracted from the view height and the rest is split evenly.
     * Example: height 1000, divider 10, 7 items and a limit of 2 give 2 rows and (1000 - 10) / 2 =
     * 495, then 475, because 7 items exceed the 4 that 2 rows hold.
     */
    private int getItemsSize() {
        int maxRow = (int)Math.ceil(listAdapter.getItemCount() / 2f);
        if (maxRow > maxRowOnScreen) {
            maxRow = maxRowOnScreen;
        }
        if (maxRow < 1) {
            maxRow = 1;
        }

        int dividerHeight = getResources().getDimensionPixelSize(R.dimen.list_item_divider_height);
        int availableItemsHeight = mLayout.getHeight() - ((maxRow - 1) * dividerHeight);
        int height = availableItemsHeight / maxRow;

        if (listAdapter.getItemCount() > maxRow * 2) {
            height = height - 20;
        }

        return height;
    }
}
