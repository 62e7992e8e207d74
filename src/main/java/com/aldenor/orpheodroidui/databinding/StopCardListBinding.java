/*
 * Binds the stop_card_list layout: a LinearLayout root with a child LinearLayout and a
 * BrateriaTextView title. inflate builds the tree unattached, adds it to a parent if asked, and
 * passes the root to bind. bind resolves the two children by id and throws, naming the first one
 * missing. stopCardListRootLayout is the root itself, so it and getRoot() are the same view.
 */
package com.aldenor.orpheodroidui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.aldenor.orpheodroidui.BrateriaTextView;
import com.aldenor.orpheodroidui.R;

public final class StopCardListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout stopCardListLayout;

  @NonNull
  public final LinearLayout stopCardListRootLayout;

  @NonNull
  public final BrateriaTextView stopCardListTitle;

  private StopCardListBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout stopCardListLayout, @NonNull LinearLayout stopCardListRootLayout,
      @NonNull BrateriaTextView stopCardListTitle) {
    this.rootView = rootView;
    this.stopCardListLayout = stopCardListLayout;
    this.stopCardListRootLayout = stopCardListRootLayout;
    this.stopCardListTitle = stopCardListTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StopCardListBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience overload with no parent, so the root gets no layout params from one and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StopCardListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.stop_card_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StopCardListBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the one that was not found.
    int id;
    missingId: {
      id = R.id.stop_card_list_layout;
      LinearLayout stopCardListLayout = rootView.findViewById(id);
      if (stopCardListLayout == null) {
        break missingId;
      }

      // Taken from the root, not by id. This cast runs after the list-layout check, so a missing
      // stop_card_list_layout is reported before a wrong root type.
      LinearLayout stopCardListRootLayout = (LinearLayout) rootView;

      id = R.id.stop_card_list_title;
      BrateriaTextView stopCardListTitle = rootView.findViewById(id);
      if (stopCardListTitle == null) {
        break missingId;
      }

      // Reached only when both lookups succeed. If stop_card_list_title alone is absent, the block
      // breaks after the cast above has already passed, and the exception names
      // stop_card_list_title.
      return new StopCardListBinding((LinearLayout) rootView, stopCardListLayout,
          stopCardListRootLayout, stopCardListTitle);
    }
    // id holds the lookup that returned null just before the break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
