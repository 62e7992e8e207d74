/*
 * Binds the floor_selector_item layout to a LinearLayout container, an ImageView icon and a
 * TextView label. The container field is the root itself and is not looked up, so rootView and
 * floorSelectorItemContainer refer to the same object. bind searches only for the icon and the
 * text, in that order, and throws on the first one absent.
 */
package com.aldenor.orpheodroidui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.aldenor.orpheodroidui.R;

public final class FloorSelectorItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout floorSelectorItemContainer;

  @NonNull
  public final ImageView floorSelectorItemIcon;

  @NonNull
  public final TextView floorSelectorItemText;

  private FloorSelectorItemBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout floorSelectorItemContainer, @NonNull ImageView floorSelectorItemIcon,
      @NonNull TextView floorSelectorItemText) {
    this.rootView = rootView;
    this.floorSelectorItemContainer = floorSelectorItemContainer;
    this.floorSelectorItemIcon = floorSelectorItemIcon;
    this.floorSelectorItemText = floorSelectorItemText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FloorSelectorItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflating without a parent leaves the root without parent-derived layout parameters. A
    // caller that adds it to a container later has to rely on that container's default parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FloorSelectorItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.floor_selector_item, parent, false);
    if (attachToParent) {
      // parent is dereferenced here, so attachToParent true with a null parent is not allowed.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FloorSelectorItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first view that could not be found.
    int id;
    missingId: {
      // The root is cast rather than searched for. A root of any other type fails here with
      // ClassCastException, before any ID is checked.
      LinearLayout floorSelectorItemContainer = (LinearLayout) rootView;

      id = R.id.floor_selector_item_icon;
      ImageView floorSelectorItemIcon = rootView.findViewById(id);
      if (floorSelectorItemIcon == null) {
        break missingId;
      }

      id = R.id.floor_selector_item_text;
      // findViewById also matches the root itself, but the root is a LinearLayout, so this must
      // resolve to a descendant TextView.
      TextView floorSelectorItemText = rootView.findViewById(id);
      if (floorSelectorItemText == null) {
        break missingId;
      }

      // rootView is cast a second time for the root field. Both arguments are the same reference.
      return new FloorSelectorItemBinding((LinearLayout) rootView, floorSelectorItemContainer,
          floorSelectorItemIcon, floorSelectorItemText);
    }
    // Example: if the icon is present but floor_selector_item_text is not, id holds that text ID,
    // and the message carries its resolved resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
