/*
 * Placeholder for a bag section with no items; its message text comes from the stop's "bag_empty"
 * property.
 */
package com.aldenor.orpheodroidui.scenarios.bag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidui.FontSize;
import com.aldenor.orpheodroidui.BrateriaTextView;
import com.aldenor.orpheodroidui.R;

public class BagEmptyView extends FrameLayout {

    public BagEmptyView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.bag_empty, this, true);
    }

    public void setStop(final Stop stop) {
        final BrateriaTextView textView = (BrateriaTextView) findViewById(R.id.bag_empty_text);
        // The text view is looked up on every call, so setStop must follow the inflate in the
        // constructor. A stop without the property passes that lookup's result straight to
        // setText.
        textView.setText(TourMLManager.getInstance().getProperty(stop, "bag_empty"));
        textView.setTextSize(FontSize.body2);
    }
}
