// Stand-in for the TileView fork's widgets.ZoomPanLayout (no published version has this API): lays children out at base size times scale; pinch/double-tap zoom, drag pan, animated moves.
package com.qozix.tileview.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ZoomPanLayout extends ViewGroup {

    public enum MinimumScaleMode { FILL, FIT_CENTER, FIT_TOP }

    public interface ZoomPanListener {
        enum Origination { PINCH }

        void onZoomUpdate(float scale, Origination origination);

        void onZoomEnd(float scale, Origination origination);
    }

    private final List<ZoomPanListener> listeners = new ArrayList<>();
    private final ZoomPanAnimator animator = new ZoomPanAnimator();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private int baseWidth;
    private int baseHeight;
    private float scale = 1;
    private float minScale = 0;
    private float maxScale = 1;
    private float effectiveMinScale = 0;
    private MinimumScaleMode minimumScaleMode = MinimumScaleMode.FILL;
    private Rect centerRect;
    private boolean scaling;
    private boolean dragging;
    private float pendingScrollX;
    private float pendingScrollY;

    public ZoomPanLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                animator.cancel();
                scaling = true;
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float focusX = detector.getFocusX();
                float focusY = detector.getFocusY();
                float baseX = (getScrollX() + focusX) / scale;
                float baseY = (getScrollY() + focusY) / scale;
                applyScale(scale * detector.getScaleFactor());
                scrollTo((int) (baseX * scale - focusX), (int) (baseY * scale - focusY));
                notifyZoom(false, ZoomPanListener.Origination.PINCH);
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                scaling = false;
                notifyZoom(true, ZoomPanListener.Origination.PINCH);
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scaling) {
                    return false;
                }
                if (!dragging) {
                    animator.cancel();
                    dragging = true;
                    pendingScrollX = 0;
                    pendingScrollY = 0;
                }
                pendingScrollX += distanceX;
                pendingScrollY += distanceY;
                scrollBy((int) pendingScrollX, (int) pendingScrollY);
                pendingScrollX -= (int) pendingScrollX;
                pendingScrollY -= (int) pendingScrollY;
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float destination = constrainScale(scale >= maxScale ? effectiveMinScale : scale * 2);
                float baseX = (getScrollX() + e.getX()) / scale;
                float baseY = (getScrollY() + e.getY()) / scale;
                animator.animateTo(destination, (int) (baseX * destination - e.getX()), (int) (baseY * destination - e.getY()));
                return true;
            }
        });
    }

    public void addZoomPanListener(ZoomPanListener listener) {
        listeners.add(listener);
    }

    public void setSize(int width, int height) {
        baseWidth = width;
        baseHeight = height;
        updateMinimumScale();
        requestLayout();
    }

    protected int getBaseWidth() {
        return baseWidth;
    }

    protected int getBaseHeight() {
        return baseHeight;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        applyScale(scale);
    }

    public void setScaleLimits(float min, float max) {
        minScale = min;
        maxScale = max;
        updateMinimumScale();
    }

    public void setMinimumScaleMode(MinimumScaleMode mode) {
        minimumScaleMode = mode;
        updateMinimumScale();
    }

    public void setCenterRect(Rect rect) {
        centerRect = rect;
        updateMinimumScale();
    }

    public void setAnimationDuration(int duration) {
        animator.setDuration(duration);
    }

    protected ZoomPanAnimator getAnimator() {
        return animator;
    }

    public void onScaleChanged(float scale, float previousScale) {
    }

    public void scrollToAndCenter(double x, double y) {
        Rect viewport = viewport();
        scrollTo((int) (x * scale) - viewport.centerX(), (int) (y * scale) - viewport.centerY());
    }

    public void slideToAndCenterHorizontalWithScale(int x, int y, float scale) {
        float destination = constrainScale(scale);
        Rect viewport = viewport();
        animator.animateTo(destination, (int) (x * destination) - viewport.centerX(), (int) (y * destination) - viewport.top);
    }

    protected int getScrollMinX() {
        return minScroll(getScaledWidth(), viewport().left, viewport().width(), false);
    }

    protected int getScrollMinY() {
        return minScroll(getScaledHeight(), viewport().top, viewport().height(), minimumScaleMode == MinimumScaleMode.FIT_TOP);
    }

    protected int getScrollLimitX() {
        Rect viewport = viewport();
        int scaled = getScaledWidth();
        return scaled >= viewport.width() ? scaled - viewport.right : minScroll(scaled, viewport.left, viewport.width(), false);
    }

    protected int getScrollLimitY() {
        Rect viewport = viewport();
        int scaled = getScaledHeight();
        return scaled >= viewport.height() ? scaled - viewport.bottom
                : minScroll(scaled, viewport.top, viewport.height(), minimumScaleMode == MinimumScaleMode.FIT_TOP);
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(Math.max(getScrollMinX(), Math.min(x, getScrollLimitX())),
                Math.max(getScrollMinY(), Math.min(y, getScrollLimitY())));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean wasGesture = scaling || dragging;
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if (!wasGesture && (scaling || dragging)) {
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(cancel);
            cancel.recycle();
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            dragging = false;
        }
        super.dispatchTouchEvent(event);
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getScaledWidth();
        int height = getScaledHeight();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.layout(0, 0, getScaledWidth(), getScaledHeight());
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMinimumScale();
    }

    private int getScaledWidth() {
        return (int) (baseWidth * scale);
    }

    private int getScaledHeight() {
        return (int) (baseHeight * scale);
    }

    private Rect viewport() {
        return centerRect != null ? centerRect : new Rect(0, 0, getWidth(), getHeight());
    }

    private static int minScroll(int scaled, int viewportStart, int viewportSize, boolean top) {
        return scaled >= viewportSize || top ? -viewportStart : -viewportStart - (viewportSize - scaled) / 2;
    }

    private float constrainScale(float scale) {
        return Math.max(effectiveMinScale, Math.min(maxScale, scale));
    }

    private void updateMinimumScale() {
        Rect viewport = viewport();
        float fit = 0;
        if (baseWidth > 0 && baseHeight > 0 && viewport.width() > 0 && viewport.height() > 0) {
            float scaleX = viewport.width() / (float) baseWidth;
            float scaleY = viewport.height() / (float) baseHeight;
            fit = minimumScaleMode == MinimumScaleMode.FILL ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
        }
        effectiveMinScale = Math.max(minScale, fit);
        applyScale(scale);
        scrollTo(getScrollX(), getScrollY());
    }

    private void applyScale(float scale) {
        scale = constrainScale(scale);
        if (scale == this.scale) {
            return;
        }
        float previous = this.scale;
        this.scale = scale;
        scrollTo(getScrollX(), getScrollY());
        onScaleChanged(scale, previous);
        requestLayout();
        invalidate();
    }

    private void notifyZoom(boolean end, ZoomPanListener.Origination origination) {
        for (ZoomPanListener listener : listeners) {
            if (end) {
                listener.onZoomEnd(scale, origination);
            } else {
                listener.onZoomUpdate(scale, origination);
            }
        }
    }

    public class ZoomPanAnimator extends ValueAnimator {
        private float fromScale;
        private float toScale;
        private int fromX;
        private int fromY;
        private int toX;
        private int toY;

        ZoomPanAnimator() {
            setFloatValues(0f, 1f);
            addUpdateListener(animation -> {
                float f = (float) animation.getAnimatedValue();
                applyScale(fromScale + (toScale - fromScale) * f);
                scrollTo((int) (fromX + (toX - fromX) * f), (int) (fromY + (toY - fromY) * f));
                notifyZoom(false, null);
            });
            addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    notifyZoom(true, null);
                }
            });
        }

        void animateTo(float scale, int x, int y) {
            cancel();
            fromScale = ZoomPanLayout.this.scale;
            toScale = scale;
            fromX = getScrollX();
            fromY = getScrollY();
            toX = x;
            toY = y;
            start();
        }
    }
}
