/*
 * Holds typed references to the views of the stop_bag layout: a ScrollView root, a BagHeaderView,
 * and two BagSectionHeaderView and LinearLayout pairs for indices and objects. Both inflate
 * overloads end in bind. bind looks up each required view by id under the root and builds the
 * holder only when all five are found; otherwise it throws, naming the first missing id. The
 * fields are final, so a binding stays tied to the one view tree it was built from.
 */
package com.aldenor.orpheodroidui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.scenarios.bag.BagHeaderView;
import com.aldenor.orpheodroidui.scenarios.bag.BagSectionHeaderView;

public final class StopBagBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final BagHeaderView bagHeader;

  @NonNull
  public final LinearLayout bagIndices;

  @NonNull
  public final BagSectionHeaderView bagIndicesHeader;

  @NonNull
  public final LinearLayout bagObjects;

  @NonNull
  public final BagSectionHeaderView bagObjectsHeader;

  private StopBagBinding(@NonNull ScrollView rootView, @NonNull BagHeaderView bagHeader,
      @NonNull LinearLayout bagIndices, @NonNull BagSectionHeaderView bagIndicesHeader,
      @NonNull LinearLayout bagObjects, @NonNull BagSectionHeaderView bagObjectsHeader) {
    this.rootView = rootView;
    this.bagHeader = bagHeader;
    this.bagIndices = bagIndices;
    this.bagIndicesHeader = bagIndicesHeader;
    this.bagObjects = bagObjects;
    this.bagObjectsHeader = bagObjectsHeader;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static StopBagBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root gets no layout params from one and is not added anywhere, so the
    // caller must attach it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StopBagBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false returns the layout root itself, which bind needs, while a non-null
    // parent still supplies layout params. When attachToParent is true, parent must be non-null or
    // addView throws NullPointerException.
    View root = inflater.inflate(R.layout.stop_bag, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StopBagBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the one that was not found.
    int id;
    // Each failed lookup breaks out of this block and skips the return. Lookups run in a fixed
    // order, so if both bag_header and bag_objects were absent the exception would name
    // bag_header.
    missingId: {
      id = R.id.bag_header;
      BagHeaderView bagHeader = rootView.findViewById(id);
      if (bagHeader == null) {
        break missingId;
      }

      id = R.id.bag_indices;
      LinearLayout bagIndices = rootView.findViewById(id);
      if (bagIndices == null) {
        break missingId;
      }

      id = R.id.bag_indices_header;
      BagSectionHeaderView bagIndicesHeader = rootView.findViewById(id);
      if (bagIndicesHeader == null) {
        break missingId;
      }

      id = R.id.bag_objects;
      LinearLayout bagObjects = rootView.findViewById(id);
      if (bagObjects == null) {
        break missingId;
      }

      id = R.id.bag_objects_header;
      BagSectionHeaderView bagObjectsHeader = rootView.findViewById(id);
      if (bagObjectsHeader == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a ScrollView, and it runs
      // only after all five lookups succeed.
      return new StopBagBinding((ScrollView) rootView, bagHeader, bagIndices, bagIndicesHeader,
          bagObjects, bagObjectsHeader);
    }
    // getResourceName turns the int id into its full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
