/*
 * Extends the tile map view with a 500 ms linear zoom animation, a single listener for scale
 * changes, and four offsets that widen how far the map can scroll. Each offset pushes its scroll
 * bound outward by its value, letting content scroll past that edge. Zoom updates are passed on as
 * zoom ends.
 */
package com.aldenor.orpheodroidui.stop.map.tileview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import com.qozix.tileview.TileView;
import com.qozix.tileview.widgets.ZoomPanLayout;

public class MyTileView extends TileView {

    public interface ScaleChangedListener {
        void onScaleChanged(float newScale, float prevScale);
    }

    /**
     * Only one listener is kept; registerForScaleChanged replaces it, and null disables the
     * forwarding.
     */
    private ScaleChangedListener listener = null;
    /**
     * Extra scroll room past the matching edge, zero by default; the scroll bound methods read
     * these on each call.
     */
    private int offsetTop = 0;
    private int offsetBottom = 0;
    private int offsetRight = 0;
    private int offsetLeft = 0;

    public MyTileView(Context context) {
        super(context, null);
        // Only this constructor turns off child clipping.
        this.setClipChildren(false);
        init();
    }

    public MyTileView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init();
    }

    public MyTileView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Adjust animation
        setAnimationDuration(500);
        getAnimator().setInterpolator(new LinearInterpolator());
    }

    /**
     * Runs the base class handling first, then informs the listener with the new and previous
     * scale.
     */
    @Override
    public void onScaleChanged(float newScale, float previousScale) {
        super.onScaleChanged(newScale, previousScale);
        if (listener != null)
            listener.onScaleChanged(newScale, previousScale);
    }

    /**
     * Each zoom update is passed to onZoomEnd, so the base class's end-of-zoom handling runs on
     * every update, not only when a zoom finishes.
     */
    @Override
    public void onZoomUpdate(float zoom, ZoomPanLayout.ZoomPanListener.Origination origination) {
        onZoomEnd(zoom, origination);
    }

    /**
     * Lowering the minimum and raising the limits below lets the map scroll past its edges, e.g.
     * offsetLeft 100 moves the left bound 100 further out.
     */
    @Override
    protected int getScrollMinX() {
        return super.getScrollMinX() - offsetLeft;
    }

    @Override
    protected int getScrollMinY() {
        return super.getScrollMinY() - offsetTop;
    }

    @Override
    protected int getScrollLimitX() {
        return super.getScrollLimitX() + offsetRight;
    }

    @Override
    protected int getScrollLimitY() {
        return super.getScrollLimitY() + offsetBottom;
    }

    public void registerForScaleChanged(ScaleChangedListener listener) {
        this.listener = listener;
    }

    public int getOffsetTop() {
        return offsetTop;
    }

    public void setOffsetTop(int offsetTop) {
        this.offsetTop = offsetTop;
    }

    public int getOffsetBottom() {
        return offsetBottom;
    }

    public void setOffsetBottom(int offsetBottom) {
        this.offsetBottom = offsetBottom;
    }

    public int getOffsetRight() {
        return offsetRight;
    }

    public void setOffsetRight(int offsetRight) {
        this.offsetRight = offsetRight;
    }

    public int getOffsetLeft() {
        return offsetLeft;
    }

    public void setOffsetLeft(int offsetLeft) {
        this.offsetLeft = offsetLeft;
    }

    /**
     * Resets the detail levels kept by the detail level manager.
     */
    public void reset() {
        getDetailLevelManager().resetDetailLevels();
    }
}
