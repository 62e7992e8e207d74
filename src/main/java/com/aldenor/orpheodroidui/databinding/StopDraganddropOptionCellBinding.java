/*
 * Binds the stop_draganddrop_option_cell layout: a ConstraintLayout root with two ImageView
 * children, image and userAnswerImageView. inflate creates the tree, adds it to parent only when
 * asked, and passes the root to bind. bind looks up both ids and throws, naming the first one
 * missing, so both fields of a returned binding are non-null.
 */
package com.aldenor.orpheodroidui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.aldenor.orpheodroidui.R;

public final class StopDraganddropOptionCellBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView image;

  @NonNull
  public final ImageView userAnswerImageView;

  private StopDraganddropOptionCellBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView image, @NonNull ImageView userAnswerImageView) {
    this.rootView = rootView;
    this.image = image;
    this.userAnswerImageView = userAnswerImageView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StopDraganddropOptionCellBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StopDraganddropOptionCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false returns the layout root itself, which bind requires. A non-null parent
    // only supplies layout params, and the explicit addView below needs it non-null.
    View root = inflater.inflate(R.layout.stop_draganddrop_option_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StopDraganddropOptionCellBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the one that was not found.
    int id;
    missingId: {
      // Checked before userAnswerImageView, so if both are missing the exception names image.
      id = R.id.image;
      ImageView image = rootView.findViewById(id);
      if (image == null) {
        break missingId;
      }

      id = R.id.userAnswerImageView;
      ImageView userAnswerImageView = rootView.findViewById(id);
      if (userAnswerImageView == null) {
        break missingId;
      }

      // The root cast comes last, so a missing child is reported before a ConstraintLayout type
      // mismatch.
      return new StopDraganddropOptionCellBinding((ConstraintLayout) rootView, image,
          userAnswerImageView);
    }
    // id still holds the failed lookup, either image or userAnswerImageView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
