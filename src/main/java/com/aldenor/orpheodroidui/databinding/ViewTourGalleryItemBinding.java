/*
 * Binds the gallery-item layout, a RelativeLayout root holding one required ImageView, to typed
 * fields. Callers either inflate the layout through one of the inflate overloads, which then call
 * bind, or pass an already inflated view straight to bind.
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

public final class ViewTourGalleryItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView tourGalleryItemImg;

  private ViewTourGalleryItemBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView tourGalleryItemImg) {
    this.rootView = rootView;
    this.tourGalleryItemImg = tourGalleryItemImg;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewTourGalleryItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewTourGalleryItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that bind always receives the layout's own root view;
    // attaching, when asked, is done by hand just below.
    View root = inflater.inflate(R.layout.view_tour_gallery_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewTourGalleryItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // The labeled block lets a failed lookup jump to the shared error path, which turns the
    // numeric ID into its resource name for the exception message.
    missingId: {
      id = R.id.tour_gallery_item_img;
      ImageView tourGalleryItemImg = rootView.findViewById(id);
      if (tourGalleryItemImg == null) {
        break missingId;
      }

      return new ViewTourGalleryItemBinding((RelativeLayout) rootView, tourGalleryItemImg);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
