/*
 * ViewPager whose touch handling can be switched off entirely, and which on one page lets a swipe
 * start only from registered handler views. A touch that begins on a handler sets a latch that
 * keeps normal interception for the rest of that gesture until ACTION_UP clears it.
 */
package com.aldenor.orpheodroidui.menu;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class MenuViewPager extends ViewPager{

    private List<View> handlerButtons = new ArrayList<>();
    private boolean shouldIntercept = false;
    private boolean disable = false;

    /**
     * Page index where swipes must start on a handler view; 1 is the second page.
     */
    private int tabIDWhenPagerMustBeDisabled = 1;

    public MenuViewPager(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {

        // After disablePager, both this method and onTouchEvent refuse every touch, and nothing in
        // this class clears the flag.
        if (disable) {
            shouldIntercept = false;
            return false;
        }

        if (ev.getAction() == MotionEvent.ACTION_UP){
            shouldIntercept = false;
        }

        // Returning false here leaves the gesture with the child page unless it began inside a
        // handler view's hit rect.
        if (getCurrentItem() == tabIDWhenPagerMustBeDisabled && !shouldIntercept){
            for (int i = 0; i < handlerButtons.size(); i++) {
                final View view = handlerButtons.get(i);

                if (view != null){
                    Rect outRect = new Rect();
                    view.getHitRect(outRect);

                    if (outRect.contains((int) ev.getX(), (int) ev.getY())) {
                        shouldIntercept =  true;
                        return super.onInterceptTouchEvent(ev);
                    }
                }
            }
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void addHandlerView(View view){
        handlerButtons.add(view);
    }

    public void disablePager(){
        disable = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (disable) {
            return false;
        }

        if (ev.getAction() == MotionEvent.ACTION_UP){
            shouldIntercept = false;
        }
        return super.onTouchEvent(ev);
    }
}
