/*
 * Rotates the animated view about the Y axis through a graphics Camera, centred on (centerX,
 * centerY), over 700 ms. The visibility of the two views is switched once half the time has
 * passed.
 */
package com.aldenor.orpheodroidui.stop.flip;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 3D flip around the vertical axis: "from" turns away and, halfway, "to" takes its place.
 */
public class FlipAnimator extends Animation {

    private final View fromView;
    private final View toView;
    private final int centerX;
    private final int centerY;
    private final Camera camera = new Camera();
    private boolean forward = true;

    public FlipAnimator(View fromView, View toView, int centerX, int centerY) {
        this.fromView = fromView;
        this.toView = toView;
        this.centerX = centerX;
        this.centerY = centerY;
        setDuration(700);
        setFillAfter(false);
        setInterpolator(new AccelerateDecelerateInterpolator());
    }

    /**
     * Flips the other way round (same views).
     */
    public void reverse2() {
        forward = false;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float degrees = 180f * interpolatedTime;
        // Forward: at t 0.25 the angle is -45°, and it reaches -90° (edge-on) at 0.5. The second
        // half then starts again at 90° and returns to 0, e.g. t 0.75 gives 45°. The swap happens
        // while the view is edge-on.
        if (interpolatedTime >= 0.5f) {
            degrees -= 180f;
            fromView.setVisibility(View.GONE);
            toView.setVisibility(View.VISIBLE);
        }
        if (forward) degrees = -degrees;

        Matrix matrix = t.getMatrix();
        camera.save();
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();
        // Moves the pivot to the centre before the rotation and back after it.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
