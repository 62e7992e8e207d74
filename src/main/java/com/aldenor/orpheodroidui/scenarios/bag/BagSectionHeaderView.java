/*
 * Titled separator shown above a bag section. Its colours come from the theme, and its text comes
 * from a stop property chosen by section type.
 */
package com.aldenor.orpheodroidui.scenarios.bag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager;
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidui.FontSize;
import com.aldenor.orpheodroidui.BrateriaTextView;
import com.aldenor.orpheodroidui.R;

public class BagSectionHeaderView extends FrameLayout {
    /**
     * OBJECTS and INDICES map to the two lists BagView can show.
     */
    public enum Type { OBJECTS, INDICES }

    private final BrateriaTextView textView;

    public BagSectionHeaderView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.bag_section, this, true);

        textView = (BrateriaTextView) findViewById(R.id.bag_section_header_text);
        textView.setTextSize(FontSize.body2);
        // Theme colours are read once, when the view is built. The fallback of 0 is a fully
        // transparent ARGB value, so there is no background unless the theme sets one.
        textView.setBackgroundColor(ThemeManager.getInstance().getColor("theme_bag_section_bg_color", 0));
        // Without a theme text colour, the text keeps the colour the inflated layout already gave
        // it.
        textView.setTextColor(ThemeManager.getInstance().getColor("theme_bag_section_text_color", textView.getCurrentTextColor()));
    }

    public void setStop(final Stop stop, final Type type) {
        // OBJECTS reads "bag_objects_section"; any other type reads "bag_indices_section".
        textView.setText(TourMLManager.getInstance().getProperty(stop, type == Type.OBJECTS ? "bag_objects_section" : "bag_indices_section"));
    }
}
