package com.aldenor.orpheodroidutils;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Static helpers that switch audio output between speaker, earpiece and wired headset. The only
 * shared state is the proximity wake lock held while the earpiece is in use.
 */
public class AudioOutputUtils {

    private static final String LOG_TAG = AudioOutputUtils.class.getSimpleName();

    private static final int FOR_MEDIA = 1;
    private static final int DEVICE_STATE_UNAVAILABLE = 0;
    private static final int DEVICE_STATE_AVAILABLE = 1;
    private static final int DEVICE_OUT_WIRED_HEADSET = 0x4;
    private static final int DEVICE_OUT_WIRED_HEADPHONE = 0x8;
    private static final String DEVICE_OUT_WIRED_HEADSET_NAME = "headset";
    private static final String DEVICE_OUT_WIRED_HEADPHONE_NAME = "headphone";
    private static final int FORCE_NONE = 0;
    private static final int FORCE_SPEAKER = 1;
    private static final int FORCE_HEADPHONES = 2;

    private static PowerManager.WakeLock proximityWakeLock;

    /**
     * Force to use speaker.
     * @param context the context.
     */
    public static void forceUseSpeaker(Context context) {
        Log.d(LOG_TAG, "forceUseSpeaker()");
        // Speaker routing uses in-call mode with speakerphone on, and reports both wired devices
        // as disconnected so media is not sent to them.
        setupAudioOutput(context, AudioManager.MODE_IN_CALL, true, false, FORCE_SPEAKER);
    }

    /**
     * Force to use earpiece.
     * @param context the context.
     */
    public static void forceUseEarpiece(Context context) {
        String tag = LOG_TAG;
        Log.d(tag, "forceUseEarpiece()");
        // This runs first because setupAudioOutput releases any existing proximity lock. Acquiring
        // the new lock before this call would release it straight away.
        setupAudioOutput(context, AudioManager.MODE_IN_COMMUNICATION, false, false, FORCE_NONE);

        // Try to activate the "proximity sensor"
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The proximity wake lock level can only be queried from Lollipop on. On older releases,
        // or where the level is unsupported, no lock is held.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (powerManager.isWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK)) {
                proximityWakeLock =  powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, tag);
                proximityWakeLock.acquire();
            }
        }
    }

    /**
     * Force to use headset.
     * @param context the context
     */
    public static void forceUseHeadset(Context context) {
        Log.d(LOG_TAG, "forceUseHeadset()");
        setupAudioOutput(context, AudioManager.MODE_NORMAL, false, true, FORCE_HEADPHONES);
    }

    /**
     * Synchronized on the class so that routing changes and the wake lock release run one caller
     * at a time.
     */
    private static synchronized void setupAudioOutput(
            Context context,
            int audioMode,
            boolean useSpeaker,
            boolean useHeadphones,
            int forceSetting) {

        // The wired headset and wired headphone are reported with the same state: both available
        // only for headset routing, otherwise both unavailable.
        int connectionState = DEVICE_STATE_UNAVAILABLE;

        //use this param to forceUseSpeaker and/or forceUseHeadphones
        if (useHeadphones) {
            connectionState = DEVICE_STATE_AVAILABLE;
        }

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Without an audio service the mode and speakerphone settings are skipped, but the
        // AudioSystem calls below still run.
        if (audioManager != null) {
            audioManager.setMode(audioMode);
            audioManager.setSpeakerphoneOn(useSpeaker);
        }

        //Equivalent of AudioSystem.setDeviceConnectionState()
        //Allow to force wired headset and/or headphones connection state
        AudioOutputUtils.setDeviceConnectionState(AudioOutputUtils.DEVICE_OUT_WIRED_HEADSET, connectionState, AudioOutputUtils.DEVICE_OUT_WIRED_HEADSET_NAME);
        AudioOutputUtils.setDeviceConnectionState(AudioOutputUtils.DEVICE_OUT_WIRED_HEADPHONE, connectionState, AudioOutputUtils.DEVICE_OUT_WIRED_HEADPHONE_NAME);
        AudioOutputUtils.setForceUseForMedia(forceSetting);

        //release the proximity sensor
        if (AudioOutputUtils.proximityWakeLock != null) {
            AudioOutputUtils.proximityWakeLock.release();
            AudioOutputUtils.proximityWakeLock = null;
        }
    }

    /**
     * Method uses reflection to access to internal method in AudioSystem.java
     * @param audioMode the forced configuration for media
     */
    private static void setForceUseForMedia(int audioMode) {
        invoke("setForceUse", new Class[]{int.class, int.class}, FOR_MEDIA, audioMode);
    }

    /**
     * Method uses reflection to access to internal method in AudioSystem.java
     * @param device
     * @param state
     * @param name
     */
    private static void setDeviceConnectionState(int device, int state, String name) {
        invoke("setDeviceConnectionState", new Class[]{Integer.TYPE, Integer.TYPE, String.class, String.class},
                device, state, "", name);
    }

    /**
     * utlity method to invoke hidden methods with parameters

     * @param methodName name of the method
     * @param parameterTypes parameter types
     * @param args arguments values list

     */
    private static void invoke(String methodName, Class<?>[] parameterTypes, Object... args) {
        try {
            // Any reflection failure is only logged, so callers cannot tell whether the route
            // changed. getMethod needs a public method with exactly these parameter types.
            Class<?> audioSystemClass = Class.forName("android.media.AudioSystem");
            Method method = audioSystemClass.getMethod(methodName, parameterTypes);
            method.invoke(null, args);
        }
        catch(ClassNotFoundException | InvocationTargetException | IllegalAccessException | NoSuchMethodException e) {
            Log.e(LOG_TAG, "Failed to invoke AudioSystem." + methodName, e);
        }
    }
}
