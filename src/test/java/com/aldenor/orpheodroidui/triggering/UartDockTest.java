/*
 * Drives the UART dock end to end under Robolectric. attached() has the app resolve its
 * USB-attached activity for the plugged hub, checks that activity's device filter against the hub,
 * and starts the receiver service that the activity launches. Each test then queues frames in the
 * static frames list of ShadowDockConnection, or flips its jackPulledOut flag, and polls with
 * NeoTriggeringTest.awaited until the app reacts: a started activity, an audio mode, console text
 * or a stored preference. The service is kept in a field so unplug() can destroy it after each
 * test, and the mcc qualifiers pick which set of configuration resources the app reads.
 */
package com.aldenor.orpheodroidui.triggering;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.aldenor.orpheodroidui.AppStartTest;
import com.aldenor.orpheodroidui.NavigationTest;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.debug.DebugActivity;
import com.aldenor.orpheodroidui.debug.DebugActivityTest;
import com.aldenor.orpheodroidui.debug.UartDebugActivity;
import com.aldenor.orpheodroidui.menu.MenuActivity;
import com.aldenor.orpheodroidui.stop.StopActivityTest;
import com.aldenor.orpheodroidui.stop.alarm.AlarmActivity;
import com.aldenor.orpheodroidui.tours.details.TourActivityTest;
import com.aldenor.orpheodroidui.triggering.manager.SyncManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import fr.brateria.uartreceiver.UartReceiverService;
import fr.brateria.uartreceiver.UartReceiverServiceTest;
import fr.brateria.uartreceiver.UartReceiverServiceTest.ShadowDockConnection;
import fr.brateria.uartreceiver.UsbAttachedActivity;

import static fr.brateria.uartreceiver.UartReceiverServiceTest.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The UART dock of a guide, plugged in while the app runs: the system starts the receiver service through
 * UsbAttachedActivity, and the frames that the dock reads from the remote controls play and end stops, switch
 * the language and the tour, route the audio as the jack goes in and out, ring the alarm, and show on the UART debug screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mcc941", shadows = ShadowDockConnection.class)
public class UartDockTest {

    @Rule
    public AppStartTest.SampleContent sampleContent = new AppStartTest.SampleContent();

    /**
     * Set only by attached(). It stays null in a test that never plugs the dock, which is why
     * unplug() checks it.
     */
    private UartReceiverService service;

    @After
    public void unplug() {
        if (service != null) {
            service.onDestroy();
        }
    }

    @Test
    public void playFrameOfAStopOpensItsPopupWhoseOkOpensTheStopWhichTheStopFrameEnds() throws Exception {
        MenuActivity menu = TourActivityTest.playedTour("The chapel");
        attached();

        // the crypt has only an infrared code (keycode_ir), which the dock's frames carry
        ShadowDockConnection.frames.add(frame(0xFF, 0, 0, 0, 0, 24, 1));
        Activity popup = AppStartTest.follow(null, NeoTriggeringTest.started(), "TriggerPopupActivity", new ArrayList<>());
        assertTrue(AppStartTest.texts(popup.getWindow().getDecorView()).contains("The crypt"));
        Activity crypt = GpsTriggeringTest.openedFromPopup(popup, menu);
        assertTrue(StopActivityTest.html(crypt).contains("The crypt, under the choir"));

        // This frame carries the same track number as the play frame above but a different first
        // byte, and the test expects it to finish the open crypt instead of opening a popup.
        ShadowDockConnection.frames.add(frame(0xFE, 0, 0, 0, 0, 24, 1));
        assertTrue("the crypt ended", NeoTriggeringTest.awaited(crypt::isFinishing));
    }

    @Test
    public void forceRouteRestartsTheAppInTheLanguageOfTheRouteThenOpensItsTour() throws Exception {
        // Robolectric's media player needs media info for each source it is given. Every source
        // gets a 300 ms duration and no preparation delay here, so the players created by the
        // restart can prepare.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        TourActivityTest.playedTour("The chapel");
        attached();

        List<String> screens = new ArrayList<>();
        // Both force-route frames share their first byte and differ only in the route number. 12
        // here leads to the French-labelled home, and 11 below leads to the chapel's menu.
        ShadowDockConnection.frames.add(frame(0xE7, 0, 0, 0, 0, 12, 1));
        AppStartTest.follow(null, NeoTriggeringTest.started(), "Home", screens);
        assertEquals(List.of("BootActivity", "LoadingActivity", "LanguagesActivity", "UartLanguageSwitchActivity",
                "HomeActivity: [Les visites, Langues, Jardin : visite directe, Menu, Home]"), screens);

        ShadowDockConnection.frames.add(frame(0xE7, 0, 0, 0, 0, 11, 1));
        Activity menu = AppStartTest.follow(null, NeoTriggeringTest.started(), "Menu", new ArrayList<>());
        assertEquals(List.of("The altar", "The stained glass", "The organ", "The crypt", "Menu", "The chapel"), AppStartTest.texts(menu.getWindow().getDecorView()));
    }

    @Test
    public void smpteFrameOfAStopOpensItsPopupAndGivesItsPlayerTheTimeCode() throws Exception {
        TourActivityTest.playedTour("The chapel");
        attached();

        // The 21 in this frame matches the altar's infrared code, so the popup carries stop-1. The
        // expected time code of 2000 is read back from SyncManager's entry for that stop.
        ShadowDockConnection.frames.add(frame(0x81, 0, 21, 0, 0, 50, 1));
        assertEquals("tour-11-en-stop-1", NeoTriggeringTest.started().getStringExtra(TriggerPopupActivity.EXTRA_STOP_ID));
        assertEquals(2000, SyncManager.getInstance().get("tour-11-en-stop-1").timeCode);
    }

