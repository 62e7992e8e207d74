/*
 * The stops of "The masterpieces", which is played before each test, are opened from the menu's
 * tabs. They are checked through their content fragment, web view, action bar and started intents.
 * opened taps a title and follows the started intent to a StopActivity. html returns the HTML last
 * loaded into a stop's web view with a base URL. Other test classes use both helpers. Setup takes
 * the introduction's intent off the menu's queue, so the next getNextStartedActivity on the menu
 * returns the stop that a test taps.
 */
package com.aldenor.orpheodroidui.stop;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.aldenor.orpheodroidui.AppStartTest;
import com.aldenor.orpheodroidui.BrateriaApplication;
import com.aldenor.orpheodroidui.NavigationTest;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.languages.LanguagesActivity;
import com.aldenor.orpheodroidui.menu.MenuActivity;
import com.aldenor.orpheodroidui.stop.popup.StopPopupFragment;
import com.aldenor.orpheodroidui.stop.unknown.StopUnknownFragment;
import com.aldenor.orpheodroidui.tours.details.TourActivityTest;
import com.aldenor.orpheodroidui.usermanual.UserManualActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The stops of a played tour, opened from its tabs as a visitor taps them.
 */
@RunWith(RobolectricTestRunner.class)
public class StopActivityTest {

    /**
     * Sample content rule, applied around each test, from which "The masterpieces" is played.
     */
    @Rule
    public AppStartTest.SampleContent sampleContent = new AppStartTest.SampleContent();

    /**
     * The tour's menu screen, set before each test and tapped by every test.
     */
    private MenuActivity menu;

    @Before
    public void playTheMasterpieces() throws Exception {
        // getNextStartedActivity pops the queue. Without the next line, a test's first opened
        // would follow the introduction instead of the tapped stop.
        menu = TourActivityTest.playedTour("The masterpieces");
        shadowOf(menu).getNextStartedActivity(); // the tour's introduction
    }

    @Test
    public void listTabShowsItsStopsInConnectionPriorityOrderAndAnHtmlStopShowsItsHtml() throws Exception {
        // The list tab's rows in the expected order: the stops appear by connection priority, not
        // alphabetically.
        assertEquals(List.of("Entrance", "The hall", "The statue", "The rooms", "Note", "User manual", "Languages", "Hologram"),
                AppStartTest.texts(menu.findViewById(R.id.list_listview)));

        StopActivity hall = (StopActivity) opened(menu, "The hall");

        assertEquals("The hall", hall.getBrateriaActionBar().getTitleTextView().getText().toString());
        assertTrue(html(hall).contains("The hall, built in 1850"));
        // Opening the hall adds its id to the application's static set of played stops.
        assertTrue(BrateriaApplication.alreadyPlayedStopIds.contains("tour-1-en-stop-2"));
        // its chaining button opens the stop that it names
        NavigationTest.tap(hall, "To the statue");
        // The chaining button "To the statue" starts the stop with id tour-1-en-stop-3.
        assertEquals("tour-1-en-stop-3", shadowOf(hall).getNextStartedActivity().getStringExtra(StopFragment.ARG_STOP_ID));
        // a stop screen ends on the stop broadcast that asks it to
        hall.sendBroadcast(new Intent(StopActivity.BROADCAST_ACTION_STOP).putExtra(StopActivity.BROADCAST_ACTION_STOP_FINISH, true));
        // The broadcast is delivered through the main looper. Until it runs, the screen is not
        // finishing.
        ShadowLooper.idleMainLooper();
        assertTrue(hall.isFinishing());
    }

