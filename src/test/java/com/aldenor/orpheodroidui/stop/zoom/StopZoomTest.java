package com.aldenor.orpheodroidui.stop.zoom;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.aldenor.orpheodroidui.AppStartTest;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.stop.StopActivityTest;
import com.aldenor.orpheodroidui.stop.map.tileview.MyTileView;
import com.aldenor.orpheodroidui.tours.details.TourActivityTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The zoom stops of the media tour: an image in tiles from the stop's zip, whose points open their detail, or
 * which an audio tells, moving from point to point at their times.
 */
@RunWith(RobolectricTestRunner.class)
public class StopZoomTest {

    @Rule
    public AppStartTest.SampleContent sampleContent = new AppStartTest.SampleContent();

    @Test
    public void zoomShowsItsDescriptionThenATappedPointItsDetailZoomedOnItsTiles() throws Exception {
        Activity stop = StopActivityTest.opened(TourActivityTest.playedTour("The media"), "The painting in detail");
        MyTileView tiles = stop.findViewById(R.id.stop_zoom_tileview);
        RecyclerView points = stop.findViewById(R.id.stop_zoom_recycler_points);
        // The description and the points arrive after the zip is read; a second of looper lets
        // them in.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(detail(stop).contains("The painting, oil on canvas, 1890"));
        assertEquals(3, points.getChildCount()); // the description, then the two points

        // The list is the description then the two points, so index 2 is the second point, the
        // window.
        points.getChildAt(2).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertTrue(detail(stop).contains("The window, top right"));
        // zoomed on the top right quarter of the 512 x 256 image
        assertTrue(tiles.getScale() > 2);
        // Top right: no vertical scroll, and the horizontal scroll reaches the image's right edge,
        // its scaled width less the view's width, e.g. at scale 3 on a 400 px view, 1536 - 400 =
        // 1136.
        assertEquals(0, tiles.getScrollY());
        assertEquals((int) (512 * tiles.getScale()) - tiles.getWidth(), tiles.getScrollX());
        // the right tile of the full-size level, from the zip, drawn at that scale
        Canvas canvas = new Canvas(Bitmap.createBitmap(tiles.getWidth(), tiles.getHeight(), Bitmap.Config.ARGB_8888));
        // Tiles decode off the main thread, so the canvas is redrawn up to 50 times until a bitmap
        // appears in its draw log.
        for (int i = 0; i < 50 && !shadowOf(canvas).getDescription().contains("Bitmap at"); i++) {
            tiles.draw(canvas);
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // At full size the image is two 256 px tiles side by side, so the right one is drawn at x
        // = 256 × scale and as tall, e.g. 768.0 at scale 3.
        float size = 256 * tiles.getScale();
        assertTrue(shadowOf(canvas).getDescription().contains("Bitmap at (" + size + ",0.0) with height=" + size));
    }

    @Test
    public void zoomWithAudioHidesItsPointsAndCentersEachAtItsTime() throws Exception {
        // The audio lasts 10 s, so a timeline position of 200 thousandths is 2 s and 500 is 5 s.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10_000, 0));
        Activity stop = StopActivityTest.opened(TourActivityTest.playedTour("The media"), "The painting told");
        MyTileView tiles = stop.findViewById(R.id.stop_zoom_tileview);
        // With an audio the list of points is hidden.
        assertFalse(stop.findViewById(R.id.stop_zoom_recycler_points).isShown());
        View play = stop.findViewById(R.id.mediacontroller_playButton);
        assertTrue("the audio is ready", play.isShown());
        play.performClick(); // paused, to look at each point

        played(stop, 200); // 2 s: the signature, bottom left
        // Bottom left: no horizontal scroll, and some vertical scroll.
        assertEquals(0, tiles.getScrollX());
        assertTrue(tiles.getScrollY() > 0);

        played(stop, 500); // 5 s: the window, top right
        assertTrue(tiles.getScrollX() > 0);
        assertEquals(0, tiles.getScrollY());
    }

    /** Moves the audio's timeline to that thousandth of its length, as a visitor drags it, and waits for the view to follow. */
    private static void played(Activity stop, int thousandths) {
        SeekBar timeline = stop.findViewById(R.id.mediacontroller_timelineSeekBar);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(timeline).getOnSeekBarChangeListener();
        // A whole drag is replayed: start, a change with fromUser true as a visitor's own move
        // sends, then stop.
        listener.onStartTrackingTouch(timeline);
        listener.onProgressChanged(timeline, thousandths, true);
        listener.onStopTrackingTouch(timeline);
        // 3 s let the view finish moving to the point.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    }

    /**
     * The detail is the last HTML handed to the web view.
     */
    private static String detail(Activity stop) {
        return shadowOf((WebView) stop.findViewById(R.id.stop_zoom_text_description)).getLastLoadDataWithBaseURL().data;
    }
}
