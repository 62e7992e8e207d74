package com.aldenor.orpheodroidui.triggering;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.aldenor.orpheodroidcontroller.managers.bluetooth.BleScanManager;
import com.aldenor.orpheodroidui.AppStartTest;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.menu.MenuActivity;
import com.aldenor.orpheodroidui.navigation.NavigationViewActivity;
import com.aldenor.orpheodroidui.stop.StopActivityTest;
import com.aldenor.orpheodroidui.stop.alarm.AlarmActivity;
import com.aldenor.orpheodroidui.stop.geocaching.StopGeocachingTest;
import com.aldenor.orpheodroidui.tours.details.TourActivityTest;
import com.aldenor.orpheodroidui.triggering.manager.ITriggeringManager;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The cloister, a tour whose stops are found by their BLE beacons, on a build that triggers by the beacons' MAC
 * addresses and RSSI: the triggering service, started with the app, scans for them; a stop's beacon heard near
 * enough, as often as the stop asks, asks whether to open it. The theme's alarm beacons ring the alarm in the same way.
 * The scanner is Robolectric's BLE scanner shadow, to whose scan callbacks the tests hand the beacons heard.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mcc921")
public class BleTriggeringTest {

    private Process server;

    @Before
    public void startServer() throws Exception {
        // Bluetooth is on and the visitor let the app use the location at a former start, before the triggering service starts with the app
        adapter().enable();
        bluetoothAllowed();
        server = AppStartTest.startedWithTheSampleContent();
    }

    @After
    public void stopServer() {
        server.destroy();
        // the action bars' Bluetooth icon timers (ble_display_icon_pb) end with the process: each stops once its screen is gone
        for (Stage stage : Stage.values()) {
            for (Activity screen : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(stage)) {
                if (screen instanceof NavigationViewActivity) {
                    ReflectionHelpers.<WeakReference<?>>getField(ReflectionHelpers.getField(screen, "actionBar"), "activityReference").clear();
                }
            }
        }
    }

    @Test
    public void beaconComingNearAsksToOpenItsStopThenOpensIt() throws Exception {
        MenuActivity cloister = TourActivityTest.playedTour("The cloister");

        // heard twice within -60 dBm, as many times as the fountain asks by default
        assertNull(beacon("C0:FF:EE:12:00:01", -58));
        Activity popup = AppStartTest.follow(null, beacon("C0:FF:EE:12:00:01", -52), "TriggerPopupActivity", new ArrayList<>());
        assertEquals(List.of("Content nearby", "The fountain"), AppStartTest.texts(popup.getWindow().getDecorView()));

        Activity fountain = GpsTriggeringTest.openedFromPopup(popup, cloister);
        assertTrue(StopActivityTest.html(fountain).contains("The fountain in the middle of the garth"));
    }

    @Test
    public void bluetoothIsNoLongerResetOnceTheTriggeringServiceIsDestroyed() throws Exception {
        TourActivityTest.playedTour("The cloister");
        assertNull(beacon("C0:FF:EE:12:00:01", -90));

        // the triggering service ends (its notification's Stop) and destroys its BLE manager, the scan's observer
        ((ITriggeringManager) ReflectionHelpers.<List<?>>getField(BleScanManager.getInstance(), "observers").get(0)).onDestroy();
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertTrue(adapter().isEnabled());
    }

    @Test
    public void stopIsAskedAgainOnceItsBeaconHasGoneByEitherOfItsBeaconsAndCounts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TourActivityTest.playedTour("The cloister");

