/*
 * Wraps the stop_next layout, a LinearLayout root with an image, a BrateriaButton and a
 * BrateriaTextView, exposing each as a public final field. inflate builds the view tree from the
 * layout resource and hands it to bind, which resolves children by id in a fixed order and fails
 * on the first one not found, so a constructed instance always holds non-null views.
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

import com.aldenor.orpheodroidui.BrateriaButton;
import com.aldenor.orpheodroidui.BrateriaTextView;
import com.aldenor.orpheodroidui.R;

public final class StopNextBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView stopNextImage;

  @NonNull
  public final BrateriaButton stopNextNext;

  /**
   * Same object as the root: bind assigns the cast root view rather than looking it up.
   */
  @NonNull
  public final LinearLayout stopNextRootLayout;

  @NonNull
  public final BrateriaTextView stopNextText;

  private StopNextBinding(@NonNull LinearLayout rootView, @NonNull ImageView stopNextImage,
      @NonNull BrateriaButton stopNextNext, @NonNull LinearLayout stopNextRootLayout,
      @NonNull BrateriaTextView stopNextText) {
    this.rootView = rootView;
    this.stopNextImage = stopNextImage;
    this.stopNextNext = stopNextNext;
    this.stopNextRootLayout = stopNextRootLayout;
    this.stopNextText = stopNextText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StopNextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StopNextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the returned view the layout root rather than
    // parent; the root is added to parent afterwards only when attachToParent is true.
    View root = inflater.inflate(R.layout.stop_next, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StopNextBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.stop_next_image;
      // Lookups run image, button, text; if both the button and the text were absent, only the
      // button's id would be reported, because the first failure breaks out.
      ImageView stopNextImage = rootView.findViewById(id);
      if (stopNextImage == null) {
        break missingId;
      }

      id = R.id.stop_next_next;
      BrateriaButton stopNextNext = rootView.findViewById(id);
      if (stopNextNext == null) {
        break missingId;
      }

      LinearLayout stopNextRootLayout = (LinearLayout) rootView;

      id = R.id.stop_next_text;
      BrateriaTextView stopNextText = rootView.findViewById(id);
      if (stopNextText == null) {
        break missingId;
      }

      return new StopNextBinding((LinearLayout) rootView, stopNextImage, stopNextNext,
          stopNextRootLayout, stopNextText);
    }
    // getResourceName turns the numeric id into its package:type/entry form for the message, and
    // throws Resources.NotFoundException if the id names no resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
