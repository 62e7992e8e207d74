/*
 * Opens the 360 video stop from the downloaded media tour and checks that its subtitle shows and
 * then hides as Robolectric's main looper clock is moved forward. The tour and its sample content
 * are prepared before each test.
 */
package com.aldenor.orpheodroidui.stop.video360;

import android.view.View;
import android.widget.TextView;

import com.aldenor.orpheodroidui.AppStartTest;
import com.aldenor.orpheodroidui.NavigationTest;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.menu.MenuActivity;
import com.aldenor.orpheodroidui.tours.details.TourActivityTest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The 360 video stop of the media tour, played in its own screen through the VR video widget.
 */
@RunWith(RobolectricTestRunner.class)
public class StopVideo360FragmentTest {

    @Rule
    public AppStartTest.SampleContent sampleContent = new AppStartTest.SampleContent();

    private MenuActivity menu;

    @Before
    public void playTheMedia() throws Exception {
        // Each test starts from the tab menu of the downloaded "The media" tour.
        menu = TourActivityTest.playedTour("The media");
    }

    @Test
    public void filmOpensInItsScreenAndPlaysThroughTheVrWidgetWithItsSubtitles() throws Exception {
        NavigationTest.tap(menu, "The dome in 360");
        // Tapping the stop makes the menu queue an intent; it is taken off Robolectric's queue and
        // brought up as the "StopVideo360" screen, and the cast fails if a different activity was
        // started.
        StopVideo360Activity film = (StopVideo360Activity) AppStartTest.follow(null, shadowOf(menu).getNextStartedActivity(), "StopVideo360", new ArrayList<>());
        TextView subtitles = film.findViewById(R.id.video_text_subtitles);

        // Idling the paused looper for 2000 ms runs what the screen scheduled up to then. The
        // subtitle is checked at 2 s, and again after the next idle, at 4 s.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, subtitles.getVisibility());
        assertEquals("Look up at the dome", subtitles.getText().toString());
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertEquals(View.INVISIBLE, subtitles.getVisibility());
    }
}
