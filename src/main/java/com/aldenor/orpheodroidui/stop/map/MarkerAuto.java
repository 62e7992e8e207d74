/*
 * Marker shown as a label whose colours come from the theme, with resource fallbacks, and which
 * has a normal look and an already-visited look. The constructor sets the text size, padding and
 * minimum size, resolves the colours, installs a state-list background and applies the normal
 * state. setStateNormal and setStateAlreadyVisited recolour the current background shape and its
 * border. setDefaultBgColor and setVisitedBgColor only store colours, which take effect at the
 * next state call.
 */
package com.aldenor.orpheodroidui.stop.map;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidutils.Color;
import com.qozix.tileview.markers.MarkerLayout;

/**
 * Class that represents a stop on the map as a point or a label
 */
public class MarkerAuto extends Marker {

    /**
     * Factors passed to Color.alterColor and Color.alterAlpha to derive visited colours from
     * normal ones when no theme or resource value is given.
     */
    private static final float selectedColorFactor = 0.7f;
    private static final float selectedAlphaFactor = 0.7f;

    private final int textNormalColor;
    private final int textVisitedColor;

    private final int borderColor;
    private final int borderVisitedColor;

    public String title;

    /**
     * Theme sizes below 10 sp are ignored, and 16 sp is used instead.
     */
    public static final Integer MIN_TEXT_SIZE = 10;
    public static final Integer DEFAULT_TEXT_SIZE = 16;

    ///////////////////
    /// Color definition
    //////////////////
    private int backgroundColor;
    /**
     * Derived from backgroundColor, so setVisitedBgColor(null) must run after setDefaultBgColor.
     */
    private int backgroundVisitedColor;

    /////////////
    /// Constructor
    /////////////
    public MarkerAuto(Context context) {
        super(context);

        // No transformation, ellipsis or horizontal scrolling, so the whole title is shown and may
        // wrap.
        this.setTransformationMethod(null);
        this.setEllipsize(null);

        this.setHorizontallyScrolling(false);
        this.setGravity(Gravity.CENTER);

        Integer textSize = DEFAULT_TEXT_SIZE;
        Integer themeTextSize = (Integer)ThemeManager.getInstance().getProperty("theme_map_marker_text_size");
        // For example, a theme size of 8 is rejected and 16 is kept, while 12 would be used.
        if (themeTextSize != null && themeTextSize >= MIN_TEXT_SIZE) {
            textSize = themeTextSize;
        }
        this.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);


        // Horizontal padding proportional to the text size, in whole pixels
        int paddingFactor = (int) Math.ceil(textSize * 0.40);
        // For example, 16 sp gives ceil(6.4) = 7 pixels on the left and right; the sp number is
        // used directly as a pixel count.
        this.setPadding(paddingFactor, 0, paddingFactor, 0);

        // getTextSize returns pixels after sp scaling, so the minimum width and height are twice
        // the rendered text size, for example 32 for 16-pixel text.
        int minSize = (int) (getTextSize() * 2);
        this.setMinHeight(minSize);
        this.setMinWidth(minSize);
        // Replaced by textNormalColor when setStateNormal runs at the end of the constructor.
        this.setTextColor(android.graphics.Color.WHITE);

        // Resolves backgroundColor from the theme, falling back to the map_poi_bg resource.
        setDefaultBgColor(null);
        // Border
        this.borderColor = ThemeManager.getInstance().getColor("theme_map_marker_border_color", android.graphics.Color.TRANSPARENT);
        this.textNormalColor = ThemeManager.getInstance().getColor("theme_map_marker_text_color", android.graphics.Color.WHITE);

        // Must follow setDefaultBgColor, because the shaded fallback is derived from
        // backgroundColor.
        setVisitedBgColor(null);
        this.textVisitedColor = ThemeManager.getInstance().getColor("theme_map_marker_visited_text_color", android.graphics.Color.WHITE);
        int staticBorderColor = ContextCompat.getColor(context, R.color.map_marker_visited_border);
        // A non-transparent resource colour takes priority; otherwise the visited border is the
        // normal border shaded and given the alpha factor.
        if (staticBorderColor != android.graphics.Color.TRANSPARENT) {
            this.borderVisitedColor = staticBorderColor;
        }
        else {
            int shadedBgColor = Color.alterColor(this.borderColor, selectedColorFactor);
            this.borderVisitedColor = Color.alterAlpha(shadedBgColor, selectedAlphaFactor);
        }


