/*
 * Holds typed references to the stop_interactive_item views: one image and one text view under a
 * LinearLayout root. inflate creates the tree and passes it to bind. bind looks up both views by
 * id and throws naming the first one absent, or else wraps the root and both views. getRoot
 * returns the root.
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

@SuppressWarnings("ALL")
public final class StopInteractiveItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView stopInteractiveItemImage;

  @NonNull
  public final BrateriaTextView stopInteractiveItemText;

  /**
   * Private, so every instance comes from bind with both views already checked against null.
   */
  private StopInteractiveItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView stopInteractiveItemImage,
      @NonNull BrateriaTextView stopInteractiveItemText) {
    this.rootView = rootView;
    this.stopInteractiveItemImage = stopInteractiveItemImage;
    this.stopInteractiveItemText = stopInteractiveItemText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StopInteractiveItemBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent leaves the root's layout params unresolved and the view detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StopInteractiveItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here. A true attachToParent relies on a non-null parent for the
    // addView below.
    View root = inflater.inflate(R.layout.stop_interactive_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StopInteractiveItemBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    // The image is checked before the text, so if both are absent the image id is reported.
    missingId: {
      id = R.id.stop_interactive_item_image;
      ImageView stopInteractiveItemImage = rootView.findViewById(id);
      if (stopInteractiveItemImage == null) {
        break missingId;
      }

      id = R.id.stop_interactive_item_text;
      BrateriaTextView stopInteractiveItemText = rootView.findViewById(id);
      if (stopInteractiveItemText == null) {
        break missingId;
      }

      // Unlike the other bindings, there is no separate field for the root. Its cast to
      // LinearLayout happens only here, after both lookups, so a root of another type fails with
      // ClassCastException at this point.
      return new StopInteractiveItemBinding((LinearLayout) rootView, stopInteractiveItemImage,
          stopInteractiveItemText);
    }
    // For example, a missing image leaves id at R.id.stop_interactive_item_image. The message ends
    // with "<package>:id/stop_interactive_item_image".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
