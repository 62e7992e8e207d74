/*
 * Tests the media tour's video stops against the sample content server started before each test
 * and destroyed after it. A local film is followed on the main looper's clock to see its subtitles
 * change at their times. A YouTube film cannot be reached offline, and the test checks that the
 * stop stays open with its progress bar showing.
 */
package com.aldenor.orpheodroidui.stop.video;

import android.view.View;
import android.widget.TextView;

import com.aldenor.orpheodroidui.AppStartTest;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.menu.MenuActivity;
import com.aldenor.orpheodroidui.stop.StopActivity;
import com.aldenor.orpheodroidui.stop.StopActivityTest;
import com.aldenor.orpheodroidui.tours.details.TourActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The video stops of the media tour: a local film with its SubRip subtitles, a YouTube film.
 */
@RunWith(RobolectricTestRunner.class)
public class StopVideoFragmentTest {

    /**
     * The content server's process, started in playTheMedia and destroyed in stopServer so it does
     * not outlive the test.
     */
    private Process server;
    private MenuActivity menu;

    @Before
    public void playTheMedia() throws Exception {
        // the decoder is a device: the films last 10 s
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10_000, 0));
        server = AppStartTest.startedWithTheSampleContent();
        menu = TourActivityTest.playedTour("The media");
    }

    @After
    public void stopServer() {
        server.destroy();
    }

    @Test
    public void filmPlaysWithItsSubtitlesAtTheirTimes() throws Exception {
        StopActivity film = (StopActivity) StopActivityTest.opened(menu, "The garden film");
        TextView subtitles = film.findViewById(R.id.stop_video_subtitles);

        // The local film's progress bar is gone as soon as the stop opens, with the decoder's
        // preparation delay at zero.
        assertEquals(View.GONE, film.findViewById(R.id.stop_video_progressbar).getVisibility());
        // The looper times add up: at 1.5 s the first subtitle shows, at 3.5 s no subtitle does,
        // and at 5 s the second one shows.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals("The garden in spring", subtitles.getText().toString());
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertEquals("", subtitles.getText().toString());
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals("The fountain, built in 1850", subtitles.getText().toString());
    }

    @Test
    public void youTubeFilmOfflineFailsItsExtractionAndTheStopStaysWaiting() throws Exception {
        StopActivity film = (StopActivity) StopActivityTest.opened(menu, "The online film");

        // the extractor asks YouTube from its thread, which fails offline, then reports on the main looper
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // After the failure the stop neither closes nor hides its progress bar.
        assertFalse(film.isFinishing());
        assertEquals(View.VISIBLE, film.findViewById(R.id.stop_video_progressbar).getVisibility());
    }
}
