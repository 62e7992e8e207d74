/*
 * Binds the menu_tab layout, a LinearLayout root with an ImageView icon and a BrateriaTextView
 * label. inflate creates the tree from R.layout.menu_tab and calls bind, which finds both children
 * by id and throws naming the absent one. A returned binding therefore has both fields set.
 */
package com.aldenor.orpheodroidui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.aldenor.orpheodroidui.BrateriaTextView;
import com.aldenor.orpheodroidui.R;

public final class MenuTabBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView tabsIcon;

  @NonNull
  public final BrateriaTextView tabsText;

  private MenuTabBinding(@NonNull LinearLayout rootView, @NonNull ImageView tabsIcon,
      @NonNull BrateriaTextView tabsText) {
    this.rootView = rootView;
    this.tabsIcon = tabsIcon;
    this.tabsText = tabsText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MenuTabBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MenuTabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching happens below through addView, so parent is used for layout parameters only unless
    // attachToParent is true, which then requires it to be non-null.
    View root = inflater.inflate(R.layout.menu_tab, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MenuTabBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was not found.
    int id;
    // The icon is looked up first. If both views are missing, only tabsIcon is reported, since the
    // break happens before tabsText is searched.
    missingId: {
      id = R.id.tabsIcon;
      ImageView tabsIcon = rootView.findViewById(id);
      if (tabsIcon == null) {
        break missingId;
      }

      id = R.id.tabsText;
      BrateriaTextView tabsText = rootView.findViewById(id);
      if (tabsText == null) {
        break missingId;
      }

      // The root cast fails with ClassCastException if the view given to bind is not a
      // LinearLayout, even after both children are found.
      return new MenuTabBinding((LinearLayout) rootView, tabsIcon, tabsText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
