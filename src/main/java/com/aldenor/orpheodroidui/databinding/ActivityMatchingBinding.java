/*
 * Binds the matching screen's layout to typed fields, so callers reach its views without repeated
 * lookups. Both inflate methods build the tree from R.layout.activity_matching, may add it to a
 * parent, and then pass it to bind. bind looks up each required child by id. It either returns a
 * binding that holds all of them or throws, naming the first id that is absent. Every field is
 * final and set once in the private constructor, so a binding always refers to the one tree it was
 * built from.
 */
package com.aldenor.orpheodroidui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.aldenor.orpheodroidui.BrateriaTextView;
import com.aldenor.orpheodroidui.R;

public final class ActivityMatchingBinding implements ViewBinding {
  /**
   * Top of the bound tree, returned by getRoot; bind passes the same object as
   * wrapperRelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RecyclerView answersRecyclerView;

  @NonNull
  public final RelativeLayout answersRelativeLayout;

  @NonNull
  public final RecyclerView optionsRecyclerView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final BrateriaTextView questionTextView;

  @NonNull
  public final RelativeLayout wrapperRelativeLayout;

  private ActivityMatchingBinding(@NonNull RelativeLayout rootView,
      @NonNull RecyclerView answersRecyclerView, @NonNull RelativeLayout answersRelativeLayout,
      @NonNull RecyclerView optionsRecyclerView, @NonNull ProgressBar progressBar,
      @NonNull BrateriaTextView questionTextView, @NonNull RelativeLayout wrapperRelativeLayout) {
    this.rootView = rootView;
    this.answersRecyclerView = answersRecyclerView;
    this.answersRelativeLayout = answersRelativeLayout;
    this.optionsRecyclerView = optionsRecyclerView;
    this.progressBar = progressBar;
    this.questionTextView = questionTextView;
    this.wrapperRelativeLayout = wrapperRelativeLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMatchingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMatchingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the root gets layout params made for that parent, while attaching is
    // left to the step below so both paths end in the same bind call.
    View root = inflater.inflate(R.layout.activity_matching, parent, false);
    // A true attachToParent needs a non-null parent, since the view is added to it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMatchingBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id so the error can name it.
    int id;
    missingId: {
      id = R.id.answersRecyclerView;
      RecyclerView answersRecyclerView = (RecyclerView) rootView.findViewById(id);
      if (answersRecyclerView == null) {
        break missingId;
      }

      id = R.id.answersRelativeLayout;
      RelativeLayout answersRelativeLayout = (RelativeLayout) rootView.findViewById(id);
      if (answersRelativeLayout == null) {
        break missingId;
      }

      id = R.id.optionsRecyclerView;
      RecyclerView optionsRecyclerView = (RecyclerView) rootView.findViewById(id);
      if (optionsRecyclerView == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = (ProgressBar) rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.questionTextView;
      BrateriaTextView questionTextView = (BrateriaTextView) rootView.findViewById(id);
      if (questionTextView == null) {
        break missingId;
      }

      // No lookup is made because the wrapper is the root itself; if the root is not a
      // RelativeLayout, this cast throws ClassCastException instead of the missing-view error.
      RelativeLayout wrapperRelativeLayout = (RelativeLayout) rootView;

      return new ActivityMatchingBinding((RelativeLayout) rootView, answersRecyclerView,
          answersRelativeLayout, optionsRecyclerView, progressBar, questionTextView,
          wrapperRelativeLayout);
    }
    // Reached only through a break, so id holds the first id not found, and getResourceName turns
    // it into a "package:id/entry" name that the message can show.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
