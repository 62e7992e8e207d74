package com.aldenor.orpheodroidui;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.aldenor.orpheodroidcontroller.ApplicationIntentFeatures;
import com.aldenor.orpheodroidcontroller.managers.bluetooth.BleScanManager;
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidcontroller.persistence.files.DataFilesPersistence;
import com.aldenor.orpheodroidui.loading.FullLoadingActivity;
import com.aldenor.orpheodroidui.scenarios.BubbleManager;
import com.aldenor.orpheodroidui.triggering.service.TriggeringService;
import com.elderex.beacon.startup.StartupBroadcastReceiver;
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.net.ConnectivityReceiver;
import com.microsoft.appcenter.AppCenter;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The program as a user starts it: the content server stand-in serves stubs/content on this machine,
 * the app is started from its manifest's launcher and goes from screen to screen, printing what each
 * screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Process server;

    @Before
    public void newDataFolder() throws Exception {
        // Runs before every test, so each test starts as a new installation.
        startedProcess();
    }

    /** Each test is a new installation: the data folder that a former test's app kept is dropped. */
    public static void startedProcess() throws Exception {
        // commit() writes at once, unlike apply(), so the preferences are empty before the next
        // steps read them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        // Cleared so that initWith below chooses the data folder anew, from an Intent without
        // DATA_DIR.
        ApplicationIntentFeatures.instance.dataDir = null;
        // Static sets outlive a test in the same JVM. Without this, intro stops would count as
        // played already.
        BrateriaApplication.alreadyPlayedIntroStopIds.clear();
        // the stop that a former test left on screen is no longer played
        TourMLManager.getInstance().setCurrentStop(null);
        // the screens that a former test left open no longer receive the app's local broadcasts (bubbles, purchases)
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // Bubbles queued by a former test would otherwise show on this test's screens.
        ReflectionHelpers.<List<?>>getField(BubbleManager.instance, "pendingBubbles").clear();
        ApplicationIntentFeatures.instance.initWith(new Intent(), RuntimeEnvironment.getApplication());
        // the BLE scan starts anew with the process, without the former tests' triggering services as its observers
        ReflectionHelpers.setStaticField(BleScanManager.class, "instance", null);
        // the system hands the triggering service to the screens that bind it
        Application app = RuntimeEnvironment.getApplication();
        // Created once per test. bindService then hands its binder to every screen that binds the
        // service.
        TriggeringService triggering = Robolectric.buildService(TriggeringService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TriggeringService.class), triggering.onBind(null));
        // the platform gives each process a handler of uncaught exceptions, which AppCenter's crash reporting hands
        // them on to; without one, AppCenter ends the JVM (System.exit) when a former test's thread throws
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
        // AppCenter, which the menu starts, keeps its logs on the device: its servers are not on this machine
        AppCenter.setNetworkRequestsAllowed(false);
        // the Mapbox SDK, which a former test's map may have started, starts anew with the process
        ReflectionHelpers.setStaticField(Mapbox.class, "INSTANCE", null);
        // Reset along with the Mapbox instance, so the map starts from a new process state.
        ReflectionHelpers.setStaticField(ConnectivityReceiver.class, "INSTANCE", null);
        // the process has no activity started yet: its lifecycle goes to STARTED with its first activity
        for (String counter : List.of("mStartedCounter", "mResumedCounter")) {
            // Zero counters with the pause and stop flags set make the first activity's start and
            // resume dispatch ON_START and ON_RESUME again.
            ReflectionHelpers.setField(ProcessLifecycleOwner.get(), counter, 0);
        }
        for (String sent : List.of("mPauseSent", "mStopSent")) {
            ReflectionHelpers.setField(ProcessLifecycleOwner.get(), sent, true);
        }
    }

    @After
    public void stopServer() {
        // Null when the test started no server.
        if (server != null) {
            server.destroy();
        }
    }

    @Test
    public void startLoadsTheApplicationThenShowsItsLanguages() throws Exception {
        startServer();

        List<String> screens = start();

        assertEquals(List.of("BootActivity", "LoadingActivity", "LanguagesActivity: [Français, English, Languages]"), screens);
        // a build without the Elderex SDK turns its startup receiver off
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, RuntimeEnvironment.getApplication().getPackageManager()
                .getComponentEnabledSetting(new ComponentName(RuntimeEnvironment.getApplication(), StartupBroadcastReceiver.class)));
    }

    @Test
    public void loadingAnimationOfTheApplicationPlaysBeforeItsLanguages() throws Exception {
        // Adds theme_loading_animation before theme_color_primary in the application's
        // PropertySet.
        servedWithTheApplication("<PropertySet>\n                <tourml:Property tourml:name=\"theme_color_primary\">",
                "<PropertySet>\n                <tourml:Property tourml:name=\"theme_loading_animation\">loading_animation.json</tourml:Property>\n"
                        + "                <tourml:Property tourml:name=\"theme_color_primary\">");

        assertEquals(List.of("BootActivity", "LoadingActivity", "LottieActivity", "LanguagesActivity: [Français, English, Languages]"), start());
    }

    @Test
    public void preloadedTourThatFailsToDownloadIsReportedAndTheLanguagesFollow() throws Exception {
        // The tour_index 14 property becomes a Preloaded download process. Its English file is
        // deleted below, so that download fails.
        Path content = servedWithTheApplication("<tourml:Property tourml:name=\"tour_index\">14</tourml:Property>",
                "<tourml:Property tourml:name=\"tour_download_process\">Preloaded</tourml:Property>");
        Files.delete(content.resolve("tours/tour-14-en.xml"));

        assertEquals(List.of("BootActivity", "LoadingActivity", "LanguagesActivity: [Français, English, Languages]"), start());
        // The failure shows a dialog, and the languages still open behind it.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void fullLoadingDownloadsEveryTourAndItsMediaBeforeTheLanguages() throws Exception {
        startServer();
        Application app = RuntimeEnvironment.getApplication();
        Activity boot = follow(null, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), "Boot", new ArrayList<>());
        // Drops the started loading activity, so follow() opens only the full loading below.
        shadowOf(boot).getNextStartedActivity(); // the loading, as bool/full_download_content is off here

        // what BootActivity starts when bool/full_download_content is on
        follow(null, new Intent(boot, FullLoadingActivity.class), "Languages", new ArrayList<>());

        DataFilesPersistence saved = new DataFilesPersistence(app);
        // Three tours for each of the two languages.
        for (String tour : List.of("tour-1-en", "tour-2-en", "tour-3-en", "tour-1-fr", "tour-2-fr", "tour-3-fr")) {
            assertTrue(tour, saved.isTourSaved(tour));
        }
        for (String media : List.of("entrance.wav", "hall.png", "statue.png", "room.png", "cover.png", "gallery-1.png")) {
            assertTrue(media, saved.isSourceSaved("http://127.0.0.1:8080/media/" + media));
        }
    }

    @Test
    public void startWithoutTheServerUsesTheSavedApplication() throws Exception {
        startServer();
        start();
        // waitFor() makes sure port 8080 is closed before the second start.
        server.destroy();
        server.waitFor();

        // The third screen: boot, loading, then the languages from the saved application.
        assertEquals("LanguagesActivity: [Français, English, Languages]", start().get(2));
    }

    @Test
    public void firstStartWithoutTheServerReportsTheLoadingError() throws Exception {
        // No server is started, so the first download fails.
        List<String> screens = start();

        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals("LoadingActivity", screens.get(screens.size() - 1));
        assertTrue(error.isShowing());
        // The texts come in view-tree order: title, message, then the button.
        assertEquals(List.of("Download failed", "Please check your Internet connection.", "OK"), texts(error.getWindow().getDecorView()));
    }

    @Test
    public void triggeringServiceStartsWithTheAppAndStopsWithoutTriggers() {
        Application app = RuntimeEnvironment.getApplication();
        Intent started = null;
        // The last matching start is kept.
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            if (TriggeringService.class.getName().equals(intent.getComponent().getClassName())) {
                started = intent;
            }
        }

        // Flags 0 and start id 1, as for the service's first start.
        TriggeringService service = Robolectric.buildService(TriggeringService.class, started).create().startCommand(0, 1).get();

        assertTrue("no triggering configured", shadowOf(service).isStoppedBySelf());
    }

    private void startServer() throws Exception {
        server = serve("stubs/content");
    }

    /** Serves a copy of the sample content whose application has the replacement in place of the text. */
    private Path servedWithTheApplication(String text, String replacement) throws Exception {
        Path content = folder.newFolder("content").toPath();
        NavigationTest.copy(new File("stubs/content").toPath(), content);
        Path application = content.resolve("app/app-demo");
        // String.replace changes every occurrence of the text, not only the first.
        Files.writeString(application, Files.readString(application).replace(text, replacement));
        server = serve(content.toString());
        return content;
    }

    /** A new installation, with the sample content served, as the tests of the screens begin. */
    public static Process startedWithTheSampleContent() throws Exception {
        startedProcess();
        Process server = serve("stubs/content");
        // the system creates the providers of the merged manifest at the app's start; Robolectric does not
        Robolectric.setupContentProvider(PicassoProvider.class);
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        return server;
    }

    /** A test's new process with the sample content on the content server stand-in, stopped after the test. */
    public static class SampleContent extends ExternalResource {
        private Process server;

        @Override
        protected void before() throws Exception {
            server = startedWithTheSampleContent();
        }

        @Override
        protected void after() {
            server.destroy();
            // Waits until the process has ended, so its port is free for the next server.
            server.onExit().join();
        }

        /** Serves another folder in place of the sample content. */
        public void serve(String folder) throws Exception {
            // Stops the current server first, since both would listen on the same port.
            after();
            server = AppStartTest.serve(folder);
        }
    }

    /** Starts the content server stand-in on the port that array/default_server_uris names. */
    public static Process serve(String folder) throws Exception {
        return serve(folder, 8080);
    }

    /** Starts the content server stand-in serving that folder on that port. */
    public static Process serve(String folder, int port) throws Exception {
        Process server = new ProcessBuilder("python3", "stubs/content-server.py", folder, String.valueOf(port)).start();
        // Blocks until the server prints its first line, taken as its ready signal. If python3
        // fails, the stream ends and null is printed.
        System.out.println(new BufferedReader(new InputStreamReader(server.getInputStream())).readLine());
        return server;
    }

    /** Starts the activity that the launcher starts, then each activity that the screens start, until the languages. */
    static List<String> start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<String> screens = new ArrayList<>();
        follow(null, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), "Languages", screens);
        return screens;
    }

    /** Opens the started activities one after the other, as the system would, until a screen of that name. */
    public static Activity follow(Activity screen, Intent next, String until, List<String> screens) throws Exception {
        // At most 200 rounds. The last screen opened is returned, even when no screen of that name
        // came.
        for (int i = 0; i < 200 && (screen == null || !screen.getClass().getSimpleName().startsWith(until)); i++) {
            if (next != null) {
                // setup() runs the activity through create, start and resume, and makes it
                // visible, as a launch would.
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                String name = screen.getClass().getSimpleName();
                List<String> texts = texts(screen.getWindow().getDecorView());
                System.out.println("screen " + name + ": " + texts);
                // Only the final screen is listed with its texts.
                screens.add(name.startsWith(until) ? name + ": " + texts : name);
            }
            // Runs 50 ms of main-looper time, then gives background threads 20 ms to post their
            // results.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
            // what the screen of that name starts is left to the caller
            next = screen.getClass().getSimpleName().startsWith(until) ? null : shadowOf(screen).getNextStartedActivity();
        }
        return screen;
    }

    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Only shown, non-empty TextViews count. Buttons count too, as they are TextViews.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
