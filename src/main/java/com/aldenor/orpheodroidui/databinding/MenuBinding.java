/*
 * Binds the menu layout: a DrawerLayout root that holds a TabLayout, a MenuViewPager and a
 * NavigationView. bind casts the root to DrawerLayout for drawerLayout, so that field and getRoot
 * are one object. It then resolves the three children by id and throws naming the first absent
 * one. The inflate overloads produce the tree from R.layout.menu and delegate to bind.
 */
package com.aldenor.orpheodroidui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.menu.MenuViewPager;

public final class MenuBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final TabLayout menuLayoutTab;

  @NonNull
  public final MenuViewPager menuViewpager;

  @NonNull
  public final NavigationView navigationView;

  private MenuBinding(@NonNull DrawerLayout rootView, @NonNull DrawerLayout drawerLayout,
      @NonNull TabLayout menuLayoutTab, @NonNull MenuViewPager menuViewpager,
      @NonNull NavigationView navigationView) {
    this.rootView = rootView;
    this.drawerLayout = drawerLayout;
    this.menuLayoutTab = menuLayoutTab;
    this.menuViewpager = menuViewpager;
    this.navigationView = navigationView;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MenuBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // parent only supplies layout parameters; attaching is done with addView below, so
    // attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MenuBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was not found.
    int id;
    missingId: {
      // This cast runs before any id is assigned, so a root of the wrong class fails with
      // ClassCastException rather than the missing-view exception.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      // Children are searched in tab, pager, navigation order. If both the pager and the
      // navigation view are absent, only menu_viewpager is reported.
      id = R.id.menu_layout_tab;
      TabLayout menuLayoutTab = rootView.findViewById(id);
      if (menuLayoutTab == null) {
        break missingId;
      }

      id = R.id.menu_viewpager;
      MenuViewPager menuViewpager = rootView.findViewById(id);
      if (menuViewpager == null) {
        break missingId;
      }

      id = R.id.navigation_view;
      NavigationView navigationView = rootView.findViewById(id);
      if (navigationView == null) {
        break missingId;
      }

      return new MenuBinding((DrawerLayout) rootView, drawerLayout, menuLayoutTab, menuViewpager,
          navigationView);
    }
    // Reached only through a break, so id always holds an id that was assigned and not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
