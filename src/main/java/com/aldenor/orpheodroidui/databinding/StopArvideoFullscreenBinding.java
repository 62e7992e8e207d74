/*
 * Gives typed access to the stop_arvideo_fullscreen layout, whose one VideoView is added straight
 * into a caller-supplied parent. The binding's root is that parent, not a view from the layout, so
 * getRoot returns whatever container was passed in.
 */
package com.aldenor.orpheodroidui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.aldenor.orpheodroidui.R;

public final class StopArvideoFullscreenBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final VideoView arvideoSurfaceView;

  private StopArvideoFullscreenBinding(@NonNull View rootView,
      @NonNull VideoView arvideoSurfaceView) {
    this.rootView = rootView;
    this.arvideoSurfaceView = arvideoSurfaceView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static StopArvideoFullscreenBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The @NonNull annotation is not checked at runtime, so a null parent is rejected here
    // explicitly.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null root and no attach flag, inflate adds the layout's views to parent.
    inflater.inflate(R.layout.stop_arvideo_fullscreen, parent);
    // The views now sit under parent, so bind searches parent and keeps it as the root.
    return bind(parent);
  }

  @NonNull
  public static StopArvideoFullscreenBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.arvideo_surface_view;
      VideoView arvideoSurfaceView = rootView.findViewById(id);
      if (arvideoSurfaceView == null) {
        break missingId;
      }

      // rootView is stored without a cast, so any View type can serve as the root.
      return new StopArvideoFullscreenBinding(rootView, arvideoSurfaceView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
