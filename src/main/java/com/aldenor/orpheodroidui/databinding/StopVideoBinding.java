/*
 * Holds typed references to the views of the stop_video layout so callers reach them without their
 * own lookups. Either inflate overload builds the view tree and hands it to bind. bind finds each
 * required child by ID and fails with a NullPointerException naming the first absent one.
 * Otherwise it returns an instance whose fields are final and never reassigned.
 */
package com.aldenor.orpheodroidui.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.aldenor.orpheodroidui.BrateriaTextView;
import com.aldenor.orpheodroidui.R;

public final class StopVideoBinding implements ViewBinding {
  /**
   * Same object as stopVideoRootLayout, since bind passes the root view for both; exposed through
   * getRoot.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView stopVideoBackgroundImageview;

  @NonNull
  public final RelativeLayout stopVideoLayoutControlsContainer;

  @NonNull
  public final ProgressBar stopVideoProgressbar;

  @NonNull
  public final RelativeLayout stopVideoRootLayout;

  @NonNull
  public final BrateriaTextView stopVideoSubtitles;

  @NonNull
  public final SurfaceView stopVideoSurface;

  private StopVideoBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView stopVideoBackgroundImageview,
      @NonNull RelativeLayout stopVideoLayoutControlsContainer,
      @NonNull ProgressBar stopVideoProgressbar, @NonNull RelativeLayout stopVideoRootLayout,
      @NonNull BrateriaTextView stopVideoSubtitles, @NonNull SurfaceView stopVideoSurface) {
    this.rootView = rootView;
    this.stopVideoBackgroundImageview = stopVideoBackgroundImageview;
    this.stopVideoLayoutControlsContainer = stopVideoLayoutControlsContainer;
    this.stopVideoProgressbar = stopVideoProgressbar;
    this.stopVideoRootLayout = stopVideoRootLayout;
    this.stopVideoSubtitles = stopVideoSubtitles;
    this.stopVideoSurface = stopVideoSurface;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StopVideoBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the inflater has no container to build the root's layout parameters from, so
    // the caller attaches and sizes the returned root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StopVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false, so the parent is used only to create the root's layout parameters.
    // Attaching happens below so that bind receives the layout root, not the parent that inflate
    // would return when attaching.
    View root = inflater.inflate(R.layout.stop_video, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, or this call throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StopVideoBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each failed lookup breaks out of this block and skips the constructor call. id still holds
    // the ID of the view just looked up, so the message after the block names it. Example: if the
    // progress bar is absent, the first two lookups pass, id is stop_video_progressbar, and the
    // later lookups never run.
    missingId: {
      id = R.id.stop_video_background_imageview;
      ImageView stopVideoBackgroundImageview = rootView.findViewById(id);
      if (stopVideoBackgroundImageview == null) {
        break missingId;
      }

      id = R.id.stop_video_layout_controls_container;
      RelativeLayout stopVideoLayoutControlsContainer = rootView.findViewById(id);
      if (stopVideoLayoutControlsContainer == null) {
        break missingId;
      }

      id = R.id.stop_video_progressbar;
      ProgressBar stopVideoProgressbar = rootView.findViewById(id);
      if (stopVideoProgressbar == null) {
        break missingId;
      }

      // The root is used directly for the root layout field, with no lookup and so no missing
      // check. The cast throws ClassCastException if the layout's root is not a RelativeLayout.
      RelativeLayout stopVideoRootLayout = (RelativeLayout) rootView;

      id = R.id.stop_video_subtitles;
      BrateriaTextView stopVideoSubtitles = rootView.findViewById(id);
      if (stopVideoSubtitles == null) {
        break missingId;
      }

      id = R.id.stop_video_surface;
      SurfaceView stopVideoSurface = rootView.findViewById(id);
      if (stopVideoSurface == null) {
        break missingId;
      }

      return new StopVideoBinding((RelativeLayout) rootView, stopVideoBackgroundImageview,
          stopVideoLayoutControlsContainer, stopVideoProgressbar, stopVideoRootLayout,
          stopVideoSubtitles, stopVideoSurface);
    }
    // getResourceName gives the full package:type/entry name of the missing ID, so the message
    // points at the layout element to check.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
