/*
 * Starts UartReceiverService and finishes immediately without showing any content; each launch
 * delivers another onStartCommand to the service.
 */
package fr.brateria.uartreceiver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class UsbAttachedActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(getClass().getSimpleName(), "onCreate()");
		super.onCreate(savedInstanceState);

		Intent i = new Intent(this, UartReceiverService.class);
		startService(i);
		
		finish();
	}
}
