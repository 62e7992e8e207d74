/*
 * Gives typed access to the stop_audio layout: a RelativeLayout root holding four ImageViews, an
 * ExpandableTextView, a CircleIndicator and an ImageViewPager. The inflate methods build the tree
 * from R.layout.stop_audio and pass it to bind, which can also wrap a tree inflated elsewhere.
 * bind finds the seven children in a fixed order, takes the root as stopAudioRootLayout, and
 * either returns a binding with every field set or throws naming the first ID it did not find.
 */
package com.aldenor.orpheodroidui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.stop.audio.ExpandableTextView;
import com.aldenor.orpheodroidutils.slideshow.ImageViewPager;

import me.relex.circleindicator.CircleIndicator;

public final class StopAudioBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The field and its ID use this spelling; the layout must declare the same ID for the lookup to
   * succeed.
   */
  @NonNull
  public final ImageView stopAudioArrowLetf;

  @NonNull
  public final ImageView stopAudioArrowRight;

  @NonNull
  public final ImageView stopAudioBackgroundImageview;

  /**
   * The ExpandableTextView, CircleIndicator and ImageViewPager types are not framework widgets, so
   * the layout must use those exact classes for the assignments in bind to work.
   */
  @NonNull
  public final ExpandableTextView stopAudioDescription;

  @NonNull
  public final ImageView stopAudioImgInstructionSlideWithin;

  @NonNull
  public final CircleIndicator stopAudioIndicator;

  /**
   * Same object as rootView; bind gets it by casting the root, not by a search.
   */
  @NonNull
  public final RelativeLayout stopAudioRootLayout;

  @NonNull
  public final ImageViewPager stopAudioViewpager;

  /**
   * Only bind calls this, so every argument has already been checked against null.
   */
  private StopAudioBinding(@NonNull RelativeLayout rootView, @NonNull ImageView stopAudioArrowLetf,
      @NonNull ImageView stopAudioArrowRight, @NonNull ImageView stopAudioBackgroundImageview,
      @NonNull ExpandableTextView stopAudioDescription,
      @NonNull ImageView stopAudioImgInstructionSlideWithin,
      @NonNull CircleIndicator stopAudioIndicator, @NonNull RelativeLayout stopAudioRootLayout,
      @NonNull ImageViewPager stopAudioViewpager) {
    this.rootView = rootView;
    this.stopAudioArrowLetf = stopAudioArrowLetf;
    this.stopAudioArrowRight = stopAudioArrowRight;
    this.stopAudioBackgroundImageview = stopAudioBackgroundImageview;
    this.stopAudioDescription = stopAudioDescription;
    this.stopAudioImgInstructionSlideWithin = stopAudioImgInstructionSlideWithin;
    this.stopAudioIndicator = stopAudioIndicator;
    this.stopAudioRootLayout = stopAudioRootLayout;
    this.stopAudioViewpager = stopAudioViewpager;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StopAudioBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut that inflates with no parent, leaving the root detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StopAudioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false flag keeps root as the layout's own RelativeLayout; attachToParent true needs a
    // non-null parent, because addView is called on it.
    View root = inflater.inflate(R.layout.stop_audio, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StopAudioBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Every lookup first stores its ID in id, so a break leaves id naming the missing view; e.g.
    // if stop_audio_indicator is absent, the viewpager is never searched and the message names the
    // indicator.
    missingId: {
      id = R.id.stop_audio_arrow_letf;
      ImageView stopAudioArrowLetf = rootView.findViewById(id);
      if (stopAudioArrowLetf == null) {
        break missingId;
      }

      id = R.id.stop_audio_arrow_right;
      ImageView stopAudioArrowRight = rootView.findViewById(id);
      if (stopAudioArrowRight == null) {
        break missingId;
      }

      id = R.id.stop_audio_background_imageview;
      ImageView stopAudioBackgroundImageview = rootView.findViewById(id);
      if (stopAudioBackgroundImageview == null) {
        break missingId;
      }

      id = R.id.stop_audio_description;
      ExpandableTextView stopAudioDescription = rootView.findViewById(id);
      if (stopAudioDescription == null) {
        break missingId;
      }

      // ImageView found by ID like the arrows and background, so it is a child of the root.
      id = R.id.stop_audio_img_instruction_slide_within;
      ImageView stopAudioImgInstructionSlideWithin = rootView.findViewById(id);
      if (stopAudioImgInstructionSlideWithin == null) {
        break missingId;
      }

      id = R.id.stop_audio_indicator;
      CircleIndicator stopAudioIndicator = rootView.findViewById(id);
      if (stopAudioIndicator == null) {
        break missingId;
      }

      // The root needs no search; the cast cannot break out and leaves id at stop_audio_indicator,
      // though a root of another type throws ClassCastException here.
      RelativeLayout stopAudioRootLayout = (RelativeLayout) rootView;

      // Last lookup; after it, all seven searched children are known to be present.
      id = R.id.stop_audio_viewpager;
      ImageViewPager stopAudioViewpager = rootView.findViewById(id);
      if (stopAudioViewpager == null) {
        break missingId;
      }

      // The root is passed both as rootView and as stopAudioRootLayout, so the two fields refer to
      // the same view.
      return new StopAudioBinding((RelativeLayout) rootView, stopAudioArrowLetf,
          stopAudioArrowRight, stopAudioBackgroundImageview, stopAudioDescription,
          stopAudioImgInstructionSlideWithin, stopAudioIndicator, stopAudioRootLayout,
          stopAudioViewpager);
    }
    // Reached only through a break, so the resource name built here always belongs to a view
    // findViewById did not return.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
