/*
 * Gives typed access to the stop_alarm layout: a RelativeLayout root with ten Buttons, two
 * BrateriaTextViews and an ImageView. The inflate methods create the view tree from
 * R.layout.stop_alarm and pass it to bind, which can also wrap a tree inflated elsewhere. bind
 * searches the thirteen children one after another, and the first absent one ends the search with
 * a NullPointerException naming its ID, so a returned binding always has every field set.
 */
package com.aldenor.orpheodroidui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.aldenor.orpheodroidui.BrateriaTextView;
import com.aldenor.orpheodroidui.R;

public final class StopAlarmBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * button1 through button9 are nine separate fields with nine separate IDs; bind searches them in
   * ascending order before any other view.
   */
  @NonNull
  public final Button button1;

  @NonNull
  public final Button button2;

  @NonNull
  public final Button button3;

  @NonNull
  public final Button button4;

  @NonNull
  public final Button button5;

  @NonNull
  public final Button button6;

  @NonNull
  public final Button button7;

  @NonNull
  public final Button button8;

  @NonNull
  public final Button button9;

  /**
   * passwordDisplay and stopAlarmTxtDescription share the custom BrateriaTextView type, so the
   * layout must declare both with that class for the lookups to return them.
   */
  @NonNull
  public final BrateriaTextView passwordDisplay;

  @NonNull
  public final BrateriaTextView stopAlarmTxtDescription;

  /**
   * validationButton has its own ID and is checked after the two text views, not with button1 to
   * button9.
   */
  @NonNull
  public final Button validationButton;

  @NonNull
  public final ImageView warningSign;

  /**
   * Private, with parameters in the same order as bind's lookups; reordering them would swap which
   * view lands in which field, since most share the Button type.
   */
  private StopAlarmBinding(@NonNull RelativeLayout rootView, @NonNull Button button1,
      @NonNull Button button2, @NonNull Button button3, @NonNull Button button4,
      @NonNull Button button5, @NonNull Button button6, @NonNull Button button7,
      @NonNull Button button8, @NonNull Button button9, @NonNull BrateriaTextView passwordDisplay,
      @NonNull BrateriaTextView stopAlarmTxtDescription, @NonNull Button validationButton,
      @NonNull ImageView warningSign) {
    this.rootView = rootView;
    this.button1 = button1;
    this.button2 = button2;
    this.button3 = button3;
    this.button4 = button4;
    this.button5 = button5;
    this.button6 = button6;
    this.button7 = button7;
    this.button8 = button8;
    this.button9 = button9;
    this.passwordDisplay = passwordDisplay;
    this.stopAlarmTxtDescription = stopAlarmTxtDescription;
    this.validationButton = validationButton;
    this.warningSign = warningSign;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StopAlarmBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the root is neither attached nor given layout params from
    // a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StopAlarmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false keeps root as the layout's own view; addView then attaches it only on
    // request, and that path needs a non-null parent.
    View root = inflater.inflate(R.layout.stop_alarm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StopAlarmBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is reassigned before every search, so when a lookup returns null and breaks out, id still
    // holds that view's ID; e.g. if button4 is missing, button5 to warningSign are never searched
    // and the message names button4.
    missingId: {
      id = R.id.button1;
      Button button1 = rootView.findViewById(id);
      if (button1 == null) {
        break missingId;
      }

      id = R.id.button2;
      Button button2 = rootView.findViewById(id);
      if (button2 == null) {
        break missingId;
      }

      id = R.id.button3;
      Button button3 = rootView.findViewById(id);
      if (button3 == null) {
        break missingId;
      }

      id = R.id.button4;
      Button button4 = rootView.findViewById(id);
      if (button4 == null) {
        break missingId;
      }

      id = R.id.button5;
      Button button5 = rootView.findViewById(id);
      if (button5 == null) {
        break missingId;
      }

      id = R.id.button6;
      Button button6 = rootView.findViewById(id);
      if (button6 == null) {
        break missingId;
      }

      id = R.id.button7;
      Button button7 = rootView.findViewById(id);
      if (button7 == null) {
        break missingId;
      }

      id = R.id.button8;
      Button button8 = rootView.findViewById(id);
      if (button8 == null) {
        break missingId;
      }

      id = R.id.button9;
      Button button9 = rootView.findViewById(id);
      if (button9 == null) {
        break missingId;
      }

      // This ID uses camelCase while the earlier ones use snake_case; the name must match the
      // layout exactly or this lookup returns null.
      id = R.id.passwordDisplay;
      BrateriaTextView passwordDisplay = rootView.findViewById(id);
      if (passwordDisplay == null) {
        break missingId;
      }

      id = R.id.stop_alarm_txt_description;
      BrateriaTextView stopAlarmTxtDescription = rootView.findViewById(id);
      if (stopAlarmTxtDescription == null) {
        break missingId;
      }

      id = R.id.validationButton;
      Button validationButton = rootView.findViewById(id);
      if (validationButton == null) {
        break missingId;
      }

      // Final lookup; passing it means all thirteen children were found.
      id = R.id.warningSign;
      ImageView warningSign = rootView.findViewById(id);
      if (warningSign == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a RelativeLayout.
      return new StopAlarmBinding((RelativeLayout) rootView, button1, button2, button3, button4,
          button5, button6, button7, button8, button9, passwordDisplay, stopAlarmTxtDescription,
          validationButton, warningSign);
    }
    // getResourceName turns the numeric ID into a readable name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
