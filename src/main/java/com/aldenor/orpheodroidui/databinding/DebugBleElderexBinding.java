/*
 * Binds the debug_ble_elderex layout: a LinearLayout root with one TextView whose id is console.
 * bind finds that TextView under the root and throws a NullPointerException naming the id when it
 * is absent. Otherwise the binding exposes the root through getRoot() and the TextView as console.
 */
package com.aldenor.orpheodroidui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.aldenor.orpheodroidui.R;

public final class DebugBleElderexBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView console;

  private DebugBleElderexBinding(@NonNull LinearLayout rootView, @NonNull TextView console) {
    this.rootView = rootView;
    this.console = console;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DebugBleElderexBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DebugBleElderexBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only lends layout params here; the root is attached by addView only when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.debug_ble_elderex, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DebugBleElderexBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with its id left in `id`.
    int id;
    // With a single lookup, id can only be R.id.console when the block is left by break.
    missingId: {
      id = R.id.console;
      TextView console = rootView.findViewById(id);
      if (console == null) {
        break missingId;
      }

      // The root is cast only after the lookup succeeds; a root that is not a LinearLayout throws
      // ClassCastException.
      return new DebugBleElderexBinding((LinearLayout) rootView, console);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
