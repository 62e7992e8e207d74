package com.aldenor.orpheodroidui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.aldenor.orpheodroidui.BrateriaTextView;
import com.aldenor.orpheodroidui.R;

/**
 * Offers each key and each line as its own field rather than as an array, so code that loops over
 * the keys must name the fields or collect them itself.
 */
public final class ViewKeyboardBinding implements ViewBinding {
  /**
   * Typed as LinearLayout because bind casts the root to that type; the line layouts are separate
   * children found by id, not this view.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Key fields follow the digit in their id: keyboardLayoutKeycode0 holds the view with id
   * keyboard_layout_keycode_0, and so on through 9.
   */
  @NonNull
  public final BrateriaTextView keyboardLayoutKeycode0;

  @NonNull
  public final BrateriaTextView keyboardLayoutKeycode1;

  @NonNull
  public final BrateriaTextView keyboardLayoutKeycode2;

  @NonNull
  public final BrateriaTextView keyboardLayoutKeycode3;

  @NonNull
  public final BrateriaTextView keyboardLayoutKeycode4;

  @NonNull
  public final BrateriaTextView keyboardLayoutKeycode5;

  @NonNull
  public final BrateriaTextView keyboardLayoutKeycode6;

  @NonNull
  public final BrateriaTextView keyboardLayoutKeycode7;

  @NonNull
  public final BrateriaTextView keyboardLayoutKeycode8;

  @NonNull
  public final BrateriaTextView keyboardLayoutKeycode9;

  /**
   * The four line layouts are looked up after all ten keys, so a missing line is reported only
   * when every key was found.
   */
  @NonNull
  public final LinearLayout keyboardLayoutKeycodesLine1;

  @NonNull
  public final LinearLayout keyboardLayoutKeycodesLine2;

  @NonNull
  public final LinearLayout keyboardLayoutKeycodesLine3;

  @NonNull
  public final LinearLayout keyboardLayoutKeycodesLine4;

