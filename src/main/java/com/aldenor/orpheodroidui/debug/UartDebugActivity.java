/*
 * Shows a live, newest-first console of the events a CommandReceiver delivers, with every callback
 * feeding one print method, and lets the user set or clear an integer sync override kept in the
 * default shared preferences under PREF_SYNC_OVERRIDE. The receiver is created in initActivity,
 * started in onStart and stopped in onStop, so events arrive only while the screen is visible.
 * When a resource enables service binding, the console background is green while connected and red
 * otherwise.
 */
package com.aldenor.orpheodroidui.debug;

import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.aldenor.orpheodroidmodel.tourml.extended.Application;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.navigation.NavigationViewActivity;

import fr.brateria.uartreceiver.CommandReceiver;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Debugging activity that shows the commands sent by the controller.
 * The commands are received by {@link CommandReceiver}.
 */
public class UartDebugActivity extends
	NavigationViewActivity

	implements CommandReceiver.CommandCallback {

	private static final String LOG_TAG = UartDebugActivity.class.getSimpleName();

	private CommandReceiver commandReceiver;

	private TextView outputView;

	/**
	 * Time of day to the millisecond, used to stamp each console line.
	 */
	private static final DateFormat DATE_FORMAT = new SimpleDateFormat("HH:mm:ss.SSS");

	@Override
	protected void initActivity(Application application, Bundle savedInstanceState) {

		Log.d(LOG_TAG, "initActivity()");

		// The resource flag is passed to the receiver and also decides, in onStart, whether the
		// console is colored by connection state.
		commandReceiver = new CommandReceiver(this, getResources()
			.getBoolean(R.bool.uart_bind_service));

		actionBar.setTitle(getString(R.string.title_uart_debug));

		setContentView(R.layout.debug_uart);

		outputView = (TextView) findViewById(R.id.debug_uart_console);

		setupSync();

	}

	@Override
	protected void onStart() {

		Log.d(LOG_TAG, "onStart()");

		super.onStart();

		// Register the command receiver

		commandReceiver.start(this);


		if (getResources().getBoolean(R.bool.uart_bind_service)) {
			// Sets the starting color from the current state; later changes arrive through
			// onConnected and onDisconnected.
			outputView.setBackgroundColor(commandReceiver.isConnected() ? Color.GREEN : Color.RED);
		}

	}

	@Override
	protected void onStop() {

		Log.d(LOG_TAG, "onStop()");

		// Unregister the command receiver

		commandReceiver.stop(this);


		super.onStop();

	}

	@Override
	protected void onDestroy() {

		Log.d(LOG_TAG, "onDestroy()");

		super.onDestroy();

	}

	// CommandReceiver listener

	@Override
	public void onConnected() {

		print("onConnected()");

		outputView.setBackgroundColor(Color.GREEN);

	}

	@Override
	public void onDisconnected() {

		print("onDisconnected()");

		outputView.setBackgroundColor(Color.RED);

	}

	@Override
	public void onJackConnected() {

		print("onJackConnected()");

	}

	@Override
	public void onJackDisconnected() {

		print("onJackDisconnected()");

	}

	@Override
	public void onPlay(int group, int trackNumber) {

		print("Play trackNumber=" + trackNumber);

	}

	@Override
	public void onStop(int group, int trackNumber) {

		print("Stop trackNumber=" + trackNumber);

	}

	@Override
	public void onSync(int group, int trackNumber, long timeMs, long timestamp) {

		print("Synchro: trackNumber=" + trackNumber + " timeMs=" + timeMs + " timeStamp=" + timestamp);

	}

	@Override
	public void onForceRoute(int group, int routeID) {

		print("onForceRoute(" + routeID + ")");

	}

	@Override
	public void onAlarmStart(int group) {

		print("onAlarmStart()");

	}

	@Override
	public void onAlarmStop(int group) {

		print("onAlarmStop()");

	}

	@Override
	public void onBeep(int group) {

		print("onBeep()");

	}

	@Override
	public void onTurnOff(int group) {

		print("onTurnOff()");

	}

	private void print(String msg) {

		// Prepends each message so the newest line is on top, for example "[12:00:01.250]
		// onBeep()".
		outputView.setText("["
			+ DATE_FORMAT.format(new Date()) + "] "
			+ msg + "\n"
			+ outputView.getText());

	}

	private void setupSync() {

		CheckBox checkbox = (CheckBox) findViewById(R.id.debug_uart_sync_checkbox);
		EditText editText = (EditText) findViewById(R.id.debug_uart_sync_field);

		// Checkbox initialization

		checkbox.setChecked(PreferenceManager.getDefaultSharedPreferences(this)
			.contains(PREF_SYNC_OVERRIDE));

		// The box starts checked only when an override is stored; toggling it shows or hides the
		// field with INVISIBLE, which keeps the field's space in the layout.
		checkbox.setOnCheckedChangeListener((buttonView, isChecked) ->

			editText.setVisibility(checkbox.isChecked()
				? View.VISIBLE
				: View.INVISIBLE));

		// Field initialization

		editText.setVisibility(checkbox.isChecked()
			? View.VISIBLE
			: View.INVISIBLE);

		// The field shows the stored override, or 0 when none is stored.
		editText.setText(Integer.toString(PreferenceManager.getDefaultSharedPreferences(this)
			.getInt(PREF_SYNC_OVERRIDE, 0)));

		// Enclosed listener

		findViewById(R.id.debug_uart_sync_save).setOnClickListener(view -> {

			// When checked, the parsed integer is stored, while text that does not parse is logged
			// and the screen stays open; when unchecked, the key is removed, so the override
			// becomes absent rather than 0. Both saving paths then close the screen.
			if (checkbox.isChecked()) {
				int value;
				try {
					value = Integer.parseInt(editText.getText().toString());
				} catch (NumberFormatException e) {
					Log.w(LOG_TAG, "Invalid sync override value", e);
					return;
				}
				PreferenceManager.getDefaultSharedPreferences(this)
					.edit()
					.putInt(PREF_SYNC_OVERRIDE, value)
					.apply();

			} else {
				PreferenceManager.getDefaultSharedPreferences(this)
					.edit()
					.remove(PREF_SYNC_OVERRIDE)
					.apply();

			}

			finish();

		});

	}

	/**
	 * Public, so code outside this screen can read the same key.
	 */
	public static final String PREF_SYNC_OVERRIDE = "UART_SYNC_OVERRIDE";

}
