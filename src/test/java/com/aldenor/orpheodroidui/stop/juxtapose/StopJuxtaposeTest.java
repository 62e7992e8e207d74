/*
 * Checks the juxtapose stop of the media tour. The test waits for both images, then checks that
 * the before layout's width follows the slider's touch. It starts at a 30% split, jumps to 75% on
 * a touch down and moves to 50% on a drag.
 */
package com.aldenor.orpheodroidui.stop.juxtapose;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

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
import static org.junit.Assert.assertNotNull;

/**
 * The juxtapose stop of the media tour: the before image covers the after image up to the slider's split.
 */
@RunWith(RobolectricTestRunner.class)
public class StopJuxtaposeTest {

    @Rule
    public AppStartTest.SampleContent sampleContent = new AppStartTest.SampleContent();

    @Test
    public void sliderMovesTheSplitBetweenTheBeforeAndAfterImages() throws Exception {
        Activity stop = StopActivityTest.opened(TourActivityTest.playedTour("The media"), "Before and after");
        View slider = stop.findViewById(R.id.stop_juxtapose_slider);
        View before = stop.findViewById(R.id.stop_juxtapose_layout_before);
        ImageView beforeImage = stop.findViewById(R.id.stop_juxtapose_img_before);
        ImageView afterImage = stop.findViewById(R.id.stop_juxtapose_img_after);
        // Polls at most 50 rounds, sleeping and then advancing 50 ms, until both drawables are
        // set.
        for (int i = 0; i < 50 && (beforeImage.getDrawable() == null || afterImage.getDrawable() == null); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS); // Picasso delivers its images in batches
        }
        assertNotNull(beforeImage.getDrawable());
        assertNotNull(afterImage.getDrawable());
        // Expected widths are fractions of the slider's width, with integer division: for a width
        // of 1000, the splits are 300, 750 and 500.
        int width = slider.getWidth();
        assertEquals(width * 30 / 100, before.getWidth()); // the stop's initial split

        long now = SystemClock.uptimeMillis();
        // A touch down at 75% of the width moves the split straight there.
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, width * 0.75f, 100, 0));
        // Runs the layout work posted by the touch before the width is read.
        ShadowLooper.idleMainLooper();
        assertEquals(width * 75 / 100, before.getWidth());

        // A move event with the same down time keeps the gesture going, and drags the split to the
        // middle.
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, width * 0.5f, 100, 0));
        ShadowLooper.idleMainLooper();
        assertEquals(width / 2, before.getWidth());
    }
}
