package com.aldenor.orpheodroidutils.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView laid over another view (a gallery) whose content starts with a see-through space
 * as high as that view: the gestures that start on that space are also given to the view, so
 * that it can still be swiped.
 */
public class DispatchScrollView extends ScrollView {

    private View viewToDispatchTouchEvent;
    private boolean dispatching;

    public DispatchScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewToDispatchTouchEvent(View view) {
        this.viewToDispatchTouchEvent = view;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View target = viewToDispatchTouchEvent;
        if (target != null) {
            MotionEvent event = MotionEvent.obtain(ev);
            // from this view's coordinates to the target's (both in the same parent)
            event.offsetLocation(getLeft() - target.getLeft(), getTop() - target.getTop());
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                dispatching = event.getX() >= 0 && event.getX() < target.getWidth()
                        && event.getY() >= 0 && event.getY() + getScrollY() < target.getHeight();
            }
            if (dispatching) {
                target.dispatchTouchEvent(event);
            }
            event.recycle();
        }
        return super.dispatchTouchEvent(ev);
    }
}
