/*
 * Builds a row holder for a view type; ListAdapter calls it from onCreateViewHolder, and it can be
 * replaced with setItemHolderFactory.
 */
package com.aldenor.orpheodroidui.stop.list.base;

import android.view.ViewGroup;

import com.aldenor.orpheodroidui.stop.list.viewholder.BaseItemViewHolder;

public interface BaseItemHolderFactory {

    BaseItemViewHolder makeItem(ViewGroup parent, int viewType);

}
