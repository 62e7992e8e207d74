/*
 * A wrapping, centered flexbox of square buttons, one per character passed to setKeys, with each
 * press forwarded as that character to the registered KeyListener.
 */
package com.aldenor.orpheodroidui.stop.quizz.code;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.flexbox.JustifyContent;
import com.aldenor.orpheodroidui.R;

public class CodeKeyboard extends FlexboxLayout {

  interface KeyListener {
    void onKeyPressed(char key);
  }

  /**
   * May be null or set after the keys; the listener is read at click time, and a press with no
   * listener is dropped.
   */
  private KeyListener keyListener;

  public CodeKeyboard(Context context, AttributeSet attrs) {
    super(context, attrs);

    setFlexWrap(FlexWrap.WRAP);
    setAlignItems(AlignItems.CENTER);
    setJustifyContent(JustifyContent.CENTER);
  }

  public void setKeyListener(KeyListener keyListener) {
    this.keyListener = keyListener;
  }

  /**
   * Replaces all previous buttons; a null color leaves the button's default look, because
   * ColorUtils skips nulls.
   */
  public void setKeys(final char[] chars, Integer keyBgColor, Integer keyTextColor) {
    removeAllViews();

    for (char c : chars) {
      final Button button = new Button(getContext());
      button.setText(Character.toString(c));
      button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textH5));
      button.setOnClickListener(view -> {
        if (keyListener != null) {
          keyListener.onKeyPressed(c);
        }
      });

      ColorUtils.setBackgroundColor(button, keyBgColor);
      ColorUtils.setTextColor(button, keyTextColor);

      final int size = (int) getResources().getDimension(R.dimen.quizz_code_key_size);
      addView(button, size, size);
    }
  }
}
