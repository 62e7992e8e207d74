/*
 * Binds the home layout, whose root is a DrawerLayout, to a background ImageView, a LinearLayout
 * content area and a NavigationView. The drawerLayout field is the root itself, cast rather than
 * looked up, so it and rootView are the same object. bind checks the three other children in order
 * and throws at the first one that is absent.
 */
package com.aldenor.orpheodroidui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.navigation.NavigationView;
import com.aldenor.orpheodroidui.R;

public final class HomeBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final ImageView homeBackground;

  @NonNull
  public final LinearLayout homeLayout;

  @NonNull
  public final NavigationView navigationView;

  private HomeBinding(@NonNull DrawerLayout rootView, @NonNull DrawerLayout drawerLayout,
      @NonNull ImageView homeBackground, @NonNull LinearLayout homeLayout,
      @NonNull NavigationView navigationView) {
    this.rootView = rootView;
    this.drawerLayout = drawerLayout;
    this.homeBackground = homeBackground;
    this.homeLayout = homeLayout;
    this.navigationView = navigationView;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating against the parent while passing false gives the root proper layout parameters and
    // still returns the DrawerLayout root. That root is what bind expects.
    View root = inflater.inflate(R.layout.home, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first view that could not be found.
    int id;
    missingId: {
      // A home layout whose root is not a DrawerLayout fails here with ClassCastException instead
      // of the missing-view exception below.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.home_background;
      ImageView homeBackground = rootView.findViewById(id);
      if (homeBackground == null) {
        break missingId;
      }

      id = R.id.home_layout;
      LinearLayout homeLayout = rootView.findViewById(id);
      if (homeLayout == null) {
        break missingId;
      }

      // LanguagesBinding looks up the same navigation_view ID in its own layout.
      id = R.id.navigation_view;
      NavigationView navigationView = rootView.findViewById(id);
      if (navigationView == null) {
        break missingId;
      }

      return new HomeBinding((DrawerLayout) rootView, drawerLayout, homeBackground, homeLayout,
          navigationView);
    }
    // If home_background and home_layout resolve but navigation_view does not, id holds
    // R.id.navigation_view. The resolved name then goes into the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
