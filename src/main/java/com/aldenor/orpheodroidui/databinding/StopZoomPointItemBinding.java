/*
 * Binds the stop_zoom_point_item layout, a FrameLayout root around one SquareImageView, and gives
 * typed access to both. inflate builds the tree and delegates to bind, which requires the image by
 * ID.
 */
package com.aldenor.orpheodroidui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidutils.ui.SquareImageView;

public final class StopZoomPointItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final SquareImageView stopZoomPointImage;

  private StopZoomPointItemBinding(@NonNull FrameLayout rootView,
      @NonNull SquareImageView stopZoomPointImage) {
    this.rootView = rootView;
    this.stopZoomPointImage = stopZoomPointImage;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StopZoomPointItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StopZoomPointItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout parameters for the root; attaching is done
    // separately below, so the returned View is always the item root.
    View root = inflater.inflate(R.layout.stop_zoom_point_item, parent, false);
    if (attachToParent) {
      // parent must be non-null here, or this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StopZoomPointItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id = R.id.stop_zoom_point_image;
    // With only one required child, a plain check replaces the labeled-block pattern; a missing
    // image throws NullPointerException carrying the ID's resource name.
    SquareImageView stopZoomPointImage = rootView.findViewById(id);
    if (stopZoomPointImage == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // Throws ClassCastException if the layout root is not a FrameLayout.
    return new StopZoomPointItemBinding((FrameLayout) rootView, stopZoomPointImage);
  }
}
