package com.aldenor.orpheodroidui.scenarios;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.aldenor.orpheodroidmodel.TourState;
import com.aldenor.orpheodroidui.AppStartTest;
import com.aldenor.orpheodroidui.NavigationTest;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.menu.MenuActivity;
import com.aldenor.orpheodroidui.stop.StopActivity;
import com.aldenor.orpheodroidui.stop.StopActivityTest;
import com.aldenor.orpheodroidui.stop.StopFragment;
import com.aldenor.orpheodroidui.scenarios.timeline.TimelineMenuFragment;
import com.aldenor.orpheodroidui.tours.details.BaseTourActivity;
import com.aldenor.orpheodroidui.tours.details.TourActivityTest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The treasure hunt, a tour whose stops are chained: each opens the next, a place of the map is unlocked
 * when reached, and the stops played fill the score, the bag and the path until the visitor restarts the tour.
 */
@RunWith(RobolectricTestRunner.class)
public class ScenarioTest {

    @Rule
    public AppStartTest.SampleContent sampleContent = new AppStartTest.SampleContent();

    private MenuActivity menu;
    private Activity tours;

    @Before
    public void playTheTreasureHunt() throws Exception {
        menu = TourActivityTest.playedTour("The treasure hunt");
        // the screens that led to the tour's tabs are left behind: the system pauses them
        for (Activity screen : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            if (screen != menu) {
                // every screen but the menu is paused, so the menu is the only one resumed
                InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
                // keeps the tours screen for the second test; other screens leave the field as it
                // was
                tours = screen.getClass().getSimpleName().equals("ToursActivity") ? screen : tours;
            }
        }
    }

    @Test
    public void chainedStopsOpenOneAfterTheOtherAndFillTheScoreTheBagAndThePathUntilTheRestart() throws Exception {
        // the map shows the marker of a place once it is reached only
        View map = menu.findViewById(R.id.stop_map_tileview);
        // before any place is reached, the map shows no marker
        assertEquals(List.of(), AppStartTest.texts(map));

        // the introduction opens the well, which is unlocked on the map, and a bubble tells so, then opens it
        ActivityController<StopActivity> intro = shown(shadowOf(menu).getNextStartedActivity());
        NavigationTest.tap(intro.get(), "Go to the well");
        // the screen that the tap opens finishes as it starts, so shown() destroys it without
        // resuming it
        assertTrue(next(intro).get().isFinishing());
        // two rounds of 50 ms let the bubbles appear on the menu
        idle(100);
        assertEquals(List.of("10 coins", "The rusty key", "New place unlocked"), AppStartTest.texts(menu.findViewById(R.id.bubbles)));
        NavigationTest.tap(menu, "New place unlocked");
        ActivityController<StopActivity> well = shown(shadowOf(menu).getNextStartedActivity());
        assertTrue(StopActivityTest.html(well.get()).contains("A key shines"));

        // the well leads to the tower's riddle, whose right answer leads to the treasure
        NavigationTest.tap(well.get(), "Climb the tower");
        ActivityController<StopActivity> riddle = next(well);
        NavigationTest.tap(riddle.get(), "A rose");
        // 26 rounds of 50 ms on the looper: the answer's screen is started only after this wait
        idle(1300);
        ActivityController<StopActivity> answer = next(riddle);
        NavigationTest.tap(answer.get(), "The treasure");
        ActivityController<StopActivity> treasure = next(answer);
        assertTrue(StopActivityTest.html(treasure.get()).contains("full of gold coins"));
        // the treasure's screen is closed before the tabs are read
        treasure.pause().stop().destroy();

        // the tabs: 10 coins at the well, 50 for the treasure, 20 for the riddle; the key and the rose in the bag
        NavigationTest.tap(menu, "Score");
        // 10 + 50 + 20 = 80
        assertEquals("80 coins", ((TextView) menu.findViewById(R.id.score_unit)).getText().toString());
        NavigationTest.tap(menu, "Bag");
        assertEquals(List.of("The rusty key"), AppStartTest.texts(menu.findViewById(R.id.bag_objects)));
        assertEquals(List.of("The rose"), AppStartTest.texts(menu.findViewById(R.id.bag_indices)));
        NavigationTest.tap(menu, "Path");
        // the path lists the stops in the order they were played
        assertEquals(List.of("The old map", "The well", "The tower's riddle", "The treasure"), AppStartTest.texts(tab(TimelineMenuFragment.class)));
        NavigationTest.tap(menu, "Map");
        // only the places reached have a marker: the well and the treasure
        assertEquals(List.of("The well", "The treasure"), AppStartTest.texts(map));

        // the restart button of the action bar asks first, then empties the score and the bag and starts again
        menu.findViewById(R.id.actionbar_custom_view_restart).performClick();
        restartConfirmed();
        MenuActivity again = (MenuActivity) AppStartTest.follow(null, shadowOf(menu).getNextStartedActivity(), "Menu", new ArrayList<>());
        // the singular "coin" for zero
        assertEquals("0 coin", ((TextView) again.findViewById(R.id.score_unit)).getText().toString());
        assertEquals(List.of("Nothing yet"), AppStartTest.texts(again.findViewById(R.id.bag_objects)));
        // the restarted tour begins again with its introduction
        assertEquals("the introduction", "tour-6-en-intro", shadowOf(again).getNextStartedActivity().getStringExtra(StopFragment.ARG_STOP_ID));
    }

