/*
 * Binds the view_code_field layout: a LinearLayout root holding a FrameLayout area, a back
 * ImageView and a FlexboxLayout of keys. Both inflate overloads end in bind, which looks the three
 * children up by ID in a fixed order. bind throws a NullPointerException naming the first absent
 * child, and otherwise returns an instance with final fields.
 */
package com.aldenor.orpheodroidui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.flexbox.FlexboxLayout;
import com.aldenor.orpheodroidui.R;

public final class ViewCodeFieldBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout codeFieldArea;

  @NonNull
  public final ImageView codeFieldBack;

  /**
   * Declared as FlexboxLayout, so the view under code_field_keys must be that class; because
   * findViewById's result is generic, a different type fails with ClassCastException at the
   * assignment in bind.
   */
  @NonNull
  public final FlexboxLayout codeFieldKeys;

  private ViewCodeFieldBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout codeFieldArea,
      @NonNull ImageView codeFieldBack, @NonNull FlexboxLayout codeFieldKeys) {
    this.rootView = rootView;
    this.codeFieldArea = codeFieldArea;
    this.codeFieldBack = codeFieldBack;
    this.codeFieldKeys = codeFieldKeys;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewCodeFieldBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewCodeFieldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the LinearLayout root as the returned View; a given parent only supplies
    // its layout parameters.
    View root = inflater.inflate(R.layout.view_code_field, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewCodeFieldBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Example: with code_field_back absent, the area check passes, id becomes code_field_back, the
    // keys lookup is skipped, and the message names the back view.
    missingId: {
      id = R.id.code_field_area;
      FrameLayout codeFieldArea = rootView.findViewById(id);
      if (codeFieldArea == null) {
        break missingId;
      }

      id = R.id.code_field_back;
      ImageView codeFieldBack = rootView.findViewById(id);
      if (codeFieldBack == null) {
        break missingId;
      }

      id = R.id.code_field_keys;
      FlexboxLayout codeFieldKeys = rootView.findViewById(id);
      if (codeFieldKeys == null) {
        break missingId;
      }

      // Only reached when all three children were found; the root must be a LinearLayout or the
      // cast throws.
      return new ViewCodeFieldBinding((LinearLayout) rootView, codeFieldArea, codeFieldBack,
          codeFieldKeys);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
