/*
 * Binds a map list item whose views are inflated straight into a caller's container, so the
 * container itself becomes the binding's root. inflate adds the layout's content to parent and
 * then calls bind on parent, which finds the thumbnail and title by id and throws if either is
 * absent.
 */
package com.aldenor.orpheodroidui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.aldenor.orpheodroidui.BrateriaTextView;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidutils.ui.SquareImageView;

import java.util.Objects;

public final class ViewMapListItemBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final SquareImageView mapListItemImgThumbnail;

  @NonNull
  public final BrateriaTextView mapListItemTxtTitle;

  private ViewMapListItemBinding(@NonNull View rootView,
      @NonNull SquareImageView mapListItemImgThumbnail,
      @NonNull BrateriaTextView mapListItemTxtTitle) {
    this.rootView = rootView;
    this.mapListItemImgThumbnail = mapListItemImgThumbnail;
    this.mapListItemTxtTitle = mapListItemTxtTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMapListItemBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent fails here with a NullPointerException whose message is "parent", before any
    // inflation.
    Objects.requireNonNull(parent, "parent");
    // The two-argument inflate attaches the inflated content to parent at once; this class offers
    // no detached form.
    inflater.inflate(R.layout.view_map_list_item, parent);
    // Binding parent rather than the inflated view means lookups search all of parent; if parent
    // already holds views with these ids, findViewById may return those instead.
    return bind(parent);
  }

  @NonNull
  public static ViewMapListItemBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one leaves the block with its id.
    int id;
    missingId: {
      id = R.id.map_list_item_img_thumbnail;
      SquareImageView mapListItemImgThumbnail = rootView.findViewById(id);
      if (mapListItemImgThumbnail == null) {
        break missingId;
      }

      id = R.id.map_list_item_txt_title;
      BrateriaTextView mapListItemTxtTitle = rootView.findViewById(id);
      if (mapListItemTxtTitle == null) {
        break missingId;
      }

      // No cast is made here, so any View type can serve as the root.
      return new ViewMapListItemBinding(rootView, mapListItemImgThumbnail, mapListItemTxtTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
