/*
 * Reaches the debug screens through the same taps a user makes. keyboard sends the taps on the
 * action bar, typed taps each digit by its text and then OK, and debugScreen chains the two.
 * Screens are reached through the helpers of NavigationTest, TourActivityTest and
 * StopActivityTest. The After method resets the static debug flag, because one test turns it on.
 */
package com.aldenor.orpheodroidui.debug;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.aldenor.orpheodroidui.AppStartTest;
import com.aldenor.orpheodroidui.BootActivity;
import com.aldenor.orpheodroidui.BrateriaApplication;
import com.aldenor.orpheodroidui.NavigationTest;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.menu.MenuActivity;
import com.aldenor.orpheodroidui.stop.StopActivityTest;
import com.aldenor.orpheodroidui.tours.details.TourActivityTest;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The debug screens, reached as a technician does: seven taps on the action bar open the PIN keyboard,
 * the right PIN the debug screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugActivityTest {

    @Rule
    public AppStartTest.SampleContent sampleContent = new AppStartTest.SampleContent();

    @After
    public void debugModeEndsWithTheProcess() {
        // The flag is a static field that outlives a test, so it is reset after each one.
        BrateriaApplication.isDebugModeEnabled = false;
    }

    @Test
    public void pinOpensTheDebugScreenOnlyWhenRight() throws Exception {
        DebugKeyboardActivity keyboard = keyboard(NavigationTest.englishHome(new ArrayList<>()));

        // A wrong PIN clears the typed text, starts nothing and keeps the keyboard open.
        typed(keyboard, "1234");
        assertEquals("", ((TextView) keyboard.findViewById(R.id.stop_keyboard_layout_text)).getText().toString());
        assertNull(shadowOf(keyboard).getNextStartedActivity());
        assertFalse(keyboard.isFinishing());

        // 1379 is the PIN the keyboard accepts: it starts the debug screen and finishes the
        // keyboard.
        typed(keyboard, "1379");
        assertEquals(DebugActivity.class.getName(), shadowOf(keyboard).getNextStartedActivity().getComponent().getClassName());
        assertTrue(keyboard.isFinishing());
    }

    @Test
    public void debugScreenShowsTheVersionsAndItsDebugModeShowsTheStopsFonts() throws Exception {
        MenuActivity menu = TourActivityTest.playedTour("The masterpieces");
        // Takes the introduction's intent off the queue, so the next intent read from the menu is
        // the keyboard's.
        shadowOf(menu).getNextStartedActivity(); // the tour's introduction
        DebugActivity debug = debugScreen(menu);
        // the app's version, the date of its data, the phone and its OS
        assertEquals(List.of("1.0", "2026-12-01T10:00:00", "robolectric", Build.VERSION.RELEASE), AppStartTest.texts(debug.findViewById(R.id.navigation_content)));

        // Checking the box sets the static flag. The hall stop opened afterwards must show the
        // HTML that this test expects in debug mode.
        debug.findViewById(R.id.debug_check_debug_mode).performClick();
        assertTrue(BrateriaApplication.isDebugModeEnabled);
        assertEquals("body1", StopActivityTest.html(StopActivityTest.opened(menu, "The hall")));
    }

    @Test
    public void clearDataAsksThenHasTheSystemClearTheAppDataLogcatFiltersTheLogAndRescanOpensTheQrCodeReader() throws Exception {
        DebugActivity debug = debugScreen(NavigationTest.englishHome(new ArrayList<>()));
        ActivityManager system = (ActivityManager) debug.getSystemService(Context.ACTIVITY_SERVICE);

        debug.findViewById(R.id.clear_data).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Clear all data?", shadowOf(confirm).getMessage().toString());
        // The negative button clears nothing; idling runs the tasks the dialog posted before the
        // check.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(shadowOf(system).isApplicationUserDataCleared());
        debug.findViewById(R.id.clear_data).performClick();
        // The positive button has the ActivityManager clear the app's user data, which its shadow
        // records.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(system).isApplicationUserDataCleared());

        debug.findViewById(R.id.debug_btn_logcat).performClick();
        Activity logcat = AppStartTest.follow(null, shadowOf(debug).getNextStartedActivity(), "LogcatActivity", new ArrayList<>());
        // The logcat screen opens with its filter already filled in.
        assertEquals("trigger", ((TextView) logcat.findViewById(R.id.logcat_filter)).getText().toString());
        // the device's log is read from its logcat program, which this host has not
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Cannot run program \"logcat\""));

        NavigationTest.cameraAllowed();
        // Rescan starts the boot on its QR code reader and finishes the debug screen.
        debug.findViewById(R.id.debug_btn_data_scan).performClick();
        BootActivity boot = Robolectric.buildActivity(BootActivity.class, shadowOf(debug).getNextStartedActivity()).setup().get();
        assertNotNull(boot.findViewById(R.id.qrcode_qrdecoderview));
        assertTrue(debug.isFinishing());
    }

    /** Seven taps on the screen's action bar, then the keyboard that they open. */
    public static DebugKeyboardActivity keyboard(Activity screen) throws Exception {
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // the action bar forgets former taps
        View actionBar = ((AppCompatActivity) screen).getSupportActionBar().getCustomView();
        // Seven taps, the count that NavigationTest also uses to open the keyboard.
        for (int i = 0; i < 7; i++) {
            actionBar.performClick();
        }
        // The keyboard is built from the intent that the screen started.
        return (DebugKeyboardActivity) AppStartTest.follow(null, shadowOf(screen).getNextStartedActivity(), "DebugKeyboard", new ArrayList<>());
    }

    /** The debug screen, opened from the screen's action bar with the right PIN. */
    public static DebugActivity debugScreen(Activity screen) throws Exception {
        DebugKeyboardActivity keyboard = keyboard(screen);
        typed(keyboard, "1379");
        return (DebugActivity) AppStartTest.follow(null, shadowOf(keyboard).getNextStartedActivity(), "DebugActivity", new ArrayList<>());
    }

    /**
     * Taps each digit by its text through NavigationTest.tap, then submits with OK. A digit
     * missing from the keyboard ends the test with tap's AssertionError.
     */
    private static void typed(DebugKeyboardActivity keyboard, String pin) {
        for (char key : pin.toCharArray()) {
            NavigationTest.tap(keyboard, String.valueOf(key));
        }
        keyboard.findViewById(R.id.stop_keyboard_layout_container_ok).performClick();
    }
}
