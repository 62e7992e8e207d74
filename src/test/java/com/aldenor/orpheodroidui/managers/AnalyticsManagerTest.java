package com.aldenor.orpheodroidui.managers;

import android.os.Bundle;
import android.util.Pair;
import android.widget.CheckBox;

import com.aldenor.orpheodroidui.AppStartTest;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.debug.DebugActivity;
import com.aldenor.orpheodroidui.debug.DebugActivityTest;
import com.aldenor.orpheodroidui.menu.MenuActivity;
import com.aldenor.orpheodroidui.stop.StopActivityTest;
import com.aldenor.orpheodroidui.tours.details.TourActivityTest;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.microsoft.appcenter.AppCenter;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The analytics of a played tour: its screens and stops are recorded as events (kept on the device by the
 * Firebase stand-in) until the debug screen turns them off; the menu starts AppCenter.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsManagerTest {

    @Rule
    public AppStartTest.SampleContent sampleContent = new AppStartTest.SampleContent();

    /**
     * one instance for the application; its logged events build up over the whole run
     */
    private final FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication());

    /**
     * the test turns collection off; without this, later tests would record no events
     */
    @After
    public void analyticsCollectionOnInTheNextProcess() {
        analytics.setAnalyticsCollectionEnabled(true);
    }

    @Test
    public void playedTourRecordsItsScreenAndStopEventsUntilTheDebugScreenTurnsAnalyticsOff() throws Exception {
        // events logged before the tour are skipped: events() reads from this index on
        int recorded = analytics.getLoggedEvents().size();
        MenuActivity menu = TourActivityTest.playedTour("The masterpieces");
        shadowOf(menu).getNextStartedActivity(); // the tour's introduction
        StopActivityTest.opened(menu, "The hall");

        List<String> events = events(recorded);
        assertEquals(List.of("screen_view [LoadingActivity, Loading]", "screen_view [LanguagesActivity, Languages]", "screen_view [HomeActivity, Home]",
                "screen_view [ToursActivity, Choose tour]", "screen_view [TourActivity, Tour detail]", "select_tour [en, tour-1-en]",
                "screen_view [StopListFragment, List]"), events.subList(0, 7));
        // the other tabs, which the pager starts in no set order
        assertEquals(Set.of("screen_view [StopKeyboardFragment, Keyboard]", "screen_view [StopHTMLFragment, Poi html]"), new HashSet<>(events.subList(7, 9)));
        // the sample's stops have no ga_title, which is their analytics title
        assertEquals(List.of("select_poi [2, List, null, en, tour-1-en]", "screen_view [StopHTMLFragment, Poi html]"), events.subList(9, events.size()));
        // the menu started AppCenter with the application's id
        assertTrue(AppCenter.isConfigured());
        // the missing-id toast would mean AppCenter was started without an id
        assertFalse(ShadowToast.showedToast("Missing AppCenter ID"));

        DebugActivity debug = DebugActivityTest.debugScreen(menu);
        ((CheckBox) debug.findViewById(R.id.debug_check_disable_analytics)).performClick();
        // counted again after the switch, so only the statue's events are compared; an empty list
        // means none was logged
        recorded = analytics.getLoggedEvents().size();
        StopActivityTest.opened(menu, "The statue");
        assertEquals(List.of(), events(recorded));
        // the debug screen keeps the choice
        assertTrue(((CheckBox) DebugActivityTest.debugScreen(menu).findViewById(R.id.debug_check_disable_analytics)).isChecked());
    }

    /** The events recorded since that many: their name and their parameters' values in the order of their names. */
    private List<String> events(int from) {
        // e.g. "select_poi [2, List, null, en, tour-1-en]": the name, then the values in the order
        // of their keys' names
        List<String> events = new ArrayList<>();
        // from must not exceed the number logged, or subList throws
        for (Pair<String, Bundle> event : analytics.getLoggedEvents().subList(from, analytics.getLoggedEvents().size())) {
            List<String> values = new ArrayList<>();
            // a Bundle's keys have no set order; the TreeSet sorts them so the list compares
            // stably
            for (String name : new TreeSet<>(event.second.keySet())) {
                // getString gives null for a key that holds no string, as the "null" in the
                // expected events shows
                values.add(event.second.getString(name));
            }
            events.add(event.first + " " + values);
        }
        return events;
    }
}
