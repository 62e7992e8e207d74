/*
 * Binds the languages_item layout, a LinearLayout root, to an ImageView and a BrateriaTextView.
 * Both inflate overloads end in bind, which looks up the image and then the text and throws on the
 * first one absent.
 */
package com.aldenor.orpheodroidui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.aldenor.orpheodroidui.BrateriaTextView;
import com.aldenor.orpheodroidui.R;

public final class LanguagesItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView languagesItemImage;

  @NonNull
  public final BrateriaTextView languagesItemText;

  private LanguagesItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView languagesItemImage, @NonNull BrateriaTextView languagesItemText) {
    this.rootView = rootView;
    this.languagesItemImage = languagesItemImage;
    this.languagesItemText = languagesItemText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LanguagesItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LanguagesItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies only layout parameters for the root, and the root itself is returned for
    // bind.
    View root = inflater.inflate(R.layout.languages_item, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true fails here, because addView is called on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LanguagesItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first view that could not be found.
    int id;
    missingId: {
      id = R.id.languages_item_image;
      ImageView languagesItemImage = rootView.findViewById(id);
      if (languagesItemImage == null) {
        break missingId;
      }

      id = R.id.languages_item_text;
      // The assignment casts the generic findViewById result, so a plain TextView with this ID
      // would throw ClassCastException rather than return null.
      BrateriaTextView languagesItemText = rootView.findViewById(id);
      if (languagesItemText == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws.
      return new LanguagesItemBinding((LinearLayout) rootView, languagesItemImage,
          languagesItemText);
    }
    // Example: with languages_item_image found and languages_item_text missing, id holds the text
    // ID, and the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
