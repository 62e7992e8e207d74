/*
 * Picks a page transition from a theme property once, when the transformer is built. For both fade
 * styles each page is shifted back by its own slide offset, so pages stay in place and cross-fade
 * instead of sliding. Z follows alpha, so the more visible page draws on top. Any other value,
 * including standard or null, leaves pages unchanged and the pager's normal slide shows.
 */
package com.aldenor.orpheodroidui.stop.audio;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager;

public class GalleryPageTransformer implements ViewPager.PageTransformer{

    public static final String THEME_PROP = "theme_gallery_transition";
    public static final String TYPE_FADE_IN = "fade_in";
    public static final String TYPE_FADE_BLACK = "fade_black";
    public static final String TYPE_STANDARD = "standard";
    private final String type;

    public GalleryPageTransformer() {
        type = ThemeManager.getInstance().getPropertyString(THEME_PROP);
    }

    @Override
    public void transformPage(View view, float position) {
        if (TYPE_FADE_IN.equals(type)) {
            // Cancels the slide: at position 0.5 a page of width 400 moves by -200, the exact
            // opposite of its offset.
            view.setTranslationX(view.getWidth() * -position);
            if (position <= -1.0F || position >= 1.0F) {
                view.setAlpha(0.0F);
            } else if (position == 0.0F) {
                view.setAlpha(1.0F);
            } else {
                // position is between -1.0F & 0.0F OR 0.0F & 1.0F
                view.setAlpha(1.0F - Math.abs(position));
            }
            // At position 0.3 alpha is 0.7, giving Z 70. The neighbour at -0.7 gets alpha 0.3 and
            // Z 30, so it draws behind.
            view.setZ(view.getAlpha() * 100f);
        } else if (TYPE_FADE_BLACK.equals(type)){
            view.setTranslationX(view.getWidth() * -position);
            if (position <= -0.5F || position >= 0.5f) {
                view.setAlpha(0.0F);
            } else if (position == 0.0F) {
                view.setAlpha(1.0F);
            } else {
                // position is between -0.5F & 0.0F OR 0.0F & 0.5F
                view.setAlpha(1.0F - Math.abs(position)*2f);

            }
            view.setZ(view.getAlpha() * 100f);
        }
    }
}
