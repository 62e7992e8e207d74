/*
 * Binds the view_actionbar_item layout, a FrameLayout root around one icon ImageView, giving typed
 * access to both after a single required lookup.
 */
package com.aldenor.orpheodroidui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.aldenor.orpheodroidui.R;

public final class ViewActionbarItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView actionbarItemIcon;

  private ViewActionbarItemBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView actionbarItemIcon) {
    this.rootView = rootView;
    this.actionbarItemIcon = actionbarItemIcon;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewActionbarItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewActionbarItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the FrameLayout root as the returned View; a given parent only supplies
    // layout parameters, and attaching follows only on request.
    View root = inflater.inflate(R.layout.view_actionbar_item, parent, false);
    if (attachToParent) {
      // parent must be non-null here, or this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewActionbarItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id = R.id.actionbar_item_icon;
    // findViewById searches the root and its descendants; a null result means the layout lacks the
    // icon, and bind throws with the ID's resource name.
    ImageView actionbarItemIcon = rootView.findViewById(id);
    if (actionbarItemIcon == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The root must be a FrameLayout or the cast throws ClassCastException.
    return new ViewActionbarItemBinding((FrameLayout) rootView, actionbarItemIcon);
  }
}
