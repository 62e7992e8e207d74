/*
 * Loads the default asset fonts at most once per process and hands them to every FontTextView.
 * Each constructor runs setDefaultFont after the superclass has set up the view, so the style from
 * the XML attributes is already on the current typeface. setDefaultFont chooses the bold or
 * regular font from that style. It loads the chosen font lazily through loadFont and keeps the
 * view's style when it swaps the font in.
 */
package com.aldenor.orpheodroidutils.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.aldenor.orpheodroidutils.R;

/**
 * A text view in the default asset font (assets/fonts/ + R.string.default_asset_font_name, or
 * default_asset_font_bold_name for bold text), as BrateriaButton does.
 */
public class FontTextView extends AppCompatTextView {

    // Loaded once for all the views
    private static Typeface defaultFont;
    /**
     * Shared static cache: a font that fails to load stays null, so the next view tries again.
     */
    private static Typeface defaultBoldFont;

    public FontTextView(Context context) {
        super(context);
        setDefaultFont();
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDefaultFont();
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setDefaultFont();
    }

    private void setDefaultFont() {
        Typeface current = getTypeface();
        // Returns early in the layout editor preview, and when there is no typeface whose style
        // can be read.
        if (isInEditMode() || current == null) {
            return;
        }
        Typeface font;
        // Only a style of exactly BOLD picks the bold font, so BOLD_ITALIC and ITALIC both take
        // the regular one.
        if (current.getStyle() == Typeface.BOLD) {
            if (defaultBoldFont == null) {
                defaultBoldFont = loadFont(getResources().getString(R.string.default_asset_font_bold_name));
            }
            font = defaultBoldFont;
        } else {
            if (defaultFont == null) {
                defaultFont = loadFont(getResources().getString(R.string.default_asset_font_name));
            }
            font = defaultFont;
        }
        if (font != null) {
            // The style is passed along so that the view keeps the bold or italic style it had
            // before.
            setTypeface(font, current.getStyle());
        }
    }

    private Typeface loadFont(String fontName) {
        // A blank name gives null without touching the assets, so the view keeps its typeface.
        if (fontName == null || fontName.trim().isEmpty()) {
            return null;
        }
        try {
            return Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontName);
        } catch (Exception e) {
            return null;
        }
    }
}
