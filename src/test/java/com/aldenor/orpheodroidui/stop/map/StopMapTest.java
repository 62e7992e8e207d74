package com.aldenor.orpheodroidui.stop.map;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.aldenor.orpheodroidui.AppStartTest;
import com.aldenor.orpheodroidui.NavigationTest;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.menu.MenuActivity;
import com.aldenor.orpheodroidui.stop.StopActivityTest;
import com.aldenor.orpheodroidui.stop.geocaching.StopGeocachingTest;
import com.aldenor.orpheodroidui.stop.map.tileview.MyTileView;
import com.aldenor.orpheodroidui.stop.map.tileview.maplist.MapListFragment;
import com.aldenor.orpheodroidui.tours.details.TourActivityTest;
import com.qozix.tileview.markers.MarkerLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The castle's tile maps: a marker for each located stop of the chosen floor, which opens its stop, the visitor's
 * position, and the rooms' map whose keep lists its stops.
 */
@RunWith(RobolectricTestRunner.class)
public class StopMapTest {

    @Rule
    public AppStartTest.SampleContent sampleContent = new AppStartTest.SampleContent();

    @Test
    public void mapMarksTheLocatedStopsOfTheChosenFloorAtTheirPlaceAndAMarkerOpensItsStop() throws Exception {
        MenuActivity menu = TourActivityTest.playedTour("The castle");
        MyTileView map = menu.findViewById(R.id.stop_map_tileview);
        // x and y in percent of the 512 x 384 px plan, y from its bottom
        assertEquals(Map.of("The gate", List.of(256, 353), "The great hall", List.of(179, 161), "The kitchen", List.of(368, 180)), markers(map));

        // its tiles, from the zip: at that scale, the 2 x 2 tiles of the full-size level
        float size = 256 * map.getScale();
        // Must match the shadow canvas's description, which prints floats. For example, a scale of
        // 0.5 gives "Bitmap at (128.0,128.0)". This is the last of the 2 x 2 tiles.
        String bottomRight = "Bitmap at (" + size + "," + size + ")";
        Canvas canvas = new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888));
        // Tiles decode off the main thread, so drawing is repeated, at most 50 times, until the
        // bottom-right tile appears.
        for (int i = 0; i < 50 && !shadowOf(canvas).getDescription().contains(bottomRight); i++) {
            map.draw(canvas);
            idle();
        }
        assertTrue(shadowOf(canvas).getDescription().contains(bottomRight));

        // the floor selector, opened, offers both floors; the first floor shows its own stops only
        menu.findViewById(R.id.floor_selector_trigger).performClick();
        // The top floor is listed first.
        assertEquals(List.of("1", "0"), AppStartTest.texts(menu.findViewById(R.id.floor_selector_floors)));
        NavigationTest.tap(menu, "1");
        // Changing floors swaps the markers later, so this waits until the chapel's marker is
        // there.
        for (int i = 0; i < 50 && !markers(map).containsKey("The chapel"); i++) {
            idle();
        }
        // The chapel sits at the great hall's place on the other floor. Only the chosen floor's
        // markers are shown, so the two never collide.
        assertEquals(Map.of("The chapel", List.of(179, 161), "The lord's chamber", List.of(358, 138)), markers(map));

        Activity chapel = StopActivityTest.opened(menu, "The chapel");
        assertTrue(StopActivityTest.html(chapel).contains("The chapel above the great hall"));
    }

    @Test
    public void visitorsMarkerFollowsTheirLocationWithItsAccuracy() throws Exception {
        // Location access is granted before the tour is played.
        LocationManager locations = StopGeocachingTest.locationAllowed();
        MenuActivity menu = TourActivityTest.playedTour("The castle");
        MyTileView map = menu.findViewById(R.id.stop_map_tileview);

        // the plan spans 48.8500-48.8510 N, 2.3000-2.3020 E: near its centre, then near its bottom left
        located(map, locations, 48.85055, 2.30105, List.of(268, 173));
        // A second place, far from the first, shows that the marker moves with each new fix and
        // not only on the first one.
        located(map, locations, 48.8502, 2.3004, List.of(102, 308));

        // its accuracy, 5 m, is a circle around the dot, in pixels of the plan (146 m wide)
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        // The shadow canvas records drawing calls, so a 10 x 10 bitmap is enough even though the
        // circle is larger.
        visitor(map).draw(canvas);
        float[] width = new float[1];
        // The plan's width in metres along its bottom edge, about 146 m. So 5 m is 5 * 512 / 146,
        // about 17.5 px.
        Location.distanceBetween(48.85, 2.30, 48.85, 2.302, width);
        assertEquals(5 * 512 / width[0], shadowOf(canvas).getDrawnCircle(0).radius, 0.01);
    }

    @Test
    public void roomsMapListsTheStopsOfTheKeepWhichOpenFromTheList() throws Exception {
        MenuActivity menu = TourActivityTest.playedTour("The castle");
        NavigationTest.tap(menu, "Rooms");
        View rooms = tab(menu, MapListFragment.class);
        assertEquals(Map.of("The gate", List.of(256, 353), "The keep", List.of(256, 172)), markers(rooms.findViewById(R.id.stop_map_tileview)));

        NavigationTest.tap(menu, "The keep");
        assertEquals(List.of("The great hall", "The kitchen", "The chapel", "The lord's chamber"),
                AppStartTest.texts(rooms.findViewById(R.id.map_list_viewpager)));
        ((ViewGroup) rooms.findViewById(R.id.map_list_viewpager)).getChildAt(2).performClick();
        // Robolectric only records the started intent, so it is followed by hand to get the stop.
        Activity chapel = AppStartTest.follow(null, shadowOf(menu).getNextStartedActivity(), "StopActivity", new ArrayList<>());
        assertTrue(StopActivityTest.html(chapel).contains("The chapel above the great hall"));
    }

    /** The stops that the map's markers open, each with the place of the marker on the plan, in its pixels. */
    private static Map<String, List<Integer>> markers(MyTileView map) throws InterruptedException {
        idle();
        Map<String, List<Integer>> marked = new TreeMap<>();
        ViewGroup layer = map.getMarkerLayout();
        for (int i = 0; i < layer.getChildCount(); i++) {
            Marker marker = (Marker) layer.getChildAt(i);
            if (marker.isShown() && marker.stop != null) {
                marked.put(marker.stop.getTitle(), place(marker));
            }
        }
        return marked;
    }

    /** Waits for the visitor's marker to reach that place on the plan while the GPS reports that location. */
    private static void located(MyTileView map, LocationManager locations, double latitude, double longitude, List<Integer> place) throws Exception {
        // The location is simulated again on each round, at most 50 times. Each call to visitor
        // runs the looper once more.
        for (int i = 0; i < 50 && (visitor(map) == null || !place(visitor(map)).equals(place)); i++) {
            shadowOf(locations).simulateLocation(StopGeocachingTest.location(latitude, longitude));
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Thread.sleep(20); // the fused provider asks Google Play services from its thread
        }
        assertEquals(place, place(visitor(map)));
    }

    /**
     * Returns the first marker of the visitor's position, or null if there is none yet.
     */
    private static MarkerUserPosition visitor(MyTileView map) throws InterruptedException {
        idle();
        ViewGroup layer = map.getMarkerLayout();
        for (int i = 0; i < layer.getChildCount(); i++) {
            if (layer.getChildAt(i) instanceof MarkerUserPosition) {
                return (MarkerUserPosition) layer.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * The marker layout's x and y, in pixels of the plan.
     */
    private static List<Integer> place(View marker) {
        MarkerLayout.LayoutParams place = (MarkerLayout.LayoutParams) marker.getLayoutParams();
        return List.of(place.x, place.y);
    }

    /**
     * Returns null if no fragment of that type is attached.
     */
    private static View tab(MenuActivity menu, Class<? extends Fragment> type) {
        for (Fragment fragment : menu.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        return null;
    }

    /**
     * Runs 100 ms of the main looper, then sleeps in real time so background threads can hand on
     * their results.
     */
    private static void idle() throws InterruptedException {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Thread.sleep(20);
    }
}
