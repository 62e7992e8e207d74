/*
 * Binds the favorites layout, whose root is a DrawerLayout containing a ListView and a
 * NavigationView. bind uses the root itself as drawerLayout, then finds the list and the
 * navigation view by id in that order, throwing a NullPointerException that names the first absent
 * id. The root is thus held twice, by rootView and drawerLayout, as the same object.
 */
package com.aldenor.orpheodroidui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.navigation.NavigationView;
import com.aldenor.orpheodroidui.R;

public final class FavoritesBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  /**
   * Same object as rootView; bind casts the root instead of looking up a child.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final ListView favoritesList;

  @NonNull
  public final NavigationView navigationView;

  private FavoritesBinding(@NonNull DrawerLayout rootView, @NonNull DrawerLayout drawerLayout,
      @NonNull ListView favoritesList, @NonNull NavigationView navigationView) {
    this.rootView = rootView;
    this.drawerLayout = drawerLayout;
    this.favoritesList = favoritesList;
    this.navigationView = navigationView;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FavoritesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FavoritesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params. The root is attached by addView when attachToParent is
    // true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.favorites, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FavoritesBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with its id left in `id`.
    int id;
    missingId: {
      // Cast at the start, so a root that is not a DrawerLayout throws ClassCastException before
      // any lookup. A null root passes the cast and fails at findViewById.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.favorites_list;
      ListView favoritesList = rootView.findViewById(id);
      if (favoritesList == null) {
        break missingId;
      }

      id = R.id.navigation_view;
      // The generic findViewById result is cast to NavigationView on assignment, so a view with
      // this id of another type throws ClassCastException.
      NavigationView navigationView = rootView.findViewById(id);
      if (navigationView == null) {
        break missingId;
      }

      return new FavoritesBinding((DrawerLayout) rootView, drawerLayout, favoritesList,
          navigationView);
    }
    // Reached only through a break, with id naming the list or the navigation view, whichever was
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