        // Background selector and initial state
        this.setBackgroundResource(R.drawable.map_rect_poi_selector);
        // Relies on the background set just above, because setBackgroundColor casts it to a
        // StateListDrawable.
        setStateNormal();
    }


    public void setTitle(String title) {
        this.title = title;
        this.setText(this.title);
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        // Recolours only the drawable for the current state, which must be a GradientDrawable, and
        // resets its stroke to the normal border colour.
        StateListDrawable layerDrawable = (StateListDrawable) this.getBackground();
        GradientDrawable shape = (GradientDrawable) layerDrawable.getCurrent();
        shape.setColor(backgroundColor);
        if (getBackground().getCurrent() instanceof GradientDrawable) {
            Drawable normalPoiState = getBackground().getCurrent();
            ((GradientDrawable) normalPoiState).setStroke((int) getResources().getDimension(R.dimen.map_marker_stroke_width), borderColor);
            normalPoiState.invalidateSelf();
        }
    }

    /////////////
    /// States
    //////////////

    public void setStateNormal() {
        this.setTextColor(textNormalColor);
        this.setBackgroundColor(backgroundColor);

        if (getBackground().getCurrent() instanceof GradientDrawable) {
            Drawable normalPoiState = getBackground().getCurrent();
            ((GradientDrawable) normalPoiState).setStroke((int) getResources().getDimension(R.dimen.map_marker_stroke_width), borderColor);
            normalPoiState.invalidateSelf();
        }
    }

    public void setStateAlreadyVisited() {
        this.setTextColor(textVisitedColor);
        // setBackgroundColor applies the normal border first; the block below replaces it with the
        // visited border.
        this.setBackgroundColor(backgroundVisitedColor);

        if (getBackground().getCurrent() instanceof GradientDrawable) {
            Drawable alreadyVisitedPoiState = getBackground().getCurrent();
            ((GradientDrawable) alreadyVisitedPoiState).setStroke((int) getResources().getDimension(R.dimen.map_marker_stroke_width), borderVisitedColor);
            alreadyVisitedPoiState.invalidateSelf();
        }
    }

    public void setDefaultBgColor(Integer bgColor) {
        // null means resolve from the theme key, with the map_poi_bg resource as fallback; any
        // other value is used as is.
        if (bgColor == null) {
            int defaultBgColor = getResources().getColor(R.color.map_poi_bg);
            this.backgroundColor = ThemeManager.getInstance().getColor("theme_map_marker_bg_color", defaultBgColor);
        }
        else {
            this.backgroundColor = bgColor;
        }
    }

    public void setVisitedBgColor(Integer bgColor) {
        // null derives a fallback by shading backgroundColor and then lets the theme override it;
        // a given value is used as is.
        if (bgColor == null) {
            int shadedBgColor = Color.alterColor(this.backgroundColor, selectedColorFactor);
            shadedBgColor = Color.alterAlpha(shadedBgColor, selectedAlphaFactor);
            this.backgroundVisitedColor = ThemeManager.getInstance().getColor("theme_map_marker_visited_color", shadedBgColor);
        }
        else {
            this.backgroundVisitedColor = bgColor;
        }
    }


    @Override
    public void updateSize(float newScale) {
        super.updateSize(newScale);

        // Resize the inner label (these layout params don't match the size, they're just wrappers)
        MarkerLayout.LayoutParams params = (MarkerLayout.LayoutParams) getLayoutParams();
        // Before the view is attached the params are null, and only the scale is stored.
        if (params == null) {
            return;
        }

        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        // Setting the params again requests a new layout pass.
        setLayoutParams(params);
    }
}
