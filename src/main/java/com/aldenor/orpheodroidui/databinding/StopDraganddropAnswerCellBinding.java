/*
 * Binds the stop_draganddrop_answer_cell layout, a LinearLayout root with a single ScaledView
 * found under the id image. inflate creates the tree, attaches it if asked, and defers to bind.
 * bind throws, naming the id, if the ScaledView is absent.
 */
package com.aldenor.orpheodroidui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.stop.draganddrop.ScaledView;

public final class StopDraganddropAnswerCellBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ScaledView image;

  private StopDraganddropAnswerCellBinding(@NonNull LinearLayout rootView,
      @NonNull ScaledView image) {
    this.rootView = rootView;
    this.image = image;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StopDraganddropAnswerCellBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StopDraganddropAnswerCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.stop_draganddrop_answer_cell, parent, false);
    if (attachToParent) {
      // Needs a non-null parent, since the inflate call above only borrowed it for layout params.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StopDraganddropAnswerCellBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the one that was not found.
    int id;
    missingId: {
      // This is the only lookup, so when the block breaks id is always R.id.image and the message
      // names it.
      id = R.id.image;
      ScaledView image = rootView.findViewById(id);
      if (image == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails here with ClassCastException rather than with the
      // missing-view exception.
      return new StopDraganddropAnswerCellBinding((LinearLayout) rootView, image);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
