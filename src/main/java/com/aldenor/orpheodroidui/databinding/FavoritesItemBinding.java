/*
 * Binds the favorites_item layout to typed final fields: a LinearLayout root, three
 * BrateriaTextView children and one ImageView. Callers can inflate the layout through either
 * inflate overload, both of which end in bind, or pass an already inflated root straight to bind.
 * bind looks up each required child in a fixed order and throws at the first one absent, so a
 * returned instance always holds four non-null children.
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

public final class FavoritesItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final BrateriaTextView favoritesArtiste;

  @NonNull
  public final BrateriaTextView favoritesDate;

  @NonNull
  public final ImageView favoritesImage;

  @NonNull
  public final BrateriaTextView favoritesTitle;

  private FavoritesItemBinding(@NonNull LinearLayout rootView,
      @NonNull BrateriaTextView favoritesArtiste, @NonNull BrateriaTextView favoritesDate,
      @NonNull ImageView favoritesImage, @NonNull BrateriaTextView favoritesTitle) {
    this.rootView = rootView;
    this.favoritesArtiste = favoritesArtiste;
    this.favoritesDate = favoritesDate;
    this.favoritesImage = favoritesImage;
    this.favoritesTitle = favoritesTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FavoritesItemBinding inflate(@NonNull LayoutInflater inflater) {
    // The one-argument form has no parent, so layout_ attributes on the root are not turned into
    // layout parameters until the caller adds the view somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FavoritesItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToParent false lets the parent build layout parameters for the
    // root, and the root itself is returned rather than the parent. That means bind gets the
    // layout's top view.
    View root = inflater.inflate(R.layout.favorites_item, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FavoritesItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first view that could not be found.
    int id;
    missingId: {
      id = R.id.favorites_artiste;
      BrateriaTextView favoritesArtiste = rootView.findViewById(id);
      if (favoritesArtiste == null) {
        break missingId;
      }

      id = R.id.favorites_date;
      BrateriaTextView favoritesDate = rootView.findViewById(id);
      if (favoritesDate == null) {
        break missingId;
      }

      id = R.id.favorites_image;
      ImageView favoritesImage = rootView.findViewById(id);
      if (favoritesImage == null) {
        break missingId;
      }

      id = R.id.favorites_title;
      BrateriaTextView favoritesTitle = rootView.findViewById(id);
      if (favoritesTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException if bind is handed a root that is not a LinearLayout.
      return new FavoritesItemBinding((LinearLayout) rootView, favoritesArtiste, favoritesDate,
          favoritesImage, favoritesTitle);
    }
    // Example: if the artiste and date views are found but favorites_image is not, id still holds
    // R.id.favorites_image here, and getResourceName turns it into the full resource name used in
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
