package com.aldenor.orpheodroidui.stop.map.mapbox;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.aldenor.orpheodroidui.AppStartTest;
import com.aldenor.orpheodroidui.NavigationTest;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.menu.MenuActivity;
import com.aldenor.orpheodroidui.stop.StopFactory;
import com.aldenor.orpheodroidui.stop.map.Marker;
import com.aldenor.orpheodroidui.stop.map.MarkerMapbox;
import com.aldenor.orpheodroidui.tours.details.TourActivityTest;
import com.mapbox.mapboxsdk.Mapbox;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/**
 * The old town's Mapbox maps. The Mapbox Maps SDK draws with a native library that exists only on Android
 * devices: here it stops at Mapbox.getInstance, when its connectivity listener asks for that library, and
 * the tests stop there too, checking what the app handed to the SDK by then.
 */
@RunWith(RobolectricTestRunner.class)
public class StopMapBoxTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Rule
    public AppStartTest.SampleContent sampleContent = new AppStartTest.SampleContent();

    @Test
    public void mapboxTabHandsTheSettingsTokenToTheSdk() {
        // Playing the tour is expected to fail with the native library missing.
        UnsatisfiedLinkError missing = assertThrows(UnsatisfiedLinkError.class, () -> TourActivityTest.playedTour("The old town"));

        // the menu builds its tabs: the map stop names a Mapbox style, so the SDK starts with the application's token
        assertTrue(Arrays.stream(missing.getStackTrace()).anyMatch(frame -> frame.getClassName().equals(StopFactory.class.getName())));
        // The token is static SDK state, set before the failure.
        assertEquals("made-up-oldtown-token", Mapbox.getAccessToken());
    }

    @Test
    public void mapNextGenTabGivesItsMapTheTokenAStylePerFloorAndTheShownFloorsMarkers() throws Exception {
        // the Mapbox tab ends the menu here (see above): the tour is played without it
        File content = folder.newFolder("content");
        // The stub content is copied, so the edit below leaves the shared stubs untouched.
        NavigationTest.copy(new File("stubs/content").toPath(), content.toPath());
        Path tour = content.toPath().resolve("tours/tour-9-en.xml");
        // The text must match the tour's XML exactly. If it does not, replace changes nothing and
        // the Mapbox tab fails first again.
        Files.writeString(tour, Files.readString(tour).replace("destId=\"tour-9-en-tab-map\"", "destId=\"none\""));
        // The tour now comes from the edited copy.
        sampleContent.serve(content.getPath());

        UnsatisfiedLinkError missing = assertThrows(UnsatisfiedLinkError.class, () -> TourActivityTest.playedTour("The old town"));
        // This time the failure comes from the next-gen map fragment, after the app has built its
        // arguments.
        assertTrue(Arrays.stream(missing.getStackTrace()).anyMatch(frame -> frame.getClassName().equals(fr.brateria.frameworks.maplibrary.MapFragment.class.getName())));

        // Keeps the last resumed menu. If none is resumed, menu stays null and the next line
        // fails.
        MenuActivity menu = null;
        for (Activity screen : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            menu = screen instanceof MenuActivity ? (MenuActivity) screen : menu;
        }
        // Assumes the streets tab is the first fragment.
        StopMapBoxCustomFragment streets = (StopMapBoxCustomFragment) menu.getSupportFragmentManager().getFragments().get(0);
        // The map fragment is held by the parent's manager, in the container shared with the
        // streets tab.
        Fragment map = streets.getParentFragmentManager().findFragmentById(R.id.map_fragment_container);
        // the floors' styles: the streets name theirs, the cellars take the application's; the account and token are the application's
        assertEquals(Map.of(0, "mapbox://styles/oldtown/ck0streets0000000000000000", -1, "mapbox://styles/oldtown/ck0oldtowndefault000000000"),
                map.getArguments().getSerializable("floorPaths"));
        assertEquals(0, map.getArguments().getInt("defaultDisplayedFloor"));
        assertEquals("made-up-oldtown-token", map.getArguments().getString("accessToken"));

        // the markers of the streets, by latitude and longitude, the belfry's with its image
        List<String> markers = new ArrayList<>();
        // Reads the private field "markers" by name, so renaming it breaks this test only at run
        // time.
        for (Marker marker : ReflectionHelpers.<List<Marker>>getField(streets, "markers")) {
            // Every marker here must be a MarkerMapbox, or the cast fails.
            markers.add(marker.stop.getId() + " " + marker.positionGPS.latitude + "," + marker.positionGPS.longitude + " " + ((MarkerMapbox) marker).getNormalBitmapKey());
        }
        assertEquals(List.of("tour-9-en-belfry 48.853,2.3499 http://127.0.0.1:8080/media/town-marker.png",
                "tour-9-en-market 48.855,2.347 DEFAULT_MARKER_IMAGE_ID"), markers);

        // the list under the map waits for a marker's tap, which only the drawn map hands on
        SlidingUpPanelLayout panel = streets.getView().findViewById(R.id.map_sliding_layout);
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, panel.getPanelState());
        assertEquals(List.of("List"), AppStartTest.texts(panel.findViewById(R.id.map_sliding_content)));
    }
}
