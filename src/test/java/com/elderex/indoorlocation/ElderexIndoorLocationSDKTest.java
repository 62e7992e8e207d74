/*
 * Tests the indoor-location SDK against a content server run as a local python process that serves
 * stubs/venue. setUp starts that server and reads its URL from the first line it prints. It binds
 * the SDK's service, stores the URL in the SDK's preferences and clears the SDK's static
 * instances. loadVenue sets the namespace and waits until the listener has answered and two maps
 * are loaded. The tests then check map projection and zones, the saved venue when the server is
 * gone, positions and zones from simulated iBeacon scans, a failing start, and the foreground
 * monitor. The helper await polls the main looper but never fails by itself; the assertions that
 * follow it are what make the check.
 */
package com.elderex.indoorlocation;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanSettings;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.aldenor.blesdk.IBeaconScans;
import com.elderex.beacon.service.UBeaconService;
import com.elderex.indoorlocation.implementation.service.ElderexIndoorLocationService;
import com.elderex.indoorlocation.implementation.util.ForegroundBackgroundStateMonitor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SDK as the app uses it: the sample venue of stubs/venue, served by the content-server stand-in,
 * is loaded for its namespace; beacon scans give positions and zones on its maps.
 */
@RunWith(RobolectricTestRunner.class)
public class ElderexIndoorLocationSDKTest {

    /**
     * Identifier of the sample venue's map whose level is asserted to be 0.
     */
    private static final String FLOOR_0 = "c2a7e5d4-1f3b-4e8a-9b6c-0d4f2a7e5b10";

