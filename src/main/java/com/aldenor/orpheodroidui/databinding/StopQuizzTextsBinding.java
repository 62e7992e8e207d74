/*
 * Binds the views of the stop_quizz_texts layout: a question text with an image and its frame, a
 * progress bar, a propositions layout, and four numbered RelativeLayouts and four numbered text
 * views. The inflate overloads inflate the layout and delegate to bind. bind resolves every view
 * by id in a fixed order and passes them all to the private constructor. Thirteen lookups are
 * required and stop bind with an exception at the first miss, while the two proposition row
 * layouts are optional and may be null.
 */
package com.aldenor.orpheodroidui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.aldenor.orpheodroidui.BrateriaTextView;
import com.aldenor.orpheodroidui.R;

public final class StopQuizzTextsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout stopQuizzTextsLayoutPropositions;

  @NonNull
  public final RelativeLayout stopQuizzTextsLayoutText1;

  @NonNull
  public final RelativeLayout stopQuizzTextsLayoutText2;

  @NonNull
  public final RelativeLayout stopQuizzTextsLayoutText3;

  @NonNull
  public final RelativeLayout stopQuizzTextsLayoutText4;

  @NonNull
  public final ProgressBar stopQuizzTextsPg;

  /**
   * This field is null when the bound hierarchy has no stop_quizz_texts_propositions_row1, because
   * bind stores the lookup result unchecked. The same holds for row 2 below.
   */
  @Nullable
  public final LinearLayout stopQuizzTextsPropositionsRow1;

  @Nullable
  public final LinearLayout stopQuizzTextsPropositionsRow2;

  @NonNull
  public final BrateriaTextView stopQuizzTextsQuestion;

  @NonNull
  public final ImageView stopQuizzTextsQuestionImage;

  @NonNull
  public final FrameLayout stopQuizzTextsQuestionLayoutImage;

  @NonNull
  public final BrateriaTextView stopQuizzTextsText1;

  @NonNull
  public final BrateriaTextView stopQuizzTextsText2;

  @NonNull
  public final BrateriaTextView stopQuizzTextsText3;

  @NonNull
  public final BrateriaTextView stopQuizzTextsText4;

  private StopQuizzTextsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout stopQuizzTextsLayoutPropositions,
      @NonNull RelativeLayout stopQuizzTextsLayoutText1,
      @NonNull RelativeLayout stopQuizzTextsLayoutText2,
      @NonNull RelativeLayout stopQuizzTextsLayoutText3,
      @NonNull RelativeLayout stopQuizzTextsLayoutText4, @NonNull ProgressBar stopQuizzTextsPg,
      @Nullable LinearLayout stopQuizzTextsPropositionsRow1,
      @Nullable LinearLayout stopQuizzTextsPropositionsRow2,
      @NonNull BrateriaTextView stopQuizzTextsQuestion, @NonNull ImageView stopQuizzTextsQuestionImage,
      @NonNull FrameLayout stopQuizzTextsQuestionLayoutImage,
      @NonNull BrateriaTextView stopQuizzTextsText1, @NonNull BrateriaTextView stopQuizzTextsText2,
      @NonNull BrateriaTextView stopQuizzTextsText3, @NonNull BrateriaTextView stopQuizzTextsText4) {
    this.rootView = rootView;
    this.stopQuizzTextsLayoutPropositions = stopQuizzTextsLayoutPropositions;
    this.stopQuizzTextsLayoutText1 = stopQuizzTextsLayoutText1;
    this.stopQuizzTextsLayoutText2 = stopQuizzTextsLayoutText2;
    this.stopQuizzTextsLayoutText3 = stopQuizzTextsLayoutText3;
    this.stopQuizzTextsLayoutText4 = stopQuizzTextsLayoutText4;
    this.stopQuizzTextsPg = stopQuizzTextsPg;
    this.stopQuizzTextsPropositionsRow1 = stopQuizzTextsPropositionsRow1;
    this.stopQuizzTextsPropositionsRow2 = stopQuizzTextsPropositionsRow2;
    this.stopQuizzTextsQuestion = stopQuizzTextsQuestion;
    this.stopQuizzTextsQuestionImage = stopQuizzTextsQuestionImage;
    this.stopQuizzTextsQuestionLayoutImage = stopQuizzTextsQuestionLayoutImage;
    this.stopQuizzTextsText1 = stopQuizzTextsText1;
    this.stopQuizzTextsText2 = stopQuizzTextsText2;
    this.stopQuizzTextsText3 = stopQuizzTextsText3;
    this.stopQuizzTextsText4 = stopQuizzTextsText4;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the LinearLayout root. A root of another type never gets this far, because the cast
    // in bind fails first.
    return rootView;
  }

  @NonNull
  public static StopQuizzTextsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and does not attach, so the inflated root receives no parent layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StopQuizzTextsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the inflater returns the inflated layout's own root rather than the parent,
    // which is what bind must search. Attaching happens by hand below when attachToParent is true,
    // and that case needs a non-null parent.
    View root = inflater.inflate(R.layout.stop_quizz_texts, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StopQuizzTextsBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // The checks run in declaration order, and the first null breaks out with id unchanged. For
    // example, if all four numbered RelativeLayouts are found but stop_quizz_texts_pg is missing,
    // id stays at R.id.stop_quizz_texts_pg and no later view is looked up.
    missingId: {
      id = R.id.stop_quizz_texts_layout_propositions;
      LinearLayout stopQuizzTextsLayoutPropositions = rootView.findViewById(id);
      if (stopQuizzTextsLayoutPropositions == null) {
        break missingId;
      }

      id = R.id.stop_quizz_texts_layout_text1;
      RelativeLayout stopQuizzTextsLayoutText1 = rootView.findViewById(id);
      if (stopQuizzTextsLayoutText1 == null) {
        break missingId;
      }

      id = R.id.stop_quizz_texts_layout_text2;
      RelativeLayout stopQuizzTextsLayoutText2 = rootView.findViewById(id);
      if (stopQuizzTextsLayoutText2 == null) {
        break missingId;
      }

      id = R.id.stop_quizz_texts_layout_text3;
      RelativeLayout stopQuizzTextsLayoutText3 = rootView.findViewById(id);
      if (stopQuizzTextsLayoutText3 == null) {
        break missingId;
      }

      id = R.id.stop_quizz_texts_layout_text4;
      RelativeLayout stopQuizzTextsLayoutText4 = rootView.findViewById(id);
      if (stopQuizzTextsLayoutText4 == null) {
        break missingId;
      }

      id = R.id.stop_quizz_texts_pg;
      ProgressBar stopQuizzTextsPg = rootView.findViewById(id);
      if (stopQuizzTextsPg == null) {
        break missingId;
      }

      // The optional rows are looked up without reassigning id. A missing row therefore neither
      // stops binding nor changes which id a later failure reports, since the next required lookup
      // sets id again before its check.
      LinearLayout stopQuizzTextsPropositionsRow1 = rootView.findViewById(R.id.stop_quizz_texts_propositions_row1);

      LinearLayout stopQuizzTextsPropositionsRow2 = rootView.findViewById(R.id.stop_quizz_texts_propositions_row2);

      id = R.id.stop_quizz_texts_question;
      BrateriaTextView stopQuizzTextsQuestion = rootView.findViewById(id);
      if (stopQuizzTextsQuestion == null) {
        break missingId;
      }

      id = R.id.stop_quizz_texts_question_image;
      ImageView stopQuizzTextsQuestionImage = rootView.findViewById(id);
      if (stopQuizzTextsQuestionImage == null) {
        break missingId;
      }

      id = R.id.stop_quizz_texts_question_layout_image;
      FrameLayout stopQuizzTextsQuestionLayoutImage = rootView.findViewById(id);
      if (stopQuizzTextsQuestionLayoutImage == null) {
        break missingId;
      }

      id = R.id.stop_quizz_texts_text1;
      BrateriaTextView stopQuizzTextsText1 = rootView.findViewById(id);
      if (stopQuizzTextsText1 == null) {
        break missingId;
      }

      id = R.id.stop_quizz_texts_text2;
      BrateriaTextView stopQuizzTextsText2 = rootView.findViewById(id);
      if (stopQuizzTextsText2 == null) {
        break missingId;
      }

      id = R.id.stop_quizz_texts_text3;
      BrateriaTextView stopQuizzTextsText3 = rootView.findViewById(id);
      if (stopQuizzTextsText3 == null) {
        break missingId;
      }

      id = R.id.stop_quizz_texts_text4;
      BrateriaTextView stopQuizzTextsText4 = rootView.findViewById(id);
      if (stopQuizzTextsText4 == null) {
        break missingId;
      }

      // The root passed to bind must itself be a LinearLayout, or this cast throws
      // ClassCastException even after every child lookup has succeeded.
      return new StopQuizzTextsBinding((LinearLayout) rootView, stopQuizzTextsLayoutPropositions,
          stopQuizzTextsLayoutText1, stopQuizzTextsLayoutText2, stopQuizzTextsLayoutText3,
          stopQuizzTextsLayoutText4, stopQuizzTextsPg, stopQuizzTextsPropositionsRow1,
          stopQuizzTextsPropositionsRow2, stopQuizzTextsQuestion, stopQuizzTextsQuestionImage,
          stopQuizzTextsQuestionLayoutImage, stopQuizzTextsText1, stopQuizzTextsText2,
          stopQuizzTextsText3, stopQuizzTextsText4);
    }
    // Turns the numeric id left by the break into its resource name, such as one ending in
    // id/stop_quizz_texts_text3, and reports it as a NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
