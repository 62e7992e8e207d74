/*
 * Holds one mutable pixel text size per named text style, shared by the whole app through the enum
 * constants. init fills the sizes from dimension resources, and initWithTheme then replaces each
 * size with a theme value when the theme defines one, otherwise keeping the current size. Because
 * of that fallback, calling initWithTheme without init first leaves every style that has no theme
 * value at 0.
 */
package com.aldenor.orpheodroidui;

import android.content.Context;

import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager;
import com.aldenor.orpheodroidutils.ImageFactory;

public enum  FontSize {

    H1,
    H2,
    H3,
    H4,
    H5,
    H6,
    subtitle1,
    subtitle2,
    body1,
    body2,
    caption,
    button;

    private static final String THEME_KEY_H1 = "theme_font_h1";
    private static final String THEME_KEY_H2 = "theme_font_h2";
    private static final String THEME_KEY_H3 = "theme_font_h3";
    private static final String THEME_KEY_H4 = "theme_font_h4";
    private static final String THEME_KEY_H5 = "theme_font_h5";
    private static final String THEME_KEY_H6 = "theme_font_h6";
    private static final String THEME_KEY_SUBTITLE1 = "theme_font_subtitle1";
    private static final String THEME_KEY_SUBTITLE2 = "theme_font_subtitle2";
    private static final String THEME_KEY_BODY1 = "theme_font_body1";
    private static final String THEME_KEY_BODY2 = "theme_font_body2";
    private static final String THEME_KEY_CAPTION = "theme_font_caption";
    private static final String THEME_KEY_BUTTON = "theme_font_button";

    /**
     * Measured in pixels; it starts at 0 until init or setSize assigns it.
     */
    private float size;

    /**
     * Resources.getDimension returns pixels already scaled for the device density, so the sizes
     * can be used directly.
     */
    public static void init(Context context) {

        H1.setSize(context.getResources().getDimension(R.dimen.textH1));
        H2.setSize(context.getResources().getDimension(R.dimen.textH2));
        H3.setSize(context.getResources().getDimension(R.dimen.textH3));
        H4.setSize(context.getResources().getDimension(R.dimen.textH4));
        H5.setSize(context.getResources().getDimension(R.dimen.textH5));
        H6.setSize(context.getResources().getDimension(R.dimen.textH6));
        subtitle1.setSize(context.getResources().getDimension(R.dimen.textSubtitle1));
        subtitle2.setSize(context.getResources().getDimension(R.dimen.textSubtitle2));
        body1.setSize(context.getResources().getDimension(R.dimen.textBody1));
        body2.setSize(context.getResources().getDimension(R.dimen.textBody2));
        caption.setSize(context.getResources().getDimension(R.dimen.textCaption));
        button.setSize(context.getResources().getDimension(R.dimen.textBUTTON));
    }

    /**
     * Each style falls back to its own present value, so this overrides whatever init or an
     * earlier setSize stored.
     */
    public static void initWithTheme(Context context) {

        H1.setSize(getSizeFromTheme(context, THEME_KEY_H1, H1));
        H2.setSize(getSizeFromTheme(context, THEME_KEY_H2, H2));
        H3.setSize(getSizeFromTheme(context, THEME_KEY_H3, H3));
        H4.setSize(getSizeFromTheme(context, THEME_KEY_H4, H4));
        H5.setSize(getSizeFromTheme(context, THEME_KEY_H5, H5));
        H6.setSize(getSizeFromTheme(context, THEME_KEY_H6, H6));
        subtitle1.setSize(getSizeFromTheme(context, THEME_KEY_SUBTITLE1, subtitle1));
        subtitle2.setSize(getSizeFromTheme(context, THEME_KEY_SUBTITLE2, subtitle2));
        body1.setSize(getSizeFromTheme(context, THEME_KEY_BODY1, body1));
        body2.setSize(getSizeFromTheme(context, THEME_KEY_BODY2, body2));
        caption.setSize(getSizeFromTheme(context, THEME_KEY_CAPTION, caption));
        button.setSize(getSizeFromTheme(context, THEME_KEY_BUTTON, button));
    }

    /**
     * Returns the theme's integer for the key passed through ImageFactory.convertSpToPixel, or the
     * style's current size when the theme has no value for that key, so a theme only needs to list
     * the styles it changes.
     */
    private static float getSizeFromTheme(Context context, String key, FontSize defaultSize) {

        Integer theme_font_size = ThemeManager.getInstance().getProperty(key);
        if (theme_font_size == null) {
            return defaultSize.getSize();
        } else {
            return ImageFactory.convertSpToPixel(context, theme_font_size);
        }
    }

    /**
     * Changes shared state: every later reader of this constant sees the new size.
     */
    public void setSize(float size) {
        this.size = size;
    }

    public float getSize() {
        return size;
    }
}
