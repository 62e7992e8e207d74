/*
 * Binds the tours layout, whose root is a DrawerLayout holding a navigation view, a background
 * image, a RelativeLayout and a recycler. inflate creates the tree and delegates to bind. bind
 * looks the four children up by ID in order and throws a NullPointerException naming the first one
 * absent. On success every field is set and final.
 */
package com.aldenor.orpheodroidui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.navigation.NavigationView;
import com.aldenor.orpheodroidui.R;

public final class ToursBinding implements ViewBinding {
  /**
   * Same object as drawerLayout: bind passes the root view for both.
   */
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final NavigationView navigationView;

  @NonNull
  public final ImageView toursBackground;

  @NonNull
  public final RelativeLayout toursLayout;

  @NonNull
  public final RecyclerView toursRecyclerView;

  private ToursBinding(@NonNull DrawerLayout rootView, @NonNull DrawerLayout drawerLayout,
      @NonNull NavigationView navigationView, @NonNull ImageView toursBackground,
      @NonNull RelativeLayout toursLayout, @NonNull RecyclerView toursRecyclerView) {
    this.rootView = rootView;
    this.drawerLayout = drawerLayout;
    this.navigationView = navigationView;
    this.toursBackground = toursBackground;
    this.toursLayout = toursLayout;
    this.toursRecyclerView = toursRecyclerView;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToursBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToursBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // false keeps the DrawerLayout root as the returned View for bind; the parent, if any, only
    // supplies its layout parameters.
    View root = inflater.inflate(R.layout.tours, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToursBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each failed lookup breaks out before the constructor; id then holds the ID of the missing
    // view for the message after the block.
    missingId: {
      // The root is the drawer layout itself, so it gets no ID lookup or missing check. A root of
      // another type throws ClassCastException here, before any lookup runs.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.navigation_view;
      NavigationView navigationView = rootView.findViewById(id);
      if (navigationView == null) {
        break missingId;
      }

      id = R.id.tours_background;
      ImageView toursBackground = rootView.findViewById(id);
      if (toursBackground == null) {
        break missingId;
      }

      id = R.id.tours_layout;
      RelativeLayout toursLayout = rootView.findViewById(id);
      if (toursLayout == null) {
        break missingId;
      }

      id = R.id.tours_recycler_view;
      RecyclerView toursRecyclerView = rootView.findViewById(id);
      if (toursRecyclerView == null) {
        break missingId;
      }

      return new ToursBinding((DrawerLayout) rootView, drawerLayout, navigationView,
          toursBackground, toursLayout, toursRecyclerView);
    }
    // Example: if tours_layout is missing, the navigation view and background pass, id is
    // tours_layout, and the message ends with its package:type/entry resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
