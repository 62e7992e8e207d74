/*
 * Holds typed references to the stop_interactive views: an androidx GridLayout and a text view
 * under a LinearLayout root. inflate builds the tree and hands its root to bind. bind looks up the
 * grid, casts the root, then looks up the text, throwing on the first view absent. getRoot returns
 * that root.
 */
package com.aldenor.orpheodroidui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.gridlayout.widget.GridLayout;
import androidx.viewbinding.ViewBinding;

import com.aldenor.orpheodroidui.BrateriaTextView;
import com.aldenor.orpheodroidui.R;

@SuppressWarnings("ALL")
public final class StopInteractiveBinding implements ViewBinding {
  /**
   * Same object as stopInteractiveRootLayout, since both come from the one root in bind.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The androidx GridLayout class, not the platform one. The view with this id must be of that
   * class.
   */
  @NonNull
  public final GridLayout stopInteractiveGridLayout;

  @NonNull
  public final LinearLayout stopInteractiveRootLayout;

  @NonNull
  public final BrateriaTextView stopInteractiveText;

  private StopInteractiveBinding(@NonNull LinearLayout rootView,
      @NonNull GridLayout stopInteractiveGridLayout,
      @NonNull LinearLayout stopInteractiveRootLayout,
      @NonNull BrateriaTextView stopInteractiveText) {
    this.rootView = rootView;
    this.stopInteractiveGridLayout = stopInteractiveGridLayout;
    this.stopInteractiveRootLayout = stopInteractiveRootLayout;
    this.stopInteractiveText = stopInteractiveText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StopInteractiveBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StopInteractiveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached, then attaches only when asked. attachToParent true needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.stop_interactive, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StopInteractiveBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    // The grid is searched first, so a layout missing both views reports the grid id.
    missingId: {
      id = R.id.stop_interactive_grid_layout;
      GridLayout stopInteractiveGridLayout = rootView.findViewById(id);
      if (stopInteractiveGridLayout == null) {
        break missingId;
      }

      // Cast of the root itself. It throws ClassCastException if the root is not a LinearLayout,
      // but only after the grid lookup has passed.
      LinearLayout stopInteractiveRootLayout = (LinearLayout) rootView;

      id = R.id.stop_interactive_text;
      BrateriaTextView stopInteractiveText = rootView.findViewById(id);
      if (stopInteractiveText == null) {
        break missingId;
      }

      return new StopInteractiveBinding((LinearLayout) rootView, stopInteractiveGridLayout,
          stopInteractiveRootLayout, stopInteractiveText);
    }
    // id holds the last id searched, so a missing text view gives a message ending in
    // "<package>:id/stop_interactive_text".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
