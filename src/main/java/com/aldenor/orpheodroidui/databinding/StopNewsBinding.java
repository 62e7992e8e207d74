/*
 * Wraps the views of the stop_news layout, a RelativeLayout root holding an ImageView and a
 * WebView, so callers reach them through typed fields instead of repeated lookups. Instances come
 * only from bind, either on an existing view tree or through inflate, which inflates the layout
 * and then calls bind; bind looks each child up by id and throws if one is missing.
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

public final class StopNewsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView stopHtmlBackgroundImageview;

  /**
   * Not looked up by id: bind stores the root view itself here, so this field and getRoot return
   * the same object.
   */
  @NonNull
  public final RelativeLayout stopHtmlLayout;

  @NonNull
  public final WebView stopHtmlWebview;

  private StopNewsBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView stopHtmlBackgroundImageview, @NonNull RelativeLayout stopHtmlLayout,
      @NonNull WebView stopHtmlWebview) {
    this.rootView = rootView;
    this.stopHtmlBackgroundImageview = stopHtmlBackgroundImageview;
    this.stopHtmlLayout = stopHtmlLayout;
    this.stopHtmlWebview = stopHtmlWebview;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StopNewsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StopNewsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params from parent
    // without adding the view; the addView below attaches it only when asked.
    View root = inflater.inflate(R.layout.stop_news, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StopNewsBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.stop_html_background_imageview;
      ImageView stopHtmlBackgroundImageview = rootView.findViewById(id);
      if (stopHtmlBackgroundImageview == null) {
        break missingId;
      }

      // The root itself serves as this layout, so bind needs a RelativeLayout root, otherwise this
      // cast throws ClassCastException.
      RelativeLayout stopHtmlLayout = (RelativeLayout) rootView;

      id = R.id.stop_html_webview;
      WebView stopHtmlWebview = rootView.findViewById(id);
      if (stopHtmlWebview == null) {
        break missingId;
      }

      return new StopNewsBinding((RelativeLayout) rootView, stopHtmlBackgroundImageview,
          stopHtmlLayout, stopHtmlWebview);
    }
    // Reached only through a break, with id still set to the failed lookup; a missing WebView
    // gives a message ending in its pkg:id/stop_html_webview name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
