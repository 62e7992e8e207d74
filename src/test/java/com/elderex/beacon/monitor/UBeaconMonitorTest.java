/*
 * Runs a UBeaconMonitor against a real UBeaconService bound through Robolectric, with BLE enabled
 * on the shadow adapter. The test feeds scan results straight into the scanner's registered
 * callback for two ranging periods, then lets 15 seconds pass with no scans. recorder() turns each
 * listener call into a line in events, so the whole order of ready, enter, ranged and exit can be
 * compared in one assertion.
 */
package com.elderex.beacon.monitor;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanSettings;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.aldenor.blesdk.IBeaconScans;
import com.elderex.beacon.Region;
import com.elderex.beacon.ScanningStrategy;
import com.elderex.beacon.UBeacon;
import com.elderex.beacon.service.UBeaconService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The beacons that the BLE scanner hands UBeaconService are ranged with their distance in the
 * monitored region, which is entered when they are seen and left when they are no longer.
 */
@RunWith(RobolectricTestRunner.class)
public class UBeaconMonitorTest {

    /**
     * Filled by the listener in call order. The assertion reads only the first four entries.
     */
    private final List<String> events = new ArrayList<>();

    @Test
    public void scannedBeaconsAreRangedInTheirRegionWhichIsEnteredThenLeft() {
        Application context = RuntimeEnvironment.getApplication();
        // BLE support and an enabled adapter are set up before the service is created, so a
        // scanner callback is registered by the time the test looks for one.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        adapter.enable();
        UBeaconService service = Robolectric.setupService(UBeaconService.class);
        // Binding to UBeaconService returns the binder of the instance built above, so the monitor
        // talks to that service.
        shadowOf(context).setComponentNameAndServiceForBindService(new ComponentName(context, UBeaconService.class), service.onBind(null));

        UBeaconMonitor monitor = UBeaconMonitor.getInstance(context);
        monitor.addEventListener(recorder());
        monitor.setScanningStrategy(new ScanningStrategy().setRssiThreshold(-90));
        monitor.init(context);
        Region hall = new Region("hall", IBeaconScans.UUID, 1, null);
        monitor.startMonitoring(hall);
        // One second of main-looper time lets the monitor bind and start scanning before its
        // callback is fetched.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        ScanCallback scanner = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();
        for (int cycle = 0; cycle < 2; cycle++) {
            // Of these four scans, the region only matches major 1 and the -90 threshold drops the
            // -95 reading, so the expected ranging lists 1-2 and 1-3. The distances come out as
            // 1.0 m when the last two values are equal (-59, -59) and 10.0 m when the reading is
            // 20 lower (-59, -79).
            scanner.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, IBeaconScans.scan(adapter, 1, 2, -59, -59));
            scanner.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, IBeaconScans.scan(adapter, 1, 3, -59, -79));
            scanner.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, IBeaconScans.scan(adapter, 2, 1, -59, -60));
            scanner.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, IBeaconScans.scan(adapter, 1, 4, -59, -95));
            // Each cycle advances the clock by one default foreground ranging period, so the two
            // batches of scans fall in successive periods.
            ShadowLooper.idleMainLooper(new ScanningStrategy().getForegroundRangingScanPeriod(), TimeUnit.MILLISECONDS);
        }
        // 15 seconds without scans leaves the beacons unseen long enough for the region to be
        // left.
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        monitor.deinit();
        service.onDestroy();

        assertEquals(List.of("ready", "enter hall", "ranged hall 1-2 at 1.0 m, 1-3 at 10.0 m", "exit hall"), events.subList(0, 4));
    }

    private EventListener recorder() {
        return new EventListener() {
            @Override
            public void rangedBeacons(Region region, List<UBeacon> beaconsInRegion) {
                // Empty rangings are dropped, so periods with no beacon leave no line.
                if (beaconsInRegion.isEmpty()) {
                    return;
                }
                StringBuilder ranged = new StringBuilder("ranged " + region.getUniqueId());
                for (UBeacon beacon : beaconsInRegion) {
                    // Locale.ROOT keeps a dot as the decimal point whatever the default locale.
                    ranged.append(String.format(Locale.ROOT, " %d-%d at %.1f m,", beacon.getMajor(), beacon.getMinor(), beacon.getDistance()));
                }
                // This drops the trailing comma left by the last beacon, giving for example ", 1-3
                // at 10.0 m" at the end.
                events.add(ranged.substring(0, ranged.length() - 1));
            }

            @Override
            public void enteredRegion(Region region) {
                events.add("enter " + region.getUniqueId());
            }

            @Override
            public void exitedRegion(Region region) {
                events.add("exit " + region.getUniqueId());
            }

            @Override
            public void onMonitorReady() {
                events.add("ready");
            }
        };
    }
}
