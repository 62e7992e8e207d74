/*
 * Listens for forced-route commands from a UART command receiver and maps each route number to an
 * application, a locale and an optional tour using UartConfig. A matching route beeps, saves the
 * target application id, records the locale and tour as pending and restarts the app from
 * BootActivity. Activity lifecycle callbacks then carry the pending switch forward. When the
 * languages screen starts, it launches UartLanguageSwitchActivity, and when that screen starts,
 * the pending locale is cleared.
 */
package com.aldenor.orpheodroidui.languages.uart;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import com.aldenor.orpheodroidcontroller.AppId;
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidui.ActivityUtils;
import com.aldenor.orpheodroidui.AppLifecycleHandler;
import com.aldenor.orpheodroidui.BootActivity;
import com.aldenor.orpheodroidui.BrateriaApplication;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.languages.LanguagesActivity;

import fr.brateria.uartreceiver.CommandReceiver;

import java.io.IOException;
import java.util.Map;
import java.util.Objects;

/**
 * Route events => detect locale changes => restart the app in another language.
 */
public class UartLanguageSwitchManager extends CommandReceiver.DefaultCommandCallback {
    private static final String LOG_TAG = "UartLanguageSwitchManager";
    private final BrateriaApplication application;
    private CommandReceiver commandReceiver;
    private UartConfig config;
    /**
     * The last activity to reach onStart, used as the base for the restart intent.
     */
    private Activity currentActivity;
    /**
     * Non-null from the moment a route is accepted until the switch screen starts. It is also used
     * to drop repeats of the same route.
     */
    private String pendingLocale;
    private String pendingTourRefId;

    public UartLanguageSwitchManager(BrateriaApplication application) {
        this.application = application;
    }

    /**
     * A config read failure is only logged and leaves config null, so the receiver still starts
     * but every route is reported as not configured.
     */
    public void start() {
        try {
            config = UartConfig.load(application);
        } catch (IOException e) {
            Log.w(LOG_TAG, "Failed to read config", e);
        }

        commandReceiver = new CommandReceiver(this, application.getResources().getBoolean(R.bool.uart_bind_service));
        commandReceiver.start(application);

        application.registerActivityLifecycleCallbacks(new AppLifecycleHandler() {
            @Override
            public void onActivityStarted(Activity activity) {
                currentActivity = activity;
                if (activity instanceof LanguagesActivity) {
                    onLanguageScreen();
                } else if (activity instanceof UartLanguageSwitchActivity) {
                    onSwitchScreen();
                }
            }
        });
    }

    @Override
    public void onForceRoute(int group, int routeID) {
        RouteInfo routeInfo = getRouteInfo(routeID);
        if (routeInfo == null) {
            Log.w(LOG_TAG, "onForceRoute(" + routeID + ") => route not configured");
            return;
        }
        String appId = routeInfo.appId;
        String lang = routeInfo.locale;
        String tourId = routeInfo.tourId;

        // A route for the app that is already running is dropped while its application data is not
        // loaded yet. A route for another app id goes ahead.
        if (Objects.equals(appId, AppId.getApplicationID(application)) && TourMLManager.getInstance().getCurrentApplication() == null) {
            // Application not yet loaded: ignore the event
            Log.i(LOG_TAG, "onForceRoute(" + routeID + ") => application not loaded yet (" + appId + " VS " + AppId.getApplicationID(application) + ")");
            return;
        }
        // A repeat of the accepted route is ignored while the switch is still pending. Once the
        // switch screen clears pendingLocale, the same route triggers a new switch.
        if (Objects.equals(pendingLocale, lang) && Objects.equals(tourId, pendingTourRefId)) {
            // Same route as the pending switch: ignore
            Log.i(LOG_TAG, "onForceRoute(" + routeID + ") => pending language ignored");
            return;
        }

        Log.i(LOG_TAG, "onForceRoute(" + routeID + ") => set appId=" + appId + ", locale=" + lang + ", tourRefId=" + tourId + " and restart app");

        playBeep();
        AppId.saveApplicationID(application, appId);
        // The pending values are set before the restart, so the languages screen of the restarted
        // app can pick them up in onLanguageScreen.
        pendingLocale = lang;
        pendingTourRefId = tourId;

        Intent intent = new Intent(application, BootActivity.class);
        // Clearing the task drops the previous screens, so the app starts again from BootActivity.
        ActivityUtils.startActivityClearTask(currentActivity, intent);
    }

    /**
     * Fires on every start of the languages screen while a locale is pending, which is how the
     * restarted app reaches the switch screen.
     */
    private void onLanguageScreen() {
        if (pendingLocale != null) {
            Log.i(LOG_TAG, "onLanguageScreen: pending locale => start switch screen");
            UartLanguageSwitchActivity.startActivity(application, pendingLocale, pendingTourRefId);
        }
    }

    private void onSwitchScreen() {
        Log.d(LOG_TAG, "onSwitchScreen()");
        // Only the locale is cleared. The tour id is left as is but is only read together with a
        // non-null locale.
        pendingLocale = null;
    }

    /**
     * Searches apps, then locales, then tour keys in config order, and returns the first entry
     * whose number equals routeID. A "default" key yields a null tour id, and any other key is
     * joined with the locale, so tour key "t1" under "fr" gives "t1-fr". Returns null when nothing
     * matches or config is missing.
     */
    private RouteInfo getRouteInfo(int routeID) {
        if (config == null) {
            return null;
        }
        for (Map.Entry<String, UartAppConfig> appEntry : config.apps.entrySet()) {
            UartAppConfig appConfig = appEntry.getValue();
            for (Map.Entry<String, Map<String, Integer>> langEntry : appConfig.languages.entrySet()) {
                Map<String, Integer> toursConfig = langEntry.getValue();
                for (Map.Entry<String, Integer> tourEntry : toursConfig.entrySet()) {
                    int deviceID = tourEntry.getValue();
                    if (deviceID == routeID) {
                        String tourId;
                        if (!"default".equals(tourEntry.getKey())) {
                            tourId = tourEntry.getKey() + '-' + langEntry.getKey();
                        } else {
                            tourId = null;
                        }
                        return new RouteInfo(appEntry.getKey(), langEntry.getKey(), tourId);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Plays the raw beep resource on the notification stream. The player releases itself when
     * playback completes, and a load failure is only logged.
     */
    private void playBeep() {
        MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
        try {
            AssetFileDescriptor afd = application.getResources().openRawResourceFd(R.raw.beep);
            mediaPlayer.setDataSource(
                    afd.getFileDescriptor(),
                    afd.getStartOffset(),
                    afd.getLength());
            mediaPlayer.prepare();
            mediaPlayer.start();
            mediaPlayer.setOnCompletionListener(MediaPlayer::release);
        } catch (IOException e) {
            Log.w(LOG_TAG, "Failed to play beep", e);
        }
    }

    /**
     * Target of one route. A null tourId means the switch screen picks the tour from the locale's
     * tour list.
     */
    private static class RouteInfo {
        final String appId;
        final String locale;
        final String tourId;

        public RouteInfo(String appId, String locale, String tourId) {
            this.appId = appId;
            this.locale = locale;
            this.tourId = tourId;
        }
    }
}
