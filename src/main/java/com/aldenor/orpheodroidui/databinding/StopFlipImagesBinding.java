/*
 * Holds typed references to every required view of the stop_flip_images layout, so callers reach
 * them without repeated lookups. Both inflate overloads build the view tree and pass its root to
 * bind. bind finds each view by id, stops at the first one that is absent, and hands the rest to
 * the private constructor. getRoot returns the root so it can be used as a content view or added
 * to a parent. Every field is final and set only by the constructor.
 */
package com.aldenor.orpheodroidui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.aldenor.orpheodroidui.BrateriaTextView;
import com.aldenor.orpheodroidui.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

@SuppressWarnings("ALL")
public final class StopFlipImagesBinding implements ViewBinding {
  /**
   * Root of the inflated tree. bind casts this same object into stopFlipImagesContainer, so both
   * fields refer to one RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout stopFlipImagesAnimationLayout;

  @NonNull
  public final ImageView stopFlipImagesBackgroundImageview;

  /**
   * Not looked up by id. It is the root itself, so it can never be the view reported missing.
   */
  @NonNull
  public final RelativeLayout stopFlipImagesContainer;

  @NonNull
  public final ImageView stopFlipImagesImage1;

  @NonNull
  public final ImageView stopFlipImagesImage2;

  @NonNull
  public final RelativeLayout stopFlipImagesSlidingContent;

  @NonNull
  public final ImageView stopFlipImagesSlidingContentImage;

  @NonNull
  public final ScrollView stopFlipImagesSlidingContentScrollView;

  @NonNull
  public final BrateriaTextView stopFlipImagesSlidingContentTextview;

  @NonNull
  public final SlidingUpPanelLayout stopFlipImagesSlidingPanel;

  @NonNull
  public final ProgressBar stopFlipProgressbar;

  /**
   * Private, so instances come only from bind, which has already checked every argument against
   * null.
   */
  private StopFlipImagesBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout stopFlipImagesAnimationLayout,
      @NonNull ImageView stopFlipImagesBackgroundImageview,
      @NonNull RelativeLayout stopFlipImagesContainer, @NonNull ImageView stopFlipImagesImage1,
      @NonNull ImageView stopFlipImagesImage2,
      @NonNull RelativeLayout stopFlipImagesSlidingContent,
      @NonNull ImageView stopFlipImagesSlidingContentImage,
      @NonNull ScrollView stopFlipImagesSlidingContentScrollView,
      @NonNull BrateriaTextView stopFlipImagesSlidingContentTextview,
      @NonNull SlidingUpPanelLayout stopFlipImagesSlidingPanel,
      @NonNull ProgressBar stopFlipProgressbar) {
    this.rootView = rootView;
    this.stopFlipImagesAnimationLayout = stopFlipImagesAnimationLayout;
    this.stopFlipImagesBackgroundImageview = stopFlipImagesBackgroundImageview;
    this.stopFlipImagesContainer = stopFlipImagesContainer;
    this.stopFlipImagesImage1 = stopFlipImagesImage1;
    this.stopFlipImagesImage2 = stopFlipImagesImage2;
    this.stopFlipImagesSlidingContent = stopFlipImagesSlidingContent;
    this.stopFlipImagesSlidingContentImage = stopFlipImagesSlidingContentImage;
    this.stopFlipImagesSlidingContentScrollView = stopFlipImagesSlidingContentScrollView;
    this.stopFlipImagesSlidingContentTextview = stopFlipImagesSlidingContentTextview;
    this.stopFlipImagesSlidingPanel = stopFlipImagesSlidingPanel;
    this.stopFlipProgressbar = stopFlipProgressbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StopFlipImagesBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the layout params declared on the layout's root have no parent to
    // resolve against and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StopFlipImagesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false, even when the caller asks to attach. The parent
    // only supplies layout params, and inflate returns the layout's own root rather than the
    // parent. Attaching is done explicitly below.
    View root = inflater.inflate(R.layout.stop_flip_images, parent, false);
    // attachToParent true needs a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Both overloads end here, so a tree that lacks a required id fails the same way however it
    // was inflated.
    return bind(root);
  }

  @NonNull
  public static StopFlipImagesBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    // Each step sets id before calling findViewById, which searches rootView and its descendants.
    // When a check fails, id therefore names exactly the view that was not found. Lookups run in
    // field order and only the first missing id is reported.
    missingId: {
      id = R.id.stop_flip_images_animation_layout;
      RelativeLayout stopFlipImagesAnimationLayout = rootView.findViewById(id);
      if (stopFlipImagesAnimationLayout == null) {
        break missingId;
      }

      id = R.id.stop_flip_images_background_imageview;
      ImageView stopFlipImagesBackgroundImageview = rootView.findViewById(id);
      if (stopFlipImagesBackgroundImageview == null) {
        break missingId;
      }

      // Cast rather than looked up. A root that is not a RelativeLayout throws ClassCastException
      // here, but only after the two lookups above have passed.
      RelativeLayout stopFlipImagesContainer = (RelativeLayout) rootView;

      id = R.id.stop_flip_images_image_1;
      ImageView stopFlipImagesImage1 = rootView.findViewById(id);
      if (stopFlipImagesImage1 == null) {
        break missingId;
      }

      id = R.id.stop_flip_images_image_2;
      ImageView stopFlipImagesImage2 = rootView.findViewById(id);
      if (stopFlipImagesImage2 == null) {
        break missingId;
      }

      id = R.id.stop_flip_images_sliding_content;
      RelativeLayout stopFlipImagesSlidingContent = rootView.findViewById(id);
      if (stopFlipImagesSlidingContent == null) {
        break missingId;
      }

      id = R.id.stop_flip_images_sliding_content_image;
      ImageView stopFlipImagesSlidingContentImage = rootView.findViewById(id);
      if (stopFlipImagesSlidingContentImage == null) {
        break missingId;
      }

      id = R.id.stop_flip_images_sliding_content_scroll_view;
      ScrollView stopFlipImagesSlidingContentScrollView = rootView.findViewById(id);
      if (stopFlipImagesSlidingContentScrollView == null) {
        break missingId;
      }

      id = R.id.stop_flip_images_sliding_content_textview;
      BrateriaTextView stopFlipImagesSlidingContentTextview = rootView.findViewById(id);
      if (stopFlipImagesSlidingContentTextview == null) {
        break missingId;
      }

      id = R.id.stop_flip_images_sliding_panel;
      SlidingUpPanelLayout stopFlipImagesSlidingPanel = rootView.findViewById(id);
      if (stopFlipImagesSlidingPanel == null) {
        break missingId;
      }

      id = R.id.stop_flip_progressbar;
      ProgressBar stopFlipProgressbar = rootView.findViewById(id);
      if (stopFlipProgressbar == null) {
        break missingId;
      }

      // The root is cast again for the rootView field, so rootView and stopFlipImagesContainer end
      // up as the same object.
      return new StopFlipImagesBinding((RelativeLayout) rootView, stopFlipImagesAnimationLayout,
          stopFlipImagesBackgroundImageview, stopFlipImagesContainer, stopFlipImagesImage1,
          stopFlipImagesImage2, stopFlipImagesSlidingContent, stopFlipImagesSlidingContentImage,
          stopFlipImagesSlidingContentScrollView, stopFlipImagesSlidingContentTextview,
          stopFlipImagesSlidingPanel, stopFlipProgressbar);
    }
    // getResourceName turns the int id into its package:type/name form. For example, a layout
    // without the progress bar yields "Missing required view with ID:
    // <package>:id/stop_flip_progressbar".
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning a partly filled binding keeps every public field non-null, as
    // annotated.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
