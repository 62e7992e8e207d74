/*
 * Wraps the bag_section layout, whose root is a BrateriaTextView serving as the section header
 * text. bind only null-checks and casts the root, so getRoot() and bagSectionHeaderText return one
 * object.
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

public final class BagSectionBinding implements ViewBinding {
  @NonNull
  private final BrateriaTextView rootView;

  @NonNull
  public final BrateriaTextView bagSectionHeaderText;

  private BagSectionBinding(@NonNull BrateriaTextView rootView,
      @NonNull BrateriaTextView bagSectionHeaderText) {
    this.rootView = rootView;
    this.bagSectionHeaderText = bagSectionHeaderText;
  }

  @Override
  @NonNull
  public BrateriaTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static BagSectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BagSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so that addView below decides attaching. attachToParent true with a null
    // parent throws NullPointerException.
    View root = inflater.inflate(R.layout.bag_section, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BagSectionBinding bind(@NonNull View rootView) {
    // Guards the null case up front. Without a lookup, a null root would otherwise pass both the
    // cast and the constructor.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException when the layout root is any other view type.
    BrateriaTextView bagSectionHeaderText = (BrateriaTextView) rootView;

    return new BagSectionBinding((BrateriaTextView) rootView, bagSectionHeaderText);
  }
}
