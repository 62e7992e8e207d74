package com.aldenor.orpheodroidui.triggering;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.aldenor.orpheodroidui.AppStartTest;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.menu.MenuActivity;
import com.aldenor.orpheodroidui.stop.StopActivityTest;
import com.aldenor.orpheodroidui.tours.details.TourActivityTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The triggers of a NEO device in the chapel, a tour played from the start: its infrared receiver (whose driver's
 * stand-in, stubs/infrared, gets the beacons' codes on a UDP port of this machine) opens the stops of their codes,
 * and a master device sends the stops that it opens to the other devices of its Wi-Fi network by UDP.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mcc911")
public class NeoTriggeringTest {

    @Rule
    public AppStartTest.SampleContent sampleContent = new AppStartTest.SampleContent();

    @Test
    public void infraredCodeOfAStopOpensItsPopupWhoseOkOpensTheStopWhichItsStopCodeEnds() throws Exception {
        MenuActivity menu = TourActivityTest.playedTour("The chapel");

        infrared("trigger 21");
        Activity popup = AppStartTest.follow(null, started(), "TriggerPopupActivity", new ArrayList<>());
        assertTrue(AppStartTest.texts(popup.getWindow().getDecorView()).contains("The altar"));
        Activity altar = GpsTriggeringTest.openedFromPopup(popup, menu);
        assertTrue(StopActivityTest.html(altar).contains("The altar, carved in 1620"));

        infrared("stop 21");
        // The receiver's thread ends the stop, so the finish is polled for up to about 5 s.
        assertTrue("the altar ended", awaited(altar::isFinishing));
    }

    @Test
    public void chainedTourTriggersAnyStopFirstThenOnlyTheNextKeycode() throws Exception {
        TourActivityTest.playedTour("The chapel");

        infrared("trigger 22");
        assertEquals("tour-11-en-stop-2", started().getStringExtra(TriggerPopupActivity.EXTRA_STOP_ID));
        // Only the keycode after stop 2 is taken: had 21 been, started() would return stop 1 here
        // instead of stop 3.
        infrared("trigger 21");
        infrared("trigger 23");
        assertEquals("tour-11-en-stop-3", started().getStringExtra(TriggerPopupActivity.EXTRA_STOP_ID));
    }

    @Test
    @Config(qualifiers = "mcc912")
    public void masterSendsTheKeycodeOfAStopItOpensOrItsUdpCommandToItsWifiNetwork() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // the Wi-Fi network is this machine's loopback one, 127.0.0.1/8: its broadcast address reaches the socket below
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007f;
        dhcp.netmask = 0x000000ff;
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);

        // Bound before the tour is played so the master's first sends are caught; the timeout
        // makes a missing message fail after 5 s instead of hanging.
        try (DatagramSocket device = new DatagramSocket(app.getResources().getInteger(R.integer.neo_upd_triggering_port))) {
            device.setSoTimeout(5000);
            MenuActivity menu = TourActivityTest.playedTour("The chapel");

            StopActivityTest.opened(menu, "The altar");
            // A null former accepts the first message that comes.
            assertEquals("1", received(device, null));
            StopActivityTest.opened(menu, "The organ");
            // The repeats of the altar's "1" are skipped before the organ's command.
            assertEquals("orgue:joué", received(device, "1"));
        }
    }

    /** Sends a code as the chapel's infrared beacons send it to the device's receiver. */
    private static void infrared(String code) throws Exception {
        // Must match the port the infrared receiver listens on: 5101 unless INFRARED_PORT says
        // otherwise.
        int port = Integer.parseInt(System.getenv().getOrDefault("INFRARED_PORT", "5101"));
        try (DatagramSocket beacon = new DatagramSocket()) {
            // code.length() counts chars, so each code must take one byte per char, as these ASCII
            // ones do.
            beacon.send(new DatagramPacket(code.getBytes(), code.length(), InetAddress.getLoopbackAddress(), port));
        }
    }

    /** The next activity that the app starts, as the receiver's thread starts it. */
    static Intent started() throws Exception {
        // An array, as the lambda cannot assign a local; it holds null if nothing started in time.
        Intent[] intent = new Intent[1];
        awaited(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return intent[0];
    }

    static boolean awaited(BooleanSupplier condition) throws Exception {
        // 250 tries 20 ms apart, about 5 s; false on timeout, so the caller's assertion fails with
        // its own message.
        for (int i = 0; i < 250; i++) {
            if (condition.getAsBoolean()) {
                return true;
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        return false;
    }

    /** The next message that the device gets which is not the former one (the master sends each several times). */
    private static String received(DatagramSocket device, String former) throws Exception {
        // A message over 64 bytes is cut to 64.
        DatagramPacket packet = new DatagramPacket(new byte[64], 64);
        String message;
        do {
            device.receive(packet);
            message = new String(packet.getData(), 0, packet.getLength());
        } while (message.equals(former));
        return message;
    }
}
