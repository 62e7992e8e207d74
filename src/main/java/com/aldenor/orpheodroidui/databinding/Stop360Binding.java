/*
 * Gives typed access to the stop_360 layout: a RelativeLayout root holding an ImageView, a
 * ProgressBar and a WebView. The inflate methods create the tree and pass it to bind, which
 * resolves the children and returns the binding. The root is exposed twice, through getRoot and
 * through stop360Layout, because the root itself carries that layout's ID.
 */
package com.aldenor.orpheodroidui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.aldenor.orpheodroidui.R;

public final class Stop360Binding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView stop360BackgroundImageview;

  /**
   * Refers to the same object as rootView; bind casts the root instead of searching for it.
   */
  @NonNull
  public final RelativeLayout stop360Layout;

  @NonNull
  public final ProgressBar stop360Progressbar;

  @NonNull
  public final WebView stop360Webview;

  private Stop360Binding(@NonNull RelativeLayout rootView,
      @NonNull ImageView stop360BackgroundImageview, @NonNull RelativeLayout stop360Layout,
      @NonNull ProgressBar stop360Progressbar, @NonNull WebView stop360Webview) {
    this.rootView = rootView;
    this.stop360BackgroundImageview = stop360BackgroundImageview;
    this.stop360Layout = stop360Layout;
    this.stop360Progressbar = stop360Progressbar;
    this.stop360Webview = stop360Webview;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Stop360Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates without attaching so root is the layout's own RelativeLayout; when attachToParent is
   * true, parent must not be null.
   */
  @NonNull
  public static Stop360Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.stop_360, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Stop360Binding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each failed lookup breaks out with id holding the ID just searched for, which the code after
    // the block reports.
    missingId: {
      id = R.id.stop_360_background_imageview;
      ImageView stop360BackgroundImageview = rootView.findViewById(id);
      if (stop360BackgroundImageview == null) {
        break missingId;
      }

      // The root is taken as the layout directly, so this step never breaks out and leaves id at
      // stop_360_background_imageview; a non-RelativeLayout root throws ClassCastException here.
      RelativeLayout stop360Layout = (RelativeLayout) rootView;

      id = R.id.stop_360_progressbar;
      ProgressBar stop360Progressbar = rootView.findViewById(id);
      if (stop360Progressbar == null) {
        break missingId;
      }

      // Last lookup; reaching the return means all three searched children were found.
      id = R.id.stop_360_webview;
      WebView stop360Webview = rootView.findViewById(id);
      if (stop360Webview == null) {
        break missingId;
      }

      return new Stop360Binding((RelativeLayout) rootView, stop360BackgroundImageview, stop360Layout,
          stop360Progressbar, stop360Webview);
    }
    // Only reached after a break, so id always names a view that findViewById did not find.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
