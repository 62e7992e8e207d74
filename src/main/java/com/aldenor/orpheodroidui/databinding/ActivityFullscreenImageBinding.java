/*
 * Gives typed access to the activity_fullscreen_image layout: a root RelativeLayout with an
 * ImageView, a PhotoView from the photoview library and a project ExpandableTextView. Both inflate
 * overloads end in bind. bind finds the three children by ID and returns the holder, or throws a
 * NullPointerException naming the first ID not found.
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

import com.github.chrisbanes.photoview.PhotoView;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.stop.audio.ExpandableTextView;

public final class ActivityFullscreenImageBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView fullscreenImageBtnClose;

  @NonNull
  public final PhotoView fullscreenImagePhoto;

  @NonNull
  public final ExpandableTextView fullscreenImageTxtDescription;

  /**
   * Reached only from bind once all three lookups succeed, so every field is non-null.
   */
  private ActivityFullscreenImageBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView fullscreenImageBtnClose, @NonNull PhotoView fullscreenImagePhoto,
      @NonNull ExpandableTextView fullscreenImageTxtDescription) {
    this.rootView = rootView;
    this.fullscreenImageBtnClose = fullscreenImageBtnClose;
    this.fullscreenImagePhoto = fullscreenImagePhoto;
    this.fullscreenImageTxtDescription = fullscreenImageTxtDescription;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFullscreenImageBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching, so the root's layout_ attributes are not resolved.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFullscreenImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so that root stays the layout itself. When attachToParent is
    // true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.activity_fullscreen_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFullscreenImageBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run close button, photo, then description, and id keeps the last one tried. If only
    // the description is missing, the message names fullscreen_image_txt_description.
    missingId: {
      id = R.id.fullscreen_image_btn_close;
      ImageView fullscreenImageBtnClose = rootView.findViewById(id);
      if (fullscreenImageBtnClose == null) {
        break missingId;
      }

      id = R.id.fullscreen_image_photo;
      PhotoView fullscreenImagePhoto = rootView.findViewById(id);
      if (fullscreenImagePhoto == null) {
        break missingId;
      }

      id = R.id.fullscreen_image_txt_description;
      ExpandableTextView fullscreenImageTxtDescription = rootView.findViewById(id);
      if (fullscreenImageTxtDescription == null) {
        break missingId;
      }

      // rootView must be a RelativeLayout, or this cast throws ClassCastException.
      return new ActivityFullscreenImageBinding((RelativeLayout) rootView, fullscreenImageBtnClose,
          fullscreenImagePhoto, fullscreenImageTxtDescription);
    }
    // Resolves the numeric ID to its resource name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
