package com.aldenor.orpheodroidui.stop.slideshow;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.aldenor.orpheodroidui.AppStartTest;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.stop.StopActivityTest;
import com.aldenor.orpheodroidui.tours.details.TourActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The slideshow stop of the media tour, paged through as a visitor does.
 */
@RunWith(RobolectricTestRunner.class)
public class StopSlideShowTest {

    private Process server;

    @Before
    public void startServer() throws Exception {
        server = AppStartTest.startedWithTheSampleContent();
    }

    @After
    public void stopServer() {
        server.destroy();
    }

    @Test
    public void slideshowPagesThroughItsImagesWithTheirLegendsByItsArrows() throws Exception {
        Activity stop = StopActivityTest.opened(TourActivityTest.playedTour("The media"), "The gallery");
        ViewPager pager = stop.findViewById(R.id.stop_slideshow_viewpager);
        View left = stop.findViewById(R.id.stop_slideshow_arrow_left);
        View right = stop.findViewById(R.id.stop_slideshow_arrow_right);

        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, ((ViewGroup) stop.findViewById(R.id.stop_slideshow_indicator)).getChildCount());
        assertEquals("The facade", legend(stop));
        assertFalse(left.isEnabled());

        right.performClick();
        right.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, pager.getCurrentItem());
        assertEquals("The cloister", legend(stop));
        assertFalse(right.isEnabled());

        left.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("The nave", legend(stop));
        assertTrue(right.isEnabled());
    }

    private static String legend(Activity stop) {
        return ((TextView) stop.findViewById(R.id.stop_slideshow_sliding_content_textview)).getText().toString().trim();
    }
}
