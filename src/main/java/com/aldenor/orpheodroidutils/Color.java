/*
 * Static helpers that derive new ARGB int colors from a given one: scaling the channels or the
 * alpha by a factor, forcing full opacity, and picking black or white text for a background.
 */
package com.aldenor.orpheodroidutils;

public class Color {

    public static int alterColor(int color, float coefficient){
        int a = (color & 0xFF000000) >> 24;
        int r = (int) (((color & 0x00FF0000) >> 16)*coefficient);
        int g = (int) (((color & 0x0000FF00) >> 8)*coefficient);
        int b = (int) ((color & 0x000000FF)*coefficient);

        return android.graphics.Color.argb(a, r, g, b);
    }

    public static int alterAlpha(int color, float coefficient) {
        // Only alpha is scaled, with rounding, and RGB is kept; for example, alpha 255 with a
        // coefficient of 0.6 gives 153.
        int newAlpha = (int) Math.round(android.graphics.Color.alpha(color) * coefficient);
        return android.graphics.Color.argb(newAlpha, android.graphics.Color.red(color), android.graphics.Color.green(color), android.graphics.Color.blue(color));
    }

    public static int getTextColorForBackground(int color) {
        float[] hsv = new float[3];
        android.graphics.Color.colorToHSV(color, hsv);
        // HSV value above one half picks black. For example, grey 0x808080 has a value of 128/255,
        // about 0.502, so it gets black text.
        return (hsv[2] > 0.5f) ? android.graphics.Color.BLACK : android.graphics.Color.WHITE;
    }

    public static int makeOpaque(int color) {
        return (255 << 24) | color;
    }
}
