/*
 * Drives the app under Robolectric from its launch intent through the screens a visitor reaches,
 * checking what each screen shows and which activity it starts next. Most tests begin with
 * englishHome, which relies on AppStartTest.follow to build each started activity and record its
 * name in the screens list that the caller passes in. tap finds a view by its exact text,
 * scrolling lists when needed, and clicks it as a touch would. The helpers are public and static
 * so that other test classes reuse them. The SampleContent rule supplies the content the app
 * loads, and one test hands it an edited copy through serve.
 */
package com.aldenor.orpheodroidui;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.recyclerview.widget.RecyclerView;

import com.aldenor.orpheodroidui.debug.DebugKeyboardActivity;
import com.aldenor.orpheodroidui.loading.LoadingActivity;
import com.aldenor.orpheodroidui.scenarios.BubbleManager;

import com.google.android.material.navigation.NavigationView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the program's start, as a visitor taps: the languages, the home of the chosen language, its tours.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    /**
     * Holds the edited copy of the content for the sole-language test; JUnit deletes it after each
     * test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Rule
    public AppStartTest.SampleContent sampleContent = new AppStartTest.SampleContent();

    @Test
    public void secondLanguageLeadsToItsHomeThenToItsToursInTheirOrder() throws Exception {
        // Collects the names of the screens that follow passes through on the way to the tours.
        List<String> screens = new ArrayList<>();
        Activity home = englishHome(screens);
        List<String> homeTexts = AppStartTest.texts(home.getWindow().getDecorView());
        // Passing the texts as the message shows what the home did display when the entry is
        // missing.
        assertTrue(homeTexts.toString(), homeTexts.contains("The tours"));

        tap(home, "The tours");
        Activity tours = AppStartTest.follow(home, shadowOf(home).getNextStartedActivity(), "Tours", screens);
        // retainAll removes items in place, so it works on a new list rather than on the list that
        // texts returned.
        List<String> titles = new ArrayList<>(AppStartTest.texts(tours.getWindow().getDecorView()));
        // Filtering keeps only the known titles while keeping their order on screen. The French
        // title stays in the filter so that a tour of the other language would appear in the
        // result and fail the comparison.
        titles.retainAll(List.of("The masterpieces", "The garden", "For children", "Les chefs-d'œuvre"));
        assertEquals(List.of("The masterpieces", "The garden", "For children"), titles);
    }

    @Test
    public void soleLanguageIsChosenWithoutAsking() throws Exception {
        File content = folder.newFolder("content");
        // Works on a copy so that the edit below leaves the shared sample files untouched.
        copy(new File("stubs/content").toPath(), content.toPath());
        Path application = content.toPath().resolve("app/app-demo");
        // Removing the English entry leaves a single language in the application file, so the
        // start should skip the languages screen.
        Files.writeString(application, Files.readString(application).replace("<Language lang=\"en\">English</Language>", ""));
        sampleContent.serve(content.getPath());

        Application app = RuntimeEnvironment.getApplication();
        // Starts from the launcher with no parent activity and expects follow to land on the home
        // directly.
        Activity home = AppStartTest.follow(null, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), "Home", new ArrayList<>());

        assertEquals("HomeActivity", home.getClass().getSimpleName());
        // The French home entry proves that the remaining language was the one picked.
        assertTrue(AppStartTest.texts(home.getWindow().getDecorView()).contains("Les visites"));
    }

    @Test
    public void actionBarShowsTheDataDateOnLongPressAndOpensTheDebugKeyboardAfterSevenTaps() throws Exception {
        Activity home = englishHome(new ArrayList<>());
        View actionBar = ((AppCompatActivity) home).getSupportActionBar().getCustomView();

        // A long press on the custom action bar view shows a toast with the date of the data.
        actionBar.performLongClick();
        assertEquals("Last modified : 2026-12-01T10:00:00", ShadowToast.getTextOfLatestToast());

        // Seven successive taps are what the test expects to start the keyboard;
        // DebugActivityTest.keyboard uses the same count.
        for (int i = 0; i < 7; i++) {
            actionBar.performClick();
        }
        assertEquals(DebugKeyboardActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void drawerItemOpensItsScreen() throws Exception {
        List<String> screens = new ArrayList<>();
        Activity home = englishHome(screens);

        // performItemAction runs the item's selection as a tap in the drawer would, without
        // opening the drawer first.
        Menu drawer = ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu();
        MenuItem item = drawer.getItem(0);
        assertEquals("Languages", item.getTitle().toString());
        ((MenuBuilder) drawer).performItemAction(item, 0);

        Activity next = AppStartTest.follow(home, shadowOf(home).getNextStartedActivity(), "Languages", screens);
        assertEquals("LanguagesActivity", next.getClass().getSimpleName());
    }

    @Test
    public void actionBarSoundButtonSetsTheVolumeAndScanButtonReopensBootOnTheQrCodeReader() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity home = englishHome(new ArrayList<>());
        View actionBar = ((AppCompatActivity) home).getSupportActionBar().getCustomView();

        actionBar.findViewById(R.id.actionbar_custom_view_sound).performClick();
        SeekBar volume = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.sound_control_seekbar);
        // setProgress fires the seek bar's listener, and the check reads level 3 back from the
        // music stream of the AudioManager.
        volume.setProgress(3);
        assertEquals(3, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));

        // Gives the device a back camera and the camera permission before the scan button is used,
        // so that the boot can show its QR code reader.
        cameraAllowed();

        actionBar.findViewById(R.id.actionbar_custom_view_scan).performClick();
        // setup runs create, start and resume on the boot built from the intent the scan button
        // started.
        BootActivity boot = Robolectric.buildActivity(BootActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertNotNull(boot.findViewById(R.id.qrcode_qrdecoderview));
        boot.onQRCodeRead("{\"projectUUID\":\"app-demo\"}", null);
        // Reading the same code a second time must start no other screen: exactly one
        // LoadingActivity intent is queued, and the queue is empty after it.
        boot.onQRCodeRead("{\"projectUUID\":\"app-demo\"}", null); // the code is still in front of the camera
        assertEquals(LoadingActivity.class.getName(), shadowOf(boot).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(boot).getNextStartedActivity());
    }

    @Test
    public void bubbleShowsOnTheScreenAndOpensItsScreenWhenTapped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity languages = AppStartTest.follow(null, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), "Languages", new ArrayList<>());

        // Pushes a bubble onto the languages screen, carrying the intent that a tap on the bubble
        // should start.
        BubbleManager.instance.push(languages, "Quiz won", null, new Intent(languages, HomeActivity.class));
        // Runs the pending main-looper tasks so that the bubble is on screen before the check.
        ShadowLooper.idleMainLooper();
        ViewGroup bubbles = languages.findViewById(R.id.bubbles);
        assertEquals(List.of("Quiz won"), AppStartTest.texts(bubbles));

        tap(languages, "Quiz won");
        // Tapping removes the bubble from its container and starts its intent.
        assertEquals(0, bubbles.getChildCount());
        assertEquals(HomeActivity.class.getName(), shadowOf(languages).getNextStartedActivity().getComponent().getClassName());
    }

    /** A device with a back camera that the visitor lets the app use. */
    public static void cameraAllowed() {
        Application app = RuntimeEnvironment.getApplication();
        Camera.CameraInfo camera = new Camera.CameraInfo();
        camera.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers camera 0 as facing back in Robolectric's camera shadow, which then reports it
        // through Camera.getCameraInfo.
        ShadowCamera.addCameraInfo(0, camera);
        // Declares the camera feature and grants the runtime permission, so neither the feature
        // check nor a permission prompt stops the camera.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    /** From the launcher to the home of the second language. */
    public static Activity englishHome(List<String> screens) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With the sample content's several languages, the launcher intent leads first to the
        // languages screen.
        Activity languages = AppStartTest.follow(null, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), "Languages", screens);
        tap(languages, "English");
        // The home is built from the intent that the tap on English queued.
        return AppStartTest.follow(languages, shadowOf(languages).getNextStartedActivity(), "Home", screens);
    }

    /**
     * Copies a folder tree recursively. Files.walk lists each directory before its contents, so
     * createDirectories runs before any file inside is copied. Files.copy without options fails on
     * a file that already exists, so the target must not hold those files yet.
     */
    public static void copy(Path from, Path to) throws Exception {
        try (java.util.stream.Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                // Resolving the relative path as a string keeps it usable when the two paths
                // belong to different file systems.
                Path target = to.resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(file, target);
                }
            }
        }
    }

    /** Taps the view that shows the text: an item of its list, or its clickable container. */
    public static void tap(Activity screen, String text) {
        // The first search covers the views that are already laid out.
        View view = find(screen.getWindow().getDecorView(), text);
        // a list lays out the items that fit on the screen: it is scrolled to the others, as a visitor does
        for (RecyclerView list = scrollable(screen.getWindow().getDecorView()); view == null && list != null; list = scrollable(list)) {
            list.scrollBy(0, list.getHeight());
            view = find(screen.getWindow().getDecorView(), text);
        }
        if (view == null) {
            // The error lists the texts on screen to show what was there instead.
            throw new AssertionError("no " + text + " on " + AppStartTest.texts(screen.getWindow().getDecorView()));
        }
        // Walks up from the found view. If the parent is an AdapterView, the view gets an item
        // click with its position and id, so a row of a ListView runs the list's
        // OnItemClickListener as a touch would. Otherwise the first clickable view on the path,
        // the found view included, is clicked.
        for (ViewParent parent = view.getParent(); parent instanceof View; view = (View) parent, parent = parent.getParent()) {
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                return;
            }
            if (view.isClickable()) {
                view.performClick();
                return;
            }
        }
        // Reached when nothing on the path is clickable; view is then the topmost view of the
        // window.
        view.performClick();
    }

    /**
     * Depth-first search that returns the first RecyclerView that is shown and can still scroll
     * down. A list already at its end is passed over, and its children are searched.
     */
    private static RecyclerView scrollable(View view) {
        if (view instanceof RecyclerView && view.isShown() && view.canScrollVertically(1)) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = scrollable(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string character for
     * character. contentEquals ignores styling spans, and buttons match too because they are
     * TextViews.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
