/*
 * Tests the media tour's slideshow stop: three images paged by the arrows, with the legend, the
 * indicator and the arrows' enabled state following the page. It then builds the stop's intent as
 * a gallery would, with a start position and an image scaling override, and checks that the full
 * screen stop opens at that image with that scaling.
 */
package com.aldenor.orpheodroidui.stop.slideshow;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidui.AppStartTest;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.stop.StopActivityTest;
import com.aldenor.orpheodroidui.stop.StopFactory;
import com.aldenor.orpheodroidui.tours.details.TourActivityTest;
import com.aldenor.orpheodroidutils.slideshow.ImagePagerAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The slideshow stop of the media tour, paged through as a visitor does, and opened full screen at an image of a gallery.
 */
@RunWith(RobolectricTestRunner.class)
public class StopSlideShowTest {

    @Rule
    public AppStartTest.SampleContent sampleContent = new AppStartTest.SampleContent();

    @Test
    public void slideshowPagesThroughItsImagesAndLegendsByItsArrowsAndOpensFullScreenAtAnImage() throws Exception {
        Activity stop = StopActivityTest.opened(TourActivityTest.playedTour("The media"), "The gallery");
        ViewPager pager = stop.findViewById(R.id.stop_slideshow_viewpager);
        View left = stop.findViewById(R.id.stop_slideshow_arrow_left);
        View right = stop.findViewById(R.id.stop_slideshow_arrow_right);

        // The adapter's pages and the indicator's dots both count the three images.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, ((ViewGroup) stop.findViewById(R.id.stop_slideshow_indicator)).getChildCount());
        assertEquals("The facade", legend(stop));
        // On the first page the left arrow is disabled.
        assertFalse(left.isEnabled());

        right.performClick();
        right.performClick();
        // The two clicks move from page 0 to page 2; idling lets the legend and arrows follow the
        // page change.
        ShadowLooper.idleMainLooper();
        assertEquals(2, pager.getCurrentItem());
        assertEquals("The cloister", legend(stop));
        // The last page disables the right arrow.
        assertFalse(right.isEnabled());

        left.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("The nave", legend(stop));
        // Leaving the last page enables the right arrow again.
        assertTrue(right.isEnabled());

        // a gallery opens it full screen at its tapped image, scaled the other way (as the card stop does)
        Stop slideshow = TourMLManager.getInstance().getStopById(TourMLManager.getInstance().getCurrentTour(), "tour-4-en-slideshow");
        // EXTRA_POSITION 2 opens the third image; the "crop" override is read as CENTER_CROP in
        // the check below.
        Intent fullScreen = StopFactory.stopActivityIntent(stop, slideshow, "Poi SLIDESHOW")
                .putExtra(StopSlideShowFragment.EXTRA_POSITION, 2).putExtra(StopSlideShowFragment.EXTRA_OVERRIDE_IMAGE_SCALING_TYPE, "crop");
        Activity image = AppStartTest.follow(null, fullScreen, "StopActivity", new ArrayList<>());
        pager = image.findViewById(R.id.stop_slideshow_viewpager);
        assertEquals(2, pager.getCurrentItem());
        assertEquals("The cloister", legend(image));
        // getViewAt(2) is the page at the position opened, so its scale type shows the override
        // applied to it.
        assertEquals(ImageView.ScaleType.CENTER_CROP, ((ImageView) ((ImagePagerAdapter) pager.getAdapter()).getViewAt(2)).getScaleType());
    }

    private static String legend(Activity stop) {
        // Trimmed so spacing around the legend text does not change the comparison.
        return ((TextView) stop.findViewById(R.id.stop_slideshow_sliding_content_textview)).getText().toString().trim();
    }
}
