/*
 * Binds the stop_quizz_answer layout: an ImageView and two BrateriaTextViews under a LinearLayout
 * root, all exposed as public final fields. The layout is turned into views by inflate and passed
 * to bind, or bind is used alone on an already inflated tree; either way bind resolves each child
 * by id and throws NullPointerException naming the first absent one.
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

public final class StopQuizzAnswerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView stopQuizzAnswerImage;

  @NonNull
  public final BrateriaTextView stopQuizzAnswerMessage;

  @NonNull
  public final BrateriaTextView stopQuizzAnswerText;

  private StopQuizzAnswerBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView stopQuizzAnswerImage, @NonNull BrateriaTextView stopQuizzAnswerMessage,
      @NonNull BrateriaTextView stopQuizzAnswerText) {
    this.rootView = rootView;
    this.stopQuizzAnswerImage = stopQuizzAnswerImage;
    this.stopQuizzAnswerMessage = stopQuizzAnswerMessage;
    this.stopQuizzAnswerText = stopQuizzAnswerText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StopQuizzAnswerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StopQuizzAnswerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the inflated root as the value passed to bind, since with true the
    // inflater would return parent instead.
    View root = inflater.inflate(R.layout.stop_quizz_answer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StopQuizzAnswerBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.stop_quizz_answer_image;
      ImageView stopQuizzAnswerImage = rootView.findViewById(id);
      if (stopQuizzAnswerImage == null) {
        break missingId;
      }

      id = R.id.stop_quizz_answer_message;
      // Message and text share the BrateriaTextView type, so only the id tells them apart;
      // swapping these ids in the layout would swap the fields without any error.
      BrateriaTextView stopQuizzAnswerMessage = rootView.findViewById(id);
      if (stopQuizzAnswerMessage == null) {
        break missingId;
      }

      id = R.id.stop_quizz_answer_text;
      BrateriaTextView stopQuizzAnswerText = rootView.findViewById(id);
      if (stopQuizzAnswerText == null) {
        break missingId;
      }

      // The root is cast without a lookup, so bind needs a LinearLayout root; otherwise this line
      // throws ClassCastException after all three views were found.
      return new StopQuizzAnswerBinding((LinearLayout) rootView, stopQuizzAnswerImage,
          stopQuizzAnswerMessage, stopQuizzAnswerText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
