/*
 * Concrete stop list that shows rows in one vertical, non-reversed column, spaced by the
 * list_item_divider_height dimension, with the default ListAdapter.
 */
package com.aldenor.orpheodroidui.stop.list;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.stop.list.base.BaseStopListFragment;

public class StopListFragment extends BaseStopListFragment {

    @Override
    protected RecyclerView.ItemDecoration buildMarginItemDecoration() {
        int dsp = getResources().getDimensionPixelSize(R.dimen.list_item_divider_height);
        return new ListItemMarginDecoration(dsp);
    }

    @Override
    protected ListAdapter buildAdapter() {
        if (getContext() == null) {
            return null;
        }
        return new ListAdapter(getContext(), dataPersistence);
    }

    @Override
    protected RecyclerView.LayoutManager buildLayoutManager() {
        return new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
    }

}
