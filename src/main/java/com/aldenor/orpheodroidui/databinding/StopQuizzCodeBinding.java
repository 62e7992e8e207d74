/*
 * Gives typed access to the stop_quizz_code layout, a LinearLayout root holding an ImageView and a
 * BrateriaTextView. inflate builds the tree and hands it to bind, which requires both children by
 * id and otherwise throws with the missing id's name.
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

public final class StopQuizzCodeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView stopQuizzCodeImage;

  @NonNull
  public final BrateriaTextView stopQuizzCodeQuestion;

  private StopQuizzCodeBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView stopQuizzCodeImage, @NonNull BrateriaTextView stopQuizzCodeQuestion) {
    this.rootView = rootView;
    this.stopQuizzCodeImage = stopQuizzCodeImage;
    this.stopQuizzCodeQuestion = stopQuizzCodeQuestion;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StopQuizzCodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StopQuizzCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Uses parent for layout params but adds to it only on request, so the caller controls when
    // the view joins the hierarchy.
    View root = inflater.inflate(R.layout.stop_quizz_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StopQuizzCodeBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.stop_quizz_code_image;
      // The image is looked up before the question, so a layout missing both reports
      // stop_quizz_code_image.
      ImageView stopQuizzCodeImage = rootView.findViewById(id);
      if (stopQuizzCodeImage == null) {
        break missingId;
      }

      id = R.id.stop_quizz_code_question;
      BrateriaTextView stopQuizzCodeQuestion = rootView.findViewById(id);
      if (stopQuizzCodeQuestion == null) {
        break missingId;
      }

      return new StopQuizzCodeBinding((LinearLayout) rootView, stopQuizzCodeImage,
          stopQuizzCodeQuestion);
    }
    // Only reached via break missingId; the success path returns inside the labeled block, so this
    // throw never follows a built binding.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
