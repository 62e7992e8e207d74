/*
 * A visitor adds a stop to the favorites from its card's plus menu, sees it in the favorites list
 * with its tour, opens it from there and removes it, and then finds the list empty. The helper
 * favorites reaches the list through the drawer of whatever screen is showing. It is called twice,
 * once from each stop screen. The media player is given a duration before each test so that the
 * audio card can prepare.
 */
package com.aldenor.orpheodroidui.favorites;

import android.app.Activity;
import android.view.Menu;
import android.widget.ListView;

import androidx.appcompat.view.menu.MenuBuilder;

import com.aldenor.orpheodroidui.AppStartTest;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.stop.StopActivity;
import com.aldenor.orpheodroidui.stop.StopActivityTest;
import com.aldenor.orpheodroidui.stop.StopFragment;
import com.aldenor.orpheodroidui.stop.card.StopCardTest;
import com.aldenor.orpheodroidui.tours.details.TourActivityTest;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The favorites, as a visitor adds them on a card stop, opens and removes them.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesActivityTest {

    /**
     * Sample content rule, applied around each test, from which the played tour is built.
     */
    @Rule
    public AppStartTest.SampleContent sampleContent = new AppStartTest.SampleContent();

    /**
     * Every data source is reported as lasting 10,000 ms with no preparation delay, before any
     * card is opened.
     */
    @Before
    public void audioLastsTenSeconds() {
        // the decoder is a device: the card's audio lasts ten seconds
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10_000, 0));
    }

    @Test
    public void favoriteAddedOnACardIsListedUnderItsTourOpensItsStopAndLeavesTheListOnceRemoved() throws Exception {
        // The cast holds because opened follows the started intent to a StopActivity.
        StopActivity card = (StopActivity) StopActivityTest.opened(TourActivityTest.playedTour("The media"), "The altarpiece");
        card.findViewById(R.id.actionbar_custom_view_plus).performClick();
        // The plus button opens a popup. The first tap on its item adds the stop.
        StopCardTest.tapPopupItem(card, "Add to favorites");

        Activity favorites = favorites(card);
        ListView list = favorites.findViewById(R.id.favorites_list);
        // The row shows the stop's title and then two further texts, in that order.
        assertEquals(List.of("The altarpiece", "Master of the choir", "1480"), AppStartTest.texts(list));
        // Row 0 is a FavoritesItem that keeps the media tour the stop was added from.
        assertEquals("tour-4-en", ((FavoritesItem) list.getItemAtPosition(0)).tour.getId());

        StopActivity favorite = (StopActivity) StopActivityTest.opened(favorites, "The altarpiece");
        assertEquals("tour-4-en-sound-card", favorite.getIntent().getStringExtra(StopFragment.ARG_STOP_ID));
        favorite.findViewById(R.id.actionbar_custom_view_plus).performClick();
        // The same popup now offers removal, because the stop is already a favorite.
        StopCardTest.tapPopupItem(favorite, "Remove from favorites");

        // The list is reopened from the removing screen's drawer and has no rows.
        assertEquals(0, ((ListView) favorites(favorite).findViewById(R.id.favorites_list)).getCount());
    }

    /** Opens the favorites from the screen's drawer, whose second item they are. */
    private static Activity favorites(Activity screen) throws Exception {
        // MenuBuilder.performItemAction runs item 1 as a tap would, so the drawer does not have to
        // be opened.
        Menu drawer = ((NavigationView) screen.findViewById(R.id.navigation_view)).getMenu();
        ((MenuBuilder) drawer).performItemAction(drawer.getItem(1), 0);
        // getNextStartedActivity removes the drawer's intent from the queue. follow then brings
        // the started screen up.
        return AppStartTest.follow(screen, shadowOf(screen).getNextStartedActivity(), "Favorites", new ArrayList<>());
    }
}
