/*
 * Tests the games tour's QR code stop by feeding decoded strings straight to the reader fragment's
 * listener, so no frame from the camera is needed. The stop is opened with the camera allowed,
 * then three reads are tried in order: a keycode address that opens nothing, a plain text that
 * opens nothing and raises a dialog, and a keycode address that opens its stop, which is then run
 * and read.
 */
package com.aldenor.orpheodroidui.stop.qrcode;

import android.app.Activity;
import android.graphics.PointF;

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
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The QR code stop of the games tour: the code of a stop opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class StopQRCodeTest {

    @Rule
    public AppStartTest.SampleContent sampleContent = new AppStartTest.SampleContent();

    @Test
    public void codeOfAKnownStopOpensItAndAnUnknownOneDoesNot() throws Exception {
        NavigationTest.cameraAllowed();
        StopActivity scan = (StopActivity) StopActivityTest.opened(TourActivityTest.playedTour("The games"), "Scan a code");
        assertNotNull(scan.findViewById(R.id.qrcode_qrdecoderview));
        // the camera decodes a code, which the reader hands to its listener
        StopQRCodeFragment reader = (StopQRCodeFragment) scan.getSupportFragmentManager().findFragmentById(R.id.stop_content);

        // Keycode 52 in the right address form still starts no activity, so the form alone is not
        // enough for a stop to open.
        reader.onQRCodeRead("http://127.0.0.1:8080/poi?keycode=52", new PointF[0]);
        assertNull(shadowOf(scan).getNextStartedActivity());
        reader.onQRCodeRead("A poster", new PointF[0]);
        assertNull(shadowOf(scan).getNextStartedActivity());
        // getLatestDialog returns the last dialog shown, so this check belongs to the plain text
        // read just before it.
        assertEquals(List.of("Invalid QR code", "This QR code is not recognised.", "OK"),
                AppStartTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));

        // Keycode 51 starts a StopActivity, which follow runs so that its page can be read for the
        // fountain's text.
        reader.onQRCodeRead("http://127.0.0.1:8080/poi?keycode=51", new PointF[0]);
        Activity fountain = AppStartTest.follow(null, shadowOf(scan).getNextStartedActivity(), "StopActivity", new ArrayList<>());
        assertTrue(StopActivityTest.html(fountain).contains("The fountain, 1890"));
    }
}
