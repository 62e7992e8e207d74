/*
 * Robolectric tests that walk the games tour's geocaching stop with simulated GPS fixes. Each test
 * first grants the location permission and turns the GPS provider on through locationAllowed, then
 * opens the "Treasure hunt" stop from the played tour. distanceReported keeps feeding one fix and
 * advancing the main looper until the stop's distance view shows a figure in metres. The first
 * test then moves the fix closer and polls until the stop starts the next activity. The second
 * test denies the permission at first, then hands the stop a granted result by hand.
 * locationAllowed and location are public static so that other tests can reuse them.
 */
package com.aldenor.orpheodroidui.stop.geocaching;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.aldenor.orpheodroidui.AppStartTest;
import com.aldenor.orpheodroidui.GooglePlayServices;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.stop.StopActivity;
import com.aldenor.orpheodroidui.stop.StopActivityTest;
import com.aldenor.orpheodroidui.tours.details.TourActivityTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The geocaching stop of the games tour: the distance to its target stop, which opens when the visitor is near.
 */
@RunWith(RobolectricTestRunner.class)
public class StopGeocachingTest {

    /**
     * Supplies the sample content through a JUnit rule, so the played tour and its stops come from
     * it in each test.
     */
    @Rule
    public AppStartTest.SampleContent sampleContent = new AppStartTest.SampleContent();

    @Test
    public void reportsTheDistanceToItsTargetAndOpensItWhenNear() throws Exception {
        // Granted before the stop opens, so this test takes the path where no permission request
        // is made.
        LocationManager locations = locationAllowed();
        StopActivity hunt = (StopActivity) StopActivityTest.opened(TourActivityTest.playedTour("The games"), "Treasure hunt");
        assertTrue(AppStartTest.texts(hunt.getWindow().getDecorView()).contains("Walk to the fountain"));

        // One thousandth of a degree of latitude is about 111 m. The fix fed here is 0.0009°
        // (about 100 m) south of the one fed below, which is why the two positions read 111 m and
        // 11 m.
        assertEquals("111 m", distanceReported(locations, hunt));

        // 11 m from it, within its radius
        Intent next = null;
        // At most 50 rounds, and the loop ends as soon as the stop has started an activity. The
        // fix is sent again each round because one fix may arrive before the provider's request is
        // in place.
        for (int i = 0; i < 50 && next == null; i++) {
            shadowOf(locations).simulateLocation(location(48.8599, 2.2950));
            // Advancing the main looper's clock by a second lets requests that are timed at
            // intervals come due and deliver the fix.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            // Gives the background thread time to run, for the same reason as in distanceReported.
            Thread.sleep(20);
            next = shadowOf(hunt).getNextStartedActivity();
        }
        // Turns the captured intent into the activity it starts, which must be a StopActivity.
        Activity fountain = AppStartTest.follow(null, next, "StopActivity", new ArrayList<>());
        assertTrue(StopActivityTest.html(fountain).contains("The fountain, 1890"));
    }

    @Test
    public void asksForTheLocationThenReportsTheDistanceOnceAllowed() throws Exception {
        LocationManager locations = locationAllowed();
        // Revoked after locationAllowed granted it, so the stop opens without the permission and
        // has to ask for it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        StopActivity hunt = (StopActivity) StopActivityTest.opened(TourActivityTest.playedTour("The games"), "Treasure hunt");

        // the visitor allows it in the system's dialog
        ShadowActivity.PermissionsRequest request = shadowOf(hunt).getLastRequestedPermission();
        // The permission is granted to the application before the result is delivered, so a check
        // of the permission itself agrees with the granted result handed to the activity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        hunt.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("111 m", distanceReported(locations, hunt));
    }

    /** The distance that the hunt shows once the GPS reports the visitor 111 m south of the fountain, once a second. */
    private static String distanceReported(LocationManager locations, Activity hunt) throws InterruptedException {
        TextView distance = hunt.findViewById(R.id.stop_geocaching_distance);
        // Feeds fixes until the text ends in " m", which is when a distance is shown. After 50
        // rounds it gives up and returns whatever text is showing, so the caller's assertion fails
        // with that text.
        for (int i = 0; i < 50 && !distance.getText().toString().endsWith(" m"); i++) {
            shadowOf(locations).simulateLocation(location(48.8590, 2.2950));
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Thread.sleep(20); // the fused provider asks Google Play services from its thread
        }
        return distance.getText().toString();
    }

    /** A device whose GPS is on, which the visitor lets the app use, with Google Play services. */
    public static LocationManager locationAllowed() throws Exception {
        GooglePlayServices.installed();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return locations;
    }

    public static Location location(double latitude, double longitude) {
        // Uses the GPS provider, the same one that locationAllowed enabled.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // An accuracy of 5 m and the current time make the fix read as precise and fresh.
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        return location;
    }
}
