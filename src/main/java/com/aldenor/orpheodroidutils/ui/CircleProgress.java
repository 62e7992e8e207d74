/*
 * Draws a round progress indicator scaled to the view's padded area. The setters store colours,
 * width, text and a progress clamped to 0..100, then invalidate. onDraw then paints, in order, the
 * centre fill, the full empty ring, the progress arc clockwise from the top in one colour or a
 * sweep gradient, and the text centred on the middle. Without a size from the parent it measures
 * 64 dp square.
 */
package com.aldenor.orpheodroidutils.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A progress ring (0 to 100) over an empty ring, with an optional gradient, a filled centre and a centred text.
 */
public class CircleProgress extends View {

    /**
     * Shared by the empty ring and the arc; onDraw resets its shader and colour before each use.
     */
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * 64 dp in pixels, the size asked for in onMeasure.
     */
    private final int defaultSize;

    private int progress;
    private int progressColor = Color.BLACK;
    private int emptyProgressColor = Color.TRANSPARENT;
    private boolean gradientEnabled;
    private int gradientStartColor;
    private int gradientEndColor;
    /**
     * Stroke width in pixels, 4 dp by default; setProgressWidth takes pixels.
     */
    private float progressWidth;
    private String text;

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        defaultSize = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, getResources().getDisplayMetrics()));
        progressWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        ringPaint.setStyle(Paint.Style.STROKE);
        fillPaint.setColor(Color.TRANSPARENT);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
    }

    public void setProgress(int progress) {
        // Clamped: 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setProgress(int progress, int color) {
        this.progressColor = color;
        setProgress(progress);
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public void setEnableGradientProgress(boolean enabled, int startColor, int endColor) {
        this.gradientEnabled = enabled;
        this.gradientStartColor = startColor;
        this.gradientEndColor = endColor;
        invalidate();
    }

    public void setFillCenterColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    public void setEmptyProgressColor(int color) {
        this.emptyProgressColor = color;
        invalidate();
    }

    public void setProgressWidth(float width) {
        this.progressWidth = width;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize keeps the 64 dp default unless the parent sets an exact size or caps it
        // lower.
        setMeasuredDimension(resolveSize(defaultSize, widthMeasureSpec), resolveSize(defaultSize, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float cx = getPaddingLeft() + contentWidth / 2f;
        float cy = getPaddingTop() + contentHeight / 2f;
        // The stroke is centred on the circle's path, so half its width is taken off the radius to
        // keep it inside: 100 px of content with a 10 px stroke gives a radius of 45, painted from
        // 40 to 50 px out.
        float radius = (Math.min(contentWidth, contentHeight) - progressWidth) / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);

        canvas.drawCircle(cx, cy, radius, fillPaint);

        ringPaint.setStrokeWidth(progressWidth);
        // A shader left from an earlier gradient draw would override the colour, so it is cleared
        // first.
        ringPaint.setShader(null);
        ringPaint.setColor(emptyProgressColor);
        canvas.drawOval(oval, ringPaint);
        if (progress > 0) {
            if (gradientEnabled) {
                ringPaint.setColor(Color.BLACK); // opaque: the shader gives the colours
                SweepGradient gradient = new SweepGradient(cx, cy, gradientStartColor, gradientEndColor);
                Matrix rotation = new Matrix();
                // SweepGradient starts at 3 o'clock; rotating it by -90 makes it start at the top,
                // where the arc starts.
                rotation.setRotate(-90, cx, cy);
                gradient.setLocalMatrix(rotation);
                ringPaint.setShader(gradient);
            } else {
                ringPaint.setColor(progressColor);
            }
            // Sweeps clockwise from 12 o'clock: progress 25 draws 90 degrees, up to 3 o'clock.
            canvas.drawArc(oval, -90, 360f * progress / 100, false, ringPaint);
        }

        if (text != null) {
            // ascent is negative, so subtracting the mean of descent and ascent lowers the
            // baseline to centre the glyphs: ascent -30 and descent 8 put the baseline 11 px below
            // cy.
            canvas.drawText(text, cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        }
    }
}
