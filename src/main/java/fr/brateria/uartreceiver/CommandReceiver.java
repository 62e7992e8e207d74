package fr.brateria.uartreceiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

/**
 * This class help to receive commands sent by devices or remote controls attached to the dock connector.
 */
public class CommandReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = "CommandReceiver";

    /**
     * Callback of commands.<br>
     * Methods of the {@link CommandCallback} are always called
     * from the UI thread, so this callback can be used directly to update the interface.
     */
    public interface CommandCallback {
        /**
         * Called when a device is connected.
         * This could be called when the CommandReceiver class is not started yet.
         * So to be sure to capture all connection events, you should use a static instance of CommandReceiver
         * or set it in your View tag field.
         */
        void onConnected();

        /**
         * Called when a device is disconnected.
         */
        void onDisconnected();

        /**
         * Called when a jack is connected.
         */
        void onJackConnected();

        /**
         * Called when a jack is pulled out.
         */
        void onJackDisconnected();

        /**
         * Called when a device sent the PLAY command.
         *
         * @param group
         * @param trackNumber
         */
        void onPlay(int group, int trackNumber);

        /**
         * Called when a device sent the STOP command.
         *
         * @param group
         * @param trackNumber
         */
        void onStop(int group, int trackNumber);

        /**
         * Called when a device sent the ALARM START command.
         *
         * @param group
         */
        void onAlarmStart(int group);

        /**
         * Called when a device sent the ALARM STOP command.
         *
         * @param group
         */
        void onAlarmStop(int group);

        /**
         * Called when a device sent the BEEP command.
         *
         * @param group
         */
        void onBeep(int group);

        /**
         * Called when a device sent the TURN OFF command.
         *
         * @param group
         */
        void onTurnOff(int group);


        /**
         * Called when a device sent the FORCE ROUTE command.
         *
         * @param group
         * @param routeId
         */
        void onForceRoute(int group, int routeId);

        /**
         * Called when a device sent a SMPTE command.
         *
         * @param group
         * @param trackNumber
         */
        void onSync(int group, int trackNumber, long timeCode, long timestamp);
    }

    private final CommandCallback callback;
    private final boolean bindService;
    private UartReceiverService.Binder binder;

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            binder = (UartReceiverService.Binder) service;
            if (binder.isConnected()) {
                /* The binder is already connected, notify this state immediately */
                callback.onConnected();
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            binder = null;
        }
    };

    public CommandReceiver(CommandCallback callback, boolean bindService) {
        this.callback = callback;
        this.bindService = bindService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction() != null) {
            if (intent.getAction().equals("fr.brateria.uartreceiver.RemoteCommandReceived") && intent.getExtras() != null) {
                Object extra = intent.getExtras().get("command");
                RemoteCommand command = extra instanceof RemoteCommand ? (RemoteCommand) extra : null;
                if (command != null) {
                    Log.d(LOG_TAG, "onReceive(COMMAND:" + command + ")");
                    onCommand(command, intent.getExtras());
                }
            }
            if (intent.getAction().equals("fr.brateria.uartreceiver.Connected")) {
                Log.d(LOG_TAG, "onReceive(CONNECTED)");
                callback.onConnected();
            }
            if (intent.getAction().equals("fr.brateria.uartreceiver.Disconnected")) {
                Log.d(LOG_TAG, "onReceive(DISCONNECTED)");
                callback.onDisconnected();
            }
            if (intent.getAction().equals("fr.brateria.uartreceiver.JackConnected")) {
                Log.d(LOG_TAG, "onReceive(JACK_CONNECTED)");
                callback.onJackConnected();
            }
            if (intent.getAction().equals("fr.brateria.uartreceiver.JackDisconnected")) {
                Log.d(LOG_TAG, "onReceive(JACK_DISCONNECTED)");
                callback.onJackDisconnected();
            }
        }
    }

    public void start(Context context) {
        Log.d(LOG_TAG, "start()");

        if (bindService) {
            Intent intent = new Intent(context, UartReceiverService.class);
            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        registerAction(context, "fr.brateria.uartreceiver.Connected");
        registerAction(context, "fr.brateria.uartreceiver.Disconnected");
        registerAction(context, "fr.brateria.uartreceiver.RemoteCommandReceived");
        registerAction(context, "fr.brateria.uartreceiver.JackConnected");
        registerAction(context, "fr.brateria.uartreceiver.JackDisconnected");
    }

    private void registerAction(Context context, String action) {
        IntentFilter filter = new IntentFilter(action);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(this, filter, context.getPackageName() + ".permission.BROADCAST", null);
        }
    }

    public void stop(Context context) {
        Log.d(LOG_TAG, "stop()");
        context.unregisterReceiver(this);
        if (bindService) {
            context.unbindService(serviceConnection);
        }
    }

    /**
     * Checks whether the bound service reports a connected device.
     */
    public boolean isConnected() {
        return binder != null && binder.isConnected();
    }


    private void onCommand(RemoteCommand command, Bundle extras) {
        Log.d(LOG_TAG, "onCommand()");
        int group = extras.getByte("group");
        switch (command) {
            case TURN_OFF:
                callback.onTurnOff(group);
                break;
            case PLAY:
                callback.onPlay(group, extras.getInt("trackNumber"));
                break;
            case STOP:
                callback.onStop(group, extras.getInt("trackNumber"));
                break;
            case ALARM_STOP:
                callback.onAlarmStop(group);
                break;
            case ALARM_START:
                callback.onAlarmStart(group);
                break;
            case BEEP:
                callback.onBeep(group);
                break;
            case SMPTE_PAL_SECAM:
                callback.onSync(group, extras.getInt("trackNumber"), extras.getLong("timeCode"), extras.getLong("timestamp"));
                break;
            case FORCE_ROUTE:
                callback.onForceRoute(group, extras.getInt("routeId"));
                break;
            default:
                break;
        }
    }

    public static class DefaultCommandCallback implements CommandCallback {
        @Override
        public void onConnected() {
        }

        @Override
        public void onDisconnected() {
        }

        @Override
        public void onJackConnected() {
        }

        @Override
        public void onJackDisconnected() {
        }

        @Override
        public void onPlay(int group, int trackNumber) {
        }

        @Override
        public void onStop(int group, int trackNumber) {
        }

        @Override
        public void onForceRoute(int group, int routeId) {
        }

        @Override
        public void onSync(int group, int trackNumber, long timeCode, long timestamp) {
        }

        @Override
        public void onAlarmStart(int group) {
        }

        @Override
        public void onAlarmStop(int group) {
        }

        @Override
        public void onBeep(int group) {
        }

        @Override
        public void onTurnOff(int group) {
        }

    }
}
