/*
 * Binds the views of the activity_trigger_popup_old layout to typed fields. inflate builds the
 * view tree from that layout and hands its root to bind, which looks up nine child views by id and
 * passes them, with the root, to the private constructor. The root must be a RelativeLayout and
 * serves as both getRoot() and PopupLayout. Every field is final and set once, so a binding exists
 * only when every required view was found; otherwise bind throws.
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

/**
 * Each public field holds a view found under the root by its layout id, so callers read the fields
 * instead of calling findViewById themselves.
 */
public final class ActivityTriggerPopupOldBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Same object as rootView: bind casts the root itself rather than searching for a child, so this
   * field needs no id lookup.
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
  public final BrateriaTextView popupOk;

  @NonNull
  public final LinearLayout popupTitleLine;

  @NonNull
  public final ImageView popupTriggeringImgThumbnail;

  @NonNull
  public final LinearLayout popupTriggeringLayoutContent;

  @NonNull
  public final BrateriaTextView popupTriggeringTxtDescription;

  @NonNull
  public final BrateriaTextView popupTriggeringTxtTitle;

  /**
   * Private, so instances come only from bind, which has already checked that each view argument
   * is non-null.
   */
  private ActivityTriggerPopupOldBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout PopupLayout, @NonNull LinearLayout popupButtonsHorizontalLine,
      @NonNull LinearLayout popupButtonsVerticalLine, @NonNull BrateriaTextView popupCancel,
      @NonNull BrateriaTextView popupOk, @NonNull LinearLayout popupTitleLine,
      @NonNull ImageView popupTriggeringImgThumbnail,
      @NonNull LinearLayout popupTriggeringLayoutContent,
      @NonNull BrateriaTextView popupTriggeringTxtDescription,
      @NonNull BrateriaTextView popupTriggeringTxtTitle) {
    this.rootView = rootView;
    this.PopupLayout = PopupLayout;
    this.popupButtonsHorizontalLine = popupButtonsHorizontalLine;
    this.popupButtonsVerticalLine = popupButtonsVerticalLine;
    this.popupCancel = popupCancel;
    this.popupOk = popupOk;
    this.popupTitleLine = popupTitleLine;
    this.popupTriggeringImgThumbnail = popupTriggeringImgThumbnail;
    this.popupTriggeringLayoutContent = popupTriggeringLayoutContent;
    this.popupTriggeringTxtDescription = popupTriggeringTxtDescription;
    this.popupTriggeringTxtTitle = popupTriggeringTxtTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTriggerPopupOldBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTriggerPopupOldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here, even when attachToParent is true, lets the inflater take layout params
    // from parent while leaving attaching to the addView below. attachToParent true with a null
    // parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.activity_trigger_popup_old, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Throws before returning if the inflated layout lacks any required id.
    return bind(root);
  }

  @NonNull
  public static ActivityTriggerPopupOldBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with its id left in `id`.
    int id;
    // Checks run in field order and stop at the first missing view, so only one id is reported
    // even if several are absent. For example, if popup_ok is missing, the three earlier lookups
    // succeed, id is left as R.id.popup_ok, and the break skips the constructor.
    missingId: {
      // The cast throws ClassCastException when the root is not a RelativeLayout. A null root
      // passes the cast and fails at the first findViewById.
      RelativeLayout PopupLayout = (RelativeLayout) rootView;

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

      id = R.id.popup_ok;
      BrateriaTextView popupOk = rootView.findViewById(id);
      if (popupOk == null) {
        break missingId;
      }

      id = R.id.popup_title_line;
      LinearLayout popupTitleLine = rootView.findViewById(id);
      if (popupTitleLine == null) {
        break missingId;
      }

      id = R.id.popup_triggering_img_thumbnail;
      ImageView popupTriggeringImgThumbnail = rootView.findViewById(id);
      if (popupTriggeringImgThumbnail == null) {
        break missingId;
      }

      id = R.id.popup_triggering_layout_content;
      LinearLayout popupTriggeringLayoutContent = rootView.findViewById(id);
      if (popupTriggeringLayoutContent == null) {
        break missingId;
      }

      id = R.id.popup_triggering_txt_description;
      BrateriaTextView popupTriggeringTxtDescription = rootView.findViewById(id);
      if (popupTriggeringTxtDescription == null) {
        break missingId;
      }

      id = R.id.popup_triggering_txt_title;
      BrateriaTextView popupTriggeringTxtTitle = rootView.findViewById(id);
      if (popupTriggeringTxtTitle == null) {
        break missingId;
      }

      return new ActivityTriggerPopupOldBinding((RelativeLayout) rootView, PopupLayout,
          popupButtonsHorizontalLine, popupButtonsVerticalLine, popupCancel, popupOk, popupTitleLine,
          popupTriggeringImgThumbnail, popupTriggeringLayoutContent, popupTriggeringTxtDescription,
          popupTriggeringTxtTitle);
    }
    // getResourceName turns the numeric id into its full package:type/entry name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