    @Test
    public void groupListsItsStopsWhichOpenAGridAPageAndTheNextStop() throws Exception {
        Activity rooms = opened(menu, "The rooms");
        // The group stop's own list shows its three stops in this order.
        assertEquals(List.of("Go on", "Website", "Details"), AppStartTest.texts(rooms.findViewById(R.id.list_listview)));

        // "Details" lists two stops of the tour, the statue before the hall.
        Activity details = opened(rooms, "Details");
        assertEquals(List.of("The statue", "The hall"), AppStartTest.texts(details.findViewById(R.id.list_listview)));

        Activity site = opened(rooms, "Website");
        // The website stop loads its address into the web view instead of HTML data, so the last
        // loaded URL is checked.
        assertEquals("http://127.0.0.1:8080/test", shadowOf((WebView) site.findViewById(R.id.stop_html_webview)).getLastLoadedUrl());

        Activity next = opened(rooms, "Go on");
        assertTrue(AppStartTest.texts(next.getWindow().getDecorView()).contains("Walk to the hall"));
        // The next-stop screen's button starts the named stop, here the hall.
        next.findViewById(R.id.stop_next_next).performClick();
        Activity hall = AppStartTest.follow(null, shadowOf(next).getNextStartedActivity(), "StopActivity", new ArrayList<>());
        assertTrue(html(hall).contains("The hall, built in 1850"));
    }

    @Test
    public void keyboardTabOpensTheStopOfATypedKeycodeAndSaysWhenNoneHasIt() throws Exception {
        NavigationTest.tap(menu, "Keyboard");
        // The keyboard is the pager's second page, index 1, and it titles the action bar.
        assertEquals(1, menu.getViewPager().getCurrentItem());
        assertEquals("Keyboard", menu.getBrateriaActionBar().getTitleTextView().getText().toString());

        View keyboard = menu.findViewById(R.id.stop_keyboard_view);
        keyboard.findViewById(R.id.keyboard_layout_keycode_2).performClick();
        menu.findViewById(R.id.stop_keyboard_layout_container_ok).performClick();
        // Key 2 and OK start the stop whose keycode is 2, the hall.
        Activity hall = AppStartTest.follow(menu, shadowOf(menu).getNextStartedActivity(), "StopActivity", new ArrayList<>());
        assertTrue(html(hall).contains("The hall, built in 1850"));

        keyboard.findViewById(R.id.keyboard_layout_keycode_9).performClick();
        menu.findViewById(R.id.stop_keyboard_layout_container_ok).performClick();
        // No stop has code 9, so nothing is started and a dialog says so with a single OK button.
        assertEquals(null, shadowOf(menu).getNextStartedActivity());
        assertEquals(List.of("Invalid number", "No content matches this number.", "OK"),
                AppStartTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
    }

    @Test
    public void stopViewsOpenTheirScreenCustomViewNamesFirstAndAnyOtherTheUnknownStop() throws Exception {
        StopActivity note = (StopActivity) opened(menu, "Note");
        // Note's custom view opens a StopActivity that shows a popup fragment.
        assertTrue(note.getSupportFragmentManager().findFragmentById(R.id.stop_content) instanceof StopPopupFragment);

        StopActivity hologram = (StopActivity) opened(menu, "Hologram");
        // A custom view that the app does not know falls back to the unknown-stop fragment.
        assertTrue(hologram.getSupportFragmentManager().findFragmentById(R.id.stop_content) instanceof StopUnknownFragment);

        NavigationTest.tap(menu, "User manual");
        // "User manual" starts its own screen instead of a StopActivity.
        assertEquals(UserManualActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

        NavigationTest.tap(menu, "Languages");
        Intent languages = shadowOf(menu).getNextStartedActivity();
        assertEquals(LanguagesActivity.class.getName(), languages.getComponent().getClassName());
        // "Languages" starts the languages screen with the extra that forces it to be shown.
        assertTrue(languages.getBooleanExtra("languages_force_display", false));
    }

    /** Taps the item of that title, then opens the stop screen that it starts. */
    public static Activity opened(Activity screen, String title) throws Exception {
        NavigationTest.tap(screen, title);
        // A null first argument is passed to follow here, unlike the keyboard test, which passes
        // the menu.
        return AppStartTest.follow(null, shadowOf(screen).getNextStartedActivity(), "StopActivity", new ArrayList<>());
    }

    public static String html(Activity stop) {
        // The web view's shadow keeps the last loadDataWithBaseURL call. Its data field is the
        // HTML that the stop loaded.
        return shadowOf((WebView) stop.findViewById(R.id.stop_html_webview)).getLastLoadDataWithBaseURL().data;
    }
}
