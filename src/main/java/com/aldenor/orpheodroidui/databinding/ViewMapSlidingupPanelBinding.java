/*
 * Binds the sliding-up map panel layout, R.layout.view_map_slidingup_panel, to a header text, a
 * no-content text, a horizontal scroll view and the LinearLayout stored as mapListViewpager.
 * inflate builds the tree and passes it to bind, which looks up those four ids in a fixed order
 * and throws with the name of the first one absent. Only when all four are found is an instance
 * created around the root LinearLayout.
 */
package com.aldenor.orpheodroidui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.aldenor.orpheodroidui.BrateriaTextView;
import com.aldenor.orpheodroidui.R;

public final class ViewMapSlidingupPanelBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final HorizontalScrollView mapListScrollview;

  @NonNull
  public final BrateriaTextView mapListTxtHeader;

  @NonNull
  public final BrateriaTextView mapListTxtNoContent;

  @NonNull
  public final LinearLayout mapListViewpager;

  private ViewMapSlidingupPanelBinding(@NonNull LinearLayout rootView,
      @NonNull HorizontalScrollView mapListScrollview, @NonNull BrateriaTextView mapListTxtHeader,
      @NonNull BrateriaTextView mapListTxtNoContent, @NonNull LinearLayout mapListViewpager) {
    this.rootView = rootView;
    this.mapListScrollview = mapListScrollview;
    this.mapListTxtHeader = mapListTxtHeader;
    this.mapListTxtNoContent = mapListTxtNoContent;
    this.mapListViewpager = mapListViewpager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Returns a binding whose root is detached and has no layout parameters from a parent.
   */
  @NonNull
  public static ViewMapSlidingupPanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When parent is given, it only supplies layout parameters during inflation; the root is added
   * with addView only if attachToParent is true, and a null parent with true throws there.
   */
  @NonNull
  public static ViewMapSlidingupPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_map_slidingup_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewMapSlidingupPanelBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one leaves the block with its id.
    int id;
    missingId: {
      id = R.id.map_list_scrollview;
      HorizontalScrollView mapListScrollview = rootView.findViewById(id);
      if (mapListScrollview == null) {
        break missingId;
      }

      id = R.id.map_list_txt_header;
      BrateriaTextView mapListTxtHeader = rootView.findViewById(id);
      if (mapListTxtHeader == null) {
        break missingId;
      }

      id = R.id.map_list_txt_no_content;
      BrateriaTextView mapListTxtNoContent = rootView.findViewById(id);
      if (mapListTxtNoContent == null) {
        break missingId;
      }

      id = R.id.map_list_viewpager;
      LinearLayout mapListViewpager = rootView.findViewById(id);
      if (mapListViewpager == null) {
        break missingId;
      }

      // The cast to LinearLayout runs last, after the four lookups, and throws ClassCastException
      // for any other root type.
      return new ViewMapSlidingupPanelBinding((LinearLayout) rootView, mapListScrollview,
          mapListTxtHeader, mapListTxtNoContent, mapListViewpager);
    }
    // For example, with the scroll view and header present but map_list_txt_no_content missing,
    // map_list_viewpager is never checked and the message names map_list_txt_no_content.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
