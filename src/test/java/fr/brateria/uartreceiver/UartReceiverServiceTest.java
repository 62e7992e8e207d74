/*
 * Feeds scripted dock frames through a Robolectric shadow of UsbDeviceConnection and checks the
 * callbacks that a CommandReceiver receives once UartReceiverService runs. plugged() registers a
 * USB hub with permission granted, and frame() builds 10-byte frames with their CRC. The shadow's
 * static queue and jack flag are the state that the test shares with the connection. The receiver
 * is started before the service, and the test polls its callback log while idling the main looper.
 */
package fr.brateria.uartreceiver;

import android.app.Application;
import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The dock's frames, read from the USB hub by the UART connection of UartReceiverService, reach
 * a CommandReceiver as the commands they name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UartReceiverServiceTest.ShadowDockConnection.class)
public class UartReceiverServiceTest {

    /** The dock behind the USB hub: hands out the queued frames and the jack line's state. */
    @Implements(UsbDeviceConnection.class)
    public static class ShadowDockConnection {
        /**
         * Static, so the test and every shadowed connection share one queue and one jack state;
         * the concurrent queue and volatile flag allow access from more than one thread.
         */
        public static final Queue<byte[]> frames = new ConcurrentLinkedQueue<>();
        public static volatile boolean jackPulledOut;

        @Implementation
        protected boolean claimInterface(UsbInterface usbInterface, boolean force) {
            return true;
        }

        @Implementation
        protected void close() {
        }

        @Implementation
        protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length, int timeout) {
            // This request and value read the jack line: the shadow writes 0x10 into buffer[0]
            // when the jack is pulled out and 0 otherwise, then reports the full length.
            if (request == 0x04 && value == 0x093A) {
                buffer[0] = (byte) (jackPulledOut ? 0x10 : 0x00);
            } else if (request == 0x42) {
                // Each such request hands out one queued frame and reports one more byte than the
                // frame, 11 for a 10-byte frame; with nothing queued it reports 1.
                byte[] frame = frames.poll();
                if (frame == null) {
                    return 1;
                }
                System.arraycopy(frame, 0, buffer, 0, frame.length);
                return frame.length + 1;
            }
            return length;
        }
    }

    private final List<String> received = new ArrayList<>();

    @Test
    public void framesBecomeCommands() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        plugged();
        new CommandReceiver(recorder(), false).start(context);

        ShadowDockConnection.frames.add(frame(0xFF, 0, 0, 0, 0, 7, 3));          // PLAY track 7, group 3
        ShadowDockConnection.frames.add(frame(0xF3, 0, 0, 0, 0, 0, 3));          // ALARM START
        byte[] malformed = frame(0xFE, 0, 0, 0, 0, 9, 3);
        // Bumping the CRC byte makes the checksum fail; the expected list has no "stop 3 8" before
        // the valid STOP, so this frame must be dropped.
        malformed[9]++;                                                           // STOP with a bad CRC
        ShadowDockConnection.frames.add(malformed);
        ShadowDockConnection.frames.add(frame(0x81, 0, 12, 0, 0, 50, 3));        // SMPTE: track 12, frame 50 at 25 fps
        ShadowDockConnection.frames.add(frame(0xFE, 0, 0, 0, 0, 8, 3));          // STOP track 8

        UartReceiverService service = Robolectric.setupService(UartReceiverService.class);
        // Six callbacks: jack in, connected, and one per valid frame; pulling the jack out then
        // brings the seventh.
        awaitReceived(6);
        ShadowDockConnection.jackPulledOut = true;
        awaitReceived(7);
        service.onDestroy();

        // The sync time code is 2000 because frame 50 at 25 fps is 2 s; subList(0, 7) ignores
        // anything reported after jack out.
        assertEquals(List.of("jack in", "connected", "play 3 7", "alarm start 3", "sync 3 12 2000", "stop 3 8", "jack out"),
                received.subList(0, 7));
    }

    /** The dock plugged in, its USB hub allowed to the app, its jack in and no frame yet. */
    public static UsbDevice plugged() {
        // The shadow's fields are static and outlive a test instance, so they are reset here.
        ShadowDockConnection.frames.clear();
        ShadowDockConnection.jackPulledOut = false;
        UsbInterface usbInterface = new UsbInterface(0, 0, "uart", 0xff, 0, 0);
        UsbConfiguration configuration = new UsbConfiguration(1, "dock", 0, 0);
        configuration.setInterfaces(new UsbInterface[]{usbInterface});
        UsbDevice hub = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0424, 0x2510, 0, 0, 0, "Microchip", "USB2510", "1.0",
                new UsbConfiguration[]{configuration}, null, false, false, false, false, false).build(new IUsbSerialReader.Default());
        // Passing true grants the app permission for the hub in Robolectric's UsbManager shadow.
        shadowOf((UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(hub, true);
        return hub;
    }

    /**
     * Waits up to 300 rounds of 20 ms, about 6 s, idling the main looper so posted callbacks run;
     * it returns without failing on timeout.
     */
    private void awaitReceived(int count) throws InterruptedException {
        for (int i = 0; i < 300 && received.size() < count; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /** A 10-byte dock frame: a leading byte, the header, the command, six data bytes (the last is the group) and the CRC-8. */
    public static byte[] frame(int command, int... data) {
        // Byte 0 stays 0 and bytes 3 to 8 take the data, so a seventh value lands in the CRC slot
        // and is overwritten, and an eighth runs past the array.
        byte[] frame = new byte[10];
        frame[1] = (byte) 0xB6;
        frame[2] = (byte) command;
        for (int i = 0; i < data.length; i++) {
            frame[3 + i] = (byte) data[i];
        }
        // CRC-8 over bytes 1 to 8, starting from 0, top bit first, polynomial 0x97; crc & 0x80
        // tests bit 7 of the promoted int, which is the byte's top bit, and the byte cast drops
        // bits shifted past 8.
        byte crc = 0;
        for (int i = 1; i < 9; i++) {
            crc ^= frame[i];
            for (int bit = 0; bit < 8; bit++) {
                crc = (byte) ((crc & 0x80) != 0 ? (crc << 1) ^ 0x97 : crc << 1);
            }
        }
        frame[9] = crc;
        return frame;
    }

    private CommandReceiver.CommandCallback recorder() {
        return new CommandReceiver.DefaultCommandCallback() {
            @Override
            public void onConnected() {
                received.add("connected");
            }

            @Override
            public void onJackConnected() {
                received.add("jack in");
            }

            @Override
            public void onJackDisconnected() {
                received.add("jack out");
            }

            @Override
            public void onPlay(int group, int trackNumber) {
                received.add("play " + group + " " + trackNumber);
            }

            @Override
            public void onStop(int group, int trackNumber) {
                received.add("stop " + group + " " + trackNumber);
            }

            @Override
            public void onAlarmStart(int group) {
                received.add("alarm start " + group);
            }

            @Override
            public void onSync(int group, int trackNumber, long timeCode, long timestamp) {
                received.add("sync " + group + " " + trackNumber + " " + timeCode);
            }
        };
    }
}
