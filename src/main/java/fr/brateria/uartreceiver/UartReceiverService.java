/*
 * Keeps a serial connection to one USB device open for as long as the service lives. Creation,
 * each start command and each error broadcast from UartConnection all lead to tryStartConnection.
 * That method stops any running connection thread, looks the device up by vendor and product ID,
 * and starts a new UartConnection if the device is present and permitted. Otherwise a background
 * thread replugs USB and posts a retry on the handler after RETRY_DELAY, so attempts repeat until
 * one succeeds. The destroyed flag and callback removal end this cycle once the service is
 * destroyed.
 */
package fr.brateria.uartreceiver;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;

public class UartReceiverService extends Service {
	private static final String LOG_TAG = UartReceiverService.class.getSimpleName();

	private static final int VENDOR_ID = 0x0424;
	private static final int PRODUCT_ID = 0x2510;

	/**
	 * Milliseconds between a replug and the next attempt, so 7000 waits seven seconds.
	 */
	private static final long RETRY_DELAY = 7000;

	private Handler handler = new Handler();
	/**
	 * Checked by retryRunnable because a replug thread still running after onDestroy can post the
	 * retry after its callbacks were removed.
	 */
	private boolean destroyed;
	private Runnable retryRunnable = new Runnable() {
		@Override
		public void run() {
			Log.d(LOG_TAG, "retryRunnable.run()");
			if (destroyed) {
				return;
			}
			tryStartConnection();
		}
	};

	private UartConnection connection;
	private UsbManager usbManager;

	public class Binder extends android.os.Binder {
		/**
		 * False while no connection has been created yet, otherwise the connection's own state.
		 */
		public boolean isConnected() {
			return (UartReceiverService.this.connection != null) && UartReceiverService.this.connection.isConnected();
		}
	}

	@Override
	public void onCreate() {
		Log.d(LOG_TAG, "onCreate()");
		super.onCreate();
		usbManager = (UsbManager) getSystemService(USB_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// From Android 13 a receiver must declare whether it is exported; on older versions
			// the sender must hold the package's BROADCAST permission instead.
			registerReceiver(errorReceiver, new IntentFilter(UartConnection.ACTION_ERROR), Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(errorReceiver, new IntentFilter(UartConnection.ACTION_ERROR), getPackageName() + ".permission.BROADCAST", null);
		}
		tryStartConnection();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(LOG_TAG, "onStartCommand() => DEVICE ATTACHED");
		int result = super.onStartCommand(intent, flags, startId);
		tryStartConnection();
		return result;
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.d(LOG_TAG, "onBind()");
		return new Binder();
	}

	@Override
	public void onDestroy() {
		Log.d(LOG_TAG, "onDestroy()");
		destroyed = true;
		handler.removeCallbacks(retryRunnable);
		unregisterReceiver(errorReceiver);

		if (connection != null) {
			connection.interrupt();
		}
	}

	private void tryStartConnection() {
		Log.d(LOG_TAG, "tryStartConnection()");

		// Cancels a pending retry so that a start command arriving during the delay does not lead
		// to a second attempt later.
		handler.removeCallbacks(retryRunnable);

		if ((connection != null) && connection.isRunning()) {
			Log.w(LOG_TAG, "tryStartConnection: close existing connection");
			connection.interrupt();

			try {
				Log.d(LOG_TAG, "tryStartConnection: waiting connection termination");
				// Blocks until the old thread ends, so that the old and new threads never hold the
				// device at the same time.
				connection.join();
			} catch (InterruptedException e) {
				Log.e(LOG_TAG, "tryStartConnection: failed to join thread");
			}
		}

		UsbDevice device = getUsbDevice(VENDOR_ID, PRODUCT_ID);
	    if (device == null) {
			Log.d(LOG_TAG, "tryStartConnection: device not found");
			replugWaitAndRetry();
		} else if (!usbManager.hasPermission(device)) {
			Log.d(LOG_TAG, "tryStartConnection: permission missing");
			replugWaitAndRetry();
		} else {
			Log.d(LOG_TAG, "tryStartConnection: start connection");
			connection = new UartConnection(UartReceiverService.this, device);
			connection.start();
		}
	}

	private void replugWaitAndRetry() {
		Log.d(LOG_TAG, "replugWaitAndRetry()");
		handler.removeCallbacks(retryRunnable);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					UsbUtils.replugUsb();
				} catch (IOException | InterruptedException e) {
					Log.w(LOG_TAG, "Replug command failed: " + e.getMessage());
				}

				// Drops any retry posted by an earlier replug thread, so overlapping replugs leave
				// a single pending attempt.
				handler.removeCallbacks(retryRunnable);
				handler.postDelayed(retryRunnable, RETRY_DELAY);
			}
		}).start();
	}

	/**
	 * Returns the first attached device that matches both IDs, or null when none matches.
	 */
	private UsbDevice getUsbDevice(int vendorId, int productId) {
		for (UsbDevice device : usbManager.getDeviceList().values()) {
			Log.v(LOG_TAG, "getUsbDevice: found "
					+ device.getVendorId()  + "-" + device.getProductId());
			if ((device.getVendorId() == vendorId) && (device.getProductId() == productId)) {
				return device;
			}
		}
		return null;
	}

	private final BroadcastReceiver errorReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(LOG_TAG, "errorReceiver.onReceive()");
			replugWaitAndRetry();
		}
	};
}
