/*
 * Holds typed references to the views of the stop_popup layout: two ImageViews, an inner
 * RelativeLayout and a WebView under a RelativeLayout root. Callers either use inflate, which
 * inflates the layout and then binds it, or call bind on a tree they already have; bind fetches
 * all four children by id before constructing, so the constructor is never reached with a null
 * view.
 */
package com.aldenor.orpheodroidui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.aldenor.orpheodroidui.R;

public final class StopPopupBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView stopPopupClose;

  @NonNull
  public final ImageView stopPopupImageview;

  /**
   * Found by the stop_popup_layout id rather than taken from the root, so it is a different object
   * from getRoot unless the root itself carries that id.
   */
  @NonNull
  public final RelativeLayout stopPopupLayout;

  @NonNull
  public final WebView stopPopupWebview;

  private StopPopupBinding(@NonNull RelativeLayout rootView, @NonNull ImageView stopPopupClose,
      @NonNull ImageView stopPopupImageview, @NonNull RelativeLayout stopPopupLayout,
      @NonNull WebView stopPopupWebview) {
    this.rootView = rootView;
    this.stopPopupClose = stopPopupClose;
    this.stopPopupImageview = stopPopupImageview;
    this.stopPopupLayout = stopPopupLayout;
    this.stopPopupWebview = stopPopupWebview;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StopPopupBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the layout root's layout_ attributes produce no LayoutParams, so the
    // caller supplies its own when adding the view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StopPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.stop_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StopPopupBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be reported by name.
    int id;
    missingId: {
      // The order close, imageview, layout, webview decides which id is named when more than one
      // is missing: the earliest in this order wins.
      id = R.id.stop_popup_close;
      ImageView stopPopupClose = rootView.findViewById(id);
      if (stopPopupClose == null) {
        break missingId;
      }

      id = R.id.stop_popup_imageview;
      ImageView stopPopupImageview = rootView.findViewById(id);
      if (stopPopupImageview == null) {
        break missingId;
      }

      id = R.id.stop_popup_layout;
      RelativeLayout stopPopupLayout = rootView.findViewById(id);
      if (stopPopupLayout == null) {
        break missingId;
      }

      id = R.id.stop_popup_webview;
      WebView stopPopupWebview = rootView.findViewById(id);
      if (stopPopupWebview == null) {
        break missingId;
      }

      // The root cast is checked only here, after all lookups, so a root that is not a
      // RelativeLayout throws ClassCastException instead of the missing-view error.
      return new StopPopupBinding((RelativeLayout) rootView, stopPopupClose, stopPopupImageview,
          stopPopupLayout, stopPopupWebview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
