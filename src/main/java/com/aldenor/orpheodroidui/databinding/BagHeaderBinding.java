/*
 * Wraps the bag_header layout, whose root is a WebView used directly as bagHeaderText. bind does
 * no id lookup, only a null check and a cast, so getRoot() and the field return the same WebView.
 */
package com.aldenor.orpheodroidui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.aldenor.orpheodroidui.R;

public final class BagHeaderBinding implements ViewBinding {
  @NonNull
  private final WebView rootView;

  @NonNull
  public final WebView bagHeaderText;

  private BagHeaderBinding(@NonNull WebView rootView, @NonNull WebView bagHeaderText) {
    this.rootView = rootView;
    this.bagHeaderText = bagHeaderText;
  }

  @Override
  @NonNull
  public WebView getRoot() {
    return rootView;
  }

  @NonNull
  public static BagHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BagHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, with parent only supplying layout params. Attaching happens below and
    // requires parent to be non-null.
    View root = inflater.inflate(R.layout.bag_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BagHeaderBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a WebView throws ClassCastException here.
    WebView bagHeaderText = (WebView) rootView;

    return new BagHeaderBinding((WebView) rootView, bagHeaderText);
  }
}
