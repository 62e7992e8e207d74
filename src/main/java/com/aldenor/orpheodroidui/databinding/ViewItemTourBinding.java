/*
 * Holds direct references to the views of the tour item layout, R.layout.view_item_tour, so
 * callers can reach them without their own lookups. Both inflate overloads build the view tree and
 * pass its root to bind. bind finds ten required child views by id and hands them, with the root,
 * to the private constructor. bind is the only path to an instance, so a binding exists only when
 * every one of those views was found; otherwise bind throws before any object is built.
 */
package com.aldenor.orpheodroidui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.aldenor.orpheodroidui.BrateriaTextView;
import com.aldenor.orpheodroidui.R;

/**
 * Fields are final and set once, so an instance keeps pointing at the same view objects for its
 * whole life.
 */
public final class ViewItemTourBinding implements ViewBinding {
  /**
   * The RelativeLayout that bind received, returned by getRoot; it is the view bind starts its
   * lookups from, not a child found by id.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout tourItemAction;

  @NonNull
  public final ImageView tourItemImgThumbnail;

  @NonNull
  public final LinearLayout tourItemLayoutDuration;

  @NonNull
  public final LinearLayout tourItemLayoutPoi;

  @NonNull
  public final LinearLayout tourItemLayoutState;

  @NonNull
  public final ImageView tourItemStateImage;

  @NonNull
  public final BrateriaTextView tourItemTitle;

  @NonNull
  public final BrateriaTextView tourItemTxtDuration;

  @NonNull
  public final BrateriaTextView tourItemTxtPoi;

  @NonNull
  public final BrateriaTextView tourItemTxtState;

  /**
   * Private so that only bind, after its null checks, can create an instance; every argument has
   * already been found in the tree of rootView.
   */
  private ViewItemTourBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout tourItemAction, @NonNull ImageView tourItemImgThumbnail,
      @NonNull LinearLayout tourItemLayoutDuration, @NonNull LinearLayout tourItemLayoutPoi,
      @NonNull LinearLayout tourItemLayoutState, @NonNull ImageView tourItemStateImage,
      @NonNull BrateriaTextView tourItemTitle, @NonNull BrateriaTextView tourItemTxtDuration,
      @NonNull BrateriaTextView tourItemTxtPoi, @NonNull BrateriaTextView tourItemTxtState) {
    this.rootView = rootView;
    this.tourItemAction = tourItemAction;
    this.tourItemImgThumbnail = tourItemImgThumbnail;
    this.tourItemLayoutDuration = tourItemLayoutDuration;
    this.tourItemLayoutPoi = tourItemLayoutPoi;
    this.tourItemLayoutState = tourItemLayoutState;
    this.tourItemStateImage = tourItemStateImage;
    this.tourItemTitle = tourItemTitle;
    this.tourItemTxtDuration = tourItemTxtDuration;
    this.tourItemTxtPoi = tourItemTxtPoi;
    this.tourItemTxtState = tourItemTxtState;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching, so the root gets no layout parameters from a
   * container until a caller adds it somewhere.
   */
  @NonNull
  public static ViewItemTourBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflating with parent but with attachment passed as false lets parent supply the layout
   * parameters for the root without adding it. The root is then added by hand only when
   * attachToParent is true, and a null parent with attachToParent true fails at parent.addView
   * with a NullPointerException.
   */
  @NonNull
  public static ViewItemTourBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_item_tour, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewItemTourBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one leaves the block with its id.
    int id;
    missingId: {
      id = R.id.tour_item_action;
      RelativeLayout tourItemAction = rootView.findViewById(id);
      if (tourItemAction == null) {
        break missingId;
      }

      id = R.id.tour_item_img_thumbnail;
      ImageView tourItemImgThumbnail = rootView.findViewById(id);
      if (tourItemImgThumbnail == null) {
        break missingId;
      }

      id = R.id.tour_item_layout_duration;
      LinearLayout tourItemLayoutDuration = rootView.findViewById(id);
      if (tourItemLayoutDuration == null) {
        break missingId;
      }

      id = R.id.tour_item_layout_poi;
      LinearLayout tourItemLayoutPoi = rootView.findViewById(id);
      if (tourItemLayoutPoi == null) {
        break missingId;
      }

      id = R.id.tour_item_layout_state;
      LinearLayout tourItemLayoutState = rootView.findViewById(id);
      if (tourItemLayoutState == null) {
        break missingId;
      }

      id = R.id.tour_item_state_image;
      ImageView tourItemStateImage = rootView.findViewById(id);
      if (tourItemStateImage == null) {
        break missingId;
      }

      id = R.id.tour_item_title;
      BrateriaTextView tourItemTitle = rootView.findViewById(id);
      if (tourItemTitle == null) {
        break missingId;
      }

      id = R.id.tour_item_txt_duration;
      BrateriaTextView tourItemTxtDuration = rootView.findViewById(id);
      if (tourItemTxtDuration == null) {
        break missingId;
      }

      id = R.id.tour_item_txt_poi;
      BrateriaTextView tourItemTxtPoi = rootView.findViewById(id);
      if (tourItemTxtPoi == null) {
        break missingId;
      }

      id = R.id.tour_item_txt_state;
      BrateriaTextView tourItemTxtState = rootView.findViewById(id);
      if (tourItemTxtState == null) {
        break missingId;
      }

      // The cast assumes the view passed to bind is a RelativeLayout; any other type throws
      // ClassCastException here, after all ten lookups have already succeeded.
      return new ViewItemTourBinding((RelativeLayout) rootView, tourItemAction,
          tourItemImgThumbnail, tourItemLayoutDuration, tourItemLayoutPoi, tourItemLayoutState,
          tourItemStateImage, tourItemTitle, tourItemTxtDuration, tourItemTxtPoi, tourItemTxtState);
    }
    // Reached only through a break, with id holding the first view not found. For example, if the
    // first six lookups succeed and tour_item_title is absent, the message ends with that id's
    // resource name in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
