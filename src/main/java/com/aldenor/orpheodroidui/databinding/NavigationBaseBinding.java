/*
 * Binds the navigation_base layout: a RelativeLayout root holding a LinearLayout named bubbles and
 * a FrameLayout for navigation content. inflate builds it from R.layout.navigation_base and hands
 * it to bind, which finds both children by id in that order and throws on the first one absent.
 * Fields are final and set once in the private constructor, so a binding stays tied to the views
 * of one inflation.
 */
package com.aldenor.orpheodroidui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.aldenor.orpheodroidui.R;

public final class NavigationBaseBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout bubbles;

  @NonNull
  public final FrameLayout navigationContent;

  private NavigationBaseBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout bubbles,
      @NonNull FrameLayout navigationContent) {
    this.rootView = rootView;
    this.bubbles = bubbles;
    this.navigationContent = navigationContent;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NavigationBaseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavigationBaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only provides layout parameters here. It is attached with addView below when
    // attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.navigation_base, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NavigationBaseBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was not found.
    int id;
    missingId: {
      id = R.id.bubbles;
      LinearLayout bubbles = rootView.findViewById(id);
      if (bubbles == null) {
        break missingId;
      }

      id = R.id.navigation_content;
      FrameLayout navigationContent = rootView.findViewById(id);
      if (navigationContent == null) {
        break missingId;
      }

      // Casting the root last means a wrong root class is detected only after both lookups
      // succeed.
      return new NavigationBaseBinding((RelativeLayout) rootView, bubbles, navigationContent);
    }
    // id holds whichever of bubbles or navigation_content returned null; its resource name goes
    // into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
