/*
 * Runs a scan end to end under Robolectric. The test binds a real BleScanService, starts a BleScan
 * over one zone, one beacon and one trigger, and injects two iBeacon scan results into the shadow
 * BLE scanner's callback. It then looks through the recorded broadcasts for a site entry, for a
 * beacon broadcast carrying the beacon's id, minor and UUID, and for a zone entry naming the zone.
 */
package com.aldenor.blesdk;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanSettings;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.aldenor.blesdk.model.Beacon;
import com.aldenor.blesdk.model.Trigger;
import com.aldenor.blesdk.model.Zone;
import com.aldenor.blesdk.service.BleScanService;
import com.aldenor.blesdk.service.BleScanServiceCallBack;
import com.aldenor.blesdk.triggering.TriggeringTest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * BleScan binds BleScanService, which reads the iBeacon frames that the BLE scanner hands it and
 * broadcasts the beacons seen, the site entry and the zone entry that they trigger.
 */
@RunWith(RobolectricTestRunner.class)
public class BleScanTest {

    @Test
    public void scannedBeaconIsHandedOnAndEntersItsZone() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        adapter.enable();
        BleScanService service = Robolectric.setupService(BleScanService.class);
        // Registers the service's binder under its component name, so the bindService call made by
        // BleScan connects to this service instance.
        shadowOf(context).setComponentNameAndServiceForBindService(new ComponentName(context, BleScanService.class), service.onBind(null));

        Gson gson = new Gson();
        List<Zone> zones = gson.fromJson("[{\"id\":\"hall\",\"title\":\"Hall\"}]", new TypeToken<List<Zone>>() {}.getType());
        List<Beacon> beacons = gson.fromJson(TriggeringTest.BEACONS, new TypeToken<List<Beacon>>() {}.getType());
        // The empty string fills the format's extra-field slot, giving a trigger with no tour
        // restriction.
        List<Trigger> triggers = gson.fromJson(String.format(TriggeringTest.TRIGGERS, ""), new TypeToken<List<Trigger>>() {}.getType());
        List<String> started = new ArrayList<>();
        new BleScan(context, zones, triggers, beacons, 3_600_000, 10, 120_000, 0, 0).startScan(new BleScanServiceCallBack() {
            public void onSuccessStartScan() {
                started.add("started");
            }
            public void onScanServiceTimedOut() {
            }
            public void onScanServiceDestroyed() {
            }
            public void onErrorStartScan(String message) {
                started.add(message);
            }
        });
        // Runs the main-thread work queued by startScan; the assert below expects exactly one
        // onSuccessStartScan call and no error message.
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("started"), started);

        // Takes the callback that the started scan registered with the shadow LE scanner, so
        // results can be fed to it directly.
        ScanCallback scanner = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();
        // Both results carry major 1 and minor 2, which match beacon b1, with rssi -60 and -62.
        // Both are stronger than the trigger's rssiIn of -70, and its rssiInCount is 2, so the
        // second result is expected to enter the hall.
        scanner.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, IBeaconScans.scan(adapter, 1, 2, -59, -60));
        scanner.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, IBeaconScans.scan(adapter, 1, 2, -59, -62));

        Intent entered = null;
        // Zone entry is broadcast asynchronously, so the test polls up to 200 times at 10 ms,
        // about two seconds.
        for (int i = 0; i < 200 && entered == null; i++) {
            Thread.sleep(10);
            entered = broadcast(context, BleScan.INTENT_EXTRA_TRIGGER_ACTION, BleScan.ACTION.ENTERING_AREA.toString());
        }
        service.onDestroy();

        assertTrue(broadcast(context, BleScan.INTENT_EXTRA_TRIGGER_ACTION, BleScan.ACTION.SITE_ENTER.toString()) != null);
        Intent seen = broadcast(context, BleScan.INTENT_EXTRA_BEACON_ID, "b1");
        assertEquals(2, seen.getIntExtra(BleScan.INTENT_EXTRA_BEACON_MINOR, 0));
        assertEquals(IBeaconScans.UUID, seen.getStringExtra(BleScan.INTENT_EXTRA_BEACON_UUID));
        assertEquals("hall", entered.getStringExtra(BleScan.INTENT_EXTRA_TRIGGER_ID));
        assertEquals("Hall", entered.getStringExtra(BleScan.INTENT_EXTRA_TRIGGER_NAME));
    }

    /**
     * Returns the first recorded broadcast that has the BleScan action and whose given string
     * extra equals value, or null if there is none; it walks a copy of the recorded list.
     */
    private static Intent broadcast(Application context, String extra, String value) {
        for (Intent intent : new ArrayList<>(shadowOf(context).getBroadcastIntents())) {
            if (BleScan.BROADCAST_ACTION_FILTER.equals(intent.getAction()) && value.equals(intent.getStringExtra(extra))) {
                return intent;
            }
        }
        return null;
    }
}