        // the well's second beacon, heard three times within -65 dBm (ble_rssi_in_count), between which -70 dBm counts for nothing
        assertNull(beacon("C0:FF:EE:12:00:03", -60));
        assertNull(beacon("C0:FF:EE:12:00:03", -70));
        assertNull(beacon("C0:FF:EE:12:00:03", -64));
        Activity popup = AppStartTest.follow(null, beacon("C0:FF:EE:12:00:03", -62), "TriggerPopupActivity", new ArrayList<>());
        assertEquals("The well", AppStartTest.texts(popup.getWindow().getDecorView()).get(1));
        // its notification goes by its keycode_ble
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(122));

        // heard near again: not asked twice; once heard from -85 dBm (once, ble_rssi_out_count), gone: the popup closes
        assertNull(beacon("C0:FF:EE:12:00:03", -60));
        assertFalse(popup.isFinishing());
        assertNull(beacon("C0:FF:EE:12:00:03", -90));
        assertTrue(popup.isFinishing());
        assertNull(shadowOf(notifications).getNotification(122));

        // back near it: asked again, as this build does not skip the stops asked
        assertNull(beacon("C0:FF:EE:12:00:02", -60));
        assertNull(beacon("C0:FF:EE:12:00:02", -60));
        assertEquals(TriggerPopupActivity.class.getName(), beacon("C0:FF:EE:12:00:02", -60).getComponent().getClassName());
    }

    @Test
    public void alarmBeaconRingsTheAlarmWhenNearAndEndsItWhenGone() throws Exception {
        TourActivityTest.playedTour("The cloister");

        // the theme's alarm beacon (alarm_ble_json): above its -55 dBm, the alarm
        assertNull(beacon("C0:FF:EE:12:00:A1", -60));
        Activity alarm = AppStartTest.follow(null, beacon("C0:FF:EE:12:00:A1", -50), "AlarmActivity", new ArrayList<>());
        assertTrue(AppStartTest.texts(alarm.getWindow().getDecorView()).contains(alarm.getString(R.string.alarm_description)));
        assertNull(beacon("C0:FF:EE:12:00:A1", -50));
        // from -70 to below its -75 dBm, it ends; near again, it rings again
        assertNull(beacon("C0:FF:EE:12:00:A1", -70));
        assertFalse(alarm.isFinishing());
        assertNull(beacon("C0:FF:EE:12:00:A1", -80));
        assertTrue(alarm.isFinishing());
        assertEquals(AlarmActivity.class.getName(), beacon("C0:FF:EE:12:00:A1", -50).getComponent().getClassName());
    }

    @Test
    public void alarmStopRingsTheAlarmEvenWhileAStopPlays() throws Exception {
        MenuActivity cloister = TourActivityTest.playedTour("The cloister");
        StopActivityTest.opened(cloister, "The fountain");

        // another stop's beacon is not asked while the fountain plays; the treasury door's, a Poi ALARM stop, is, once within its -50 dBm
        assertNull(beacon("C0:FF:EE:12:00:02", -60));
        assertNull(beacon("C0:FF:EE:12:00:02", -60));
        assertNull(beacon("C0:FF:EE:12:00:02", -60));
        Activity popup = AppStartTest.follow(null, beacon("C0:FF:EE:12:00:09", -45), "TriggerPopupActivity", new ArrayList<>());
        assertEquals("The treasury door", AppStartTest.texts(popup.getWindow().getDecorView()).get(1));

        popup.findViewById(R.id.popup_triggering_layout_content).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(AlarmActivity.class.getName(), shadowOf(cloister).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "mcc922")
    public void bluetoothOffShowsInTheActionBarThenOnStartsTheScan() throws Exception {
        // Bluetooth is off when the app starts
        adapter().disable();
        AppStartTest.startedProcess();
        MenuActivity cloister = TourActivityTest.playedTour("The cloister");
        View ble = cloister.findViewById(R.id.actionbar_custom_view_ble);
        for (int i = 0; i < 100 && !ble.isShown(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(ble.isShown());
        assertEquals(R.drawable.title_ble_disabled, shadowOf(((ImageView) ble.findViewById(R.id.actionbar_item_icon)).getDrawable()).getCreatedFromResId());

        assertNull(beacon("C0:FF:EE:12:00:01", -58));
        assertNull(beacon("C0:FF:EE:12:00:01", -58));

        // turned on, as the system tells the app: the scan starts, and the fountain is asked once heard twice
        adapter().enable();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        ShadowLooper.idleMainLooper();
        assertNull(beacon("C0:FF:EE:12:00:01", -58));
        assertEquals(TriggerPopupActivity.class.getName(), beacon("C0:FF:EE:12:00:01", -58).getComponent().getClassName());
    }

    /** The system grants the Bluetooth permissions of the manifest at install; the visitor let the app use the location. */
    static void bluetoothAllowed() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
        StopGeocachingTest.locationAllowed();
    }

    static BluetoothAdapter adapter() {
        return ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /** The BLE scanner hears a beacon at that RSSI; what the app starts then. */
    static Intent beacon(String address, int rssi) {
        Application app = RuntimeEnvironment.getApplication();
        for (ScanCallback scanner : shadowOf(adapter().getBluetoothLeScanner()).getScanCallbacks()) {
            scanner.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(adapter().getRemoteDevice(address), null, rssi, 0));
        }
        ShadowLooper.idleMainLooper();
        return shadowOf(app).getNextStartedActivity();
    }
}
