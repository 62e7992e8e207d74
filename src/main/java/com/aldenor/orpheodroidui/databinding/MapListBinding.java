/*
 * Binds the map_list layout, whose root is a NoRestoreSlidingUpPanelLayout holding a
 * MapSlidingUpPanel and a RelativeLayout for the map. bind looks up the two children by id, then
 * uses the root itself as slidingLayout, so that field and getRoot refer to the same object. The
 * inflate overloads create the tree and delegate to bind, which throws naming the first missing
 * id.
 */
package com.aldenor.orpheodroidui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.stop.map.mapbox.MapSlidingUpPanel;
import com.aldenor.orpheodroidui.stop.map.tileview.maplist.NoRestoreSlidingUpPanelLayout;

public final class MapListBinding implements ViewBinding {
  @NonNull
  private final NoRestoreSlidingUpPanelLayout rootView;

  @NonNull
  public final MapSlidingUpPanel listSlidingContent;

  @NonNull
  public final RelativeLayout mapviewLayout;

  @NonNull
  public final NoRestoreSlidingUpPanelLayout slidingLayout;

  private MapListBinding(@NonNull NoRestoreSlidingUpPanelLayout rootView,
      @NonNull MapSlidingUpPanel listSlidingContent, @NonNull RelativeLayout mapviewLayout,
      @NonNull NoRestoreSlidingUpPanelLayout slidingLayout) {
    this.rootView = rootView;
    this.listSlidingContent = listSlidingContent;
    this.mapviewLayout = mapviewLayout;
    this.slidingLayout = slidingLayout;
  }

  @Override
  @NonNull
  public NoRestoreSlidingUpPanelLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MapListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MapListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout parameters here; it is attached through addView below when
    // attachToParent is true, which then requires parent to be non-null.
    View root = inflater.inflate(R.layout.map_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MapListBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was not found.
    int id;
    missingId: {
      id = R.id.list_sliding_content;
      MapSlidingUpPanel listSlidingContent = rootView.findViewById(id);
      if (listSlidingContent == null) {
        break missingId;
      }

      id = R.id.mapview_layout;
      RelativeLayout mapviewLayout = rootView.findViewById(id);
      if (mapviewLayout == null) {
        break missingId;
      }

      // No lookup here: the root view is used directly as slidingLayout. A root of any other class
      // fails at this cast with ClassCastException before the constructor runs.
      NoRestoreSlidingUpPanelLayout slidingLayout = (NoRestoreSlidingUpPanelLayout) rootView;

      return new MapListBinding((NoRestoreSlidingUpPanelLayout) rootView, listSlidingContent,
          mapviewLayout, slidingLayout);
    }
    // Reached only through a break, with id still set to the lookup that returned null. For
    // example, it is R.id.mapview_layout when the list panel was found but the map container was
    // not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
