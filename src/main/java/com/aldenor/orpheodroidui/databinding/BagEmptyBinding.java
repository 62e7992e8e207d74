/*
 * Wraps the bag_empty layout, whose root is itself the single BrateriaTextView, so the binding
 * holds that one view twice: as getRoot() and as bagEmptyText.
 */
package com.aldenor.orpheodroidui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.aldenor.orpheodroidui.BrateriaTextView;
import com.aldenor.orpheodroidui.R;

public final class BagEmptyBinding implements ViewBinding {
  @NonNull
  private final BrateriaTextView rootView;

  @NonNull
  public final BrateriaTextView bagEmptyText;

  private BagEmptyBinding(@NonNull BrateriaTextView rootView, @NonNull BrateriaTextView bagEmptyText) {
    this.rootView = rootView;
    this.bagEmptyText = bagEmptyText;
  }

  @Override
  @NonNull
  public BrateriaTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static BagEmptyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BagEmptyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching. When attachToParent is true, the view is added
    // afterwards, which needs a non-null parent.
    View root = inflater.inflate(R.layout.bag_empty, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BagEmptyBinding bind(@NonNull View rootView) {
    // Explicit null check: with no id lookups, nothing else would fail on a null root, since a
    // cast of null succeeds.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No findViewById here because the root is the text view. The cast throws ClassCastException
    // for any other root type.
    BrateriaTextView bagEmptyText = (BrateriaTextView) rootView;

    return new BagEmptyBinding((BrateriaTextView) rootView, bagEmptyText);
  }
}
