/*
 * Displays a code entry as a row of single-character boxes built from a pattern: spaces, hyphens
 * and apostrophes appear as fixed text, and every other character becomes an empty slot.
 * appendCharacter fills slots from left to right, the back button empties them from the right, and
 * clear empties them all and shakes the field. getText joins every box, fixed ones included, so a
 * full entry has the pattern's length and can be compared with it directly. Only the slot contents
 * are saved and restored with the view state.
 */
package com.aldenor.orpheodroidui.stop.quizz.code;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.aldenor.orpheodroidui.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CodeField extends FrameLayout {

    /**
     * Characters shown as fixed separators rather than slots; StopQuizzCodeFragment also strips
     * them from the keyboard keys.
     */
    final static List<String> SPECIAL_CHARS = Arrays.asList(" ", "-", "'");

    private final ViewGroup areaContainer;
    private final ViewGroup keysContainer;
    private final Animation shakeAnimation;
    /**
     * Editable boxes in display order, separators excluded; this order drives both filling and
     * erasing.
     */
    private final List<EditText> slots = new ArrayList<>();

    public CodeField(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_code_field, this, true);

        areaContainer = findViewById(R.id.code_field_area);
        keysContainer = findViewById(R.id.code_field_keys);

        findViewById(R.id.code_field_back).setOnClickListener(view -> back());

        shakeAnimation = AnimationUtils.loadAnimation(context, R.anim.shake);
    }

    public synchronized void setPattern(String pattern) {
        keysContainer.removeAllViews();

        for (int i = 0; i < pattern.length(); i++) {
            final String character = Character.toString(pattern.charAt(i));
            // Every character, separators too, uses an EditText so all boxes share the same
            // metrics; separators get their text and lose the default background. Example: pattern
            // "AB-C" gives four boxes, three of them slots.
            final TextView characterView = new EditText(getContext());

            if (!SPECIAL_CHARS.contains(character)) {
                slots.add((EditText) characterView);
            }
            else {
                characterView.setText(character);

                characterView.setBackground(null);
            }
            characterView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textH6));
            characterView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
            characterView.setGravity(Gravity.CENTER_HORIZONTAL);
            // Boxes cannot take focus, so no soft keyboard opens and text only arrives through
            // appendCharacter or restored state.
            characterView.setFocusable(false);
            characterView.setFocusableInTouchMode(false);

            keysContainer.addView(characterView, (int) getResources().getDimension(R.dimen.quizz_code_input_char_width), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public synchronized void setTextColor(Integer color) {
        if (color != null) {
            for (int i = 0; i < keysContainer.getChildCount(); i++) {
                ((TextView) keysContainer.getChildAt(i)).setTextColor(color);
            }
        }
    }

    /**
     * Empties only the last non-empty slot; with every slot empty it does nothing.
     */
    private synchronized void back() {
        for (int i = slots.size() - 1; i >= 0; i--) {
            final EditText slot = slots.get(i);
            if (slot.getText().length() > 0) {
                slot.setText(null);
                return;
            }
        }
    }

    public synchronized void clear() {
        areaContainer.startAnimation(shakeAnimation);

        for (EditText slot : slots) {
            slot.setText(null);
        }
    }

    /**
     * Puts the uppercased character into the first empty slot; when every slot is filled the
     * character is dropped.
     */
    public void appendCharacter(char character) {
        for (EditText slot : slots) {
            if (slot.getText().length() == 0) {
                slot.setText(Character.toString(character).toUpperCase());
                break;
            }
        }
    }

    public String getText() {
        final StringBuilder textBuilder = new StringBuilder();
        for (int i=0; i<keysContainer.getChildCount(); i++) {
            final TextView keyText = (TextView) keysContainer.getChildAt(i);
            textBuilder.append(keyText.getText());
        }
        return textBuilder.toString();
    }

    public void setAreaBackgroundColor(Integer color) {
        ColorUtils.setBackgroundColor(areaContainer, color);
    }

    private String getSlotsText() {
        StringBuilder text = new StringBuilder();
        for (EditText slot : slots) {
            text.append(slot.getText());
        }
        return text.toString();
    }

    /**
     * Character i goes to slot i and slots past the text's end are emptied, so "AB" restored into
     * three slots leaves the third blank.
     */
    private void setSlotsText(String text) {
        for (int i=0; i<slots.size(); i++) {
            TextView slot = slots.get(i);
            slot.setText(i < text.length() ? Character.toString(text.charAt(i)) : null);
        }
    }

    /**
     * Wraps the parent's state in a Bundle under "super" next to the slot text; restore unwraps it
     * before calling the parent, which expects its own state object.
     */
    @Override
    public Parcelable onSaveInstanceState() {
        final Bundle bundle = new Bundle();
        bundle.putParcelable("super", super.onSaveInstanceState());
        bundle.putString("text", getSlotsText());
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            setSlotsText(bundle.getString("text"));
            state = bundle.getParcelable("super");
        }
        super.onRestoreInstanceState(state);
    }
}
