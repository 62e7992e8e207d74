/*
 * Sets up process-wide behaviour at start-up, mostly for visioguide builds and driven by resource
 * flags: status bar blocking, audio routing, screen timeout, UART language switching and
 * jack/alarm commands, logging, a forced GPS position, the BLE alarm receiver, the triggering
 * foreground service, lifecycle tracking and a kill broadcast. It also holds state that screens
 * share through the application object: the chosen language and its Locale, the cached user
 * location, the speaker toggle, the played-stop sets and a single reusable toast. onCreate must
 * call ApplicationIntentFeatures.initWith before configureLogback, because the APP log destination
 * reads the data directory from it. updateLocaleLanguage stores the Locale that
 * onConfigurationChanged later reapplies.
 */
package com.aldenor.orpheodroidui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDexApplication;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.android.LogcatAppender;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.filter.ThresholdFilter;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.TimeBasedRollingPolicy;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.aldenor.orpheodroidcontroller.ApplicationIntentFeatures;
import com.aldenor.orpheodroidmodel.tourml.extended.Language;
import com.aldenor.orpheodroidui.alarm.AlarmBleReceiver;
import com.aldenor.orpheodroidui.languages.uart.UartLanguageSwitchManager;
import com.aldenor.orpheodroidui.managers.VisioguideManager;
import com.aldenor.orpheodroidui.stop.alarm.AlarmActivity;
import com.aldenor.orpheodroidui.triggering.service.TriggeringService;
import com.aldenor.orpheodroidutils.AudioOutputUtils;
import com.aldenor.orpheodroidutils.Connection;

import fr.brateria.uartreceiver.CommandReceiver;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * BrateriaApplication class
 * Contains generic hacks for visioguide
 *
 */
@SuppressWarnings("unused")
public class BrateriaApplication extends MultiDexApplication {

    /**
     * Set debug mode ON/OFF
     */
    public static boolean isDebugModeEnabled;

    /**
     * Messages logged before configureLogback runs in onCreate, such as the status bar ones, go to
     * whatever logback setup existed at that moment; later messages go to the rolling file
     * appender.
     */
    private static final Logger LOG = LoggerFactory.getLogger(BrateriaApplication.class);

    public static String SHARED_PREF_FILE = "sharedPref.db";

    /**
     * Holds the last value passed to forceSpeaker. It starts false even when start-up forces the
     * earpiece or headset, so the first toggleForceSpeaker call selects the speaker.
     */
    private boolean forceSpeakerEnabled = false;

    /**
     * Static and process-wide, and HashSet ignores duplicate ids. Nothing in this class clears
     * either set, so they last until the process ends, for example through the kill broadcast.
     */
    public static Set<String> alreadyPlayedIntroStopIds = new HashSet<>();

    public static Set<String> alreadyPlayedStopIds = new HashSet<>();

    /**
     * Cached position: null until setLocation is called or getLocation finds a last known fix.
     */
    private Location userLocation = null;
    /**
     * Initialised from Connection in onCreate and afterwards only changed through setPluggedPower.
     */
    private boolean isPluggedToPower;
    /**
     * Assigned in onCreate; isApplicationVisible depends on it being set.
     */
    private AppLifecycleHandler appLifecycleHandler;

    public void setPluggedPower(boolean isPlugged){
        isPluggedToPower = isPlugged;
    }

    // Locale associated to the selected language.
    private Locale locale = null;

