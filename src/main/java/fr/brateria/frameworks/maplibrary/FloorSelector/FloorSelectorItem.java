package fr.brateria.frameworks.maplibrary.FloorSelector;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fr.brateria.frameworks.maplibrary.R;

/**
 * Floor item of the floor selector, a small rounded square displaying a floor number
 */
public class FloorSelectorItem extends RelativeLayout {

    private TextView textView;
    private ImageView iconView;
    private LinearLayout linearLayout;

    public FloorSelectorItem(Context context) {
        super(context);
        init(context);
    }

    public FloorSelectorItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Both constructors call this. The view fields must be resolved here because every setter
     * dereferences them.
     */
    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.map_floor_selector_item, this, true);

        textView = (TextView) findViewById(R.id.floorSelector_item_text);
        iconView = (ImageView) findViewById(R.id.floorSelector_item_icon);
        linearLayout = (LinearLayout) findViewById(R.id.floorSelector_item_linear_layout);
    }

    /**
     * The replacement is not added to the layout. From then on setIndex, setBold and getIndex use
     * it.
     */
    public void setTextView(TextView text) {
        textView = text;
    }

    public void setIconView(ImageView icon) {
        iconView = icon;
    }

    @Override
    public void setBackground(Drawable drawable) {
        linearLayout.setBackground(drawable);
    }

    /**
     * Set index dynamically for floor item
     * @param index int
     */
    public void setIndex(int index) {
        // The index is kept only as text. getIndex parses it back, so -1 becomes "-1" and then -1
        // again.
        textView.setText(Integer.toString(index));
    }

    /**
     * Set bold of text dynamically for floor item
     * @param bold boolean
     */
    public void setBold(boolean bold) {
        textView.setTypeface(null, bold ? Typeface.BOLD : Typeface.NORMAL);
    }

    /**
     * Set text size dynamically for floor item
     * @param size int
     */
    public void setTextSize(int size) {
        // Size is interpreted as scaled pixels (sp).
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    /**
     * Set icon visibility for floor item
     * @param visible boolean
     */
    public void setIconVisible(boolean visible) {
        iconView.setVisibility(
            (visible == true) ?
             View.VISIBLE :
             View.GONE
        );
    }

    /**
     * Set color of main rectangle of floor item
     * @param color int
     */
    public void setColor(int color) {
        // Requires the first child's background to be a GradientDrawable, otherwise the cast
        // throws ClassCastException. The color is changed on that drawable in place.
        GradientDrawable gradient = (GradientDrawable) this.getChildAt(0).getBackground();
        gradient.setColor(color);
    }

    /**
     * Return index of current floor item
     * @return int
     */
    public int getIndex() {
        // Throws NumberFormatException if the text is not an integer, for example when setTextView
        // swapped in a view with other text.
        return Integer.valueOf(textView.getText().toString());
    }
}
