/*
 * Binds the views of the stop_score layout: a button, a WebView, an image and two text views, all
 * of them required. The inflate overloads inflate the layout and pass its root to bind. bind
 * checks each view by id, throws at the first one missing, and otherwise wraps them with the
 * LinearLayout root that getRoot returns.
 */
package com.aldenor.orpheodroidui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.aldenor.orpheodroidui.BrateriaButton;
import com.aldenor.orpheodroidui.BrateriaTextView;
import com.aldenor.orpheodroidui.R;

public final class StopScoreBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final BrateriaButton scoreBag;

  @NonNull
  public final WebView scoreDescription;

  @NonNull
  public final ImageView scoreImage;

  @NonNull
  public final BrateriaTextView scoreLabel;

  @NonNull
  public final BrateriaTextView scoreUnit;

  private StopScoreBinding(@NonNull LinearLayout rootView, @NonNull BrateriaButton scoreBag,
      @NonNull WebView scoreDescription, @NonNull ImageView scoreImage,
      @NonNull BrateriaTextView scoreLabel, @NonNull BrateriaTextView scoreUnit) {
    this.rootView = rootView;
    this.scoreBag = scoreBag;
    this.scoreDescription = scoreDescription;
    this.scoreImage = scoreImage;
    this.scoreLabel = scoreLabel;
    this.scoreUnit = scoreUnit;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StopScoreBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StopScoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the inflater returns the layout's own root for bind to search, and attaches
    // it by hand only when asked. Asking to attach requires a non-null parent.
    View root = inflater.inflate(R.layout.stop_score, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StopScoreBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // The checks run in a fixed order, so if both score_bag and score_image are missing, only
    // score_bag is reported, because the break at the first miss skips the rest.
    missingId: {
      id = R.id.score_bag;
      BrateriaButton scoreBag = rootView.findViewById(id);
      if (scoreBag == null) {
        break missingId;
      }

      id = R.id.score_description;
      WebView scoreDescription = rootView.findViewById(id);
      if (scoreDescription == null) {
        break missingId;
      }

      id = R.id.score_image;
      ImageView scoreImage = rootView.findViewById(id);
      if (scoreImage == null) {
        break missingId;
      }

      id = R.id.score_label;
      BrateriaTextView scoreLabel = rootView.findViewById(id);
      if (scoreLabel == null) {
        break missingId;
      }

      id = R.id.score_unit;
      BrateriaTextView scoreUnit = rootView.findViewById(id);
      if (scoreUnit == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new StopScoreBinding((LinearLayout) rootView, scoreBag, scoreDescription, scoreImage,
          scoreLabel, scoreUnit);
    }
    // Converts the failing id to its full resource name so the exception names the exact missing
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
