/*
 * Checks the card stop of the media tour under Robolectric, as a visitor reaches it from a played
 * tour's menu. The test opens the stop, checks its cartel and nearby list among the window's
 * texts, and then follows its list and its gallery. Before each test, the media player shadow
 * reports every audio source as ten seconds long. tapPopupItem is a public helper for other tests:
 * it runs the main looper and then clicks the row of the latest popup that shows the title.
 */
package com.aldenor.orpheodroidui.stop.card;

import android.app.Activity;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.aldenor.orpheodroidui.AppStartTest;
import com.aldenor.orpheodroidui.NavigationTest;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.menu.MenuActivity;
import com.aldenor.orpheodroidui.stop.StopActivity;
import com.aldenor.orpheodroidui.stop.StopActivityTest;
import com.aldenor.orpheodroidui.stop.StopFragment;
import com.aldenor.orpheodroidui.tours.details.TourActivityTest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The card stop of the media tour, as a visitor uses it.
 */
@RunWith(RobolectricTestRunner.class)
public class StopCardTest {

    /**
     * Loads the sample tours that the menu and the stop read.
     */
    @Rule
    public AppStartTest.SampleContent sampleContent = new AppStartTest.SampleContent();

    /**
     * Without a media info provider, the shadow player has no duration for the card's audio
     * source.
     */
    @Before
    public void audioLastsTenSeconds() {
        // the decoder is a device: the card's audio lasts ten seconds
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10_000, 0));
    }

    @Test
    public void cardShowsItsCartelItsListAndAGalleryOpeningWithItsVideo() throws Exception {
        MenuActivity menu = TourActivityTest.playedTour("The media");
        StopActivity card = (StopActivity) StopActivityTest.opened(menu, "The altarpiece");
        // containsAll ignores order and extra texts, so it only checks that these five texts
        // appear somewhere in the window.
        assertTrue(AppStartTest.texts(card.getWindow().getDecorView()).containsAll(List.of("Master of the choir", "1480", "Nearby", "The choir", "The organ show")));

        // its list opens its stops; its gallery begins with its video
        NavigationTest.tap(card, "The choir");
        // The tap only records the intent, and the stop id it carries names the tapped stop of the
        // list.
        assertEquals("tour-4-en-sound-audio", shadowOf(card).getNextStartedActivity().getStringExtra(StopFragment.ARG_STOP_ID));
        ViewPager gallery = card.findViewById(R.id.stop_audio_viewpager);
        // Pages are found by a tag equal to their position, so tag 0 is the gallery's first page,
        // the video.
        gallery.findViewWithTag(0).performClick();
        assertEquals("Poi VIDEO", shadowOf(card).getNextStartedActivity().getStringExtra(StopActivity.EXTRA_STOP_TYPE));
        // Reaching item 1 shows that the gallery has at least two pages.
        gallery.setCurrentItem(1); // then its image
        assertEquals(1, gallery.getCurrentItem());
    }

    /** Taps the item of that title in the popup menu that the screen shows. */
    public static void tapPopupItem(Activity screen, String title) {
        // Runs pending main-thread work so that the popup exists before it is looked up.
        ShadowLooper.idleMainLooper();
        // Throws ClassCastException if the latest popup's content is not a ListView.
        ListView items = (ListView) shadowOf(screen.getApplication()).getLatestPopupWindow().getContentView();
        // Only rows that are laid out as children are searched.
        for (int i = 0; i < items.getChildCount(); i++) {
            if (AppStartTest.texts(items.getChildAt(i)).contains(title)) {
                items.performItemClick(items.getChildAt(i), i, items.getItemIdAtPosition(i));
                return;
            }
        }
        // The failure lists every text of the popup to show what was offered.
        throw new AssertionError("no " + title + " in " + AppStartTest.texts(items));
    }
}
