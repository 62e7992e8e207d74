/*
 * Keeps one flag, read by both touch methods, that decides whether the view scrolls under touch.
 */
package com.aldenor.orpheodroidui.stop.quizz;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView whose scrolling can be disabled (while a piece is dragged).
 */
public class LockableVerticalScrollView extends ScrollView implements ILockableScrollView {

    private boolean scrollable = true;

    public LockableVerticalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setScrollingEnabled(boolean enabled) {
        scrollable = enabled;
    }

    @Override
    public boolean isScrollable() {
        return scrollable;
    }

    /**
     * When locked, returns false without handing the event to ScrollView, so it neither scrolls
     * nor consumes the touch.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollable && super.onTouchEvent(ev);
    }

    /**
     * Not intercepting lets the child views keep every touch while locked.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return scrollable && super.onInterceptTouchEvent(ev);
    }
}