    /**
     * Without this override, a system configuration change such as rotation or a new device
     * language would rebuild resources with the device locale. Reapplying the stored locale keeps
     * the user's chosen language. It does nothing while locale is null, that is until
     * updateLocaleLanguage has switched language.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (locale != null) {
            // Works on a copy so the Configuration object supplied by the system is left
            // unchanged.
            Configuration configuration = new Configuration(newConfig);
            configuration.locale = locale;
            Locale.setDefault(locale);
            getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Asks for a media rescan of external storage. Any exception, such as the platform
        // refusing this system broadcast, is swallowed so start-up continues.
        try {
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        } catch (Exception e) {
            // consume exception, done on purpose
        }

        if (VisioguideManager.isVisioguide(this)) {
            if (getResources().getBoolean(R.bool.visio_disable_status_bar)) {
                LOG.debug("Disable Status Bar by reflection");

                try {
                    // StatusBarManager is not public API, so it is reached by service name and
                    // reflection. Any failure (missing class or method, missing permission) is
                    // only printed, and start-up goes on with the status bar enabled.
                    Object statusBarService = this.getSystemService("statusbar");
                    Class statusbarManager = Class.forName("android.app.StatusBarManager");

                    Method disable;
                    disable = statusbarManager.getMethod("disable", int.class);
                    disable.setAccessible(true);
                    // combined StatusBarManager disable flags
                    disable.invoke(statusBarService, 31522816);
                    LOG.debug("Status Bar Disabled");
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }

        isPluggedToPower = Connection.isPluggedPower(this);

        // Only the first true flag takes effect, in priority speaker, then earpiece, then headset.
        // The speaker case goes through forceSpeaker so forceSpeakerEnabled becomes true.
        if (VisioguideManager.isVisioguide(this)) {
            if (getResources().getBoolean(R.bool.visio_force_use_speaker_at_start)) {
                forceSpeaker(true);
            } else if (getResources().getBoolean(R.bool.visio_force_use_earpiece_at_start)) {
                AudioOutputUtils.forceUseEarpiece(this);
            } else if (getResources().getBoolean(R.bool.visio_force_use_headset)) {
                AudioOutputUtils.forceUseHeadset(this);
            }
        }

        //Set screen lock timeout
        if (VisioguideManager.isVisioguide(this)) {
            // Only the listed millisecond values (15 s up to 30 min) or -1 are written. Any other
            // configured value, for example 45000, leaves the system timeout untouched.
            int screenLockTimeout = getResources().getInteger(R.integer.visio_screen_lock_timeout);
            if (screenLockTimeout == 15000
                    || screenLockTimeout == 30000
                    || screenLockTimeout == 60000
                    || screenLockTimeout == 120000
                    || screenLockTimeout == 300000
                    || screenLockTimeout == 600000
                    || screenLockTimeout == 1800000
                    || screenLockTimeout == -1) {
                // Writing system settings needs the WRITE_SETTINGS grant; without it the write
                // throws and only a warning toast is shown.
                try {
                    Settings.System.putInt(this.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, screenLockTimeout);
                } catch (Exception e) {
                    Toast.makeText(this, "Warning: You should allows app to WRITE_SETTINGS", Toast.LENGTH_LONG).show();
                }
            }
        }

        // The general uart flag turns on both UART features; uart_languages and uart_jack_detect
        // each turn on just one.
        if (getResources().getBoolean(R.bool.uart) || getResources().getBoolean(R.bool.uart_languages)) {
            LOG.info("Initializing UART language switching");
            UartLanguageSwitchManager uartLanguageSwitchManager = new UartLanguageSwitchManager(this);
            uartLanguageSwitchManager.start();
        }

        if (getResources().getBoolean(R.bool.uart) || getResources().getBoolean(R.bool.uart_jack_detect)) {
            LOG.info("Initializing UART jack detect & alarm");
            // On jack removal, the output falls back to the speaker or the earpiece according to
            // the start-up speaker flag, not the current forceSpeakerEnabled value. onAlarmStart
            // ignores screenId and does nothing when touchemm is set. NEW_TASK is needed to start
            // an activity from the application context. CLEAR_TOP with SINGLE_TOP reuses an
            // existing AlarmActivity instead of stacking one per alarm.
            new CommandReceiver(new CommandReceiver.DefaultCommandCallback() {
                @Override
                public void onJackConnected() {
                    AudioOutputUtils.forceUseHeadset(BrateriaApplication.this);
                }

                @Override
                public void onJackDisconnected() {
                    if (getResources().getBoolean(R.bool.visio_force_use_speaker_at_start)) {
                        AudioOutputUtils.forceUseSpeaker(BrateriaApplication.this);
                    } else {
                        AudioOutputUtils.forceUseEarpiece(BrateriaApplication.this);
                    }
                }

                @Override
                public void onAlarmStart(int screenId) {
                    boolean touchemm = getResources().getBoolean(R.bool.touchemm);
                    if (touchemm) {
                        return;
                    }
                    Intent intent = new Intent(BrateriaApplication.this, AlarmActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            }, getResources().getBoolean(R.bool.uart_bind_service)).start(this);
        }

        // Must come before configureLogback, which asks ApplicationIntentFeatures for the data
        // directory when log_destination is APP.
        ApplicationIntentFeatures.instance.initWith(new Intent(), this);
        configureLogback();

        // The coordinate strings are parsed with Double.parseDouble, so a malformed value throws
        // NumberFormatException and ends onCreate at this point. While this flag is set,
        // getLocation never queries LocationManager and returns only what setLocation stored.
        if(getResources().getBoolean(R.bool.gps_force_location)){
            Location forceLocation = new Location("gps_force_location");
            double latitude = Double.parseDouble(getResources().getString(R.string.gps_force_latitude));
            double longitude = Double.parseDouble(getResources().getString(R.string.gps_force_longitude));
            double altitude = Double.parseDouble(getResources().getString(R.string.gps_force_altitude));
            forceLocation.setLatitude(latitude);
            forceLocation.setLongitude(longitude);
            forceLocation.setAltitude(altitude);
            setLocation(forceLocation);
        }

        AlarmBleReceiver.getInstance().register(this);

        // activate triggering embedded service
        ContextCompat.startForegroundService(this, new Intent(this, TriggeringService.class));

        // The same handler is registered as both activity-lifecycle and component callbacks;
        // isApplicationVisible reads its state.
        appLifecycleHandler = new AppLifecycleHandler();
        registerActivityLifecycleCallbacks(appLifecycleHandler);
        registerComponentCallbacks(appLifecycleHandler);

        // Only senders holding the package's BROADCAST permission can deliver orpheodroid.KILL.
        // The service is stopped first, then System.exit ends the process, which also discards all
        // static state.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                stopService(new Intent(BrateriaApplication.this, TriggeringService.class));
                System.exit(0);
            }
        } , new IntentFilter("orpheodroid.KILL"), getPackageName() + ".permission.BROADCAST", null);

        if (VisioguideManager.isVisioguide(this)) {
            // reset Firebase analytics data at application start
            FirebaseAnalytics.getInstance(this).resetAnalyticsData();
        }

        FontSize.init(this);

        // Forces the light theme whatever the system night setting is.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    /**
     * Example: the resources use "fr" and newUserLang is "en". An "en" Locale is built, made the
     * JVM default, written into the resource configuration together with its layout direction, and
     * stored so onConfigurationChanged reapplies it. An empty string or the language already in
     * use changes nothing, so locale keeps its previous value, possibly null. A null argument
     * throws NullPointerException. Locale.Builder rejects ill-formed language codes, while the
     * older Locale constructor accepts any string.
     */
    public void updateLocaleLanguage(String newUserLang) {
        Resources resources = getBaseContext().getResources();
        Configuration currentConfiguration = resources.getConfiguration();
        // Need to update locale if it's different from what the language is expecting.
        if (!newUserLang.isEmpty() && !currentConfiguration.locale.getLanguage().equals(newUserLang)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                locale = new Locale.Builder().setLanguage(newUserLang).build();
            } else {
                locale = new Locale(newUserLang);
            }
            Locale.setDefault(locale);
            currentConfiguration.locale = locale;
            currentConfiguration.setLayoutDirection(locale);
            resources.updateConfiguration(currentConfiguration, resources.getDisplayMetrics());
        }
    }

    /**
     * Reads the field directly rather than through getLanguage, so it does nothing until
     * setLanguage or getLanguage has filled the field.
     */
    public void refreshDefaultLocale() {
        if (language == null) {
            return;
        }
        updateLocaleLanguage(language.getLang());
    }

    public Locale getLocale() {
        return locale;
    }

    /**
     * Shows an alert whose single button only dismisses it. Any exception from building or showing
     * the dialog, such as a context that cannot host a window, is printed and not rethrown.
     */
    public static void displayMessage(Context context, String title, String message) {
        try {
            new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) { }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A single shared toast, so a new message replaces the one on screen instead of queuing behind
     * it. Posting to the context's main looper lets showToast be called from any thread.
     */
    private static Toast toast;
    public static void showToast(final Context context, final String text) {
        Handler handler = new Handler(context.getMainLooper());
        handler.post(() -> {
            if(toast != null) {
                toast.cancel();
            }
            toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
            toast.show();
        });
    }

    /**
     * reset discards any earlier configuration, including appenders, so this rebuilds logging from
     * scratch. Events pass the filter at DEBUG level or above and are written with a time-stamped
     * pattern to a daily rolling file.
     */
    private void configureLogback() {
        LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();

// set the context to the default state. i.e. left over state from a previous
// configuration run is lost
        loggerContext.reset();

// setup the appender
        PatternLayoutEncoder encoder1 = new PatternLayoutEncoder();
        encoder1.setContext(loggerContext);
        encoder1.setPattern("%d{HH:mm:ss.SSS} [%thread] %-5level %logger{36} - %msg%n");
        encoder1.start();

// configure a filter to pass every messages trough if they are at least at DEBUG
// level.
        ThresholdFilter filter = new ThresholdFilter();
        filter.setLevel(Level.DEBUG.levelStr);
        filter.start();

        RollingFileAppender<ILoggingEvent> fileNameAppender = new RollingFileAppender<>();
        fileNameAppender.addFilter(filter);
        fileNameAppender.setAppend(true);
        fileNameAppender.setContext(loggerContext);

        TimeBasedRollingPolicy<ILoggingEvent> logFilePolicy = new TimeBasedRollingPolicy<>();

        // ROOT writes to the external storage root, APP to the application data directory, and
        // NONE gives an empty root, so the pattern becomes "/log.%d.txt". Any other value leaves
        // the root null, and concatenation then yields "null/log.%d.txt".
        String logFilePatternRoot = null;
        String log_destination = getResources().getString(R.string.log_destination);
        if(log_destination.equalsIgnoreCase("ROOT")) {
            logFilePatternRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        else if(log_destination.equalsIgnoreCase("APP")) {
            logFilePatternRoot = ApplicationIntentFeatures.instance.getDataDir();
        }
        else if(log_destination.equalsIgnoreCase("NONE")){
            logFilePatternRoot = "";
        }

        // %d without a format rolls daily, and setMaxHistory(7) keeps seven periods of older
        // files.
        logFilePolicy.setFileNamePattern(logFilePatternRoot + "/log.%d.txt");

        logFilePolicy.setMaxHistory(7);
        // Each component gets its context and collaborators before start is called. The appender
        // is started last, after the policy and encoder it relies on.
        logFilePolicy.setParent(fileNameAppender);
        logFilePolicy.setContext(loggerContext);
        logFilePolicy.start();

        fileNameAppender.setRollingPolicy(logFilePolicy);
        fileNameAppender.setEncoder(encoder1);
        fileNameAppender.start();


        PatternLayoutEncoder encoder = new PatternLayoutEncoder();
        encoder.setContext(loggerContext);
        encoder.setPattern("[%thread] %msg%n");
        encoder.start();

// setup LogcatAppender
        LogcatAppender logcatappender = new LogcatAppender();
        logcatappender.setContext(loggerContext);
        logcatappender.setEncoder(encoder);
        logcatappender.start();


// add the file appender to the root logger;
// qualify Logger to disambiguate from org.slf4j.Logger
        ch.qos.logback.classic.Logger root = (ch.qos.logback.classic.Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME);
        root.addAppender(fileNameAppender);
    }

    /**
     * false routes audio to the headset, not the earpiece.
     */
    private void forceSpeaker(boolean force) {
        forceSpeakerEnabled = force;
        if (force) {
            AudioOutputUtils.forceUseSpeaker(this);
        } else {
            AudioOutputUtils.forceUseHeadset(this);
        }
    }

    public void toggleForceSpeaker() {
        forceSpeakerEnabled = !forceSpeakerEnabled;
        forceSpeaker(forceSpeakerEnabled);
    }


    /**
     * Returns the cached fix when there is one. Otherwise, unless a forced location is configured,
     * it tries the GPS last known position and then the passive one. If both are null, null is
     * returned and the next call tries again. Any exception, for example a missing location
     * permission, is printed and leaves the cache unchanged.
     */
    public Location getLocation()  {
        if (userLocation == null) {
            if (!this.getApplicationContext().getResources().getBoolean(R.bool.gps_force_location)) {
                try {
                    Location loc;
                    LocationManager mlocManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
                    if (mlocManager != null) {
                        loc = mlocManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        if(loc!=null){
                            userLocation = loc;
                        } else {
                            loc = mlocManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                            userLocation = loc;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return userLocation;
    }

    public void setLocation(Location loc) {
        userLocation = loc;
    }

    /**
     * Valid only after onCreate has created the handler; before that the field is null.
     */
    public boolean isApplicationVisible() {
        return appLifecycleHandler.isApplicationVisible();
    }

    private Language language;
    public void setLanguage(Language lang) {
        language = lang;
    }

    /**
     * Falls back to the device default language and keeps that Language object, so later calls and
     * refreshDefaultLocale use it. After setLanguage(null), the next call rebuilds the fallback.
     */
    public Language getLanguage() {
        if(language == null){
            language = new Language();
            language.setLang(Locale.getDefault().getLanguage());
        }
        return language;
    }

    /**
     * Only logs the event; nothing is released here.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        LOG.debug("onLowMemory");
    }

}
