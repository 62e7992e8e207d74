/*
 * Gives typed access to the stop_ar layout: a FrameLayout root containing another FrameLayout and
 * a SurfaceView. The inflate methods build the tree and pass it to bind, which casts the root,
 * finds the two children and returns the binding. The root is exposed both through getRoot and
 * through activityAr, since both refer to the same view.
 */
package com.aldenor.orpheodroidui.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.aldenor.orpheodroidui.R;

public final class StopArBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Same object as rootView; bind takes it from the root rather than searching by ID.
   */
  @NonNull
  public final FrameLayout activityAr;

  @NonNull
  public final FrameLayout cameraContainerLayout;

  @NonNull
  public final SurfaceView surfaceView;

  private StopArBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout activityAr,
      @NonNull FrameLayout cameraContainerLayout, @NonNull SurfaceView surfaceView) {
    this.rootView = rootView;
    this.activityAr = activityAr;
    this.cameraContainerLayout = cameraContainerLayout;
    this.surfaceView = surfaceView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StopArBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StopArBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false flag makes root the layout's own FrameLayout; if attachToParent is true, parent
    // must be non-null for addView.
    View root = inflater.inflate(R.layout.stop_ar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StopArBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Casting the root cannot break out of the block, so id is first assigned on the next
      // lookup; a root that is not a FrameLayout throws ClassCastException.
      FrameLayout activityAr = (FrameLayout) rootView;

      id = R.id.camera_container_layout;
      FrameLayout cameraContainerLayout = rootView.findViewById(id);
      if (cameraContainerLayout == null) {
        break missingId;
      }

      id = R.id.surface_view;
      SurfaceView surfaceView = rootView.findViewById(id);
      if (surfaceView == null) {
        break missingId;
      }

      // Reached only when both searched children were found, so every field is non-null.
      return new StopArBinding((FrameLayout) rootView, activityAr, cameraContainerLayout,
          surfaceView);
    }
    // id names whichever of the two lookups returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
