/*
 * Binds the languages layout, whose root is a DrawerLayout, to a background ImageView, a
 * RelativeLayout content area, a ListView of languages and a NavigationView. The drawerLayout
 * field is the root itself, cast rather than searched for. It shares its reference with rootView.
 * bind checks the four children in order and throws at the first one missing, so every field is
 * non-null on a returned instance.
 */
package com.aldenor.orpheodroidui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.navigation.NavigationView;
import com.aldenor.orpheodroidui.R;

public final class LanguagesBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final ImageView languagesBackground;

  @NonNull
  public final RelativeLayout languagesLayout;

  @NonNull
  public final ListView languagesList;

  @NonNull
  public final NavigationView navigationView;

  private LanguagesBinding(@NonNull DrawerLayout rootView, @NonNull DrawerLayout drawerLayout,
      @NonNull ImageView languagesBackground, @NonNull RelativeLayout languagesLayout,
      @NonNull ListView languagesList, @NonNull NavigationView navigationView) {
    this.rootView = rootView;
    this.drawerLayout = drawerLayout;
    this.languagesBackground = languagesBackground;
    this.languagesLayout = languagesLayout;
    this.languagesList = languagesList;
    this.navigationView = navigationView;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LanguagesBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the DrawerLayout root gets no parent-derived layout parameters. Whoever
    // later adds it to a container supplies them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LanguagesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent but not attaching keeps root as the DrawerLayout itself, which is
    // what bind casts.
    View root = inflater.inflate(R.layout.languages, parent, false);
    if (attachToParent) {
      // This requires parent to be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LanguagesBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first view that could not be found.
    int id;
    missingId: {
      // A root of any other type throws ClassCastException here, before any of the ID checks run.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.languages_background;
      ImageView languagesBackground = rootView.findViewById(id);
      if (languagesBackground == null) {
        break missingId;
      }

      id = R.id.languages_layout;
      RelativeLayout languagesLayout = rootView.findViewById(id);
      if (languagesLayout == null) {
        break missingId;
      }

      id = R.id.languages_list;
      ListView languagesList = rootView.findViewById(id);
      if (languagesList == null) {
        break missingId;
      }

      // HomeBinding uses this same navigation_view ID.
      id = R.id.navigation_view;
      NavigationView navigationView = rootView.findViewById(id);
      if (navigationView == null) {
        break missingId;
      }

      return new LanguagesBinding((DrawerLayout) rootView, drawerLayout, languagesBackground,
          languagesLayout, languagesList, navigationView);
    }
    // Example: if background, layout and list resolve but navigation_view does not, id is
    // R.id.navigation_view. getResourceName then expands it for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
