package com.aldenor.orpheodroidui.stop.ar;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.view.ViewGroup;

import com.aldenor.orpheodroidui.AppStartTest;
import com.aldenor.orpheodroidui.NavigationTest;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.stop.StopActivity;
import com.aldenor.orpheodroidui.stop.StopActivityTest;
import com.aldenor.orpheodroidui.stop.StopFragment;
import com.aldenor.orpheodroidui.stop.geocaching.StopGeocachingTest;
import com.aldenor.orpheodroidui.tours.details.TourActivityTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The AR stop of the games tour: a marker over each of its next stops that lies in front of the camera.
 */
@RunWith(RobolectricTestRunner.class)
public class StopARTest {

    @Rule
    public AppStartTest.SampleContent sampleContent = new AppStartTest.SampleContent();

    @Test
    public void poiEastOfTheUserIsRightOfTheScreenCentreWhenFacingNorth() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // both permissions are granted before the AR screen opens
        NavigationTest.cameraAllowed();
        LocationManager locations = StopGeocachingTest.locationAllowed();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        // a rotation vector sensor is added so the AR screen has one to listen to
        shadowOf(sensors).addSensor(rotation);
        StopActivity ar = (StopActivity) StopActivityTest.opened(TourActivityTest.playedTour("The games"), "Around you");

        // 111 m south and 37 m west of the fountain, 111 m north of the gate
        shadowOf(locations).simulateLocation(StopGeocachingTest.location(48.8590, 2.2945));
        // the phone upright, its camera facing north: a quarter turn about the east axis
        float quarter = (float) Math.sin(Math.PI / 4);
        // A rotation vector is (x, y, z, cos θ/2) with x = sin θ/2 about the east axis. For θ =
        // 90° both are sin 45° ≈ 0.7071, so quarter serves for both.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(rotation, new float[]{quarter, 0, 0, quarter}).build());
        ShadowLooper.idleMainLooper();

        // the fountain is right of the centre; the gate, behind the visitor, is not shown
        ViewGroup frame = ar.findViewById(R.id.activity_ar);
        // the overlay is the frame's last child, drawn over the camera
        AROverlayView overlay = (AROverlayView) frame.getChildAt(frame.getChildCount() - 1);
        // one marker: the gate, behind the camera, gets none
        assertEquals(1, overlay.getChildCount());
        ARMarkerView fountain = (ARMarkerView) overlay.getChildAt(0);
        assertEquals("The fountain", fountain.arPoint.getName());
        int x = ((ViewGroup.MarginLayoutParams) fountain.getLayoutParams()).leftMargin;
        // leftMargin is the marker's x; the message gives both numbers when it fails
        assertTrue(x + " of " + overlay.getWidth(), x > overlay.getWidth() / 2);
        // its marker opens it
        fountain.performClick();
        assertEquals("tour-5-en-fountain", shadowOf(ar).getNextStartedActivity().getStringExtra(StopFragment.ARG_STOP_ID));
    }
}
