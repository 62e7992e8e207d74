/*
 * Binds the old tour screen's layout, whose root is a DrawerLayout, to typed fields for the
 * banner, navigation drawer, tour texts, gallery rows, image and progress views. The inflate
 * methods build the tree from R.layout.activity_old_tour, optionally attach it, and always finish
 * in bind. bind checks twelve ids in a fixed order and stops at the first one that is absent,
 * throwing with its resource name. Otherwise it passes every view, plus the root cast as a
 * DrawerLayout, to the private constructor, which stores them in final fields.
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
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.navigation.NavigationView;
import com.aldenor.orpheodroidui.BrateriaTextView;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidutils.ui.CircleProgress;

public final class ActivityOldTourBinding implements ViewBinding {
  /**
   * The drawer at the top of the tree; it is the same object as the public drawerLayout field,
   * because bind passes the root for both.
   */
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final LinearLayout bandeau;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final NavigationView navigationView;

  @NonNull
  public final BrateriaTextView tourDescription;

  @NonNull
  public final BrateriaTextView tourDuration;

  @NonNull
  public final LinearLayout tourGalleryRow1;

  @NonNull
  public final LinearLayout tourGalleryRow2;

  @NonNull
  public final ImageView tourImage;

  @NonNull
  public final RelativeLayout tourItemAction;

  @NonNull
  public final CircleProgress tourItemProgressPercentage;

  @NonNull
  public final BrateriaTextView tourItemState;

  @NonNull
  public final ImageView tourItemStateImage;

  @NonNull
  public final RelativeLayout tourItemStateImageLayout;

  /**
   * Only bind calls this, after each lookup has returned a view, which is why every field can be
   * marked non-null.
   */
  private ActivityOldTourBinding(@NonNull DrawerLayout rootView, @NonNull LinearLayout bandeau,
      @NonNull DrawerLayout drawerLayout, @NonNull NavigationView navigationView,
      @NonNull BrateriaTextView tourDescription, @NonNull BrateriaTextView tourDuration,
      @NonNull LinearLayout tourGalleryRow1, @NonNull LinearLayout tourGalleryRow2,
      @NonNull ImageView tourImage, @NonNull RelativeLayout tourItemAction,
      @NonNull CircleProgress tourItemProgressPercentage, @NonNull BrateriaTextView tourItemState,
      @NonNull ImageView tourItemStateImage, @NonNull RelativeLayout tourItemStateImageLayout) {
    this.rootView = rootView;
    this.bandeau = bandeau;
    this.drawerLayout = drawerLayout;
    this.navigationView = navigationView;
    this.tourDescription = tourDescription;
    this.tourDuration = tourDuration;
    this.tourGalleryRow1 = tourGalleryRow1;
    this.tourGalleryRow2 = tourGalleryRow2;
    this.tourImage = tourImage;
    this.tourItemAction = tourItemAction;
    this.tourItemProgressPercentage = tourItemProgressPercentage;
    this.tourItemState = tourItemState;
    this.tourItemStateImage = tourItemStateImage;
    this.tourItemStateImageLayout = tourItemStateImageLayout;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOldTourBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOldTourBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is always false here, so the parent only supplies layout params, and the add below
    // decides whether the view joins it.
    View root = inflater.inflate(R.layout.activity_old_tour, parent, false);
    // The add needs a non-null parent whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOldTourBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id so the error can name it.
    int id;
    missingId: {
      // The banner is looked up before the root is cast, so a layout lacking it fails with the
      // missing-view error even if the root type is also wrong.
      id = R.id.bandeau;
      LinearLayout bandeau = (LinearLayout) rootView.findViewById(id);
      if (bandeau == null) {
        break missingId;
      }

      // The drawer is the root itself, so no id lookup is done; a root that is not a DrawerLayout
      // throws ClassCastException here.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.navigation_view;
      NavigationView navigationView = (NavigationView) rootView.findViewById(id);
      if (navigationView == null) {
        break missingId;
      }

      id = R.id.tour_description;
      BrateriaTextView tourDescription = (BrateriaTextView) rootView.findViewById(id);
      if (tourDescription == null) {
        break missingId;
      }

      id = R.id.tour_duration;
      BrateriaTextView tourDuration = (BrateriaTextView) rootView.findViewById(id);
      if (tourDuration == null) {
        break missingId;
      }

      id = R.id.tour_gallery_row1;
      LinearLayout tourGalleryRow1 = (LinearLayout) rootView.findViewById(id);
      if (tourGalleryRow1 == null) {
        break missingId;
      }

      id = R.id.tour_gallery_row2;
      LinearLayout tourGalleryRow2 = (LinearLayout) rootView.findViewById(id);
      if (tourGalleryRow2 == null) {
        break missingId;
      }

      id = R.id.tour_image;
      ImageView tourImage = (ImageView) rootView.findViewById(id);
      if (tourImage == null) {
        break missingId;
      }

      id = R.id.tour_item_action;
      RelativeLayout tourItemAction = (RelativeLayout) rootView.findViewById(id);
      if (tourItemAction == null) {
        break missingId;
      }

      id = R.id.tour_item_progress_percentage;
      // A view found under an id but of another class fails this cast with ClassCastException, not
      // with the missing-view error.
      CircleProgress tourItemProgressPercentage = (CircleProgress) rootView.findViewById(id);
      if (tourItemProgressPercentage == null) {
        break missingId;
      }

      id = R.id.tour_item_state;
      BrateriaTextView tourItemState = (BrateriaTextView) rootView.findViewById(id);
      if (tourItemState == null) {
        break missingId;
      }

      id = R.id.tour_item_state_image;
      ImageView tourItemStateImage = (ImageView) rootView.findViewById(id);
      if (tourItemStateImage == null) {
        break missingId;
      }

      id = R.id.tour_item_state_image_layout;
      RelativeLayout tourItemStateImageLayout = (RelativeLayout) rootView.findViewById(id);
      if (tourItemStateImageLayout == null) {
        break missingId;
      }

      // The root is cast again for the private rootView field, which ends up the same reference as
      // drawerLayout.
      return new ActivityOldTourBinding((DrawerLayout) rootView, bandeau, drawerLayout,
          navigationView, tourDescription, tourDuration, tourGalleryRow1, tourGalleryRow2,
          tourImage, tourItemAction, tourItemProgressPercentage, tourItemState, tourItemStateImage,
          tourItemStateImageLayout);
    }
    // id still holds the value from the failed check, because each check assigns id right before
    // its lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