  private ViewKeyboardBinding(@NonNull LinearLayout rootView,
      @NonNull BrateriaTextView keyboardLayoutKeycode0,
      @NonNull BrateriaTextView keyboardLayoutKeycode1,
      @NonNull BrateriaTextView keyboardLayoutKeycode2,
      @NonNull BrateriaTextView keyboardLayoutKeycode3,
      @NonNull BrateriaTextView keyboardLayoutKeycode4,
      @NonNull BrateriaTextView keyboardLayoutKeycode5,
      @NonNull BrateriaTextView keyboardLayoutKeycode6,
      @NonNull BrateriaTextView keyboardLayoutKeycode7,
      @NonNull BrateriaTextView keyboardLayoutKeycode8,
      @NonNull BrateriaTextView keyboardLayoutKeycode9,
      @NonNull LinearLayout keyboardLayoutKeycodesLine1,
      @NonNull LinearLayout keyboardLayoutKeycodesLine2,
      @NonNull LinearLayout keyboardLayoutKeycodesLine3,
      @NonNull LinearLayout keyboardLayoutKeycodesLine4) {
    this.rootView = rootView;
    this.keyboardLayoutKeycode0 = keyboardLayoutKeycode0;
    this.keyboardLayoutKeycode1 = keyboardLayoutKeycode1;
    this.keyboardLayoutKeycode2 = keyboardLayoutKeycode2;
    this.keyboardLayoutKeycode3 = keyboardLayoutKeycode3;
    this.keyboardLayoutKeycode4 = keyboardLayoutKeycode4;
    this.keyboardLayoutKeycode5 = keyboardLayoutKeycode5;
    this.keyboardLayoutKeycode6 = keyboardLayoutKeycode6;
    this.keyboardLayoutKeycode7 = keyboardLayoutKeycode7;
    this.keyboardLayoutKeycode8 = keyboardLayoutKeycode8;
    this.keyboardLayoutKeycode9 = keyboardLayoutKeycode9;
    this.keyboardLayoutKeycodesLine1 = keyboardLayoutKeycodesLine1;
    this.keyboardLayoutKeycodesLine2 = keyboardLayoutKeycodesLine2;
    this.keyboardLayoutKeycodesLine3 = keyboardLayoutKeycodesLine3;
    this.keyboardLayoutKeycodesLine4 = keyboardLayoutKeycodesLine4;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Creates a detached keyboard view; the caller must add getRoot to a container before it becomes
   * part of any layout.
   */
  @NonNull
  public static ViewKeyboardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent is used during inflation for layout parameters, but the root is attached separately and
   * only when attachToParent is true; passing true with a null parent throws from addView.
   */
  @NonNull
  public static ViewKeyboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_keyboard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups descend from rootView, so each of the fourteen ids may sit at any depth below it, not
   * only among its direct children.
   */
  @NonNull
  public static ViewKeyboardBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one leaves the block with its id.
    int id;
    missingId: {
      id = R.id.keyboard_layout_keycode_0;
      BrateriaTextView keyboardLayoutKeycode0 = rootView.findViewById(id);
      if (keyboardLayoutKeycode0 == null) {
        break missingId;
      }

      id = R.id.keyboard_layout_keycode_1;
      BrateriaTextView keyboardLayoutKeycode1 = rootView.findViewById(id);
      if (keyboardLayoutKeycode1 == null) {
        break missingId;
      }

      id = R.id.keyboard_layout_keycode_2;
      BrateriaTextView keyboardLayoutKeycode2 = rootView.findViewById(id);
      if (keyboardLayoutKeycode2 == null) {
        break missingId;
      }

      id = R.id.keyboard_layout_keycode_3;
      BrateriaTextView keyboardLayoutKeycode3 = rootView.findViewById(id);
      if (keyboardLayoutKeycode3 == null) {
        break missingId;
      }

      id = R.id.keyboard_layout_keycode_4;
      BrateriaTextView keyboardLayoutKeycode4 = rootView.findViewById(id);
      if (keyboardLayoutKeycode4 == null) {
        break missingId;
      }

      id = R.id.keyboard_layout_keycode_5;
      BrateriaTextView keyboardLayoutKeycode5 = rootView.findViewById(id);
      if (keyboardLayoutKeycode5 == null) {
        break missingId;
      }

      id = R.id.keyboard_layout_keycode_6;
      BrateriaTextView keyboardLayoutKeycode6 = rootView.findViewById(id);
      if (keyboardLayoutKeycode6 == null) {
        break missingId;
      }

      id = R.id.keyboard_layout_keycode_7;
      BrateriaTextView keyboardLayoutKeycode7 = rootView.findViewById(id);
      if (keyboardLayoutKeycode7 == null) {
        break missingId;
      }

      id = R.id.keyboard_layout_keycode_8;
      BrateriaTextView keyboardLayoutKeycode8 = rootView.findViewById(id);
      if (keyboardLayoutKeycode8 == null) {
        break missingId;
      }

      id = R.id.keyboard_layout_keycode_9;
      BrateriaTextView keyboardLayoutKeycode9 = rootView.findViewById(id);
      if (keyboardLayoutKeycode9 == null) {
        break missingId;
      }

      id = R.id.keyboard_layout_keycodes_line1;
      LinearLayout keyboardLayoutKeycodesLine1 = rootView.findViewById(id);
      if (keyboardLayoutKeycodesLine1 == null) {
        break missingId;
      }

      id = R.id.keyboard_layout_keycodes_line2;
      LinearLayout keyboardLayoutKeycodesLine2 = rootView.findViewById(id);
      if (keyboardLayoutKeycodesLine2 == null) {
        break missingId;
      }

      id = R.id.keyboard_layout_keycodes_line3;
      LinearLayout keyboardLayoutKeycodesLine3 = rootView.findViewById(id);
      if (keyboardLayoutKeycodesLine3 == null) {
        break missingId;
      }

      id = R.id.keyboard_layout_keycodes_line4;
      LinearLayout keyboardLayoutKeycodesLine4 = rootView.findViewById(id);
      if (keyboardLayoutKeycodesLine4 == null) {
        break missingId;
      }

      // The root must be a LinearLayout; any other type fails with ClassCastException, but only
      // after all fourteen lookups pass.
      return new ViewKeyboardBinding((LinearLayout) rootView, keyboardLayoutKeycode0,
          keyboardLayoutKeycode1, keyboardLayoutKeycode2, keyboardLayoutKeycode3,
          keyboardLayoutKeycode4, keyboardLayoutKeycode5, keyboardLayoutKeycode6,
          keyboardLayoutKeycode7, keyboardLayoutKeycode8, keyboardLayoutKeycode9,
          keyboardLayoutKeycodesLine1, keyboardLayoutKeycodesLine2, keyboardLayoutKeycodesLine3,
          keyboardLayoutKeycodesLine4);
    }
    // Worked case: if keys 0 to 4 exist and keyboard_layout_keycode_5 does not, id holds that
    // key's id when the block is left and the thrown message names it; keys 6 to 9 and the lines
    // are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
