/*
 * Text view that remembers which FontSize produced its current text size. When
 * BrateriaApplication's static debug flag is on, it shows that FontSize and the size in dp instead
 * of any text set on it.
 */
package com.aldenor.orpheodroidui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.aldenor.orpheodroidutils.ImageFactory;
import com.aldenor.orpheodroidutils.ui.FontTextView;

public class BrateriaTextView extends FontTextView {

    /**
     * Last FontSize applied; cleared whenever a size set another way differs from it in pixels.
     */
    private FontSize fontSize;

    public BrateriaTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BrateriaTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrateriaTextView(Context context) {
        super(context);
    }

    @Override
    public void setTextSize(float newTextSize) {
        super.setTextSize(newTextSize);
        // getTextSize is in pixels, so a FontSize of 32 px is kept only while the text is exactly
        // 32 px.
        if (null != fontSize && fontSize.getSize() != getTextSize()) {
            fontSize = null;
        }
        updateDebugText();
    }

    @Override
    public void setTextSize(int unit, float newTextSize) {
        super.setTextSize(unit, newTextSize);
        if (null != fontSize && fontSize.getSize() != getTextSize()) {
            fontSize = null;
        }
        updateDebugText();
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        if (BrateriaApplication.isDebugModeEnabled) {
            super.setText(getDebugText(), type);
        } else {
            super.setText(text, type);
        }
    }

    /**
     * Sets the field before resizing, so the pixel comparison in setTextSize(int, float) finds
     * equal sizes and keeps it.
     */
    public void setTextSize(FontSize fontSize) {
        this.fontSize = fontSize;
        setTextSize(TypedValue.COMPLEX_UNIT_PX, this.fontSize.getSize());
    }

    private String getDebugText() {
        return this.fontSize + ": " + ImageFactory.convertPixelToDp(getContext(), getTextSize());
    }

    private void updateDebugText() {
        if (!BrateriaApplication.isDebugModeEnabled) {
            return;
        }
        // The setText override ignores this empty text and shows the debug label, which refreshes
        // it after each size change.
        setText("");
    }
}
