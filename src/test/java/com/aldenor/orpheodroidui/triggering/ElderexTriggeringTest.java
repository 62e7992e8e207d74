package com.aldenor.orpheodroidui.triggering;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanSettings;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.aldenor.blesdk.IBeaconScans;
import com.aldenor.orpheodroidui.AppStartTest;
import com.aldenor.orpheodroidui.NavigationTest;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.menu.MenuActivity;
import com.aldenor.orpheodroidui.stop.StopActivity;
import com.aldenor.orpheodroidui.stop.StopActivityTest;
import com.aldenor.orpheodroidui.tours.details.TourActivityTest;
import com.elderex.beacon.service.UBeaconService;
import com.elderex.beacon.startup.StartupBroadcastReceiver;
import com.elderex.indoorlocation.ElderexIndoorLocationSDK;
import com.elderex.indoorlocation.implementation.service.ElderexIndoorLocationService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The indoor visit, a tour whose stops are in the zones of the Elderex venue, on a build that triggers by the Elderex
 * indoor location: the SDK loads the venue of its namespace from the stand-in (stubs/venue) and ranges the beacons that
 * the BLE scanner hears; the position found in a zone asks whether to open its stop (poi_zone_id), once per stop.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mcc961")
public class ElderexTriggeringTest {

    private static final int VENUE_PORT = 8096;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Process server;
    private Process venue;
    private File venueFolder;

    @Before
    public void startServers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().enable();
        venueFolder = folder.newFolder("venue");
        NavigationTest.copy(new File("stubs/venue").toPath(), venueFolder.toPath());
        venue = AppStartTest.serve(venueFolder.getPath(), VENUE_PORT);
        // the SDK's settings: its server is the stand-in, and it logs the positions
        app.getSharedPreferences("com.elderex.indoorlocation.PREFERENCE_ELDEREX", Context.MODE_PRIVATE).edit()
                .putString("server_url", "http://127.0.0.1:" + VENUE_PORT)
                .putBoolean("ElderexIndoorLocationManagerloggingPositionsForAnalyticsEnabled", true).commit();
        // a new process: a new SDK, whose services the system hands to it
        ReflectionHelpers.setStaticField(ElderexIndoorLocationSDK.class, "sharedInstance", null);
        ReflectionHelpers.setStaticField(com.elderex.indoorlocation.implementation.ElderexIndoorLocationSDK.class, "application", null);
        for (Class<? extends Service> service : List.of(ElderexIndoorLocationService.class, UBeaconService.class)) {
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, service), new ComponentName(app, service),
                    Robolectric.setupService(service).onBind(null));
        }
        server = AppStartTest.startedWithTheSampleContent();
    }

    @After
    public void stopServers() {
        // the SDK no longer ranges nor locates: the next test's process starts its own
        ElderexIndoorLocationSDK.getSharedInstance(RuntimeEnvironment.getApplication()).getIndoorLocationManager().stop();
        venue.destroy();
        server.destroy();
    }

    @Test
    public void walkingFromTheHallToTheGalleryAndBackOpensEachRoomsStopOnce() throws Exception {
        MenuActivity visit = TourActivityTest.playedTour("The indoor visit");

        ActivityController<StopActivity> hall = opened(visit, walk(1, 3), "The entrance hall");
        assertTrue(StopActivityTest.html(hall.get()).contains("coffered ceiling"));
        // the visitor leaves the hall's stop and walks on to the gallery, then back to the hall
        hall.pause().stop().destroy();
        ActivityController<StopActivity> gallery = opened(visit, walk(4, 2), "The gallery");
        assertTrue(StopActivityTest.html(gallery.get()).contains("Lyre Player"));
        gallery.pause().stop().destroy();
        assertNull("the hall's stop once", walk(1, 3));
    }

    /** The popup of the zone entered says its stop's title; tapped, the stop opens. */
    private static ActivityController<StopActivity> opened(MenuActivity menu, Intent popupIntent, String title) throws Exception {
        Activity popup = AppStartTest.follow(null, popupIntent, "TriggerPopupActivity", new ArrayList<>());
        assertEquals(List.of("Content nearby", title), AppStartTest.texts(popup.getWindow().getDecorView()));
        popup.findViewById(R.id.popup_triggering_layout_content).performClick();
        ShadowLooper.idleMainLooper();
        return Robolectric.buildActivity(StopActivity.class, shadowOf(menu).getNextStartedActivity()).setup();
    }

    /** Scan cycles in which beacon 100/near is heard strongly and 100/far faintly; the popup that the app starts then. */
    private static Intent walk(int near, int far) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        Intent started = null;
        // the beacons of the room left are forgotten after the SDK's timeout (3 s of the device's clock)
        for (int cycle = 0; cycle < 60 && started == null; cycle++) {
            // the SDK scans once its venue is loaded
            for (ScanCallback scan : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
                scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, IBeaconScans.scan(adapter, 100, near, -59, -55));
                scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, IBeaconScans.scan(adapter, 100, far, -59, -85));
            }
            ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            started = shadowOf(app).getNextStartedActivity();
        }
        return started;
    }
}
