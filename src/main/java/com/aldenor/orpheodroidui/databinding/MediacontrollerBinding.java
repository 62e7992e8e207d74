/*
 * Binds the mediacontroller layout: two BrateriaTextViews for current time and length, play and
 * description ImageViews, a ProgressBar and a SeekBar, all under a LinearLayout root. inflate
 * builds the tree from R.layout.mediacontroller and passes it to bind. bind resolves the views by
 * id in a fixed order and throws on the first one absent. The root doubles as
 * mediacontrollerTimelineLayout, so that field and getRoot return the same object. The binding
 * only holds references; listeners and values are set by whoever owns it.
 */
package com.aldenor.orpheodroidui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.aldenor.orpheodroidui.BrateriaTextView;
import com.aldenor.orpheodroidui.R;

public final class MediacontrollerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final BrateriaTextView mediacontrollerCurrentTimeTextView;

  @NonNull
  public final ImageView mediacontrollerDescriptionButton;

  @NonNull
  public final BrateriaTextView mediacontrollerLengthTextView;

  @NonNull
  public final ImageView mediacontrollerPlayButton;

  @NonNull
  public final ProgressBar mediacontrollerProgressbar;

  /**
   * Holds the root view itself rather than a looked-up child, as assigned in bind.
   */
  @NonNull
  public final LinearLayout mediacontrollerTimelineLayout;

  @NonNull
  public final SeekBar mediacontrollerTimelineSeekBar;

  private MediacontrollerBinding(@NonNull LinearLayout rootView,
      @NonNull BrateriaTextView mediacontrollerCurrentTimeTextView,
      @NonNull ImageView mediacontrollerDescriptionButton,
      @NonNull BrateriaTextView mediacontrollerLengthTextView,
      @NonNull ImageView mediacontrollerPlayButton,
      @NonNull ProgressBar mediacontrollerProgressbar,
      @NonNull LinearLayout mediacontrollerTimelineLayout,
      @NonNull SeekBar mediacontrollerTimelineSeekBar) {
    this.rootView = rootView;
    this.mediacontrollerCurrentTimeTextView = mediacontrollerCurrentTimeTextView;
    this.mediacontrollerDescriptionButton = mediacontrollerDescriptionButton;
    this.mediacontrollerLengthTextView = mediacontrollerLengthTextView;
    this.mediacontrollerPlayButton = mediacontrollerPlayButton;
    this.mediacontrollerProgressbar = mediacontrollerProgressbar;
    this.mediacontrollerTimelineLayout = mediacontrollerTimelineLayout;
    this.mediacontrollerTimelineSeekBar = mediacontrollerTimelineSeekBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MediacontrollerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MediacontrollerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to addView below, so parent only shapes the root's layout parameters
    // unless attachToParent is true, and then it must be non-null.
    View root = inflater.inflate(R.layout.mediacontroller, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MediacontrollerBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was not found.
    int id;
    // Lookups run in field order and each one sets id first. For example, if
    // mediacontroller_playButton is absent, the three views before it are found and the break
    // leaves id at R.id.mediacontroller_playButton. The exception names it, and the progress bar
    // and seek bar are never searched.
    missingId: {
      id = R.id.mediacontroller_currentTimeTextView;
      BrateriaTextView mediacontrollerCurrentTimeTextView = rootView.findViewById(id);
      if (mediacontrollerCurrentTimeTextView == null) {
        break missingId;
      }

      id = R.id.mediacontroller_descriptionButton;
      ImageView mediacontrollerDescriptionButton = rootView.findViewById(id);
      if (mediacontrollerDescriptionButton == null) {
        break missingId;
      }

      id = R.id.mediacontroller_lengthTextView;
      BrateriaTextView mediacontrollerLengthTextView = rootView.findViewById(id);
      if (mediacontrollerLengthTextView == null) {
        break missingId;
      }

      id = R.id.mediacontroller_playButton;
      ImageView mediacontrollerPlayButton = rootView.findViewById(id);
      if (mediacontrollerPlayButton == null) {
        break missingId;
      }

      id = R.id.mediacontroller_progressbar;
      ProgressBar mediacontrollerProgressbar = rootView.findViewById(id);
      if (mediacontrollerProgressbar == null) {
        break missingId;
      }

      // Taken from the root by cast instead of a lookup, so no id is set and no null check is
      // needed. A root that is not a LinearLayout throws ClassCastException here, partway through
      // the lookups.
      LinearLayout mediacontrollerTimelineLayout = (LinearLayout) rootView;

      // id is reassigned before this lookup, so a missing seek bar is reported by its own id and
      // not by the progress bar's.
      id = R.id.mediacontroller_timelineSeekBar;
      SeekBar mediacontrollerTimelineSeekBar = rootView.findViewById(id);
      if (mediacontrollerTimelineSeekBar == null) {
        break missingId;
      }

      return new MediacontrollerBinding((LinearLayout) rootView, mediacontrollerCurrentTimeTextView,
          mediacontrollerDescriptionButton, mediacontrollerLengthTextView,
          mediacontrollerPlayButton, mediacontrollerProgressbar, mediacontrollerTimelineLayout,
          mediacontrollerTimelineSeekBar);
    }
    // Converts the numeric id into its resource name so the exception message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
