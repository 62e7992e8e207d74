/*
 * Binds the tour_image_item layout, whose root is itself the only view: a SquareImageView returned
 * by getRoot, with no child lookups.
 */
package com.aldenor.orpheodroidui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidutils.ui.SquareImageView;

public final class TourImageItemBinding implements ViewBinding {
  @NonNull
  private final SquareImageView rootView;

  private TourImageItemBinding(@NonNull SquareImageView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public SquareImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static TourImageItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TourImageItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns the image view itself so bind can cast it; attachment, if asked for,
    // happens next and needs a non-null parent.
    View root = inflater.inflate(R.layout.tour_image_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TourImageItemBinding bind(@NonNull View rootView) {
    // Explicit null check, since with no ID lookups a null root would otherwise pass the cast and
    // be stored unnoticed.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A non-null root of any other type fails here with ClassCastException.
    return new TourImageItemBinding((SquareImageView) rootView);
  }
}
