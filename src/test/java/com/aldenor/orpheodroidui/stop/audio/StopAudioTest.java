/*
 * Audio stops of "The media" are played under Robolectric, and time passes only when idle advances
 * the main looper clock. That is why every time check follows an idle. opened builds a
 * StopActivity through an ActivityController, so a test can pause, stop and restart it as the
 * system would. servedCopy copies the sample content into the temporary folder and has the sample
 * server read from it, so a test can edit or delete served files before the stop that reads them
 * is opened. The synchro test also runs an external NTP stub process and stops it in a finally
 * block.
 */
package com.aldenor.orpheodroidui.stop.audio;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.aldenor.orpheodroidcontroller.ApplicationIntentFeatures;
import com.aldenor.orpheodroidui.AppStartTest;
import com.aldenor.orpheodroidui.NavigationTest;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.menu.MenuActivity;
import com.aldenor.orpheodroidui.stop.StopActivity;
import com.aldenor.orpheodroidui.stop.StopActivityTest;
import com.aldenor.orpheodroidui.tours.details.TourActivityTest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The audio stops of the media tour, played as a visitor does.
 */
@RunWith(RobolectricTestRunner.class)
public class StopAudioTest {

    /**
     * The temporary folder is removed after each test and holds the copy that servedCopy serves.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Sample content rule, applied around each test. servedCopy redirects its server to the copied
     * folder.
     */
    @Rule
    public AppStartTest.SampleContent sampleContent = new AppStartTest.SampleContent();

