/*
 * A FrameLayout that inflates a ten-key digit pad and reports each tapped key's label to one
 * listener. Every constructor calls init, which inflates the layout, finds the keys, routes all
 * their clicks to onKeyClicked and sets a default text size. The public setters apply one text
 * size, text colour, or fill and stroke colour to all ten keys. Background recolouring only
 * changes keys whose background is a GradientDrawable.
 */
package com.aldenor.orpheodroidui.stop.keyboard;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.aldenor.orpheodroidui.FontSize;
import com.aldenor.orpheodroidui.BrateriaTextView;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidutils.ResourceUtils;

public class KeyboardView extends FrameLayout {

    /**
     * Only one listener is kept, and setting another replaces it. While it is null, key taps are
     * ignored.
     */
    private OnKeyClickedListener onKeyClickedListener;

    private BrateriaTextView key0;
    private BrateriaTextView key1;
    private BrateriaTextView key2;
    private BrateriaTextView key3;
    private BrateriaTextView key4;
    private BrateriaTextView key5;
    private BrateriaTextView key6;
    private BrateriaTextView key7;
    private BrateriaTextView key8;
    private BrateriaTextView key9;

    /**
     * Every constructor calls init, so the keys exist no matter how the view is created, whether
     * in code or from XML.
     */
    public KeyboardView(Context context) {
        super(context);
        init();
    }

    public KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public KeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The four-argument FrameLayout constructor needs API level 21, hence the annotation.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public KeyboardView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Passing true attaches the inflated layout as a child of this frame, which lets the
        // findViewById calls below find the keys.
        inflater.inflate(R.layout.view_keyboard, this, true);

        key0 = findViewById(R.id.keyboard_layout_keycode_0);
        key1 = findViewById(R.id.keyboard_layout_keycode_1);
        key2 = findViewById(R.id.keyboard_layout_keycode_2);
        key3 = findViewById(R.id.keyboard_layout_keycode_3);
        key4 = findViewById(R.id.keyboard_layout_keycode_4);
        key5 = findViewById(R.id.keyboard_layout_keycode_5);
        key6 = findViewById(R.id.keyboard_layout_keycode_6);
        key7 = findViewById(R.id.keyboard_layout_keycode_7);
        key8 = findViewById(R.id.keyboard_layout_keycode_8);
        key9 = findViewById(R.id.keyboard_layout_keycode_9);

        // All ten keys share one handler, which reads the key's label rather than its id.
        key0.setOnClickListener(this::onKeyClicked);
        key1.setOnClickListener(this::onKeyClicked);
        key2.setOnClickListener(this::onKeyClicked);
        key3.setOnClickListener(this::onKeyClicked);
        key4.setOnClickListener(this::onKeyClicked);
        key5.setOnClickListener(this::onKeyClicked);
        key6.setOnClickListener(this::onKeyClicked);
        key7.setOnClickListener(this::onKeyClicked);
        key8.setOnClickListener(this::onKeyClicked);
        key9.setOnClickListener(this::onKeyClicked);

        // H5 is the default, and a later setKeyTextSize call replaces it.
        setKeyTextSize(FontSize.H5);
    }

    public void setKeyTextSize(FontSize fontSize) {
        key0.setTextSize(fontSize);
        key1.setTextSize(fontSize);
        key2.setTextSize(fontSize);
        key3.setTextSize(fontSize);
        key4.setTextSize(fontSize);
        key5.setTextSize(fontSize);
        key6.setTextSize(fontSize);
        key7.setTextSize(fontSize);
        key8.setTextSize(fontSize);
        key9.setTextSize(fontSize);
    }

    public void setKeyTextColor(int color) {
        key0.setTextColor(color);
        key1.setTextColor(color);
        key2.setTextColor(color);
        key3.setTextColor(color);
        key4.setTextColor(color);
        key5.setTextColor(color);
        key6.setTextColor(color);
        key7.setTextColor(color);
        key8.setTextColor(color);
        key9.setTextColor(color);
    }

    /**
     * Applies the same fill and stroke to each of the ten keys through the single-key overload.
     */
    public void setKeyBackgroundColor(int color, int strokeColor) {
        setKeyBackgroundColor(key0, color, strokeColor);
        setKeyBackgroundColor(key1, color, strokeColor);
        setKeyBackgroundColor(key2, color, strokeColor);
        setKeyBackgroundColor(key3, color, strokeColor);
        setKeyBackgroundColor(key4, color, strokeColor);
        setKeyBackgroundColor(key5, color, strokeColor);
        setKeyBackgroundColor(key6, color, strokeColor);
        setKeyBackgroundColor(key7, color, strokeColor);
        setKeyBackgroundColor(key8, color, strokeColor);
        setKeyBackgroundColor(key9, color, strokeColor);
    }

    private void setKeyBackgroundColor(View key, int color, int strokeColor) {
        // Keys whose background is not a GradientDrawable keep their background unchanged.
        if (!(key.getBackground() instanceof GradientDrawable)) {
            return;
        }

        GradientDrawable shapeDrawable = (GradientDrawable) key.getBackground();

        // From Lollipop on, the fill is a selectable colour state list built from the colour.
        // Earlier versions get the plain colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            shapeDrawable.setColor(ResourceUtils.getSelectableColorStateList(color));
        } else {
            shapeDrawable.setColor(color);
        }

        // The stroke width comes from a dimension resource, and the cast drops any fractional
        // pixel.
        shapeDrawable.setStroke((int) getResources().getDimension(R.dimen.keyboard_key_stroke_width), strokeColor);

        // Asks the drawable to redraw so that the new colours show.
        shapeDrawable.invalidateSelf();
    }

    private void onKeyClicked(View view) {
        // Taps are ignored when no listener is set. The TextView check guards the cast below.
        if (!(view instanceof TextView) || onKeyClickedListener == null) {
            return;
        }

        // The listener gets the key's visible label, for example "7" for the seven key, which
        // KeyboardActivity appends to its display.
        String key = ((TextView) view).getText().toString();
        onKeyClickedListener.onKeyClicked(key);
    }

    public void setOnKeyClickedListener(OnKeyClickedListener listener) {
        onKeyClickedListener = listener;
    }

    /**
     * Receives each tapped key's text as a String.
     */
    public interface OnKeyClickedListener {
        void onKeyClicked(String key);
    }
}
