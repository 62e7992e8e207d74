/*
 * Shows text clipped to the line limit set in its inflated layout, with an arrow button that
 * appears only when that text is cut off. The limit is read once after inflation, and the current
 * max-line value alone records whether the view is collapsed or expanded. A single tap on the text
 * or a tap on the button toggles between the two states. A vertical fling expands on an upward
 * swipe and collapses on a downward one. Background and text colours come from the theme, with a
 * gradient drawable as the fallback background.
 */
package com.aldenor.orpheodroidui.stop.audio;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.view.GestureDetectorCompat;

import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager;
import com.aldenor.orpheodroidui.FontSize;
import com.aldenor.orpheodroidui.BrateriaTextView;
import com.aldenor.orpheodroidui.R;

public class ExpandableTextView extends FrameLayout {
    protected BrateriaTextView textView;
    protected int maxLines;
    protected ImageView button;

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.expandable_text_view, this, true);

        textView = findViewById(R.id.expandable_textview_text);
        textView.setTextSize(FontSize.subtitle1);
        // The detector only reports gestures; the listener turns taps and flings into calls to
        // toggle, expand or collapse.
        final GestureDetectorCompat detector = new GestureDetectorCompat(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                toggle();
                return super.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v2) {
                // Negative Y velocity is an upward fling. After expand the view is no longer
                // collapsed, but v2 is still negative, so the second check cannot undo it in the
                // same call.
                if (isCollapsed() && v2 < 0) {
                    expand();
                }
                if (!isCollapsed() && v2 > 0) {
                    collapse();
                }
                return super.onFling(motionEvent, motionEvent1, v, v2);
            }
        });

        textView.setOnTouchListener((v, event) -> {
            detector.onTouchEvent(event);
            // Returning true takes every touch for the detector, so the text view does its own
            // touch handling for none of them.
            return true;
        });
        // Must run after inflation so it holds the layout's limit. isCollapsed compares against
        // this value, and collapse restores it.
        maxLines = textView.getMaxLines();

        button = findViewById(R.id.expandable_textview_btn);
        button.setOnClickListener(view -> toggle());

        Integer galleryDescriptionBackgroundColor = ThemeManager.getInstance().getProperty("theme_gallery_image_description_bg_color");
        // A colour with zero alpha would be invisible, so it is treated as unset and the gradient
        // is used.
        if (galleryDescriptionBackgroundColor != null && Color.alpha(galleryDescriptionBackgroundColor) > 0) {
            setBackgroundColor(galleryDescriptionBackgroundColor);
        } else {
            setBackgroundResource(R.drawable.list_item_bg_gradient);
        }

        if (ThemeManager.getInstance().getProperty("theme_gallery_image_description_text_color") != null) {
            textView.setTextColor(ThemeManager.getInstance().getProperty("theme_gallery_image_description_text_color"));
            button.setColorFilter(ThemeManager.getInstance().getProperty("theme_gallery_image_description_text_color"));
        }
    }

    public void setText(CharSequence text) {
        textView.setText(text);
        // Each new text starts collapsed, so the ellipsis check below measures the clipped layout.
        collapse();
        // Posting waits for the next layout pass; before that getLayout can be null or describe
        // the old text, hence the null check.
        post(() -> {
            boolean isEllipsized = textView.getLayout() != null && textView.getLayout().getLineCount() > 0 && textView.getLayout().getEllipsisCount(textView.getLayout().getLineCount() - 1) > 0;
            button.setVisibility(isEllipsized ? View.VISIBLE : View.GONE);
        });
    }


    public String getText() {
        if (textView != null && textView.getText() != null) {
            return textView.getText().toString();
        }
        return "";
    }

    /**
     * Collapsed exactly when the limit equals the stored one; expand sets Integer.MAX_VALUE, which
     * differs from any smaller stored limit.
     */
    private boolean isCollapsed() {
        return textView.getMaxLines() == maxLines;

    }

    private void toggle() {
        if (isCollapsed()) {
            expand();
        } else {
            collapse();
        }
    }

    protected void collapse() {
        textView.setMaxLines(maxLines);
        button.setRotation(0);

    }

    protected void expand() {
        textView.setMaxLines(Integer.MAX_VALUE);
        // The 180-degree rotation flips the arrow to show that collapsing is available.
        button.setRotation(180);

    }


}