    @Test
    public void jackOutRoutesTheAudioToTheEarpieceAndJackInToTheHeadset() throws Exception {
        NavigationTest.englishHome(new ArrayList<>());
        AudioManager audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
        attached();

        // Only the static flag changes here and no frame is queued. awaited polls until the audio
        // mode follows the jack.
        ShadowDockConnection.jackPulledOut = true;
        assertTrue("earpiece", NeoTriggeringTest.awaited(() -> audio.getMode() == AudioManager.MODE_IN_COMMUNICATION));
        ShadowDockConnection.jackPulledOut = false;
        assertTrue("headset", NeoTriggeringTest.awaited(() -> audio.getMode() == AudioManager.MODE_NORMAL));
        // Back on the headset, the speakerphone must be off as well as the mode being normal.
        assertFalse(audio.isSpeakerphoneOn());
    }

    @Test
    public void alarmFrameOpensTheAlarmScreen() throws Exception {
        NavigationTest.englishHome(new ArrayList<>());
        attached();

        ShadowDockConnection.frames.add(frame(0xF3, 0, 0, 0, 0, 0, 1));
        // In the mcc941 configuration, the alarm frame's first started activity must be the alarm
        // screen.
        assertEquals(AlarmActivity.class.getName(), NeoTriggeringTest.started().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "mcc942")
    public void touchemmPlaysOnItsSpeakerWhenTheJackIsOutAndHasNoAlarmScreen() throws Exception {
        NavigationTest.englishHome(new ArrayList<>());
        AudioManager audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
        attached();

        // The same alarm frame is sent here, and the first wait requires the frame queue to be
        // empty. That proves the service consumed the frame before the test checks that nothing
        // was started.
        ShadowDockConnection.frames.add(frame(0xF3, 0, 0, 0, 0, 0, 1));
        assertTrue("headset", NeoTriggeringTest.awaited(() -> ShadowDockConnection.frames.isEmpty() && audio.getMode() == AudioManager.MODE_NORMAL));
        ShadowDockConnection.jackPulledOut = true;
        assertTrue("speaker", NeoTriggeringTest.awaited(() -> audio.getMode() == AudioManager.MODE_IN_CALL && audio.isSpeakerphoneOn()));
        // This is checked last, once the frame has been consumed and the jack handled: no activity
        // was started, so this configuration shows no alarm screen.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void uartDebugScreenPrintsTheDockCommands() throws Exception {
        DebugActivity debug = DebugActivityTest.debugScreen(NavigationTest.englishHome(new ArrayList<>()));
        debug.findViewById(R.id.uart_debug).performClick();
        // The UART debug screen must be open before the dock is plugged, so its console can record
        // the connection as well as the frame.
        Activity uart = AppStartTest.follow(null, shadowOf(debug).getNextStartedActivity(), "UartDebugActivity", new ArrayList<>());
        attached();

        ShadowDockConnection.frames.add(frame(0xFF, 0, 0, 0, 0, 7, 1));
        TextView console = uart.findViewById(R.id.debug_uart_console);
        // The play frame for track 7 is printed as it arrives. The connection line is expected to
        // be printed already by then.
        assertTrue(NeoTriggeringTest.awaited(() -> console.getText().toString().contains("Play trackNumber=7")));
        assertTrue(console.getText().toString().contains("onConnected()"));

        // a sync override left empty is not saved
        ((CheckBox) uart.findViewById(R.id.debug_uart_sync_checkbox)).setChecked(true);
        ((EditText) uart.findViewById(R.id.debug_uart_sync_field)).setText("");
        uart.findViewById(R.id.debug_uart_sync_save).performClick();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(uart).contains(UartDebugActivity.PREF_SYNC_OVERRIDE));
    }

    /** The dock plugged in: the system starts the activity whose device filter its USB hub matches, which starts the service. */
    private void attached() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UsbDevice hub = UartReceiverServiceTest.plugged();
        // The intent is limited to the app's own package, so resolveActivity finds this app's
        // USB-attached activity.
        Intent attached = new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).setPackage(app.getPackageName()).putExtra(UsbManager.EXTRA_DEVICE, hub);
        ResolveInfo usb = app.getPackageManager().resolveActivity(attached, PackageManager.GET_META_DATA);
        // The device filter is the XML resource whose id the activity's meta-data stores under the
        // action's name.
        XmlResourceParser filter = app.getResources().getXml(usb.activityInfo.metaData.getInt(UsbManager.ACTION_USB_DEVICE_ATTACHED));
        // This skips parser events up to the first usb-device tag. The body is empty because
        // next() does the advancing.
        while (filter.next() != XmlResourceParser.START_TAG || !filter.getName().equals("usb-device")) {
        }
        // 0 is the default, so a filter without the attribute would fail against a hub with a
        // nonzero id.
        assertEquals(hub.getVendorId(), filter.getAttributeIntValue(null, "vendor-id", 0));
        assertEquals(hub.getProductId(), filter.getAttributeIntValue(null, "product-id", 0));

        Activity activity = Robolectric.buildActivity(UsbAttachedActivity.class, attached.setClassName(app, usb.activityInfo.name)).setup().get();
        // The activity is expected to finish right after setup, having started the service that is
        // read below.
        assertTrue(activity.isFinishing());
        // The service is built from the intent the activity started. create runs before
        // startCommand, which passes no flags and start id 1.
        service = Robolectric.buildService(UartReceiverService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
    }
}
