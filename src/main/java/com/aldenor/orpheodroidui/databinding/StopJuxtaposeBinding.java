/*
 * Holds typed references to the stop_juxtapose views under a ConstraintLayout root: a player
 * container, two dividers, before and after images, a frame around the before image, and a
 * JuxtaposeSliderView. inflate builds the tree and hands its root to bind. bind casts the root,
 * looks up each other view by id, and throws NullPointerException naming the first one absent.
 * getRoot returns that root.
 */
package com.aldenor.orpheodroidui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.stop.juxtapose.JuxtaposeSliderView;

@SuppressWarnings("ALL")
public final class StopJuxtaposeBinding implements ViewBinding {
  /**
   * Same object as stopJuxtaposeContainer, since bind fills both from the one root.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout stopJuxtaposeContainer;

  @NonNull
  public final RelativeLayout stopJuxtaposeContainerPlayer;

  @NonNull
  public final LinearLayout stopJuxtaposeHorizontalDivider;

  @NonNull
  public final ImageView stopJuxtaposeImgAfter;

  @NonNull
  public final ImageView stopJuxtaposeImgBefore;

  @NonNull
  public final FrameLayout stopJuxtaposeLayoutBefore;

  /**
   * A view class of this program. The view with this id must be a JuxtaposeSliderView for the
   * assignment in bind to succeed.
   */
  @NonNull
  public final JuxtaposeSliderView stopJuxtaposeSlider;

  @NonNull
  public final LinearLayout stopJuxtaposeVerticalDivider;

  /**
   * Private, so instances come only from bind after all seven looked-up views have been checked
   * against null.
   */
  private StopJuxtaposeBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout stopJuxtaposeContainer,
      @NonNull RelativeLayout stopJuxtaposeContainerPlayer,
      @NonNull LinearLayout stopJuxtaposeHorizontalDivider, @NonNull ImageView stopJuxtaposeImgAfter,
      @NonNull ImageView stopJuxtaposeImgBefore, @NonNull FrameLayout stopJuxtaposeLayoutBefore,
      @NonNull JuxtaposeSliderView stopJuxtaposeSlider,
      @NonNull LinearLayout stopJuxtaposeVerticalDivider) {
    this.rootView = rootView;
    this.stopJuxtaposeContainer = stopJuxtaposeContainer;
    this.stopJuxtaposeContainerPlayer = stopJuxtaposeContainerPlayer;
    this.stopJuxtaposeHorizontalDivider = stopJuxtaposeHorizontalDivider;
    this.stopJuxtaposeImgAfter = stopJuxtaposeImgAfter;
    this.stopJuxtaposeImgBefore = stopJuxtaposeImgBefore;
    this.stopJuxtaposeLayoutBefore = stopJuxtaposeLayoutBefore;
    this.stopJuxtaposeSlider = stopJuxtaposeSlider;
    this.stopJuxtaposeVerticalDivider = stopJuxtaposeVerticalDivider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StopJuxtaposeBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so layout params on the root go unresolved and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StopJuxtaposeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated detached, so the returned view is this layout's root. Attaching with a null
    // parent would fail at addView.
    View root = inflater.inflate(R.layout.stop_juxtapose, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StopJuxtaposeBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    // Every break follows an assignment to id, so id is always set when the code after the block
    // reads it.
    missingId: {
      // Unlike the other bindings, the root cast comes first. A root that is not a
      // ConstraintLayout throws ClassCastException before any id lookup runs.
      ConstraintLayout stopJuxtaposeContainer = (ConstraintLayout) rootView;

      // Remaining lookups run in field order, and the first absent view ends the block with its id
      // kept.
      id = R.id.stop_juxtapose_container_player;
      RelativeLayout stopJuxtaposeContainerPlayer = rootView.findViewById(id);
      if (stopJuxtaposeContainerPlayer == null) {
        break missingId;
      }

      id = R.id.stop_juxtapose_horizontal_divider;
      LinearLayout stopJuxtaposeHorizontalDivider = rootView.findViewById(id);
      if (stopJuxtaposeHorizontalDivider == null) {
        break missingId;
      }

      id = R.id.stop_juxtapose_img_after;
      ImageView stopJuxtaposeImgAfter = rootView.findViewById(id);
      if (stopJuxtaposeImgAfter == null) {
        break missingId;
      }

      id = R.id.stop_juxtapose_img_before;
      ImageView stopJuxtaposeImgBefore = rootView.findViewById(id);
      if (stopJuxtaposeImgBefore == null) {
        break missingId;
      }

      id = R.id.stop_juxtapose_layout_before;
      FrameLayout stopJuxtaposeLayoutBefore = rootView.findViewById(id);
      if (stopJuxtaposeLayoutBefore == null) {
        break missingId;
      }

      id = R.id.stop_juxtapose_slider;
      JuxtaposeSliderView stopJuxtaposeSlider = rootView.findViewById(id);
      if (stopJuxtaposeSlider == null) {
        break missingId;
      }

      id = R.id.stop_juxtapose_vertical_divider;
      LinearLayout stopJuxtaposeVerticalDivider = rootView.findViewById(id);
      if (stopJuxtaposeVerticalDivider == null) {
        break missingId;
      }

      // The root is passed twice: as rootView and as stopJuxtaposeContainer.
      return new StopJuxtaposeBinding((ConstraintLayout) rootView, stopJuxtaposeContainer,
          stopJuxtaposeContainerPlayer, stopJuxtaposeHorizontalDivider, stopJuxtaposeImgAfter,
          stopJuxtaposeImgBefore, stopJuxtaposeLayoutBefore, stopJuxtaposeSlider,
          stopJuxtaposeVerticalDivider);
    }
    // For example, a layout without the slider leaves id at R.id.stop_juxtapose_slider. The
    // message then ends with "<package>:id/stop_juxtapose_slider", and the vertical divider is
    // never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