    /**
     * Each data source reports 10,000 ms with no preparation delay. The synchro test overrides
     * this.
     */
    @Before
    public void audioLastsTenSeconds() {
        // the decoder is a device: each audio file lasts ten seconds
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10_000, 0));
    }

    @Test
    public void audioPlaysPausesSeeksAndResumesWhereItStoppedWhenTheVisitorComesBack() throws Exception {
        MenuActivity menu = TourActivityTest.playedTour("The media");
        ActivityController<StopActivity> choir = opened(menu, "The choir");
        StopActivity stop = choir.get();

        // The choir starts playing when opened, so three looper seconds show 00:03.
        idle(3000);
        assertEquals("00:03", currentTime(stop));
        stop.findViewById(R.id.mediacontroller_playButton).performClick();
        idle(2000);
        // The play button paused the audio, so two more seconds leave it at 00:03.
        assertEquals("paused", "00:03", currentTime(stop));
        SeekBar timeline = stop.findViewById(R.id.mediacontroller_timelineSeekBar);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(timeline).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(timeline);
        // Progress 600 is a user drag. The next assertion shows that it moves the 10 s audio to 6
        // s.
        drag.onProgressChanged(timeline, 600, true);
        drag.onStopTrackingTouch(timeline);
        idle(100);
        assertEquals("00:06", currentTime(stop));
        stop.findViewById(R.id.mediacontroller_playButton).performClick();
        // Playing again from 6 s, one second reaches 7 s.
        idle(1000);
        // its description opens over it and lets the audio play on
        stop.findViewById(R.id.mediacontroller_descriptionButton).performClick();
        Activity description = AppStartTest.follow(null, shadowOf(stop).getNextStartedActivity(), "StopActivity", new ArrayList<>());
        assertTrue(StopActivityTest.html(description).contains("The choir sings the vespers"));
        idle(1000);
        // The description screen leaves the audio playing: 7 s plus 1 s shows 00:08.
        assertEquals("00:08", currentTime(stop));

        // another stop opens over it and stops the audio, which resumes where it stopped when the visitor comes back
        choir.pause().stop();
        // The choir is stopped while the altarpiece is open, so the two seconds below do not
        // count.
        opened(menu, "The altarpiece");
        idle(2000);
        choir.restart().resume();
        idle(1000);
        // The audio resumes at 8 s, and one second later it shows 00:09.
        assertEquals("00:09", currentTime(stop));
    }

    @Test
    public void galleryFollowsTheAudioAndOpensItsImageFullscreen() throws Exception {
        // the application's theme shows the gallery's images fullscreen when they are tapped
        Path application = servedCopy().resolve("app/app-demo");
        // Two theme properties are inserted before theme_color_primary. The search text must match
        // the file's indentation exactly, or replace changes nothing and the gallery keeps its
        // default behavior.
        Files.writeString(application, Files.readString(application).replace("<PropertySet>\n                <tourml:Property tourml:name=\"theme_color_primary\">",
                "<PropertySet>\n                <tourml:Property tourml:name=\"theme_gallery_transition\">fade_in</tourml:Property>\n"
                        + "                <tourml:Property tourml:name=\"theme_player_mediacontroller_keep_visible\">true</tourml:Property>\n"
                        + "                <tourml:Property tourml:name=\"theme_color_primary\">"));
        // The tour is played after the edit, so it reads the changed application file from the
        // served copy.
        StopActivity stop = opened(TourActivityTest.playedTour("The media"), "The choir").get();
        assertTrue(AppStartTest.texts(stop.getWindow().getDecorView()).contains("The nave"));

        // the second image shows from its time code on
        idle(5000);
        // The caption switch needs real time as well as looper time. This polls up to 100 times,
        // sleeping 20 ms and idling 20 ms on each pass, before the final check.
        for (int i = 0; i < 100 && !AppStartTest.texts(stop.getWindow().getDecorView()).contains("The choir stalls"); i++) {
            Thread.sleep(20);
            idle(20);
        }
        assertTrue(AppStartTest.texts(stop.getWindow().getDecorView()).contains("The choir stalls"));

        ViewPager gallery = stop.findViewById(R.id.stop_audio_viewpager);
        // Each gallery page carries its index as tag, so the current page is found by
        // getCurrentItem.
        gallery.findViewWithTag(gallery.getCurrentItem()).performClick();
        Intent fullscreen = shadowOf(stop).getNextStartedActivity();
        assertEquals(FullscreenImageActivity.class.getName(), fullscreen.getComponent().getClassName());
        // setup takes the fullscreen screen through create, start, postCreate, resume and visible.
        Activity shown = Robolectric.buildActivity(FullscreenImageActivity.class, fullscreen).setup().get();
        assertEquals(List.of("The choir stalls"), AppStartTest.texts(shown.getWindow().getDecorView()));
        shown.findViewById(R.id.fullscreen_image_btn_close).performClick();
        assertTrue(shown.isFinishing());
    }

    @Test
    public void audioFileMissingOnTheDeviceAndTheServerLeavesTheStopWithoutItsPlayer() throws Exception {
        MenuActivity menu = TourActivityTest.playedTour("The media");
        // the device lost the file, which the server has no more
        File data = new File(ApplicationIntentFeatures.instance.getDataDir());
        // && requires both local copies to be deleted. The test fails if either one was already
        // missing.
        assertTrue(new File(data, "assets/sound-choir.wav").delete() && new File(data, "database/sources/sound-choir.wav").delete());
        // servedCopy runs after the tour is played, so only the stop's later download sees the
        // server without the file.
        Files.delete(servedCopy().resolve("media/sound-choir.wav"));

        StopActivity stop = opened(menu, "The choir").get();
        // The download fails on another thread, so real time is given before the looper is idled.
        Thread.sleep(500); // the stop's download of the file fails
        idle(1000);

        assertFalse(stop.isFinishing());
        assertFalse("nothing loads", stop.findViewById(R.id.mediacontroller_progressbar).isShown());
        assertTrue(AppStartTest.texts(stop.getWindow().getDecorView()).containsAll(List.of("The choir", "The nave")));
    }

    @Test
    public void synchroStartsTheAudioWhereTheNtpTimeAndTheStartUrlPlaceTheVideo() throws Exception {
        // Ten minutes of audio leave room for a start position about one minute in.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600_000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Each MediaPlayer created afterwards is collected, to check that there is one player and
        // read its position.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        MenuActivity menu = TourActivityTest.playedTour("The media");
        // the start URL gives 2026-12-01T10:00:00Z as the video's start; the NTP server's clock is a minute later
        Process ntp = new ProcessBuilder("python3", "stubs/ntp-server.py", "1123", Long.toString(1796119200000L + 60_000)).start();
        // readLine blocks until the stub prints its first line, before the stop is opened.
        new BufferedReader(new InputStreamReader(ntp.getInputStream())).readLine();
        long launched = System.currentTimeMillis();
        try {
            opened(menu, "The organ show");
            // Polls up to 200 times, 20 ms real and 20 ms looper each, until the latest player is
            // playing.
            for (int i = 0; i < 200 && (players.isEmpty() || !players.get(players.size() - 1).isPlaying()); i++) {
                Thread.sleep(20);
                idle(20);
            }

            assertEquals(1, players.size());
            // Expected position is 60,000 ms plus the real time since launch, within 1,000 ms. For
            // example, 2 s elapsed gives 62,000 ± 1,000.
            assertEquals(60_000 + System.currentTimeMillis() - launched, players.get(0).getCurrentPosition(), 1000);
        } finally {
            // The stub process is destroyed even when an assertion fails, so it does not outlive
            // the test.
            ntp.destroy();
        }
    }

    /** Serves a copy of the sample content in its place: the server reads the copy's files as they are asked for. */
    private Path servedCopy() throws Exception {
        // TemporaryFolder refuses a second folder with the same name, so this can run once per
        // test.
        File content = folder.newFolder("content");
        NavigationTest.copy(new File("stubs/content").toPath(), content.toPath());
        sampleContent.serve(content.getPath());
        return content.toPath();
    }

    /**
     * The player's elapsed-time label, compared as mm:ss text.
     */
    private static String currentTime(Activity stop) {
        return ((TextView) stop.findViewById(R.id.mediacontroller_currentTimeTextView)).getText().toString();
    }

    /**
     * Advances the looper clock by that many milliseconds and runs the tasks that fall due.
     */
    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** Taps the stop of that title in the list, then opens its screen as the system does. */
    private static ActivityController<StopActivity> opened(MenuActivity menu, String title) {
        NavigationTest.tap(menu, title);
        // setup brings the stop through create, start, postCreate, resume and visible, as the
        // system would.
        return Robolectric.buildActivity(StopActivity.class, shadowOf(menu).getNextStartedActivity()).setup();
    }
}
