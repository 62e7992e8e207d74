/*
 * Binds the language_switch_activity layout, a LinearLayout root, to five children: three
 * BrateriaTextView fields for an error message, a language and a tour title, plus a flag ImageView
 * and a ProgressBar. Both inflate overloads end in bind. bind checks the five IDs in a fixed
 * order, stops at the first missing one and throws, so a returned instance has every field
 * non-null.
 */
package com.aldenor.orpheodroidui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.aldenor.orpheodroidui.BrateriaTextView;
import com.aldenor.orpheodroidui.R;

public final class LanguageSwitchActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final BrateriaTextView switchErrorMsg;

  @NonNull
  public final ImageView switchFlag;

  @NonNull
  public final BrateriaTextView switchLanguage;

  @NonNull
  public final ProgressBar switchProgress;

  @NonNull
  public final BrateriaTextView switchTourTitle;

  private LanguageSwitchActivityBinding(@NonNull LinearLayout rootView,
      @NonNull BrateriaTextView switchErrorMsg, @NonNull ImageView switchFlag,
      @NonNull BrateriaTextView switchLanguage, @NonNull ProgressBar switchProgress,
      @NonNull BrateriaTextView switchTourTitle) {
    this.rootView = rootView;
    this.switchErrorMsg = switchErrorMsg;
    this.switchFlag = switchFlag;
    this.switchLanguage = switchLanguage;
    this.switchProgress = switchProgress;
    this.switchTourTitle = switchTourTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LanguageSwitchActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, layout_ attributes on the root have no parent to build layout parameters
    // from. The caller sizes the view when it is added to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LanguageSwitchActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed even when attaching, so root is always the LinearLayout from the layout and
    // never the parent. Attaching happens separately just below.
    View root = inflater.inflate(R.layout.language_switch_activity, parent, false);
    if (attachToParent) {
      // parent must be non-null here, since addView is called on it unconditionally once
      // attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LanguageSwitchActivityBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first view that could not be found.
    int id;
    missingId: {
      id = R.id.switch_error_msg;
      BrateriaTextView switchErrorMsg = rootView.findViewById(id);
      if (switchErrorMsg == null) {
        break missingId;
      }

      id = R.id.switch_flag;
      ImageView switchFlag = rootView.findViewById(id);
      if (switchFlag == null) {
        break missingId;
      }

      id = R.id.switch_language;
      BrateriaTextView switchLanguage = rootView.findViewById(id);
      if (switchLanguage == null) {
        break missingId;
      }

      // A view with this ID that is not a ProgressBar causes ClassCastException at this
      // assignment, not a null result.
      id = R.id.switch_progress;
      ProgressBar switchProgress = rootView.findViewById(id);
      if (switchProgress == null) {
        break missingId;
      }

      id = R.id.switch_tour_title;
      BrateriaTextView switchTourTitle = rootView.findViewById(id);
      if (switchTourTitle == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new LanguageSwitchActivityBinding((LinearLayout) rootView, switchErrorMsg, switchFlag,
          switchLanguage, switchProgress, switchTourTitle);
    }
    // Only one missing view is ever reported. Example: a layout lacking both switch_progress and
    // switch_tour_title stops at switch_progress, so id holds that ID and only its name appears in
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
