/*
 * Lets a listener take a tapped link before the normal link handling. On each finger lift it maps
 * the touch point to a character offset in the text layout, looks for a URLSpan there and offers
 * its URL to the listener. When the listener consumes it, the selection is cleared and the event
 * ends; otherwise LinkMovementMethod handles it.
 */
package com.aldenor.orpheodroidutils;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A LinkMovementMethod that first offers a tapped link to a listener; when the listener
 * returns false, the link is handled as usual.
 */
public class BetterLinkMovementMethod extends LinkMovementMethod {

    public interface OnLinkClickListener {
        boolean onClick(TextView textView, String url);
    }

    private OnLinkClickListener onLinkClickListener;

    public static BetterLinkMovementMethod newInstance() {
        return new BetterLinkMovementMethod();
    }

    public BetterLinkMovementMethod setOnLinkClickListener(OnLinkClickListener onLinkClickListener) {
        this.onLinkClickListener = onLinkClickListener;
        return this;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        Layout layout = widget.getLayout();
        // Only the finger lift is checked, and only with a listener and a laid-out text; every
        // other event goes straight to LinkMovementMethod.
        if (event.getAction() == MotionEvent.ACTION_UP && onLinkClickListener != null && layout != null) {
            // Moves the touch from view coordinates into layout coordinates by removing the
            // padding and adding the scroll.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
            // With several spans at the offset, only the first is offered.
            URLSpan[] spans = buffer.getSpans(offset, offset, URLSpan.class);
            if (spans.length > 0 && onLinkClickListener.onClick(widget, spans[0].getURL())) {
                // Clears the highlight that link handling may have left on the text.
                Selection.removeSelection(buffer);
                return true;
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }
}
