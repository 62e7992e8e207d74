/*
 * Binds the view_bubble layout, a LinearLayout root with an image and a text view. inflate builds
 * the tree and delegates to bind, which requires both children by ID in order and throws a
 * NullPointerException naming the first absent one.
 */
package com.aldenor.orpheodroidui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.aldenor.orpheodroidui.R;

public final class ViewBubbleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView bubbleImage;

  @NonNull
  public final TextView bubbleText;

  private ViewBubbleBinding(@NonNull LinearLayout rootView, @NonNull ImageView bubbleImage,
      @NonNull TextView bubbleText) {
    this.rootView = rootView;
    this.bubbleImage = bubbleImage;
    this.bubbleText = bubbleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewBubbleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewBubbleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies the root's layout parameters; passing false keeps the returned View
    // as the bubble root for bind.
    View root = inflater.inflate(R.layout.view_bubble, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewBubbleBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Breaking out skips the constructor while id still holds the failing lookup's ID. Example: if
    // only bubble_text is absent, the image check passes and id is bubble_text when the message is
    // built.
    missingId: {
      id = R.id.bubble_image;
      ImageView bubbleImage = rootView.findViewById(id);
      if (bubbleImage == null) {
        break missingId;
      }

      id = R.id.bubble_text;
      TextView bubbleText = rootView.findViewById(id);
      if (bubbleText == null) {
        break missingId;
      }

      // The cast to LinearLayout throws ClassCastException if the root is another type.
      return new ViewBubbleBinding((LinearLayout) rootView, bubbleImage, bubbleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
