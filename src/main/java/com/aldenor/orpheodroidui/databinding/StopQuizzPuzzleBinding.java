/*
 * Binds the views of the stop_quizz_puzzle layout to typed fields, so callers can reach them
 * without repeated lookups. Either inflate overload inflates the layout and hands the root to
 * bind. bind resolves each view by id and builds the immutable instance through the private
 * constructor, and it can also be called directly on a view that is already inflated. A missing
 * required view makes bind throw, while the two scroll views are fetched without a check and may
 * be null.
 */
package com.aldenor.orpheodroidui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.aldenor.orpheodroidui.BrateriaTextView;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.stop.quizz.LockableHorizontallScrollView;
import com.aldenor.orpheodroidui.stop.quizz.LockableVerticalScrollView;

public final class StopQuizzPuzzleBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout stopQuizzPuzzleDragLayout;

  /**
   * bind stores whatever findViewById returns here without checking it, so this field and the
   * vertical one below may be null and must be tested before use.
   */
  @Nullable
  public final LockableHorizontallScrollView stopQuizzPuzzleDragScrollviewHorizontal;

  @Nullable
  public final LockableVerticalScrollView stopQuizzPuzzleDragScrollviewVertical;

  @NonNull
  public final ImageView stopQuizzPuzzleDraggedImage;

  @NonNull
  public final RelativeLayout stopQuizzPuzzleDropContainer;

  @NonNull
  public final ImageView stopQuizzPuzzleDropImage;

  @NonNull
  public final LinearLayout stopQuizzPuzzleDropLayout;

  @NonNull
  public final BrateriaTextView stopQuizzPuzzleQuestion;

  /**
   * This is the same object as rootView, because bind casts the root view itself into this field.
   */
  @NonNull
  public final RelativeLayout stopQuizzPuzzleRootLayout;

  private StopQuizzPuzzleBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout stopQuizzPuzzleDragLayout,
      @Nullable LockableHorizontallScrollView stopQuizzPuzzleDragScrollviewHorizontal,
      @Nullable LockableVerticalScrollView stopQuizzPuzzleDragScrollviewVertical,
      @NonNull ImageView stopQuizzPuzzleDraggedImage,
      @NonNull RelativeLayout stopQuizzPuzzleDropContainer,
      @NonNull ImageView stopQuizzPuzzleDropImage,
      @NonNull LinearLayout stopQuizzPuzzleDropLayout,
      @NonNull BrateriaTextView stopQuizzPuzzleQuestion,
      @NonNull RelativeLayout stopQuizzPuzzleRootLayout) {
    this.rootView = rootView;
    this.stopQuizzPuzzleDragLayout = stopQuizzPuzzleDragLayout;
    this.stopQuizzPuzzleDragScrollviewHorizontal = stopQuizzPuzzleDragScrollviewHorizontal;
    this.stopQuizzPuzzleDragScrollviewVertical = stopQuizzPuzzleDragScrollviewVertical;
    this.stopQuizzPuzzleDraggedImage = stopQuizzPuzzleDraggedImage;
    this.stopQuizzPuzzleDropContainer = stopQuizzPuzzleDropContainer;
    this.stopQuizzPuzzleDropImage = stopQuizzPuzzleDropImage;
    this.stopQuizzPuzzleDropLayout = stopQuizzPuzzleDropLayout;
    this.stopQuizzPuzzleQuestion = stopQuizzPuzzleQuestion;
    this.stopQuizzPuzzleRootLayout = stopQuizzPuzzleRootLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StopQuizzPuzzleBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and leaves the view detached, so the layout's root gets no layout
    // params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StopQuizzPuzzleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the inflater returns the inflated root rather than the parent. The parent
    // still supplies layout params, and attaching is done by hand below only when requested.
    View root = inflater.inflate(R.layout.stop_quizz_puzzle, parent, false);
    if (attachToParent) {
      // Only reached when attachToParent is true, which requires a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StopQuizzPuzzleBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Each failed check breaks out past the return with id still set to the id that failed. For
    // example, if the drag layout is found but stop_quizz_puzzle_dragged_image is not, the later
    // lookups are skipped and the message below names that id.
    missingId: {
      id = R.id.stop_quizz_puzzle_drag_layout;
      LinearLayout stopQuizzPuzzleDragLayout = rootView.findViewById(id);
      if (stopQuizzPuzzleDragLayout == null) {
        break missingId;
      }

      // These two lookups never assign id or break, so bind succeeds whether or not the scroll
      // views are present.
      LockableHorizontallScrollView stopQuizzPuzzleDragScrollviewHorizontal = rootView.findViewById(R.id.stop_quizz_puzzle_drag_scrollview_horizontal);

      LockableVerticalScrollView stopQuizzPuzzleDragScrollviewVertical = rootView.findViewById(R.id.stop_quizz_puzzle_drag_scrollview_vertical);

      id = R.id.stop_quizz_puzzle_dragged_image;
      ImageView stopQuizzPuzzleDraggedImage = rootView.findViewById(id);
      if (stopQuizzPuzzleDraggedImage == null) {
        break missingId;
      }

      id = R.id.stop_quizz_puzzle_drop_container;
      RelativeLayout stopQuizzPuzzleDropContainer = rootView.findViewById(id);
      if (stopQuizzPuzzleDropContainer == null) {
        break missingId;
      }

      id = R.id.stop_quizz_puzzle_drop_image;
      ImageView stopQuizzPuzzleDropImage = rootView.findViewById(id);
      if (stopQuizzPuzzleDropImage == null) {
        break missingId;
      }

      id = R.id.stop_quizz_puzzle_drop_layout;
      LinearLayout stopQuizzPuzzleDropLayout = rootView.findViewById(id);
      if (stopQuizzPuzzleDropLayout == null) {
        break missingId;
      }

      id = R.id.stop_quizz_puzzle_question;
      BrateriaTextView stopQuizzPuzzleQuestion = rootView.findViewById(id);
      if (stopQuizzPuzzleQuestion == null) {
        break missingId;
      }

      // The root view must be a RelativeLayout, or this cast throws ClassCastException.
      RelativeLayout stopQuizzPuzzleRootLayout = (RelativeLayout) rootView;

      return new StopQuizzPuzzleBinding((RelativeLayout) rootView, stopQuizzPuzzleDragLayout,
          stopQuizzPuzzleDragScrollviewHorizontal, stopQuizzPuzzleDragScrollviewVertical,
          stopQuizzPuzzleDraggedImage, stopQuizzPuzzleDropContainer, stopQuizzPuzzleDropImage,
          stopQuizzPuzzleDropLayout, stopQuizzPuzzleQuestion, stopQuizzPuzzleRootLayout);
    }
    // getResourceName gives the full package:type/entry name, so the exception message identifies
    // the exact view, for example one ending in id/stop_quizz_puzzle_question when that lookup
    // failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
