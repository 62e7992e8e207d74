/*
 * Binds the stop_quizz_images layout, a RelativeLayout root with four numbered slots, each with an
 * ImageView, a plain View and a ProgressBar, plus an images container View and a question
 * BrateriaTextView. The fields for slot n share the suffix n, so code can address slot 2 as
 * stopQuizzImagesImage2, stopQuizzImagesLayoutImage2 and stopQuizzImagesPg2 together. inflate
 * builds the tree from the layout and calls bind, which looks up all fourteen children by id in a
 * fixed order and throws on the first miss, so the private constructor only receives non-null
 * views.
 */
package com.aldenor.orpheodroidui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.aldenor.orpheodroidui.BrateriaTextView;
import com.aldenor.orpheodroidui.R;

public final class StopQuizzImagesBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView stopQuizzImagesImage1;

  @NonNull
  public final ImageView stopQuizzImagesImage2;

  @NonNull
  public final ImageView stopQuizzImagesImage3;

  @NonNull
  public final ImageView stopQuizzImagesImage4;

  /**
   * Typed only as View, so callers get the base View API; casting it to a concrete layout class
   * would depend on what the layout file declares.
   */
  @NonNull
  public final View stopQuizzImagesLayoutImage1;

  @NonNull
  public final View stopQuizzImagesLayoutImage2;

  @NonNull
  public final View stopQuizzImagesLayoutImage3;

  @NonNull
  public final View stopQuizzImagesLayoutImage4;

  /**
   * Also typed as plain View; it is a separate lookup from the root, so it is not the object
   * returned by getRoot unless the root carries this id.
   */
  @NonNull
  public final View stopQuizzImagesLayoutImages;

  /**
   * One ProgressBar per slot, numbered like the images: Pg1 goes with Image1 and LayoutImage1, and
   * so on up to 4.
   */
  @NonNull
  public final ProgressBar stopQuizzImagesPg1;

  @NonNull
  public final ProgressBar stopQuizzImagesPg2;

  @NonNull
  public final ProgressBar stopQuizzImagesPg3;

  @NonNull
  public final ProgressBar stopQuizzImagesPg4;

  @NonNull
  public final BrateriaTextView stopQuizzImagesQuestion;

  /**
   * Parameters follow field order: the four images, the four slot views, the images container, the
   * four progress bars and the question, fourteen after the root; reordering arguments of the same
   * type would mix slots up with no compile error.
   */
  private StopQuizzImagesBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView stopQuizzImagesImage1, @NonNull ImageView stopQuizzImagesImage2,
      @NonNull ImageView stopQuizzImagesImage3, @NonNull ImageView stopQuizzImagesImage4,
      @NonNull View stopQuizzImagesLayoutImage1, @NonNull View stopQuizzImagesLayoutImage2,
      @NonNull View stopQuizzImagesLayoutImage3, @NonNull View stopQuizzImagesLayoutImage4,
      @NonNull View stopQuizzImagesLayoutImages, @NonNull ProgressBar stopQuizzImagesPg1,
      @NonNull ProgressBar stopQuizzImagesPg2, @NonNull ProgressBar stopQuizzImagesPg3,
      @NonNull ProgressBar stopQuizzImagesPg4, @NonNull BrateriaTextView stopQuizzImagesQuestion) {
    this.rootView = rootView;
    this.stopQuizzImagesImage1 = stopQuizzImagesImage1;
    this.stopQuizzImagesImage2 = stopQuizzImagesImage2;
    this.stopQuizzImagesImage3 = stopQuizzImagesImage3;
    this.stopQuizzImagesImage4 = stopQuizzImagesImage4;
    this.stopQuizzImagesLayoutImage1 = stopQuizzImagesLayoutImage1;
    this.stopQuizzImagesLayoutImage2 = stopQuizzImagesLayoutImage2;
    this.stopQuizzImagesLayoutImage3 = stopQuizzImagesLayoutImage3;
    this.stopQuizzImagesLayoutImage4 = stopQuizzImagesLayoutImage4;
    this.stopQuizzImagesLayoutImages = stopQuizzImagesLayoutImages;
    this.stopQuizzImagesPg1 = stopQuizzImagesPg1;
    this.stopQuizzImagesPg2 = stopQuizzImagesPg2;
    this.stopQuizzImagesPg3 = stopQuizzImagesPg3;
    this.stopQuizzImagesPg4 = stopQuizzImagesPg4;
    this.stopQuizzImagesQuestion = stopQuizzImagesQuestion;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StopQuizzImagesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StopQuizzImagesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout root itself, which bind must cast to
    // RelativeLayout; adding to parent is a separate step.
    View root = inflater.inflate(R.layout.stop_quizz_images, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StopQuizzImagesBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be reported by name.
    int id;
    missingId: {
      // Lookups go all images, then all slot views, then the container, the progress bars and the
      // question; the first null ends the block, so with image3 and pg1 both missing only
      // stop_quizz_images_image3 is reported.
      id = R.id.stop_quizz_images_image1;
      ImageView stopQuizzImagesImage1 = rootView.findViewById(id);
      if (stopQuizzImagesImage1 == null) {
        break missingId;
      }

      id = R.id.stop_quizz_images_image2;
      ImageView stopQuizzImagesImage2 = rootView.findViewById(id);
      if (stopQuizzImagesImage2 == null) {
        break missingId;
      }

      id = R.id.stop_quizz_images_image3;
      ImageView stopQuizzImagesImage3 = rootView.findViewById(id);
      if (stopQuizzImagesImage3 == null) {
        break missingId;
      }

      id = R.id.stop_quizz_images_image4;
      ImageView stopQuizzImagesImage4 = rootView.findViewById(id);
      if (stopQuizzImagesImage4 == null) {
        break missingId;
      }

      id = R.id.stop_quizz_images_layout_image1;
      // With a View result type any widget under this id is accepted, so this check only catches
      // an absent id, never an unexpected widget class.
      View stopQuizzImagesLayoutImage1 = rootView.findViewById(id);
      if (stopQuizzImagesLayoutImage1 == null) {
        break missingId;
      }

      id = R.id.stop_quizz_images_layout_image2;
      View stopQuizzImagesLayoutImage2 = rootView.findViewById(id);
      if (stopQuizzImagesLayoutImage2 == null) {
        break missingId;
      }

      id = R.id.stop_quizz_images_layout_image3;
      View stopQuizzImagesLayoutImage3 = rootView.findViewById(id);
      if (stopQuizzImagesLayoutImage3 == null) {
        break missingId;
      }

      id = R.id.stop_quizz_images_layout_image4;
      View stopQuizzImagesLayoutImage4 = rootView.findViewById(id);
      if (stopQuizzImagesLayoutImage4 == null) {
        break missingId;
      }

      id = R.id.stop_quizz_images_layout_images;
      View stopQuizzImagesLayoutImages = rootView.findViewById(id);
      if (stopQuizzImagesLayoutImages == null) {
        break missingId;
      }

      id = R.id.stop_quizz_images_pg1;
      ProgressBar stopQuizzImagesPg1 = rootView.findViewById(id);
      if (stopQuizzImagesPg1 == null) {
        break missingId;
      }

      id = R.id.stop_quizz_images_pg2;
      ProgressBar stopQuizzImagesPg2 = rootView.findViewById(id);
      if (stopQuizzImagesPg2 == null) {
        break missingId;
      }

      id = R.id.stop_quizz_images_pg3;
      ProgressBar stopQuizzImagesPg3 = rootView.findViewById(id);
      if (stopQuizzImagesPg3 == null) {
        break missingId;
      }

      id = R.id.stop_quizz_images_pg4;
      ProgressBar stopQuizzImagesPg4 = rootView.findViewById(id);
      if (stopQuizzImagesPg4 == null) {
        break missingId;
      }

      id = R.id.stop_quizz_images_question;
      BrateriaTextView stopQuizzImagesQuestion = rootView.findViewById(id);
      if (stopQuizzImagesQuestion == null) {
        break missingId;
      }

      // The root cast happens only here, after all fourteen lookups succeed; a root that is not a
      // RelativeLayout then fails with ClassCastException.
      return new StopQuizzImagesBinding((RelativeLayout) rootView, stopQuizzImagesImage1,
          stopQuizzImagesImage2, stopQuizzImagesImage3, stopQuizzImagesImage4,
          stopQuizzImagesLayoutImage1, stopQuizzImagesLayoutImage2, stopQuizzImagesLayoutImage3,
          stopQuizzImagesLayoutImage4, stopQuizzImagesLayoutImages, stopQuizzImagesPg1,
          stopQuizzImagesPg2, stopQuizzImagesPg3, stopQuizzImagesPg4, stopQuizzImagesQuestion);
    }
    // getResourceName maps the saved id back to its package:type/entry text; a missing fourth
    // progress bar, for example, yields a message ending in id/stop_quizz_images_pg4.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
