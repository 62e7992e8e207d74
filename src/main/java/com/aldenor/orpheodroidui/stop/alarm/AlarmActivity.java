/*
 * Shows a full-screen alarm with a nine-key keypad and plays the default alarm ringtone in a loop
 * from onCreate. The alarm ends in stopAlarm, which runs when validatePassword accepts the typed
 * digits or when bleReceiver hears a listed alarm beacon weaker than its threshold. stopAlarm
 * releases the player, calls resetTrigger and finishes. The receiver registered in onCreate is
 * unregistered in onDestroy, and the back key does nothing.
 */
package com.aldenor.orpheodroidui.stop.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.aldenor.blesdk.BleScan;
import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager;
import com.aldenor.orpheodroidcontroller.managers.translation.TranslationManager;
import com.aldenor.orpheodroidui.alarm.AlarmBle;
import com.aldenor.orpheodroidui.alarm.AlarmBleReceiver;
import com.aldenor.orpheodroidui.databinding.StopAlarmBinding;

/**
 * Alarm screen (UART ALARM START, BLE alarm beacon, or "Poi ALARM" stop): rings until the password
 * (theme property alarm_password) is typed on the keypad, or until an alarm beacon (theme property alarm_ble_json) is
 * heard below its rssi_out.
 */
public class AlarmActivity extends AppCompatActivity {

    private static final String PROP_PASSWORD = "alarm_password";

    private StopAlarmBinding binding;
    private MediaPlayer mediaPlayer;
    /**
     * Grows by one digit per key press; only a rejected validation clears it.
     */
    private String typedPassword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = StopAlarmBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.warningSign.setImageResource(android.R.drawable.ic_dialog_alert);
        binding.stopAlarmTxtDescription.setText(TranslationManager.getInstance().getTranslationForDefaultLocale(this, "alarm_description"));

        Button[] keys = {binding.button1, binding.button2, binding.button3, binding.button4, binding.button5,
                binding.button6, binding.button7, binding.button8, binding.button9};
        // Keys hold the digits 1 to 9 only: button i gets i + 1, and each lambda captures its own
        // digit.
        for (int i = 0; i < keys.length; i++) {
            String digit = String.valueOf(i + 1);
            keys[i].setText(digit);
            keys[i].setOnClickListener(v -> {
                typedPassword += digit;
                // Masks each typed digit with a star, so "123" shows as "***".
                binding.passwordDisplay.setText(typedPassword.replaceAll(".", "*"));
            });
        }

        binding.validationButton.setText(android.R.string.ok);
        binding.validationButton.setOnClickListener(v -> validatePassword());

        startAlarmSound();
        // Listens to both the legacy ble_service action and the BleScan action; the receiver field
        // is already built at construction, before onCreate registers it.
        IntentFilter beacons = new IntentFilter("ble_service");
        beacons.addAction(BleScan.BROADCAST_ACTION_FILTER);
        registerReceiver(bleReceiver, beacons);
    }

    private final BroadcastReceiver bleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean legacy = "ble_service".equals(intent.getAction());
            String macAddress = intent.getStringExtra(legacy ? "ble_service_mac_address" : BleScan.INTENT_EXTRA_BEACON_ADDRESS);
            // A missing rssi reads 0, which ends the alarm only for a beacon whose rssiOut is
            // above 0.
            int rssi = intent.getIntExtra(legacy ? "ble_service_rssi" : BleScan.INTENT_EXTRA_BEACON_RSSI, 0);
            for (AlarmBle ble : AlarmBleReceiver.getInstance().getAlarmBles()) {
                // MAC addresses match ignoring case. With rssiOut -80, a reading of -85 stops the
                // alarm and -70 does not. A null address never matches.
                if (ble.getMacAddress().equalsIgnoreCase(macAddress) && rssi < ble.getRssiOut()) {
                    stopAlarm();
                    return;
                }
            }
        }
    };

    private void validatePassword() {
        String password = ThemeManager.getInstance().getPropertyString(PROP_PASSWORD);
        // With no password set, pressing OK alone ends the alarm; a wrong entry clears both the
        // digits and the stars.
        if (password == null || password.equals(typedPassword)) {
            stopAlarm();
        } else {
            typedPassword = "";
            binding.passwordDisplay.setText("");
        }
    }

    private void startAlarmSound() {
        try {
            mediaPlayer = new MediaPlayer();
            // Alarm usage plays the sound on the alarm volume; the attributes must be set before
            // prepare.
            mediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).build());
            mediaPlayer.setDataSource(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
            mediaPlayer.setLooping(true);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopAlarm() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Nulled after release so that onDestroy does not release the player a second time.
            mediaPlayer = null;
        }
        AlarmBleReceiver.getInstance().resetTrigger();
        finish();
    }

    @Override
    public void onBackPressed() {
        // only the password stops the alarm
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(bleReceiver);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }
}
