/*
 * Holds typed references to the stop_html layout views: a background image, three buttons, an
 * accessibility row, a loading indicator, a colour view and a WebView, all under a RelativeLayout
 * root. inflate creates the tree and passes it to bind. bind looks up each view by id, throws
 * NullPointerException naming the first one absent, and otherwise builds the binding. getRoot
 * returns the root.
 */
package com.aldenor.orpheodroidui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.aldenor.orpheodroidui.BrateriaButton;
import com.aldenor.orpheodroidui.R;

@SuppressWarnings("ALL")
public final class StopHtmlBinding implements ViewBinding {
  /**
   * Same object as stopHtmlLayout, since bind fills both from the one root.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView stopHtmlBackgroundImageview;

  @NonNull
  public final BrateriaButton stopHtmlBtnDecreaseText;

  @NonNull
  public final BrateriaButton stopHtmlBtnIncreaseText;

  @NonNull
  public final BrateriaButton stopHtmlBtnSwitchColor;

  @NonNull
  public final RelativeLayout stopHtmlLayout;

  @NonNull
  public final LinearLayout stopHtmlLayoutAccessibility;

  /**
   * A progress indicator from the Material components library. Its id must be on a view of that
   * class for the assignment in bind to succeed.
   */
  @NonNull
  public final LinearProgressIndicator stopHtmlProgressLoading;

  /**
   * Typed as plain View, so any view class carrying this id satisfies the lookup.
   */
  @NonNull
  public final View stopHtmlViewBgColor;

  @NonNull
  public final WebView stopHtmlWebview;

  private StopHtmlBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView stopHtmlBackgroundImageview,
      @NonNull BrateriaButton stopHtmlBtnDecreaseText, @NonNull BrateriaButton stopHtmlBtnIncreaseText,
      @NonNull BrateriaButton stopHtmlBtnSwitchColor, @NonNull RelativeLayout stopHtmlLayout,
      @NonNull LinearLayout stopHtmlLayoutAccessibility,
      @NonNull LinearProgressIndicator stopHtmlProgressLoading, @NonNull View stopHtmlViewBgColor,
      @NonNull WebView stopHtmlWebview) {
    this.rootView = rootView;
    this.stopHtmlBackgroundImageview = stopHtmlBackgroundImageview;
    this.stopHtmlBtnDecreaseText = stopHtmlBtnDecreaseText;
    this.stopHtmlBtnIncreaseText = stopHtmlBtnIncreaseText;
    this.stopHtmlBtnSwitchColor = stopHtmlBtnSwitchColor;
    this.stopHtmlLayout = stopHtmlLayout;
    this.stopHtmlLayoutAccessibility = stopHtmlLayoutAccessibility;
    this.stopHtmlProgressLoading = stopHtmlProgressLoading;
    this.stopHtmlViewBgColor = stopHtmlViewBgColor;
    this.stopHtmlWebview = stopHtmlWebview;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StopHtmlBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root's layout params go unresolved and the view is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StopHtmlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the returned view is this layout's root, not the parent. The
    // parent, if given, only supplies layout params.
    View root = inflater.inflate(R.layout.stop_html, parent, false);
    // A true flag with a null parent fails at addView, so callers asking to attach must pass a
    // parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StopHtmlBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    // Lookups follow field order. Each one first stores its id so that a break leaves id pointing
    // at the view that was not found.
    missingId: {
      id = R.id.stop_html_background_imageview;
      ImageView stopHtmlBackgroundImageview = rootView.findViewById(id);
      if (stopHtmlBackgroundImageview == null) {
        break missingId;
      }

      id = R.id.stop_html_btn_decrease_text;
      BrateriaButton stopHtmlBtnDecreaseText = rootView.findViewById(id);
      if (stopHtmlBtnDecreaseText == null) {
        break missingId;
      }

      id = R.id.stop_html_btn_increase_text;
      BrateriaButton stopHtmlBtnIncreaseText = rootView.findViewById(id);
      if (stopHtmlBtnIncreaseText == null) {
        break missingId;
      }

      id = R.id.stop_html_btn_switch_color;
      BrateriaButton stopHtmlBtnSwitchColor = rootView.findViewById(id);
      if (stopHtmlBtnSwitchColor == null) {
        break missingId;
      }

      // The root is cast, not searched for. A root of another class throws ClassCastException
      // here, after the three button lookups have passed.
      RelativeLayout stopHtmlLayout = (RelativeLayout) rootView;

      id = R.id.stop_html_layout_accessibility;
      LinearLayout stopHtmlLayoutAccessibility = rootView.findViewById(id);
      if (stopHtmlLayoutAccessibility == null) {
        break missingId;
      }

      id = R.id.stop_html_progress_loading;
      LinearProgressIndicator stopHtmlProgressLoading = rootView.findViewById(id);
      if (stopHtmlProgressLoading == null) {
        break missingId;
      }

      id = R.id.stop_html_view_bg_color;
      // The generic findViewById result is taken as a View, so only absence, not type, can fail
      // this step.
      View stopHtmlViewBgColor = rootView.findViewById(id);
      if (stopHtmlViewBgColor == null) {
        break missingId;
      }

      id = R.id.stop_html_webview;
      WebView stopHtmlWebview = rootView.findViewById(id);
      if (stopHtmlWebview == null) {
        break missingId;
      }

      // Ten arguments, with the root passed twice: once as rootView and once as stopHtmlLayout.
      return new StopHtmlBinding((RelativeLayout) rootView, stopHtmlBackgroundImageview,
          stopHtmlBtnDecreaseText, stopHtmlBtnIncreaseText, stopHtmlBtnSwitchColor,
          stopHtmlLayout, stopHtmlLayoutAccessibility, stopHtmlProgressLoading,
          stopHtmlViewBgColor, stopHtmlWebview);
    }
    // For example, a layout without the WebView reaches here with id still set to
    // R.id.stop_html_webview. The exception text then ends with "<package>:id/stop_html_webview".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
