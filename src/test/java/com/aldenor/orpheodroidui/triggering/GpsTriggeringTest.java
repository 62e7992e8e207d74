package com.aldenor.orpheodroidui.triggering;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.aldenor.orpheodroidui.AppStartTest;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.menu.MenuActivity;
import com.aldenor.orpheodroidui.stop.StopActivityTest;
import com.aldenor.orpheodroidui.stop.geocaching.StopGeocachingTest;
import com.aldenor.orpheodroidui.tours.details.TourActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The park, a tour whose stops are found by GPS, on a build that triggers by GPS: the triggering service,
 * started with the app, follows the visitor's locations; walking near a stop asks whether to open it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mcc901")
public class GpsTriggeringTest {

    /**
     * The process started with the sample content before each test; it is destroyed after each, so
     * none outlives its test.
     */
    private Process server;

    @Before
    public void startServer() throws Exception {
        // the visitor let the app use the GPS at a former start, before the triggering service starts with the app
        StopGeocachingTest.locationAllowed();
        server = AppStartTest.startedWithTheSampleContent();
    }

    @After
    public void stopServer() {
        server.destroy();
    }

    @Test
    public void walkingIntoAStopAsksToOpenItThenOpensIt() throws Exception {
        // The menu of the played tour: the stop opened from the popup is started by it, not by the
        // popup.
        MenuActivity park = TourActivityTest.playedTour("The park");

        // 20 m from the round pond, within the tour's 25 m
        Activity popup = AppStartTest.follow(null, at(48.8633, 2.3266), "TriggerPopupActivity", new ArrayList<>());
        assertEquals(List.of("Content nearby", "The round pond"), AppStartTest.texts(popup.getWindow().getDecorView()));
        NotificationManager notifications = (NotificationManager) park.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("The round pond", shadowOf(notifications).getNotification(103).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        Activity pond = openedFromPopup(popup, park);
        assertTrue(StopActivityTest.html(pond).contains("where children sail their boats"));
    }

    @Test
    public void stopAlreadyAskedIsSkippedWhenTheVisitorComesBack() throws Exception {
        TourActivityTest.playedTour("The park");
        Activity popup = AppStartTest.follow(null, at(48.8633, 2.3266), "TriggerPopupActivity", new ArrayList<>());
        // Closed without opening the stop: having been asked is enough for the pond to be skipped
        // later.
        popup.findViewById(R.id.popup_triggering_btn_close).performClick();

        // 45 m away, past the tour's 40 m, then back at the pond: bool/trigger_skip_already_played_stop
        assertNull(at(48.8631, 2.3266));
        assertNull(at(48.8635, 2.3266));
    }

    /**
     * The mcc903 resources give the arch its own entry and exit radii and do not skip stops asked.
     * A ten-thousandth of a degree of latitude is about 11 m, so 48.8618 to 48.86175 is a step of
     * about 5.5 m.
     */
    @Test
    @Config(qualifiers = "mcc903")
    public void stopOwnRadiiBeatTheTourOnesAndItIsAskedAgainOnceLeft() throws Exception {
        TourActivityTest.playedTour("The park");
        // 11 m from the arch: within the tour's 25 m, not within its own 10 m
        assertNull(at(48.8618, 2.3329));
        // 6 m
        Activity popup = AppStartTest.follow(null, at(48.86175, 2.3329), "TriggerPopupActivity", new ArrayList<>());
        assertEquals("The arch", AppStartTest.texts(popup.getWindow().getDecorView()).get(1));
        // 11 m then 6 m: the visitor has not left it, within its own 15 m
        assertNull(at(48.8618, 2.3329));
        assertNull(at(48.86175, 2.3329));
        assertFalse(popup.isFinishing());
        // 22 m: left, the popup closes; back at 6 m, it is asked again as this build does not skip the stops asked
        assertNull(at(48.8619, 2.3329));
        assertTrue(popup.isFinishing());
        // A new popup, not the finished one: the intent is the next start after coming back within
        // 6 m.
        assertEquals(TriggerPopupActivity.class.getName(), at(48.86175, 2.3329).getComponent().getClassName());
    }

    /**
     * This build shows the popup with Cancel and Play buttons and walks the raw/gps_simulation
     * track.
     */
    @Test
    @Config(qualifiers = "mcc902")
    public void gpxTrackWalksToTheStopThatTheOldPopupOpens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The track is replayed on its own timer, so the popup is awaited rather than taken at
        // once.
        MenuActivity park = TourActivityTest.playedTour("The park");
        // the track of raw/gps_simulation goes by a point every 3 s: its second one is the pyramid
        Activity popup = AppStartTest.follow(null, awaited(() -> shadowOf(app).getNextStartedActivity()), "TriggerPopupActivity", new ArrayList<>());
        assertEquals(List.of("Content nearby", "The pyramid", "Cancel", "Play"), AppStartTest.texts(popup.getWindow().getDecorView()));

        popup.findViewById(R.id.popup_ok).performClick();
        // The tap on Play is handled through the main looper, and the stop is then started by the
        // menu.
        ShadowLooper.idleMainLooper();
        Activity pyramid = AppStartTest.follow(null, shadowOf(park).getNextStartedActivity(), "StopActivity", new ArrayList<>());
        assertTrue(StopActivityTest.html(pyramid).contains("The glass pyramid"));

        // its third point is far from the pyramid, whose notification goes; then the track ends
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(101));
        // Waits, up to about 15 s, until the simulation's service connection is unbound, once the
        // track has ended; a timeout gives null and leaves the check below to fail.
        awaited(() -> shadowOf(app).getUnboundServiceConnections().stream().filter(SimulateOnLocationChangedGPX.class::isInstance).findAny().orElse(null));
        assertNull(shadowOf(notifications).getNotification(101));
    }

    /** The GPS reports the visitor there; what the app starts then. */
    private static Intent at(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        Location location = StopGeocachingTest.location(latitude, longitude);
        // the LocationManager delivers a fix a second after the former one, by their times since boot
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // Runs the posted work and moves the clock a second on, so the next location is a second
        // newer than this one.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Null when the location starts nothing, which is what the assertNull calls check.
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Polls up to 150 times, each running 100 ms of main looper time and sleeping 100 ms of real
     * time, about 15 s in all, for work done off the main thread; null if nothing turns up.
     */
    private static <T> T awaited(Supplier<T> what) throws InterruptedException {
        T found = null;
        for (int i = 0; i < 150 && found == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
            found = what.get();
        }
        return found;
    }

    /** The stop that the menu opens once the visitor taps the trigger popup. */
    public static Activity openedFromPopup(Activity popup, Activity menu) throws Exception {
        // Public so the other triggering tests open their stops through it. The start is posted,
        // hence the idle, and it is read from the menu's shadow.
        popup.findViewById(R.id.popup_triggering_layout_content).performClick();
        ShadowLooper.idleMainLooper();
        return AppStartTest.follow(null, shadowOf(menu).getNextStartedActivity(), "StopActivity", new ArrayList<>());
    }
}
