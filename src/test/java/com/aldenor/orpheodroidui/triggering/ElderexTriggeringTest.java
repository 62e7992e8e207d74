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
import android.widget.TextView;

import com.bluelinelabs.logansquare.LoganSquare;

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
import com.elderex.indoorlocation.logger.PositionLogBatch;
import com.elderex.indoorlocation.obfuscated.FileStorage;
import com.elderex.log.LogsService;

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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The indoor visit, a tour whose stops are in the zones of the Elderex venue, on a build that triggers by the Elderex
 * indoor location: the SDK loads the venue of its namespace from the stand-in (stubs/venue) and ranges the beacons that
 * the BLE scanner hears; the position found in a zone asks whether to open its stop (poi_zone_id), once per stop. The positions
 * are logged and posted to the stand-in (the "server_url" setting of the log service's preferences points it there).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mcc961")
public class ElderexTriggeringTest {

    /**
     * The SDK's and the log service's server_url both point to this port.
     */
    private static final int VENUE_PORT = 8096;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Process server;
    private Process venue;
    private File venueFolder;
    private ServiceController<LogsService> logs;

    @Before
    public void startServers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION);
        // The device is said to have BLE.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().enable();
        venueFolder = folder.newFolder("venue");
        // Served from a copy in the test's own folder, so that the posted.log of one test is not
        // read by the next.
        NavigationTest.copy(new File("stubs/venue").toPath(), venueFolder.toPath());
        venue = AppStartTest.serve(venueFolder.getPath(), VENUE_PORT);
        // the SDK's settings: its server is the stand-in, and it logs the positions
        app.getSharedPreferences("com.elderex.indoorlocation.PREFERENCE_ELDEREX", Context.MODE_PRIVATE).edit()
                .putString("server_url", "http://127.0.0.1:" + VENUE_PORT)
                .putBoolean("ElderexIndoorLocationManagerloggingPositionsForAnalyticsEnabled", true).commit();
        // the log service's: it posts to the stand-in too
        app.getSharedPreferences(LogsService.PREF_FILE_NAME, Context.MODE_PRIVATE).edit().putString("server_url", "http://127.0.0.1:" + VENUE_PORT).commit();
        // a new process: a new SDK, whose services the system hands to it
        ReflectionHelpers.setStaticField(ElderexIndoorLocationSDK.class, "sharedInstance", null);
        // Both SDK classes are reset, or the former test's SDK and application would be found
        // again.
        ReflectionHelpers.setStaticField(com.elderex.indoorlocation.implementation.ElderexIndoorLocationSDK.class, "application", null);
        Class<?> postman = Class.forName("com.elderex.log.Postman");
        // The Postman's state is reset, so no posting looks in progress nor queued from a former
        // test.
        ReflectionHelpers.setStaticField(postman, "postingInProgress", false);
        ReflectionHelpers.setStaticField(postman, "uploadLogTaskList", new ArrayList<>());
        ReflectionHelpers.setStaticField(postman, "postQueue", null);
        // The app's binding of either service gets the binder of a new instance.
        for (Class<? extends Service> service : List.of(ElderexIndoorLocationService.class, UBeaconService.class)) {
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, service), new ComponentName(app, service),
                    Robolectric.setupService(service).onBind(null));
        }
        // The app starts last, once the settings and bindings above are in place.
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
        // 60 scan cycles in the hall start nothing.
        assertNull("the hall's stop once", walk(1, 3));
        // the Elderex startup receiver stays on with the SDK, and the positions reached the log stand-in
        assertNotEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, RuntimeEnvironment.getApplication().getPackageManager()
                .getComponentEnabledSetting(new ComponentName(RuntimeEnvironment.getApplication(), StartupBroadcastReceiver.class)));
        // The namespace is in the posted positions, or posted() is empty and this fails.
        assertTrue(posted().contains("\"app_namespace\":\"orpheo-demo\""));
    }

    /** The debug stop of the build (custom_stop_view_names) prints each beacon that the SDK ranges. */
    @Test
    public void beaconsInRangeStopListsTheBeaconsThatTheSdkRanges() throws Exception {
        Activity beacons = StopActivityTest.opened(TourActivityTest.playedTour("The indoor visit"), "The beacons in range");
        TextView console = beacons.findViewById(R.id.console);
        // Up to 60 cycles until the console prints a first line.
        for (int cycle = 0; cycle < 60 && console.getText().length() == 0; cycle++) {
            scanned(1, 3);
        }
        // -55 is the RSSI at which scanned() has the near beacon heard.
        assertTrue(console.getText().toString().startsWith("In range beacon: 100/1 -> rssi: -55"));
    }

    /**
     * The positions that the phone had not posted when it was switched off are posted by the indoor location service once it
     * starts again; refused while the server is down, they are kept and posted at the next period.
     */
    @Test
    public void positionsLeftAtSwitchOffArePostedAfterBootAndKeptWhileTheServerIsDown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the log service that the app's start started finds nothing to post, and stops
        for (int cycle = 0; cycle < 30 && (logs == null || !shadowOf(logs.get()).isStoppedBySelf()); cycle++) {
            // No beacons heard: only time passes and the started services get their intents.
            scanned(0, 0);
        }
        PositionLogBatch left = new PositionLogBatch("orpheo-demo", "visitor-1", "ground-floor");
        left.addPositionToHistory(new PositionLogBatch.SinglePosition(45.76, 4.83, 1, new int[]{1}));
        // The batch is written where the SDK keeps its position logs, named by its timestamp.
        FileStorage.writeStringToFile(app, LoganSquare.serialize(left), left.timestamp + ".json", "elderex_indoor_location_position_history_logs");
        venue.destroy();
        // The server is surely down before the boot.
        venue.waitFor();

        // The boot broadcast reaches the Elderex startup receiver, which starts the services
        // again.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        for (int cycle = 0; cycle < 30; cycle++) {
            scanned(0, 0);
        }
        // Nothing was posted while the server was down.
        assertFalse(new File(venueFolder, "posted.log").exists());
        // Back on the same folder and port.
        venue = AppStartTest.serve(venueFolder.getPath(), VENUE_PORT);
        // Thirty minutes of the main looper's clock, so that the next posting period comes.
        ShadowLooper.idleMainLooper(30, TimeUnit.MINUTES);
        for (int cycle = 0; cycle < 30 && !posted().contains("visitor-1"); cycle++) {
            scanned(0, 0);
        }
        assertTrue(posted().contains("\"user_uuid\":\"visitor-1\""));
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
    private Intent walk(int near, int far) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent started = null;
        // the beacons of the room left are forgotten after the SDK's timeout (3 s of the device's clock)
        for (int cycle = 0; cycle < 60 && started == null; cycle++) {
            scanned(near, far);
            started = shadowOf(app).getNextStartedActivity();
        }
        return started;
    }

    /**
     * A scan cycle in which beacon 100/near is heard strongly and 100/far faintly (none when 0); then the system's part: the intents
     * that started the SDK's services are handed to them, the log service created again once it stopped itself.
     */
    private void scanned(int near, int far) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // the SDK scans once its venue is loaded
        for (ScanCallback scan : near == 0 ? List.<ScanCallback>of() : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, IBeaconScans.scan(adapter, 100, near, -59, -55));
            scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, IBeaconScans.scan(adapter, 100, far, -59, -85));
        }
        // More than one second of the device's clock, a scan cycle; then real time for the SDK's
        // threads, whose posts the second idle runs.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
        // Every service started since the last cycle is handed its intent.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            // time passes as on a device (the log vault names its files by the clock's milliseconds)
            ShadowSystemClock.advanceBy(Duration.ofMillis(1));
            if (intent.getAction() == null) {
                continue; // Robolectric lists the intents of bound services too: they have no action
            }
            if (new ComponentName(app, LogsService.class).equals(intent.getComponent())) {
                // A service that stopped itself is created anew for its next intent, as the system
                // would.
                if (logs == null || shadowOf(logs.get()).isStoppedBySelf()) {
                    logs = Robolectric.buildService(LogsService.class).create();
                }
                logs.withIntent(intent).startCommand(0, 0);
            } else if (new ComponentName(app, ElderexIndoorLocationService.class).equals(intent.getComponent())) {
                // Each of the indoor location service's intents gets a new instance.
                Robolectric.buildService(ElderexIndoorLocationService.class).withIntent(intent).create().startCommand(0, 0);
            }
        }
    }

    /** What the log stand-in was posted. */
    private String posted() throws Exception {
        File posted = new File(venueFolder, "posted.log");
        // Empty until something is posted.
        return posted.exists() ? Files.readString(posted.toPath()) : "";
    }
}
