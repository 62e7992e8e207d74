/*
 * Formatting helpers: pull the digits out of text as a number, write a minute count as hours and
 * minutes, and wrap an HTML fragment in a full page with font, margin, text size and a toggleable
 * color scheme.
 */
package com.aldenor.orpheodroidutils;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.util.Locale;

public class StringFormat {

    public static int getNumberFromString(String string){
        try {
            // Non-digits are stripped before parsing, so "a-1b2" gives 12. No digits, null input
            // or an int overflow gives -1.
            return Integer.parseInt(string.replaceAll("[^0-9]", ""));
        }
        catch (Exception e) { return -1; }
    }

    public static String getDurationString(int dureeInMin, String minStr, String hrsStr) {

        if (dureeInMin < 60) return dureeInMin + minStr;

        String output = "";
        int minutes = dureeInMin % 60;

        if(minutes > 0){
            // Minutes are zero-padded and placed after hrsStr with no suffix: 125 gives "2" +
            // hrsStr + "05", and 120 gives "2" + hrsStr.
            output = String.format(Locale.getDefault(), "%02d", minutes);
        }

        output = (dureeInMin / 60) + hrsStr + output;
        return output;
    }

    public static String embbedHTMLString(String htmlStr, int textSizePx, int marginPx, Context context) {
        return embbedHTMLString(htmlStr, textSizePx, marginPx, context, android.graphics.Color.BLACK, android.graphics.Color.WHITE);
    }

    public static String embbedHTMLString(String htmlStr, int textSizePx, int marginPx, Context context, int backgroundColor, int textColor) {

        if (htmlStr == null) htmlStr = "";

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        // Pixels are divided by screen density; for example, 48 px at density 3 gives 16.
        int textSizeDP = (int)(textSizePx / displayMetrics.density);

        //FONT
        String assetFontFileName = context.getString(R.string.default_asset_font_name);

        String fontFace = "";
        if (!TextUtils.isEmpty(assetFontFileName)) {
            fontFace = "@font-face {font-family: defaultFont; src: url(\"file:///android_asset/fonts/" + assetFontFileName + "\")}";
        }

        // The mask drops alpha so CSS gets RGB only; 0xFF112233 gives #112233.
        String backgroundColorStr = String.format("#%06X", (0xFFFFFF & backgroundColor));
        String textColorStr = String.format("#%06X", (0xFFFFFF & textColor));
        String darkModeStyle = ".darkMode { color: " + textColorStr + "; background-color: " + backgroundColorStr + "; }";

        String bodyStyle = "body { font-family: defaultFont; margin: " + marginPx + "px; font-size: " + textSizeDP + "px; }";

        // Body starts without the darkMode class; toggleDarkMode adds or removes it to switch to
        // the given colors.
        return "<html><head><meta name='viewport' content='width=device-width; initial-scale=1.0; maximum-scale=5.0;'><style type='text/css'>" + fontFace + " " + bodyStyle + " " + darkModeStyle + "</style><script type='text/javascript'>function toggleDarkMode() {document.body.classList.toggle('darkMode');}</script></head><body>" + htmlStr + "</body></html>";
    }
}
