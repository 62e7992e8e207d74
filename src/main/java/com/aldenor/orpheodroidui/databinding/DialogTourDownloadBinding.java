/*
 * Binds the dialog_tour_download layout: a RelativeLayout root with an ImageView close button and
 * a CircleProgress view from the orpheodroidutils ui package. inflate builds the tree and passes
 * the root to bind, which finds the close button first and the progress view second. Both must
 * exist or bind throws a NullPointerException with the missing id's name; only then is the binding
 * built.
 */
package com.aldenor.orpheodroidui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidutils.ui.CircleProgress;

public final class DialogTourDownloadBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView dialogTourDownloadBtnClose;

  @NonNull
  public final CircleProgress dialogTourDownloadCircleProgress;

  private DialogTourDownloadBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView dialogTourDownloadBtnClose,
      @NonNull CircleProgress dialogTourDownloadCircleProgress) {
    this.rootView = rootView;
    this.dialogTourDownloadBtnClose = dialogTourDownloadBtnClose;
    this.dialogTourDownloadCircleProgress = dialogTourDownloadCircleProgress;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTourDownloadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTourDownloadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached. parent, when present, supplies layout params, and attaching by addView
    // below needs it to be non-null.
    View root = inflater.inflate(R.layout.dialog_tour_download, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTourDownloadBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with its id left in `id`.
    int id;
    // The close button is checked before the progress view, so a layout lacking both reports
    // dialog_tour_download_btn_close.
    missingId: {
      id = R.id.dialog_tour_download_btn_close;
      ImageView dialogTourDownloadBtnClose = rootView.findViewById(id);
      if (dialogTourDownloadBtnClose == null) {
        break missingId;
      }

      id = R.id.dialog_tour_download_circle_progress;
      // findViewById is generic, so the result is cast to CircleProgress on assignment. A view
      // with this id of another type throws ClassCastException.
      CircleProgress dialogTourDownloadCircleProgress = rootView.findViewById(id);
      if (dialogTourDownloadCircleProgress == null) {
        break missingId;
      }

      return new DialogTourDownloadBinding((RelativeLayout) rootView, dialogTourDownloadBtnClose,
          dialogTourDownloadCircleProgress);
    }
    // id holds whichever lookup failed; getResourceName resolves it to package:type/entry form for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
