/*
 * Tests the games tour's target stop and the AR video stop it leads to. The target stop opens with
 * the camera allowed and shows its text and its image, once that image has arrived; Next then
 * finishes it and starts the AR video stop, whose video path, progress bar and playback are
 * checked before and after the video reports it is prepared.
 */
package com.aldenor.orpheodroidui.stop.target;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.aldenor.orpheodroidui.AppStartTest;
import com.aldenor.orpheodroidui.NavigationTest;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.stop.StopActivity;
import com.aldenor.orpheodroidui.stop.StopActivityTest;
import com.aldenor.orpheodroidui.tours.details.TourActivityTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The target stop of the games tour: its target image over the camera, then the stop it leads to, an AR video.
 */
@RunWith(RobolectricTestRunner.class)
public class StopTargetTest {

    @Rule
    public AppStartTest.SampleContent sampleContent = new AppStartTest.SampleContent();

    @Test
    public void targetShowsItsImageThenOpensItsStop() throws Exception {
        NavigationTest.cameraAllowed();
        StopActivity target = (StopActivity) StopActivityTest.opened(TourActivityTest.playedTour("The games"), "Find the statue");
        assertTrue(AppStartTest.texts(target.getWindow().getDecorView()).contains("Aim at the statue"));
        ImageView image = target.findViewById(R.id.stop_target_image);
        // Up to 50 rounds of 20 ms real sleep, letting the image load off the main thread, then 50
        // ms of main-looper time to deliver it.
        for (int i = 0; i < 50 && image.getDrawable() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS); // Picasso delivers its images in batches
        }
        assertNotNull(image.getDrawable());

        // its next stop, the AR video, plays its film over the camera once the decoder has it ready
        NavigationTest.tap(target, "Next");
        // follow runs the started StopActivity so that its views exist for the checks below.
        Activity statue = AppStartTest.follow(null, shadowOf(target).getNextStartedActivity(), "StopActivity", new ArrayList<>());
        assertTrue(target.isFinishing());
        VideoView film = statue.findViewById(R.id.arvideo_surface_view);
        assertTrue(shadowOf(film).getVideoPath().endsWith("place-statue.mp4"));
        // The progress bar shows until the video is prepared.
        assertEquals(View.VISIBLE, statue.findViewById(R.id.stop_ar_progressbar).getVisibility());
        // The shadow VideoView never prepares on its own, so the test calls the listener itself,
        // with null as its player argument.
        shadowOf(film).getOnPreparedListener().onPrepared(null);
        assertEquals(View.GONE, statue.findViewById(R.id.stop_ar_progressbar).getVisibility());
        // Once prepared, the progress bar is gone and the video plays.
        assertTrue(film.isPlaying());
    }
}
