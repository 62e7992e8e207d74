/*
 * Serves a copy of the stub content from a separate server process, downloads a tour, then edits
 * the served files so that the tour looks newer, and checks its card on a freshly opened tour
 * list. The card lookup and the polling helper walk the view tree and the looper; the server
 * process is stored in a field so that @After can end it.
 */
package com.aldenor.orpheodroidui.tours;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import com.aldenor.orpheodroidmodel.TourState;
import com.aldenor.orpheodroidui.AppStartTest;
import com.aldenor.orpheodroidui.NavigationTest;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A downloaded tour whose server copy has changed since shows that it needs an update.
 */
@RunWith(RobolectricTestRunner.class)
public class ToursTest {

    /**
     * Each test gets its own folder, so the edits to the served files never reach the stubs
     * directory.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Process server;

    @After
    public void stopServer() {
        // Ends the server process started by AppStartTest.serve.
        server.destroy();
    }

    @Test
    public void tourNewerOnTheServerThanItsDownloadedCopyNeedsAnUpdate() throws Exception {
        AppStartTest.startedProcess();
        // Picasso's provider is set up by hand so the tour cards have an image loader with a
        // context.
        Robolectric.setupContentProvider(PicassoProvider.class);
        File content = folder.newFolder("content");
        // The server serves this copy, which is the one edited further down.
        NavigationTest.copy(new File("stubs/content").toPath(), content.toPath());
        server = AppStartTest.serve(content.getPath());

        // A tour that is not yet downloaded starts as UPDATE_NEEDED; a tap on the card's state
        // starts its download.
        TourItemView card = card(toursScreen(), "The masterpieces");
        await(card, TourState.UPDATE_NEEDED);
        card.layoutState.performClick();
        await(card, TourState.DOWNLOADED);
        assertEquals(TourState.DOWNLOADED, card.currentTourState);

        // the CMS publishes a new version of the tour, with one more picture
        Path tour = content.toPath().resolve("tours/tour-1-en.xml");
        // Two edits to the tour file: its modification timestamp moves later, and one more image
        // asset is added before the closing tag, pointing at the same server.
        Files.writeString(tour, Files.readString(tour).replace("2026-12-01T10:00:00", "2026-12-09T10:00:00")
                .replace("</tourml:Tour>", "<tourml:Asset tourml:id=\"tour-1-en-new\" tourml:type=\"image\"><tourml:Source tourml:format=\"image/png\""
                        + " tourml:lastModified=\"2026-12-09\" tourml:uri=\"http://127.0.0.1:8080/media/new.png\"/></tourml:Asset></tourml:Tour>"));
        // The new asset gets a real file to download, a copy of the cover image.
        Files.copy(content.toPath().resolve("media/cover.png"), content.toPath().resolve("media/new.png"));
        Path application = content.toPath().resolve("app/app-demo");
        // The app index's TourRef gets the same later timestamp; "$1" puts back the captured
        // attribute prefix in front of it.
        Files.writeString(application, Files.readString(application).replaceFirst("(<TourRef lang=\"en\" lastModified=\")2026-12-01T10:00:00", "$12026-12-09T10:00:00"));

        // A new tour list is opened so that the card reads the tour's state from the server again.
        card = card(toursScreen(), "The masterpieces");
        await(card, TourState.PARTIAL_UPDATE_NEEDED);
        assertEquals(TourState.PARTIAL_UPDATE_NEEDED, card.currentTourState);
    }

    /** From the launcher to the English tours. */
    private static Activity toursScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ArrayList<String> screens = new ArrayList<>();
        Activity languages = AppStartTest.follow(null, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), "Languages", screens);
        NavigationTest.tap(languages, "English");
        Activity home = AppStartTest.follow(languages, shadowOf(languages).getNextStartedActivity(), "Home", screens);
        NavigationTest.tap(home, "The tours");
        return AppStartTest.follow(home, shadowOf(home).getNextStartedActivity(), "Tours", screens);
    }

    /**
     * Public so that other tests, such as TourActivityTest, can reach a tour's card.
     */
    public static TourItemView card(Activity tours, String title) {
        return find(tours.getWindow().getDecorView(), title);
    }

    /**
     * Depth-first search that returns the first TourItemView whose texts contain the title, or
     * null if no view matches.
     */
    private static TourItemView find(View view, String title) {
        if (view instanceof TourItemView && AppStartTest.texts(view).contains(title)) {
            return (TourItemView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TourItemView found = find(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Polls at most 300 times, each round idling the looper 20 ms and sleeping 20 ms, so it gives
     * up after about 6 s of looper time. It does not fail on its own; the caller asserts the state
     * afterwards.
     */
    private static void await(TourItemView card, TourState state) throws InterruptedException {
        for (int i = 0; i < 300 && card.currentTourState != state; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }
}
