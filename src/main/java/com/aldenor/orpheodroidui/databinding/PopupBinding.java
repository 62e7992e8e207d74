/*
 * Binds the popup layout: a RelativeLayout root with title, message, OK and cancel
 * BrateriaTextViews, an ImageView, a content LinearLayout, and LinearLayouts for a title line and
 * horizontal and vertical button lines. inflate creates the tree from R.layout.popup and passes it
 * to bind, which resolves nine children by id and throws naming the first absent one. The root
 * itself fills PopupLayout, so that field and getRoot return the same object. The binding holds
 * references only; text, visibility and click handling are left to its owner.
 */
package com.aldenor.orpheodroidui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.aldenor.orpheodroidui.BrateriaTextView;
import com.aldenor.orpheodroidui.R;

public final class PopupBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Refers to the root view itself, assigned from a cast in bind rather than a lookup.
   */
  @NonNull
  public final RelativeLayout PopupLayout;

  @NonNull
  public final LinearLayout popupButtonsHorizontalLine;

  @NonNull
  public final LinearLayout popupButtonsVerticalLine;

  @NonNull
  public final BrateriaTextView popupCancel;

  @NonNull
  public final ImageView popupImage;

  @NonNull
  public final LinearLayout popupLayoutContent;

  @NonNull
  public final BrateriaTextView popupMessage;

  @NonNull
  public final BrateriaTextView popupOk;

  @NonNull
  public final BrateriaTextView popupTitle;

  @NonNull
  public final LinearLayout popupTitleLine;

  private PopupBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout PopupLayout,
      @NonNull LinearLayout popupButtonsHorizontalLine,
      @NonNull LinearLayout popupButtonsVerticalLine, @NonNull BrateriaTextView popupCancel,
      @NonNull ImageView popupImage, @NonNull LinearLayout popupLayoutContent,
      @NonNull BrateriaTextView popupMessage, @NonNull BrateriaTextView popupOk,
      @NonNull BrateriaTextView popupTitle, @NonNull LinearLayout popupTitleLine) {
    this.rootView = rootView;
    this.PopupLayout = PopupLayout;
    this.popupButtonsHorizontalLine = popupButtonsHorizontalLine;
    this.popupButtonsVerticalLine = popupButtonsVerticalLine;
    this.popupCancel = popupCancel;
    this.popupImage = popupImage;
    this.popupLayoutContent = popupLayoutContent;
    this.popupMessage = popupMessage;
    this.popupOk = popupOk;
    this.popupTitle = popupTitle;
    this.popupTitleLine = popupTitleLine;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Attaching is done with addView below rather than by the inflater, so attachToParent true
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was not found.
    int id;
    // Each lookup sets id first. For example, if popup_ok is absent, the six views before it are
    // found and the break leaves id at R.id.popup_ok, so popup_title and popup_title_line are
    // never searched.
    missingId: {
      // This cast runs before any id is set, so a root that is not a RelativeLayout throws
      // ClassCastException here, never the missing-view exception.
      RelativeLayout popupLayout = (RelativeLayout) rootView;

      id = R.id.popup_buttons_horizontal_line;
      LinearLayout popupButtonsHorizontalLine = rootView.findViewById(id);
      if (popupButtonsHorizontalLine == null) {
        break missingId;
      }

      id = R.id.popup_buttons_vertical_line;
      LinearLayout popupButtonsVerticalLine = rootView.findViewById(id);
      if (popupButtonsVerticalLine == null) {
        break missingId;
      }

      id = R.id.popup_cancel;
      BrateriaTextView popupCancel = rootView.findViewById(id);
      if (popupCancel == null) {
        break missingId;
      }

      id = R.id.popup_image;
      ImageView popupImage = rootView.findViewById(id);
      if (popupImage == null) {
        break missingId;
      }

      id = R.id.popup_layout_content;
      LinearLayout popupLayoutContent = rootView.findViewById(id);
      if (popupLayoutContent == null) {
        break missingId;
      }

      id = R.id.popup_message;
      BrateriaTextView popupMessage = rootView.findViewById(id);
      if (popupMessage == null) {
        break missingId;
      }

      id = R.id.popup_ok;
      BrateriaTextView popupOk = rootView.findViewById(id);
      if (popupOk == null) {
        break missingId;
      }

      id = R.id.popup_title;
      BrateriaTextView popupTitle = rootView.findViewById(id);
      if (popupTitle == null) {
        break missingId;
      }

      id = R.id.popup_title_line;
      LinearLayout popupTitleLine = rootView.findViewById(id);
      if (popupTitleLine == null) {
        break missingId;
      }

      // The root is cast a second time for rootView; it and popupLayout are the same object.
      return new PopupBinding((RelativeLayout) rootView, popupLayout, popupButtonsHorizontalLine,
          popupButtonsVerticalLine, popupCancel, popupImage, popupLayoutContent, popupMessage,
          popupOk, popupTitle, popupTitleLine);
    }
    // Only reached through a break, so id is the first lookup that returned null and its resource
    // name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
