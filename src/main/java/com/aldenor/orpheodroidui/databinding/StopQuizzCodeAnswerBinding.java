/*
 * Exposes the stop_quizz_code_answer layout's CodeField, CodeKeyboard and BrateriaButton, held in
 * a LinearLayout root, as typed fields. Construction goes through bind only: inflate inflates the
 * layout and forwards the root, while bind checks the three ids in turn and throws on the first
 * one missing, so no field is null on a returned instance.
 */
package com.aldenor.orpheodroidui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.aldenor.orpheodroidui.BrateriaButton;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.stop.quizz.code.CodeField;
import com.aldenor.orpheodroidui.stop.quizz.code.CodeKeyboard;

public final class StopQuizzCodeAnswerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CodeField stopQuizzCodeField;

  @NonNull
  public final CodeKeyboard stopQuizzCodeKeyboard;

  @NonNull
  public final BrateriaButton stopQuizzCodeValidate;

  private StopQuizzCodeAnswerBinding(@NonNull LinearLayout rootView,
      @NonNull CodeField stopQuizzCodeField, @NonNull CodeKeyboard stopQuizzCodeKeyboard,
      @NonNull BrateriaButton stopQuizzCodeValidate) {
    this.rootView = rootView;
    this.stopQuizzCodeField = stopQuizzCodeField;
    this.stopQuizzCodeKeyboard = stopQuizzCodeKeyboard;
    this.stopQuizzCodeValidate = stopQuizzCodeValidate;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StopQuizzCodeAnswerBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attaching; the view is left detached for the
    // caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StopQuizzCodeAnswerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.stop_quizz_code_answer, parent, false);
    if (attachToParent) {
      // attachToParent true requires a non-null parent, since addView is called on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StopQuizzCodeAnswerBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.stop_quizz_code_field;
      CodeField stopQuizzCodeField = rootView.findViewById(id);
      if (stopQuizzCodeField == null) {
        break missingId;
      }

      id = R.id.stop_quizz_code_keyboard;
      CodeKeyboard stopQuizzCodeKeyboard = rootView.findViewById(id);
      if (stopQuizzCodeKeyboard == null) {
        break missingId;
      }

      id = R.id.stop_quizz_code_validate;
      BrateriaButton stopQuizzCodeValidate = rootView.findViewById(id);
      if (stopQuizzCodeValidate == null) {
        break missingId;
      }

      // All three children are passed in lookup order together with the root cast to LinearLayout;
      // a different root type throws ClassCastException here.
      return new StopQuizzCodeAnswerBinding((LinearLayout) rootView, stopQuizzCodeField,
          stopQuizzCodeKeyboard, stopQuizzCodeValidate);
    }
    // For a missing validate button, id still holds R.id.stop_quizz_code_validate, so the message
    // reads Missing required view with ID: followed by its pkg:id/stop_quizz_code_validate name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
