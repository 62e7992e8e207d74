/*
 * Static helpers that return configured but unstarted ValueAnimators, which the caller must start
 * and listen to. The float variants animate between two values. The bouncing variants add a
 * BounceInterpolator. The color variants parse two color strings with Color.parseColor and blend
 * them with an ArgbEvaluator, so their animated values are Integer colors. The repeatable variants
 * also set a repeat count and repeat mode.
 */
package fr.brateria.frameworks.maplibrary.animationFactory;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.view.animation.BounceInterpolator;

public class AnimationFactory {

    public static ValueAnimator createDefaultAnimation(long durationMs, long startDelayMs, Float from, Float to) {
        // Boxed Float arguments are unboxed here, so a null from or to throws a
        // NullPointerException. Without an interpolator set, ValueAnimator uses its default
        // accelerate-decelerate easing.
        ValueAnimator anim = ValueAnimator.ofFloat(from, to);
        anim.setDuration(durationMs);
        anim.setStartDelay(startDelayMs);
        return anim;
    }

    /**
     * repeatCount counts extra runs after the first. With 2 and ValueAnimator.REVERSE, the value
     * goes from→to, to→from, then from→to. ValueAnimator.INFINITE (-1) repeats endlessly.
     */
    public static ValueAnimator createRepeatableDefaultAnimation(long durationMs, long startDelayMs, Float from, Float to, int repeatCount, int repeatMode) {
        ValueAnimator anim = ValueAnimator.ofFloat(from, to);
        anim.setDuration(durationMs);
        anim.setStartDelay(startDelayMs);
        anim.setRepeatCount(repeatCount);
        anim.setRepeatMode(repeatMode);
        return anim;
    }

    public static ValueAnimator createBouncingAnimation(long durationMs, long startDelayMs, Float from, Float to) {
        // The interpolator makes the value settle at to with bounces near the end.
        BounceInterpolator interpolator = new BounceInterpolator();
        ValueAnimator anim = ValueAnimator.ofFloat(from, to);
        anim.setDuration(durationMs);
        anim.setInterpolator(interpolator);
        anim.setStartDelay(startDelayMs);
        return anim;
    }

    public static ValueAnimator createRepeatableBouncingAnimation(long durationMs, long startDelayMs, Float from, Float to, int repeatCount, int repeatMode) {
        BounceInterpolator interpolator = new BounceInterpolator();
        ValueAnimator anim = ValueAnimator.ofFloat(from, to);
        anim.setDuration(durationMs);
        anim.setInterpolator(interpolator);
        anim.setStartDelay(startDelayMs);
        anim.setRepeatCount(repeatCount);
        anim.setRepeatMode(repeatMode);
        return anim;
    }

    public static ValueAnimator createColorAnimation(long durationMs, long startDelayMs, String from, String to) {
        // parseColor throws IllegalArgumentException for an unrecognised string, before any
        // animator is built.
        ValueAnimator anim = ValueAnimator.ofObject(new ArgbEvaluator(), Color.parseColor(from), Color.parseColor(to));
        anim.setDuration(durationMs);
        anim.setStartDelay(startDelayMs);
        return anim;
    }

    public static ValueAnimator createRepeatableColorAnimation(long durationMs, long startDelayMs, String from, String to, int repeatCount, int repeatMode) {
        // Reversing mode here blends the colors back and forth, for example for a pulsing
        // highlight.
        ValueAnimator anim = ValueAnimator.ofObject(new ArgbEvaluator(), Color.parseColor(from), Color.parseColor(to));
        anim.setDuration(durationMs);
        anim.setStartDelay(startDelayMs);
        anim.setRepeatCount(repeatCount);
        anim.setRepeatMode(repeatMode);
        return anim;
    }
}
