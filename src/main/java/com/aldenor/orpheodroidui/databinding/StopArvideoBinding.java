/*
 * Gives typed access to the stop_arvideo layout: a RelativeLayout root and a ProgressBar inside
 * it. The inflate methods build the tree and pass it to bind, which finds the one child and
 * returns the binding. The root also appears as cameraOverlayLayout, because the root itself
 * carries that ID.
 */
package com.aldenor.orpheodroidui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.aldenor.orpheodroidui.R;

public final class StopArvideoBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Same object as rootView, obtained by a cast in bind and never searched for.
   */
  @NonNull
  public final RelativeLayout cameraOverlayLayout;

  @NonNull
  public final ProgressBar stopArProgressbar;

  private StopArvideoBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout cameraOverlayLayout, @NonNull ProgressBar stopArProgressbar) {
    this.rootView = rootView;
    this.cameraOverlayLayout = cameraOverlayLayout;
    this.stopArProgressbar = stopArProgressbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StopArvideoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StopArvideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false keeps root as the layout's own view; attachToParent true needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.stop_arvideo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StopArvideoBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Throws ClassCastException if the root is not a RelativeLayout; this step cannot trigger
      // the missing-view exception.
      RelativeLayout cameraOverlayLayout = (RelativeLayout) rootView;

      id = R.id.stop_ar_progressbar;
      // The only lookup that can fail, so on failure id always equals stop_ar_progressbar.
      ProgressBar stopArProgressbar = rootView.findViewById(id);
      if (stopArProgressbar == null) {
        break missingId;
      }

      return new StopArvideoBinding((RelativeLayout) rootView, cameraOverlayLayout,
          stopArProgressbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
