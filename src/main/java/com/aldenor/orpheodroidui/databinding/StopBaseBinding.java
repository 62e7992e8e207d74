/*
 * Binds the stop_base layout, whose DrawerLayout root holds a NavigationView, a BrateriaButton and
 * a FragmentContainerView. inflate creates the tree and hands it to bind. bind resolves each child
 * by id and throws, naming the first one not found. The drawerLayout field and getRoot return the
 * same root object, one as a public field and one through the ViewBinding interface.
 */
package com.aldenor.orpheodroidui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.navigation.NavigationView;
import com.aldenor.orpheodroidui.BrateriaButton;
import com.aldenor.orpheodroidui.R;

public final class StopBaseBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final NavigationView navigationView;

  @NonNull
  public final BrateriaButton stopChainingNext;

  @NonNull
  public final FragmentContainerView stopContent;

  private StopBaseBinding(@NonNull DrawerLayout rootView, @NonNull DrawerLayout drawerLayout,
      @NonNull NavigationView navigationView, @NonNull BrateriaButton stopChainingNext,
      @NonNull FragmentContainerView stopContent) {
    this.rootView = rootView;
    this.drawerLayout = drawerLayout;
    this.navigationView = navigationView;
    this.stopChainingNext = stopChainingNext;
    this.stopContent = stopContent;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StopBaseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StopBaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached so that bind receives the root, not the parent. Attaching
    // is then done explicitly, which needs a non-null parent.
    View root = inflater.inflate(R.layout.stop_base, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StopBaseBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the one that was not found.
    int id;
    missingId: {
      // The root has no lookup of its own. It is cast directly, so a root of another type fails
      // here with ClassCastException before any child is checked.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      // Children are checked in this order, and the first null ends the block. For example, if
      // stop_chaining_next and stop_content were both absent, only stop_chaining_next would be
      // reported.
      id = R.id.navigation_view;
      NavigationView navigationView = rootView.findViewById(id);
      if (navigationView == null) {
        break missingId;
      }

      id = R.id.stop_chaining_next;
      BrateriaButton stopChainingNext = rootView.findViewById(id);
      if (stopChainingNext == null) {
        break missingId;
      }

      id = R.id.stop_content;
      FragmentContainerView stopContent = rootView.findViewById(id);
      if (stopContent == null) {
        break missingId;
      }

      return new StopBaseBinding((DrawerLayout) rootView, drawerLayout, navigationView,
          stopChainingNext, stopContent);
    }
    // Reached only through a break, with id still set to the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
