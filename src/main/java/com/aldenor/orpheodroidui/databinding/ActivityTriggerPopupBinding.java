/*
 * Binds the trigger popup's layout, rooted in a RelativeLayout, to typed fields for its close
 * button, background, play and thumbnail images, bottom bar, content layout and two text views.
 * Both inflate methods create the tree from R.layout.activity_trigger_popup and then call bind.
 * bind looks up seven ids in order and reuses the root as the content layout. It then either
 * returns a binding with all eight views or throws an exception naming the first id that was not
 * found.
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
import com.aldenor.orpheodroidutils.ui.SquareImageView;

public final class ActivityTriggerPopupBinding implements ViewBinding {
  /**
   * Returned by getRoot, and identical to popupTriggeringLayoutContent, because bind supplies the
   * root for both.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView popupTriggeringBtnClose;

  @NonNull
  public final ImageView popupTriggeringImgBackground;

  @NonNull
  public final ImageView popupTriggeringImgPlay;

  /**
   * The layout must put a SquareImageView under this id; an ImageView of another class there fails
   * the cast in bind.
   */
  @NonNull
  public final SquareImageView popupTriggeringImgThumbnail;

  @NonNull
  public final LinearLayout popupTriggeringLayoutBottom;

  @NonNull
  public final RelativeLayout popupTriggeringLayoutContent;

  @NonNull
  public final BrateriaTextView popupTriggeringTxtDescription;

  @NonNull
  public final BrateriaTextView popupTriggeringTxtTitle;

  private ActivityTriggerPopupBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView popupTriggeringBtnClose,
      @NonNull ImageView popupTriggeringImgBackground, @NonNull ImageView popupTriggeringImgPlay,
      @NonNull SquareImageView popupTriggeringImgThumbnail,
      @NonNull LinearLayout popupTriggeringLayoutBottom,
      @NonNull RelativeLayout popupTriggeringLayoutContent,
      @NonNull BrateriaTextView popupTriggeringTxtDescription,
      @NonNull BrateriaTextView popupTriggeringTxtTitle) {
    this.rootView = rootView;
    this.popupTriggeringBtnClose = popupTriggeringBtnClose;
    this.popupTriggeringImgBackground = popupTriggeringImgBackground;
    this.popupTriggeringImgPlay = popupTriggeringImgPlay;
    this.popupTriggeringImgThumbnail = popupTriggeringImgThumbnail;
    this.popupTriggeringLayoutBottom = popupTriggeringLayoutBottom;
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
  public static ActivityTriggerPopupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTriggerPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's layout params here; adding it is done separately so both
    // inflate paths reach bind the same way.
    View root = inflater.inflate(R.layout.activity_trigger_popup, parent, false);
    // A true attachToParent needs a non-null parent, because the view is added to it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTriggerPopupBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id so the error can name it.
    int id;
    missingId: {
      id = R.id.popup_triggering_btn_close;
      ImageView popupTriggeringBtnClose = (ImageView) rootView.findViewById(id);
      if (popupTriggeringBtnClose == null) {
        break missingId;
      }

      id = R.id.popup_triggering_img_background;
      ImageView popupTriggeringImgBackground = (ImageView) rootView.findViewById(id);
      if (popupTriggeringImgBackground == null) {
        break missingId;
      }

      id = R.id.popup_triggering_img_play;
      ImageView popupTriggeringImgPlay = (ImageView) rootView.findViewById(id);
      if (popupTriggeringImgPlay == null) {
        break missingId;
      }

      id = R.id.popup_triggering_img_thumbnail;
      SquareImageView popupTriggeringImgThumbnail = (SquareImageView) rootView.findViewById(id);
      if (popupTriggeringImgThumbnail == null) {
        break missingId;
      }

      id = R.id.popup_triggering_layout_bottom;
      LinearLayout popupTriggeringLayoutBottom = (LinearLayout) rootView.findViewById(id);
      if (popupTriggeringLayoutBottom == null) {
        break missingId;
      }

      // The content layout is the root, so no lookup runs; it is cast only after the five checks
      // above, so a missing child among those is reported before a wrong root type.
      RelativeLayout popupTriggeringLayoutContent = (RelativeLayout) rootView;

      id = R.id.popup_triggering_txt_description;
      BrateriaTextView popupTriggeringTxtDescription = (BrateriaTextView) rootView.findViewById(id);
      if (popupTriggeringTxtDescription == null) {
        break missingId;
      }

      id = R.id.popup_triggering_txt_title;
      BrateriaTextView popupTriggeringTxtTitle = (BrateriaTextView) rootView.findViewById(id);
      if (popupTriggeringTxtTitle == null) {
        break missingId;
      }

      // Because all seven looked-up views were found, each constructor argument is non-null.
      return new ActivityTriggerPopupBinding((RelativeLayout) rootView, popupTriggeringBtnClose,
          popupTriggeringImgBackground, popupTriggeringImgPlay, popupTriggeringImgThumbnail,
          popupTriggeringLayoutBottom, popupTriggeringLayoutContent, popupTriggeringTxtDescription,
          popupTriggeringTxtTitle);
    }
    // id keeps the value from the check that broke out, so the message names that view's
    // "package:id/entry" resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
