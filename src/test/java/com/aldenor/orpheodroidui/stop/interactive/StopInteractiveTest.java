/*
 * Checks the interactive stop of the games tour, whose spots are the stops that follow it. The
 * test checks the spot titles in order, waits until the second spot's image has loaded, then taps
 * that spot and checks the stop id of the stop it starts.
 */
package com.aldenor.orpheodroidui.stop.interactive;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.aldenor.orpheodroidui.AppStartTest;
import com.aldenor.orpheodroidui.NavigationTest;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.stop.StopActivityTest;
import com.aldenor.orpheodroidui.stop.StopFragment;
import com.aldenor.orpheodroidui.tours.details.TourActivityTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The interactive stop of the games tour: its spots, the stops that follow it, show their image and open
 * the stop that each one refers to.
 */
@RunWith(RobolectricTestRunner.class)
public class StopInteractiveTest {

    @Rule
    public AppStartTest.SampleContent sampleContent = new AppStartTest.SampleContent();

    @Test
    public void tapOnASpotOpensTheStopItRefersTo() throws Exception {
        Activity workshop = StopActivityTest.opened(TourActivityTest.playedTour("The games"), "The workshop");
        ViewGroup spots = workshop.findViewById(R.id.stop_interactive_grid_layout);
        // Equality of the lists fixes both the order and the count: the instruction first, then
        // one title per spot.
        assertEquals(List.of("Tap a corner of the workshop", "The bench", "The visitors' book"), AppStartTest.texts(workshop.findViewById(R.id.stop_interactive_root_layout)));
        // Child 1 of the grid is the visitors' book, which is second among the spot titles.
        ImageView book = spots.getChildAt(1).findViewById(R.id.stop_interactive_item_image);
        // The image loads asynchronously, so this waits at most 100 rounds of 50 ms of looper time
        // and 20 ms of real time.
        for (int i = 0; i < 100 && book.getDrawable() == null; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertNotNull(book.getDrawable());

        NavigationTest.tap(workshop, "The visitors' book");
        // The started stop is the one the spot refers to, not the interactive stop itself.
        assertEquals("tour-5-en-match-survey", shadowOf(workshop).getNextStartedActivity().getStringExtra(StopFragment.ARG_STOP_ID));
    }
}
