/*
 * Disconnects and reconnects USB devices by running a root shell that sets the authorized flag of
 * each sysfs device entry whose name contains usb to 0, then back to 1.
 */
package fr.brateria.uartreceiver;

import android.util.Log;

import java.io.DataOutputStream;
import java.io.IOException;

class UsbUtils {
	private static final String LOG_TAG = "UsbUtils";

	static void replugUsb() throws IOException, InterruptedException {
		Log.d(LOG_TAG, "replugUsb()");
		final Process process = Runtime.getRuntime().exec("su");
		final DataOutputStream dos = new DataOutputStream(process.getOutputStream());
		dos.writeBytes("for f in `ls /sys/bus/usb/devices | grep usb`; do echo 0 > /sys/bus/usb/devices/$f/authorized; done\n");
		dos.flush();
		dos.writeBytes("for f in `ls /sys/bus/usb/devices | grep usb`; do echo 1 > /sys/bus/usb/devices/$f/authorized; done\n");
		dos.flush();
		// Without exit the shell keeps reading its input and waitFor below would block
		// indefinitely.
		dos.writeBytes("exit\n");
		dos.flush();
		process.waitFor();
	}
}