    @Test
    public void scoreScreenOpensTheBagAndTheTourDetailRestartsTheTourOnlyOnceConfirmed() throws Exception {
        ActivityController<StopActivity> intro = shown(shadowOf(menu).getNextStartedActivity());
        NavigationTest.tap(intro.get(), "Go to the well");
        // destroys the introduction and shows the well's screen
        next(intro); // the well is unlocked

        // the score of the action bar, its button to the bag, and the bag's object
        menu.findViewById(R.id.actionbar_custom_view_score).performClick();
        Activity score = AppStartTest.follow(null, shadowOf(menu).getNextStartedActivity(), "ScoreActivity", new ArrayList<>());
        assertEquals("10 coins", ((TextView) score.findViewById(R.id.score_unit)).getText().toString());
        NavigationTest.tap(score, "Open the bag");
        Activity bag = AppStartTest.follow(null, shadowOf(score).getNextStartedActivity(), "BagActivity", new ArrayList<>());
        assertEquals(List.of("The rusty key"), AppStartTest.texts(bag.findViewById(R.id.bag_objects)));
        assertTrue(StopActivityTest.html(StopActivityTest.opened(bag, "The rusty key")).contains("An old key"));

        // back to the tours: the tour's detail offers to restart it, which a no leaves as it is
        NavigationTest.tap(tours, "The treasure hunt");
        BaseTourActivity detail = (BaseTourActivity) AppStartTest.follow(null, shadowOf(tours).getNextStartedActivity(), "TourActivity", new ArrayList<>());
        // the restart action is checked only once the tour reads as downloaded
        TourActivityTest.await(detail, TourState.DOWNLOADED);
        View restart = detail.findViewById(R.id.tour_item_action_restart);
        assertTrue(restart.isShown());
        restart.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(50);
        // a No keeps the 10 coins of the well
        assertEquals(10, ScenarioManager.getScore(detail, "tour-6-en"));

        restart.performClick();
        restartConfirmed();
        assertEquals(0, ScenarioManager.getScore(detail, "tour-6-en"));
        assertEquals(List.of(), ScenarioManager.getBagObjects(detail, "tour-6-en"));
        // a Yes also plays the tour again from its menu
        assertEquals(MenuActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    /** Opens the screen that the intent starts as the system does: one that finishes as it starts is not resumed. */
    private static ActivityController<StopActivity> shown(Intent intent) {
        ActivityController<StopActivity> screen = Robolectric.buildActivity(StopActivity.class, intent).create().start();
        // a screen that finishes while created is stopped and destroyed; any other is resumed and
        // made visible, with no saved state
        return screen.get().isFinishing() ? screen.stop().destroy() : screen.postCreate(null).resume().visible();
    }

    /** The screen that a chained stop opens in its place. */
    private static ActivityController<StopActivity> next(ActivityController<StopActivity> stop) {
        // only a finished stop has handed over to the next; its intent is read before it is
        // destroyed
        assertTrue(stop.get().isFinishing());
        Intent next = shadowOf(stop.get()).getNextStartedActivity();
        stop.pause().stop().destroy();
        return shown(next);
    }

    private View tab(Class<? extends StopFragment> type) {
        // the first fragment of that type; null if the menu has none
        for (Fragment fragment : menu.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        return null;
    }

    /** The confirmation asks whether to restart the tour; the visitor answers yes. */
    private static void restartConfirmed() throws InterruptedException {
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // the message, then the buttons in the order No, Yes
        assertEquals(List.of("Start the hunt again?", "No", "Yes"), AppStartTest.texts(confirm.getWindow().getDecorView()));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(50);
    }

    /**
     * Rounds of 50 ms, rounded up: idle(50) is one round and idle(1300) is 26. Each round also
     * sleeps 10 ms of real time for work done off the main thread.
     */
    private static void idle(long ms) throws InterruptedException {
        for (long i = 0; i < ms; i += 50) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }
}
