/*
 * Static helpers that apply a color to a view only when one is given, treating null as no change.
 */
package com.aldenor.orpheodroidui.stop.quizz.code;

import android.content.res.ColorStateList;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

public class ColorUtils {

  public static void setBackgroundColor(View view, Integer color) {
    if (color != null) {
      // From Lollipop on, the color tints the existing background instead of replacing it.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        view.setBackgroundTintList(ColorStateList.valueOf(color));
      } else {
        view.setBackgroundColor(color);
      }
    }
  }

  public static void setTextColor(TextView textView, Integer color) {
    if (color != null) {
      textView.setTextColor(color);
    }
  }

}
