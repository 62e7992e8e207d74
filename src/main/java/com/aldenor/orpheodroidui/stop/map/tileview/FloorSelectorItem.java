/*
 * One round floor button holding a number label and an optional icon, inflated from
 * floor_selector_item; FloorSelector creates these, then sets index, colour, weight and size on
 * each.
 */
package com.aldenor.orpheodroidui.stop.map.tileview;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidutils.ImageFactory;

public class FloorSelectorItem extends RelativeLayout {

    private TextView textView;
    private ImageView iconView;

    public FloorSelectorItem(Context context) {
        super(context);
        init(context);
    }

    public FloorSelectorItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Both constructors run this, and every setter uses the two views found here.
     */
    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.floor_selector_item, this, true);

        textView = findViewById(R.id.floor_selector_item_text);
        iconView = findViewById(R.id.floor_selector_item_icon);
    }

    public void setIndex(int index) {
        textView.setText(Integer.toString(index));
    }

    public void setBold(boolean bold) {
        textView.setTypeface(null, bold ? Typeface.BOLD : Typeface.NORMAL);
    }

    /**
     * Uses one number for both sizes: 12 gives 12sp text and a 12dp icon height.
     */
    public void setTextSize(int size) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);

        ViewGroup.LayoutParams params = iconView.getLayoutParams();
        params.height = (int) ImageFactory.convertDpToPixel(getContext(), size);
    }

    public void setIconVisible(boolean isVisible) {
        iconView.setVisibility(isVisible ? VISIBLE : GONE);
    }

    public void setColor(int color) {
        // Relies on the layout's first child having a GradientDrawable background; any other
        // drawable makes this cast throw ClassCastException.
        GradientDrawable drawable = (GradientDrawable) getChildAt(0).getBackground();
        drawable.setColor(color);
    }
}
