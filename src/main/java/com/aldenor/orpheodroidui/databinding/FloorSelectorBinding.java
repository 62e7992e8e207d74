/*
 * Binds the floor_selector layout, a RelativeLayout root, to two children: a LinearLayout of
 * floors and a FloorSelectorItem trigger. Both inflate overloads end in bind, which checks the two
 * IDs in order and throws if either is absent. Any returned instance therefore holds both fields
 * non-null.
 */
package com.aldenor.orpheodroidui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.stop.map.tileview.FloorSelectorItem;

public final class FloorSelectorBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout floorSelectorFloors;

  @NonNull
  public final FloorSelectorItem floorSelectorTrigger;

  private FloorSelectorBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout floorSelectorFloors,
      @NonNull FloorSelectorItem floorSelectorTrigger) {
    this.rootView = rootView;
    this.floorSelectorFloors = floorSelectorFloors;
    this.floorSelectorTrigger = floorSelectorTrigger;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FloorSelectorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FloorSelectorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to build layout parameters for the root. Attaching is done
    // separately below, so root is the layout's own top view and not the parent.
    View root = inflater.inflate(R.layout.floor_selector, parent, false);
    if (attachToParent) {
      // This needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FloorSelectorBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first view that could not be found.
    int id;
    missingId: {
      id = R.id.floor_selector_floors;
      LinearLayout floorSelectorFloors = rootView.findViewById(id);
      if (floorSelectorFloors == null) {
        break missingId;
      }

      id = R.id.floor_selector_trigger;
      // The generic findViewById result is cast by the assignment, so a view with this ID of some
      // other class fails with ClassCastException rather than returning null.
      FloorSelectorItem floorSelectorTrigger = rootView.findViewById(id);
      if (floorSelectorTrigger == null) {
        break missingId;
      }

      return new FloorSelectorBinding((RelativeLayout) rootView, floorSelectorFloors,
          floorSelectorTrigger);
    }
    // Reached only through a break, so id is the ID of the first missing child. For example, it is
    // R.id.floor_selector_trigger when the floors container exists but the trigger does not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
