/*
 * Binds the expandable_text_view layout: a LinearLayout root holding an ImageView button and a
 * BrateriaTextView. inflate builds the tree and passes its root to bind, which finds the button,
 * then the text, by id. bind throws a NullPointerException naming the first absent id, so a
 * binding exists only when both views are present. The class only holds references and sets
 * nothing on the views.
 */
package com.aldenor.orpheodroidui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.aldenor.orpheodroidui.BrateriaTextView;
import com.aldenor.orpheodroidui.R;

public final class ExpandableTextViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView expandableTextviewBtn;

  @NonNull
  public final BrateriaTextView expandableTextviewText;

  private ExpandableTextViewBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView expandableTextviewBtn,
      @NonNull BrateriaTextView expandableTextviewText) {
    this.rootView = rootView;
    this.expandableTextviewBtn = expandableTextviewBtn;
    this.expandableTextviewText = expandableTextviewText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ExpandableTextViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExpandableTextViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false leaves attaching to addView below. parent, if given, still supplies layout params, and
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.expandable_text_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExpandableTextViewBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with its id left in `id`.
    int id;
    // Example: with the button present but the text missing, the first check passes, id becomes
    // R.id.expandable_textview_text, and the break leads to the exception.
    missingId: {
      id = R.id.expandable_textview_btn;
      ImageView expandableTextviewBtn = rootView.findViewById(id);
      if (expandableTextviewBtn == null) {
        break missingId;
      }

      id = R.id.expandable_textview_text;
      BrateriaTextView expandableTextviewText = rootView.findViewById(id);
      if (expandableTextviewText == null) {
        break missingId;
      }

      // The root cast happens after both lookups; any root that is not a LinearLayout throws
      // ClassCastException here.
      return new ExpandableTextViewBinding((LinearLayout) rootView, expandableTextviewBtn,
          expandableTextviewText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
