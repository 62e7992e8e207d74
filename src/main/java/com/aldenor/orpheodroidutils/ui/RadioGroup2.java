/*
 * Keeps one checked RadioButton across all the RadioButtons under this layout, at any depth.
 * addView walks each new child subtree and gives every RadioButton the shared childListener. When
 * a button becomes checked, the listener records its id and unchecks every other button in the
 * tree. Unchecking those buttons calls the listener again with false, but their ids differ from
 * checkedId, so checkedId stays on the new button.
 */
package com.aldenor.orpheodroidutils.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A radio group whose RadioButtons may be nested in other layouts: checking one unchecks the others.
 */
public class RadioGroup2 extends LinearLayout {

    /**
     * Id of the last button that became checked. It is NO_ID when none is checked or when that
     * button is unchecked.
     */
    private int checkedId = View.NO_ID;

    /**
     * Shared by all the buttons. A button holds only one such listener, so setting another
     * listener on it later takes it out of the group.
     */
    private final CompoundButton.OnCheckedChangeListener childListener = (button, isChecked) -> {
        if (isChecked) {
            checkedId = button.getId();
            uncheckOthers(this, button);
        } else if (button.getId() == checkedId) {
            checkedId = View.NO_ID;
        }
    };

    public RadioGroup2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The id of the checked RadioButton, or View.NO_ID. */
    public int getCheckedRadioButtonId() {
        return checkedId;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // Only views added directly to this layout are walked. Buttons added later inside an
        // already added child group are not watched.
        watch(child);
    }

    private void watch(View view) {
        if (view instanceof RadioButton) {
            RadioButton button = (RadioButton) view;
            button.setOnCheckedChangeListener(childListener);
            if (button.isChecked()) {
                // Replays the check of a button that was already checked. If several are added
                // checked, the last one added stays checked.
                childListener.onCheckedChanged(button, true);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                watch(group.getChildAt(i));
            }
        }
    }

    private static void uncheckOthers(ViewGroup group, View checked) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton) {
                if (child != checked) {
                    ((RadioButton) child).setChecked(false);
                }
            } else if (child instanceof ViewGroup) {
                uncheckOthers((ViewGroup) child, checked);
            }
        }
    }
}
