/*
 * Binds the tour screen's layout, rooted in a DrawerLayout, to typed fields for the drawer,
 * navigation view, title card, gallery pager and overlay, progress and state views, restart
 * action, scroll view and text views. The inflate methods build the tree from
 * R.layout.activity_tour, optionally attach it to a parent, and then call bind. bind casts the
 * root first, then checks eighteen ids in order. A missing one ends the block and becomes an
 * exception naming that id. When every check succeeds, the private constructor stores the views in
 * final fields, one per view, so a binding never holds a null view.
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
import androidx.cardview.widget.CardView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.navigation.NavigationView;
import com.aldenor.orpheodroidui.BrateriaTextView;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidutils.ui.CircleProgress;
import com.aldenor.orpheodroidutils.ui.DispatchScrollView;

public final class ActivityTourBinding implements ViewBinding {
  /**
   * The root of the bound tree, returned by getRoot; bind stores the same reference in
   * drawerLayout.
   */
  @NonNull
  private final DrawerLayout rootView;

  /**
   * The root itself rather than a child found by id, so its presence is guaranteed whenever bind
   * returns.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final NavigationView navigationView;

  @NonNull
  public final CardView tourCardTitle;

  @NonNull
  public final BrateriaTextView tourDescription;

  @NonNull
  public final BrateriaTextView tourDuration;

  @NonNull
  public final FrameLayout tourDurationSeparator;

  @NonNull
  public final ViewPager2 tourGalleryViewpager;

  @NonNull
  public final RelativeLayout tourItemAction;

  @NonNull
  public final LinearLayout tourItemActionRestart;

  @NonNull
  public final BrateriaTextView tourItemActionRestartLabel;

  @NonNull
  public final CircleProgress tourItemProgressPercentage;

  @NonNull
  public final BrateriaTextView tourItemState;

  @NonNull
  public final ImageView tourItemStateImage;

  @NonNull
  public final RelativeLayout tourItemStateImageLayout;

  @NonNull
  public final RelativeLayout tourLayoutGalleryOverlay;

  /**
   * Declared as DispatchScrollView, so the layout must use that class under this id, or the cast
   * in bind throws ClassCastException.
   */
  @NonNull
  public final DispatchScrollView tourScrollView;

  @NonNull
  public final BrateriaTextView tourTxtDescription;

  @NonNull
  public final BrateriaTextView tourTxtTitle;

  @NonNull
  public final RelativeLayout tourViewContainer;

  /**
   * Private so that a binding exists only through bind, which has checked each view before this
   * runs.
   */
  private ActivityTourBinding(@NonNull DrawerLayout rootView, @NonNull DrawerLayout drawerLayout,
      @NonNull NavigationView navigationView, @NonNull CardView tourCardTitle,
      @NonNull BrateriaTextView tourDescription, @NonNull BrateriaTextView tourDuration,
      @NonNull FrameLayout tourDurationSeparator, @NonNull ViewPager2 tourGalleryViewpager,
      @NonNull RelativeLayout tourItemAction, @NonNull LinearLayout tourItemActionRestart,
      @NonNull BrateriaTextView tourItemActionRestartLabel,
      @NonNull CircleProgress tourItemProgressPercentage, @NonNull BrateriaTextView tourItemState,
      @NonNull ImageView tourItemStateImage, @NonNull RelativeLayout tourItemStateImageLayout,
      @NonNull RelativeLayout tourLayoutGalleryOverlay, @NonNull DispatchScrollView tourScrollView,
      @NonNull BrateriaTextView tourTxtDescription, @NonNull BrateriaTextView tourTxtTitle,
      @NonNull RelativeLayout tourViewContainer) {
    this.rootView = rootView;
    this.drawerLayout = drawerLayout;
    this.navigationView = navigationView;
    this.tourCardTitle = tourCardTitle;
    this.tourDescription = tourDescription;
    this.tourDuration = tourDuration;
    this.tourDurationSeparator = tourDurationSeparator;
    this.tourGalleryViewpager = tourGalleryViewpager;
    this.tourItemAction = tourItemAction;
    this.tourItemActionRestart = tourItemActionRestart;
    this.tourItemActionRestartLabel = tourItemActionRestartLabel;
    this.tourItemProgressPercentage = tourItemProgressPercentage;
    this.tourItemState = tourItemState;
    this.tourItemStateImage = tourItemStateImage;
    this.tourItemStateImageLayout = tourItemStateImageLayout;
    this.tourLayoutGalleryOverlay = tourLayoutGalleryOverlay;
    this.tourScrollView = tourScrollView;
    this.tourTxtDescription = tourTxtDescription;
    this.tourTxtTitle = tourTxtTitle;
    this.tourViewContainer = tourViewContainer;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTourBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTourBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given for layout params only, because attaching is handled by the explicit add
    // below.
    View root = inflater.inflate(R.layout.activity_tour, parent, false);
    // Passing true with a null parent fails on this add, so attaching needs a real parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTourBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id so the error can name it.
    int id;
    missingId: {
      // Unlike the other fields, the root is cast before any lookup, so a root of the wrong type
      // fails with ClassCastException before any missing-view check runs.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      // findViewById searches the root and all its descendants, so each lookup may find a view at
      // any depth of the drawer's tree.
      id = R.id.navigation_view;
      NavigationView navigationView = (NavigationView) rootView.findViewById(id);
      if (navigationView == null) {
        break missingId;
      }

      id = R.id.tour_card_title;
      CardView tourCardTitle = (CardView) rootView.findViewById(id);
      if (tourCardTitle == null) {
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

      id = R.id.tour_duration_separator;
      FrameLayout tourDurationSeparator = (FrameLayout) rootView.findViewById(id);
      if (tourDurationSeparator == null) {
        break missingId;
      }

      // Casting to ViewPager2 requires the layout to declare that exact pager class or a subclass
      // under this id.
      id = R.id.tour_gallery_viewpager;
      ViewPager2 tourGalleryViewpager = (ViewPager2) rootView.findViewById(id);
      if (tourGalleryViewpager == null) {
        break missingId;
      }

      id = R.id.tour_item_action;
      RelativeLayout tourItemAction = (RelativeLayout) rootView.findViewById(id);
      if (tourItemAction == null) {
        break missingId;
      }

      id = R.id.tour_item_action_restart;
      LinearLayout tourItemActionRestart = (LinearLayout) rootView.findViewById(id);
      if (tourItemActionRestart == null) {
        break missingId;
      }

      id = R.id.tour_item_action_restart_label;
      BrateriaTextView tourItemActionRestartLabel = (BrateriaTextView) rootView.findViewById(id);
      if (tourItemActionRestartLabel == null) {
        break missingId;
      }

      id = R.id.tour_item_progress_percentage;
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

      id = R.id.tour_layout_gallery_overlay;
      RelativeLayout tourLayoutGalleryOverlay = (RelativeLayout) rootView.findViewById(id);
      if (tourLayoutGalleryOverlay == null) {
        break missingId;
      }

      id = R.id.tour_scroll_view;
      DispatchScrollView tourScrollView = (DispatchScrollView) rootView.findViewById(id);
      if (tourScrollView == null) {
        break missingId;
      }

      id = R.id.tour_txt_description;
      BrateriaTextView tourTxtDescription = (BrateriaTextView) rootView.findViewById(id);
      if (tourTxtDescription == null) {
        break missingId;
      }

      id = R.id.tour_txt_title;
      BrateriaTextView tourTxtTitle = (BrateriaTextView) rootView.findViewById(id);
      if (tourTxtTitle == null) {
        break missingId;
      }

      id = R.id.tour_view_container;
      RelativeLayout tourViewContainer = (RelativeLayout) rootView.findViewById(id);
      if (tourViewContainer == null) {
        break missingId;
      }

      // The cast root is passed twice, once for the private rootView and once for drawerLayout, so
      // the two fields always hold the same object.
      return new ActivityTourBinding((DrawerLayout) rootView, drawerLayout, navigationView,
          tourCardTitle, tourDescription, tourDuration, tourDurationSeparator, tourGalleryViewpager,
          tourItemAction, tourItemActionRestart, tourItemActionRestartLabel,
          tourItemProgressPercentage, tourItemState, tourItemStateImage, tourItemStateImageLayout,
          tourLayoutGalleryOverlay, tourScrollView, tourTxtDescription, tourTxtTitle,
          tourViewContainer);
    }
    // Runs only after a break, with id left at the failed lookup; getResourceName gives its
    // "package:id/entry" name for the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
