/*
 * Binds the bag_item layout: a LinearLayout root holding an ImageView and a BrateriaTextView.
 * inflate creates the tree, and bind finds both children by id, the image first and the text
 * second, then builds the binding. If either is missing, bind throws a NullPointerException naming
 * the missing id.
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

public final class BagItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView bagItemImage;

  @NonNull
  public final BrateriaTextView bagItemText;

  private BagItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView bagItemImage,
      @NonNull BrateriaTextView bagItemText) {
    this.rootView = rootView;
    this.bagItemImage = bagItemImage;
    this.bagItemText = bagItemText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BagItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BagItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, when given, only supplies layout params; attaching is done by addView.
    View root = inflater.inflate(R.layout.bag_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BagItemBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with its id left in `id`.
    int id;
    // Example: a layout with the text but no image breaks at the first check with id equal to
    // R.id.bag_item_image, so the text lookup never runs.
    missingId: {
      id = R.id.bag_item_image;
      ImageView bagItemImage = rootView.findViewById(id);
      if (bagItemImage == null) {
        break missingId;
      }

      id = R.id.bag_item_text;
      BrateriaTextView bagItemText = rootView.findViewById(id);
      if (bagItemText == null) {
        break missingId;
      }

      // The root cast comes after both lookups. A root of the wrong type with both ids present
      // therefore fails with ClassCastException rather than a missing-view error.
      return new BagItemBinding((LinearLayout) rootView, bagItemImage, bagItemText);
    }
    // id still holds the value set just before the failed lookup, which is what names the missing
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
