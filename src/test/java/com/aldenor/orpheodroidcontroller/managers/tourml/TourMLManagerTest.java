/*
 * Queries the TourMLManager singleton against the sample tour and application read from test
 * resources. The tests cover stop lookup by id, keycode and view, the next stops, property reading
 * with case-insensitive names and defaults, asset and source resolution, slideshow images, and the
 * application's home and menu blocks. setUp rereads both files before each test, so no test sees
 * another's changes to the model, but the manager instance itself is shared.
 */
package com.aldenor.orpheodroidcontroller.managers.tourml;

import com.aldenor.orpheodroidcontroller.TourMLFiles;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidmodel.tourml.Tour;
import com.aldenor.orpheodroidmodel.tourml.extended.Application;
import com.aldenor.orpheodroidutils.slideshow.Image;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TourMLManagerTest {

    private final TourMLManager manager = TourMLManager.getInstance();
    private Tour tour;
    private Application application;

    @Before
    public void setUp() throws Exception {
        tour = TourMLFiles.read(Tour.class, "tour.xml");
        application = TourMLFiles.read(Application.class, "application.xml");
    }

    @Test
    public void stopsAreFoundByIdKeycodeAndView() {
        assertEquals("stop-2", manager.getStopById(tour, "stop-2").getId());
        assertNull(manager.getStopById(tour, "stop-9"));
        // Keycode 12 matches stop-1, whose KEYCODE property reads "12" in the property test below.
        assertEquals("stop-1", manager.getStopByKeycode(tour, 12).getId());
        assertNull("a keycode that is not a number matches nothing", manager.getStopByKeycode(tour, 2));
        assertEquals("stop-2", manager.getStopByView(tour, "poi html".toLowerCase()).getId());
    }

    @Test
    public void nextStopsFollowTheConnectionsAndLeaveBagItemsOut() {
        List<Stop> next = manager.getNextStops(tour, manager.getStopById(tour, "stop-1"));

        assertEquals(1, next.size());
        assertEquals("stop-2", next.get(0).getId());
        assertTrue(manager.getNextStops(tour, manager.getStopById(tour, "stop-2")).isEmpty());
    }

    @Test
    public void propertiesAreReadByNameWhateverItsCase() {
        Stop stop = manager.getStopById(tour, "stop-1");

        // The upper-case name finds the same property that the next line reaches with a lower-case
        // name given in a one-element list.
        assertEquals("12", manager.getProperty(stop, "KEYCODE"));
        assertEquals("12", manager.getProperty(stop, Collections.singletonList("keycode")));
        assertNull(manager.getIntProperty(manager.getStopById(tour, "stop-2"), "keycode"));
        assertNull("a transparent colour is no colour", manager.getColorProperty(stop, "poi_color"));
        // Colour properties are read from a tour as well as from a stop; tour_color comes back as
        // its parsed Integer value.
        assertEquals(Integer.valueOf(-65536), manager.getColorProperty(tour, "tour_color"));
        assertTrue(manager.isProperty(tour, "tour_triggering"));
        assertFalse(manager.isProperty(tour, "tour_missing"));
        // A tour reference from the application lacks tour_missing, so the given default is
        // returned instead of null.
        assertEquals("default", manager.getProperty(application.getTourRefList().get(0), "tour_missing", "default"));
    }

    @Test
    public void assetsAndSourcesAreFoundThroughTheirReferences() {
        Stop stop = manager.getStopById(tour, "stop-1");

        // Assets are looked up from the stop by a name: audio gives asset audio-1, image gives the
        // URI of that asset's source, and a name the stop lacks gives null.
        assertEquals("audio-1", manager.getAsset(tour, stop, "audio").getId());
        assertEquals("http://localhost/media/entree.jpg", manager.getSource(tour, stop, "image").getUri());
        assertNull(manager.getSource(tour, stop, "video"));
        assertEquals("http://localhost/media/cover.jpg", manager.getSource(tour, "tour_image").getUri());
        assertEquals("logo", manager.getAsset(application, "logo").getId());

        // The stop's slideshow yields a single Image, whose title and timecode are read from the
        // tour.
        List<Image> images = manager.getImages(tour, stop);
        assertEquals(1, images.size());
        assertEquals("Le hall", images.get(0).title);
        assertEquals(5000, images.get(0).timecode);
    }

    @Test
    public void applicationBlocksAndToursAreLookedUp() {
        // getTourRefByIndex takes no application and reads the one set here, so this call has to
        // come before it.
        manager.setCurrentApplication(application);

        assertTrue(manager.hasHome(application));
        assertTrue(manager.hasHomeAction(application, "TOURS"));
        assertTrue("a block without action is a NONE block", manager.hasHomeAction(application, "NONE"));
        assertTrue(manager.hasMenuAction(application, "LANGUAGES"));
        assertFalse(manager.hasMenuAction(application, "TOURS"));
        assertEquals("tour-en-1", manager.getTourRefByIndex(1).get(0).getId());
        assertEquals("tour-fr-1", manager.getTourRef(application, "tour-fr-1").getId());
    }
}
