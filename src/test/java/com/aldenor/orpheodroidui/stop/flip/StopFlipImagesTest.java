/*
 * Checks the flip images stop of the media tour. A leftward swipe on the front image shows the
 * back image and its legend, and a rightward swipe on the back image returns to the front. The
 * swiped helper feeds a down, move and up gesture, then advances the main looper so the flip ends
 * before the shown state and legend are read.
 */
package com.aldenor.orpheodroidui.stop.flip;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.aldenor.orpheodroidui.AppStartTest;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.stop.StopActivityTest;
import com.aldenor.orpheodroidui.tours.details.TourActivityTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The flip images stop of the media tour: a swipe turns its image over to the other one, with its legend.
 */
@RunWith(RobolectricTestRunner.class)
public class StopFlipImagesTest {

    @Rule
    public AppStartTest.SampleContent sampleContent = new AppStartTest.SampleContent();

    @Test
    public void swipeFlipsToTheOtherImageAndItsLegendAndBack() throws Exception {
        // Opening a stop of a played tour gives the stop's activity with its first image shown.
        Activity stop = StopActivityTest.opened(TourActivityTest.playedTour("The media"), "Both sides");
        View front = stop.findViewById(R.id.stop_flip_images_image_1);
        View back = stop.findViewById(R.id.stop_flip_images_image_2);
        assertEquals("The fresco before its restoration", legend(stop));

        // A negative dx swipes to the left.
        swiped(front, -200);
        assertFalse(front.isShown());
        assertTrue(back.isShown());
        assertEquals("The fresco after its restoration", legend(stop));

        // A positive dx swipes back to the right, from the side now shown.
        swiped(back, 200);
        assertTrue(front.isShown());
        assertEquals("The fresco before its restoration", legend(stop));
    }

    /** Swipes across the view by dx pixels, then lets the flip end. */
    private static void swiped(View view, float dx) {
        long now = SystemClock.uptimeMillis();
        // The gesture starts at the view's horizontal centre, at y = 100.
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 100, 0));
        // The move lands halfway, 50 ms after the down event, and the up event lands the full dx
        // away at 100 ms.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x + dx / 2, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x + dx, 100, 0));
        // One second of looper time lets the flip's delayed work finish.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static String legend(Activity stop) {
        // trim drops surrounding whitespace so only the legend's words are compared.
        return ((TextView) stop.findViewById(R.id.stop_flip_images_sliding_content_textview)).getText().toString().trim();
    }
}
