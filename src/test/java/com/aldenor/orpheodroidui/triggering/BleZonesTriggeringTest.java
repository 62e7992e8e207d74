package com.aldenor.orpheodroidui.triggering;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanSettings;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.aldenor.blesdk.IBeaconScans;
import com.aldenor.blesdk.service.BleScanService;
import com.aldenor.orpheodroidui.AppStartTest;
import com.aldenor.orpheodroidui.NavigationTest;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.menu.MenuActivity;
import com.aldenor.orpheodroidui.stop.StopActivityTest;
import com.aldenor.orpheodroidui.tours.details.BaseTourActivity;
import com.aldenor.orpheodroidmodel.TourState;
import com.aldenor.orpheodroidui.tours.details.TourActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The gardens, a tour whose stops are in the zones of the BLE triggering API, on a build that triggers by them: at its
 * start the app loads the site's zones, beacons and triggers from the API (its stand-in serves stubs/ble-api) and scans
 * the beacons; a zone's beacon coming near enters the zone, which asks whether to open its stop (poi_zone_id).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mcc931")
public class BleZonesTriggeringTest {

    /**
     * The folder for a copy of the content that one test changes.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Process server;
    private Process api;
    private BleScanService scanner;

    @Before
    public void startServers() throws Exception {
        // Bluetooth's permissions are granted at the install, the location's by the visitor at a former start
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_FINE_LOCATION);
        server = AppStartTest.startedWithTheSampleContent();
        // The API listens on the port of the app's own base URL, so the app reaches it there.
        api = AppStartTest.serve("stubs/ble-api", Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.ble_triggering_rs_base_url)).getPort());
        // the device's Bluetooth is on; the system hands the scan service to the app when it binds it
        Application app = RuntimeEnvironment.getApplication();
        ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().enable();
        // The app's binding of the scan service gets this instance's binder.
        scanner = Robolectric.setupService(BleScanService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, BleScanService.class),
                new ComponentName(app, BleScanService.class), scanner.onBind(null));
    }

    @After
    public void stopServers() {
        // The scanner goes first, so it no longer works against the servers being stopped.
        scanner.onDestroy();
        api.destroy();
        server.destroy();
    }

    @Test
    public void beaconComingNearOpensTheStopOfItsZone() throws Exception {
        MenuActivity gardens = TourActivityTest.playedTour("The gardens");

        // Two signals of the rose garden's beacon, minor 1, both near enough to enter its zone.
        Activity popup = AppStartTest.follow(null, beacon(1, -65, -60), "TriggerPopupActivity", new ArrayList<>());
        assertEquals(List.of("Content nearby", "The rose garden"), AppStartTest.texts(popup.getWindow().getDecorView()));
        Activity roses = GpsTriggeringTest.openedFromPopup(popup, gardens);
        assertTrue(StopActivityTest.html(roses).contains("two hundred kinds of roses"));
    }

    @Test
    public void leavingTheZoneClosesItsPopupAndNotification() throws Exception {
        MenuActivity gardens = TourActivityTest.playedTour("The gardens");
        Activity popup = AppStartTest.follow(null, beacon(2, -65, -60), "TriggerPopupActivity", new ArrayList<>());
        NotificationManager notifications = (NotificationManager) gardens.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("The maze", shadowOf(notifications).getNotification(132).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // once weaker than the trigger's -85 dBm
        assertNull(beacon(2, -80, -90));
        assertNull(beacon(2, -90));
        assertTrue(popup.isFinishing());
        assertNull(shadowOf(notifications).getNotification(132));
    }

    @Test
    public void apiDownAtTheFirstStartTheBundledZonesAreUsed() throws Exception {
        api.destroy();
        // The API is surely down before the tour plays and the zones are asked for.
        api.waitFor();
        TourActivityTest.playedTour("The gardens");

        // the copy bundled with the app (assets/triggering) was made before the maze had its beacon
        assertNull(beacon(2, -65, -60));
        Activity popup = AppStartTest.follow(null, beacon(1, -65, -60), "TriggerPopupActivity", new ArrayList<>());
        assertEquals("The rose garden", AppStartTest.texts(popup.getWindow().getDecorView()).get(1));
    }

    @Test
    public void apiDownTheZonesSavedAtTheFormerStartAreUsed() throws Exception {
        // A first run with the API up, at which the app saves the zones.
        NavigationTest.englishHome(new ArrayList<>());
        api.destroy();
        api.waitFor();
        TourActivityTest.playedTour("The gardens");

        Activity popup = AppStartTest.follow(null, beacon(2, -65, -60), "TriggerPopupActivity", new ArrayList<>());
        assertEquals("The maze", AppStartTest.texts(popup.getWindow().getDecorView()).get(1));
    }

    @Test
    public void tourPlaysOnceABeaconOfTheSiteHasBeenSeenWhenTheThemeAsksTheVisitorsToBeThere() throws Exception {
        // The content server is started again on a copy in which the app's configuration asks for
        // the visitors on the site.
        server.destroy();
        server.waitFor();
        File content = folder.newFolder("content");
        NavigationTest.copy(new File("stubs/content").toPath(), content.toPath());
        Path app = content.toPath().resolve("app/app-demo");
        Files.writeString(app, Files.readString(app).replace("<!-- debug config -->",
                "<tourml:Property tourml:name=\"site_attendance_check\">true</tourml:Property>"));
        server = AppStartTest.serve(content.getPath());

        List<String> screens = new ArrayList<>();
        BaseTourActivity detail = TourActivityTest.tourDetail(TourActivityTest.toursScreen(screens), "The gardens", screens);
        detail.findViewById(R.id.tour_item_action).performClick();
        // The first tap downloads the tour.
        TourActivityTest.await(detail, TourState.DOWNLOADED);
        detail.findViewById(R.id.tour_item_action).performClick();
        // The second tap only shows the dialog, as no beacon of the site was seen yet.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(detail).getNextStartedActivity());

        // the rose garden's beacon, too far to enter its zone, tells that the visitor is on the site
        assertNull(beacon(1, -80));
        // The third tap, once the beacon was seen, plays the tour.
        detail.findViewById(R.id.tour_item_action).performClick();
        assertTrue(AppStartTest.follow(detail, shadowOf(detail).getNextStartedActivity(), "Menu", screens) instanceof MenuActivity);
    }

    /** The scanner receives these signals of a beacon of the gardens; what the app starts then. */
    private static Intent beacon(int minor, int... rssis) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // Only the first scan callback hears the signals; with none registered the iterator
        // throws.
        ScanCallback scan = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();
        for (int rssi : rssis) {
            scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, IBeaconScans.scan(adapter, 13, minor, -59, rssi));
        }
        // the zone is entered or left once the beacons have said so for a second
        Intent started = null;
        // At most 30 rounds of 100 ms, 3 s, so a null costs the whole wait.
        for (int i = 0; i < 30 && started == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
            started = shadowOf(app).getNextStartedActivity();
        }
        return started;
    }
}