    private Process server;
    private Application context;
    /**
     * What the listener reports, in order: "success" or "error " followed by the message.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The arguments are the server script, the directory it serves and "0". The URL is not
        // fixed here; it is read from the server's output below.
        server = new ProcessBuilder("python3", "stubs/content-server.py", "stubs/venue", "0").start();
        // Blocks until the server prints its first line, so it is serving before the SDK is
        // pointed at it.
        String banner = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        String url = banner.substring(banner.indexOf("http://")).replaceAll("/$", "");
        context = RuntimeEnvironment.getApplication();
        // Robolectric answers a bind to the SDK's service with this binder from a set-up service.
        shadowOf(context).setComponentNameAndServiceForBindService(new ComponentName(context, ElderexIndoorLocationService.class),
                Robolectric.setupService(ElderexIndoorLocationService.class).onBind(null));
        // commit writes synchronously, so the URL is stored before the SDK first reads it.
        context.getSharedPreferences("com.elderex.indoorlocation.PREFERENCE_ELDEREX", Context.MODE_PRIVATE)
                .edit().putString("server_url", url).commit();
        // each test is a new start of the app: a new SDK
        ReflectionHelpers.setStaticField(ElderexIndoorLocationSDK.class, "sharedInstance", null);
        // Both statics are cleared: the public SDK singleton and the application held by the
        // implementation class.
        ReflectionHelpers.setStaticField(com.elderex.indoorlocation.implementation.ElderexIndoorLocationSDK.class, "application", null);
    }

    @After
    public void tearDown() {
        // Stopped after each test, so the next setUp starts a fresh server.
        server.destroy();
    }

    @Test
    public void venueIsLoadedAndItsMapsProjectAndHoldZones() {
        ElderexIndoorLocationManager manager = loadVenue();

        ElderexMap floor = manager.getMapWithUuid(FLOOR_0);
        assertEquals(0, floor.getLevel());
        assertEquals(4, floor.getBeacons().size());

        // Pixel (800, 400) converts to latitude and longitude; the result converts to degrees
        // before checking. A tolerance of 1e-6° is about 0.1 m.
        ElderexCoordinates2D corner = floor.getGeoCoordinates(new ElderexPoint(800, 400)).toDeg();
        assertEquals(45.1946203, corner.getLatitude(), 1e-6);
        assertEquals(5.7327099, corner.getLongitude(), 1e-6);
        // Converting a point to geographic coordinates and back must return it within a hundredth
        // of a pixel.
        ElderexPoint back = floor.getCartesianCoordinates(floor.getGeoCoordinates(new ElderexPoint(250, 120)));
        assertEquals(250, back.x, 0.01);
        assertEquals(120, back.y, 0.01);

        // x = 100 lies in the hall zone and x = 600 in the gallery zone.
        assertEquals("hall", floor.getZonesForPosition(new ElderexPoint(100, 200)).get(0).getName());
        assertEquals("gallery", floor.getZonesForPosition(new ElderexPoint(600, 200)).get(0).getName());
    }

    @Test
    public void savedVenueIsUsedWhenTheServerDoesNotAnswer() throws Exception {
        loadVenue();
        server.destroy();
        // Waits until the server process has ended, so the second load cannot reach it.
        server.waitFor();
        ReflectionHelpers.setStaticField(ElderexIndoorLocationSDK.class, "sharedInstance", null);
        ReflectionHelpers.setStaticField(com.elderex.indoorlocation.implementation.ElderexIndoorLocationSDK.class, "application", null);

        ElderexIndoorLocationSDK sdk = ElderexIndoorLocationSDK.getSharedInstance(context);
        sdk.setNamespace("orpheo-demo", listener());
        ElderexIndoorLocationManager manager = sdk.getIndoorLocationManager();
        // Waits only for the maps, which this time can come only from what the first load saved.
        await(() -> managerMaps(manager) == 2);

        assertEquals(0, manager.getMapWithUuid(FLOOR_0).getLevel());
        // The only "success" is the first load's. The second load's listener added nothing while
        // the maps were awaited.
        assertEquals("the update check failed: no second success", List.of("success"), results);
    }

    @Test
    public void beaconScansGivePositionsInTheZonesOfTheMap() {
        ElderexIndoorLocationManager manager = loadVenue();
        // The device is given BLE support and a turned-on adapter, and the beacon service bind is
        // answered, before the manager starts.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        adapter.enable();
        shadowOf(context).setComponentNameAndServiceForBindService(new ComponentName(context, UBeaconService.class),
                Robolectric.setupService(UBeaconService.class).onBind(null));
        List<String> zones = new ArrayList<>();
        List<ElderexPoint> positions = new ArrayList<>();
        manager.setModeOfOperation(1);
        manager.setIndoorLocationDelegate(new ElderexIndoorLocationDelegate() {
            public void positionChanged(ElderexPositionUpdate update) {
                positions.add(update.getEstimatedPosition().getCartesianCoordinates());
            }
            public void zonesChanged(List<ElderexZone> entered) {
                // "-" records that no zone holds the position.
                zones.add(entered.isEmpty() ? "-" : entered.get(0).getName());
            }
            public void closestBeaconChanged(ElderexPositionUpdate update) {
            }
            public void closestNavigablePointChanged(ElderexPositionUpdate update) {
            }
            public void closestZoneChanged(ElderexPositionUpdate update) {
            }
            public void movementChanged(boolean moving) {
            }
            public void beaconsUpdated(List<ILBeacon> beacons) {
            }
            public void mapChanged(String mapUuid, int level) {
                // Map changes go into the same list as zones, so their relative order can be
                // asserted.
                zones.add("map " + level);
            }
        });
        manager.start(null);
        // Six seconds of looper time let the start finish and register its scan callback.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        // The first scan callback registered with the shadow scanner; the cycles feed their
        // results to it.
        ScanCallback scanner = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();

        // Beacon 100/1 is heard at -55 and 100/3 at -85, until a position exists and the hall has
        // been entered.
        scanCycles(adapter, scanner, 1, 3, () -> !positions.isEmpty() && zones.contains("hall"));
        // The latest position while in the hall, taken before the next cycles add more.
        ElderexPoint inHall = positions.get(positions.size() - 1);
        // Then 100/4 is strong and 100/2 faint, until the gallery is entered.
        scanCycles(adapter, scanner, 4, 2, () -> zones.contains("gallery"));
        manager.stop();

        // The message reports the position, so a failure shows how far from beacon 100/1 it was.
        assertTrue("near beacon 100/1 at (100, 100): " + inHall.x + "," + inHall.y, inHall.x < 320);
        // The map is entered first, then the hall, then the gallery; only the first three events
        // are checked.
        assertEquals(List.of("map 0", "hall", "gallery"), zones.subList(0, 3));
    }

    @Test
    public void startWithoutTheVenuesProximityUuidFailsAndIsTriedAgainAtTheNextStart() {
        ElderexIndoorLocationManager manager = loadVenue();
        // the venue's application gives no proximity UUID for its beacons
        com.elderex.indoorlocation.implementation.ElderexIndoorLocationSDK.getApplication().normal_proximity_uuid = "";
        List<String> starts = new ArrayList<>();
        ElderexStartCallback callback = new ElderexStartCallback() {
            public void onSuccess() {
                starts.add("success");
            }
            public void onFailure() {
                starts.add("failure");
            }
            public void onRestartedAfterContentAutoUpdated() {
            }
        };

        // The start is made twice, and each is given six seconds. Both must report failure, so the
        // second start really tries again instead of reporting success.
        manager.start(callback);
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        manager.start(callback);
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertEquals(List.of("failure", "failure"), starts);
    }

    @Test
    public void goingFromOneScreenToAnotherKeepsTheAppInTheForeground() {
        List<Integer> states = new ArrayList<>();
        // The monitor reports each state change by adding it to states.
        new ForegroundBackgroundStateMonitor(context, states::add);
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();

        // the second screen opens: the first pauses, the second shows, then the first stops
        first.pause();
        // The second screen is set up between the first one's pause and stop, as during a real
        // switch.
        Robolectric.buildActivity(Activity.class).setup();
        first.stop();
        // Exactly one state, foreground: the brief gap between screens must not be reported as
        // going to the background.
        assertEquals(List.of(ForegroundBackgroundStateMonitor.STATE_FOREGROUND), states);
    }

    /** Scan cycles in which beacon 100/near is heard strongly and 100/far faintly, until the condition holds. */
    private void scanCycles(BluetoothAdapter adapter, ScanCallback scanner, int near, int far, BooleanSupplier condition) {
        // At most 30 cycles. Each one sends both beacons, advances 1.1 s, then polls the condition
        // up to 10 times. It never fails by itself; the caller's assertions do.
        for (int cycle = 0; cycle < 30 && !condition.getAsBoolean(); cycle++) {
            // The third value, -59, is the same for both beacons; only the last value, the RSSI,
            // sets which is near and which is far.
            scanner.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, IBeaconScans.scan(adapter, 100, near, -59, -55));
            scanner.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, IBeaconScans.scan(adapter, 100, far, -59, -85));
            ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
            await(condition, 10);
        }
    }

    private ElderexIndoorLocationManager loadVenue() {
        ElderexIndoorLocationSDK sdk = ElderexIndoorLocationSDK.getSharedInstance(context);
        sdk.setNamespace("orpheo-demo", listener());
        ElderexIndoorLocationManager manager = sdk.getIndoorLocationManager();
        // Waits for both the listener's answer and the two maps, since either could come first.
        await(() -> !results.isEmpty() && managerMaps(manager) == 2);
        // Exactly one success and no error.
        assertEquals(List.of("success"), results);
        return manager;
    }

    private static int managerMaps(ElderexIndoorLocationManager manager) {
        List<?> maps = ReflectionHelpers.getField(manager, "maps");
        // The maps field is null before a venue loads, and that counts as zero.
        return maps == null ? 0 : maps.size();
    }

    private ElderexResultListener listener() {
        return new ElderexResultListener() {
            @Override
            public void success() {
                results.add("success");
            }

            @Override
            public void error(String message) {
                // The message is kept, so a failing assertion on results shows why the load
                // failed.
                results.add("error " + message);
            }
        };
    }

    private static void await(BooleanSupplier condition) {
        // 500 tries of 20 ms sleeps allow about ten seconds of wall-clock time.
        await(condition, 500);
    }

    private static void await(BooleanSupplier condition, int tries) {
        for (int i = 0; i < tries && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Interruption is turned into an AssertionError, so await and its callers need not
                // declare InterruptedException.
                throw new AssertionError(e);
            }
        }
    }
}
