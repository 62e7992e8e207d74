/*
 * Draws the user's location as a filled dot of fixed radius at the center of the view. When an
 * accuracy is set, a translucent circle whose radius follows the accuracy, the inherited
 * meter-to-pixel ratio and the current scale is drawn under it. The view always fills its marker
 * layout.
 */
package com.aldenor.orpheodroidui.stop.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.aldenor.orpheodroidutils.Color;
import com.qozix.tileview.markers.MarkerLayout;

public class MarkerUserPosition extends Marker {

    /**
     * Zero, the starting value, or any negative value skips the accuracy circle.
     */
    private double accuracy = 0;
    private int color;
    private final int WIDTH_USER_CIRCLE = 20;

    public MarkerUserPosition(Context context, int colorInt) {
        super(context);
        color = colorInt;
    }

    @Override
    public void updateSize(float coeff) {
        super.updateSize(coeff);

        MarkerLayout.LayoutParams layoutParams = (MarkerLayout.LayoutParams)getLayoutParams();

        if (layoutParams != null) {
            // Fills the parent rather than sizing to the dot, so drawing is centered on the view's
            // middle.
            layoutParams.width = MarkerLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = MarkerLayout.LayoutParams.MATCH_PARENT;
            setLayoutParams(layoutParams);
        }
    }

    public void setAccuracy(double acc) {
        this.accuracy = acc;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Moves the origin to the view's center, so both circles are drawn at (0, 0).
        canvas.translate(getWidth() / 2f, getHeight() / 2f);

        //Accuracy
        if (accuracy > 0) {
            // Example: an accuracy of 10 with a ratio of 2 and a scale of 1.5 gives a radius of 30
            // pixels.
            double accuracyRadius = accuracy * ratioMapPixelMeter * scale;

            Paint accuracyPaint = new Paint();
            accuracyPaint.setStyle(Paint.Style.FILL);
            accuracyPaint.setAntiAlias(true);
            accuracyPaint.setColor(Color.alterAlpha(color, 0.3f));

            canvas.drawCircle(0, 0, (float) accuracyRadius, accuracyPaint);
        }

        //User position
        Paint geoLocPaint = new Paint();
        geoLocPaint.setStyle(Paint.Style.FILL);
        geoLocPaint.setAntiAlias(true);
        geoLocPaint.setColor(color);


        // The constant is used as a radius, so the dot is 40 pixels across at any scale, and it is
        // drawn after the accuracy circle so it stays on top.
        canvas.drawCircle(0, 0, WIDTH_USER_CIRCLE, geoLocPaint);

    }
}
