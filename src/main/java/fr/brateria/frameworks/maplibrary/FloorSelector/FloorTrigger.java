package fr.brateria.frameworks.maplibrary.FloorSelector;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fr.brateria.frameworks.maplibrary.R;

/**
 * Custom trigger for floor selector, displaying a text
 */
public class FloorTrigger extends RelativeLayout {

    private TextView textView;
    private LinearLayout linearLayout;

    public FloorTrigger(Context context) {
        super(context);
        init(context);

        // Set after inflation, so it overrides any text the layout defines. setText can change it
        // later.
        textView.setText("Floor");
    }

    public FloorTrigger(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

        textView.setText("Floor");
    }

    /**
     * Both constructors call this before using textView, so setText and setBackground depend on
     * these lookups.
     */
    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.map_floor_trigger, this, true);

        textView = (TextView) findViewById(R.id.map_floor_trigger_item_text);
        linearLayout = (LinearLayout) findViewById(R.id.map_floor_trigger_item_linear_layout);
    }

    /**
     * Set text for trigger
     * @param text String
     */
    public void setText(String text) {
        textView.setText(text);
    }

    /**
     * Set background dynamically for trigger
     * @param drawable Drawable, can be a gradient drawable / color
     */
    @Override
    public void setBackground(Drawable drawable) {
        linearLayout.setBackground(drawable);
    }

    /**
     * Configure dynamically TextView
     * @param text TextView
     */
    public void setTextView(TextView text) {
        // The replacement is not attached to the layout. setText then writes to it instead of the
        // inflated view.
        textView = text;
    }
}
