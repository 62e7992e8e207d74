/*
 * Builds a maintenance screen that shows app, data, device and OS versions and offers tools:
 * sending the app to the background out of lock task mode, going back to the boot screen, opening
 * the logcat and UART screens, wiping app data, flipping a process-wide debug flag and opting out
 * of analytics. initActivity wires every view once, after which each handler acts on its own. The
 * analytics choice lives under one key in the app's shared preference file; the static
 * isAnalyticsDisabled reads it, and disabledAnalytics writes it together with the Firebase
 * collection switch.
 */
package com.aldenor.orpheodroidui.debug;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidmodel.tourml.extended.Application;
import com.aldenor.orpheodroidui.BootActivity;
import com.aldenor.orpheodroidui.BrateriaApplication;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.managers.VisioguideManager;
import com.aldenor.orpheodroidui.navigation.NavigationViewActivity;

import java.lang.reflect.Method;

public class DebugActivity extends NavigationViewActivity {

    /**
     * A true value under this key means analytics collection is off; a missing key means on.
     */
    private static final String SHARED_PREF_ANALYTICS_NO_TRACK = "SHARED_PREF_ANALYTICS_NO_TRACK";

    // ViewHolder

    private TextView txtDataVersion;

    // Activity callback methods

    @Override
    protected void initActivity(Application application, Bundle savedInstanceState) {

        // Init view
        setContentView(R.layout.activity_debug);

        // Be sure to have a variable for each View
        txtDataVersion = (TextView) findViewById(R.id.debug_txt_data_version);
        TextView txtAppVersion = (TextView) findViewById(R.id.debug_txt_app_version);
        TextView txtFrameworkVersion = (TextView) findViewById(R.id.debug_txt_framework_version);
        TextView txtPhoneModel = (TextView) findViewById(R.id.debug_txt_phone_model);
        TextView txtOsVersion = (TextView) findViewById(R.id.debug_txt_os_version);

        findViewById(R.id.debug_btn_force_stop).setOnClickListener(this::forceStop);

        findViewById(R.id.debug_btn_data_scan).setOnClickListener(this::startScanActivity);

        // On visioguide devices one of these buttons opens the system settings and the other
        // starts the activity for the given intent action with no_autorun set; elsewhere both are
        // removed from the layout with GONE.
        TextView settingsBtn = findViewById(R.id.settings_btn);
        TextView serviceBtn = findViewById(R.id.service_btn);

        // For Visio app only
        if(!VisioguideManager.isVisioguide(this)) {
            settingsBtn.setVisibility(View.GONE);
            serviceBtn.setVisibility(View.GONE);
        }
        else {

            final Intent intent = new Intent("fr.brateria.emm.init.MainActivity");
            intent.putExtra("no_autorun", true);

            settingsBtn.setOnClickListener(v -> startActivity(new Intent(Settings.ACTION_SETTINGS)));

            serviceBtn.setOnClickListener(v -> startActivity(intent));
        }

        findViewById(R.id.debug_btn_logcat).setOnClickListener(v -> startActivity(
                new Intent(this, LogcatActivity.class)));

        findViewById(R.id.uart_debug).setOnClickListener(v -> startActivity(
                new Intent(this, UartDebugActivity.class)));

        findViewById(R.id.clear_data).setOnClickListener(this::onClearDataClicked);

        // Fill view
        txtAppVersion.setText(getAppVersion());
        txtFrameworkVersion.setText(getFrameworkVersion());
        txtPhoneModel.setText(getPhoneModel());
        txtOsVersion.setText(Build.VERSION.RELEASE);
        initDataVersion();

        final CheckBox checkbox = (CheckBox) findViewById( R.id.debug_check_debug_mode );

        // The checkbox mirrors and writes a static field on the application class, so the flag is
        // shared with the rest of the process rather than held by this screen.
        checkbox.setChecked(BrateriaApplication.isDebugModeEnabled);
        checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> {

            BrateriaApplication.isDebugModeEnabled = isChecked;

        });

        final CheckBox disableAnalytics = (CheckBox) findViewById( R.id.debug_check_disable_analytics );

        // Starts from the stored preference, so the box shows the last choice even after a
        // restart; each change is saved and applied at once.
        disableAnalytics.setChecked(isAnalyticsDisabled(this));
        disableAnalytics.setOnCheckedChangeListener((buttonView, isChecked) -> disabledAnalytics(isChecked));

        // Update ActionBar
        actionBar.setTitle("");
        // The header keeps only a close control, with no title or home control, and debug mode is
        // turned off on this screen's action bar.
        actionBar.displayHome(false);
        actionBar.displayClose(true);
        actionBar.disableDebugMode();
    }

    private void onClearDataClicked(View v) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
        builder.setMessage(R.string.alert_confirm_clear_data);
        // clearApplicationUserData wipes the app's data and ends its process; choosing no leaves
        // everything as it was.
        builder.setPositiveButton(R.string.ui_yes, (dialog, which) -> {
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            am.clearApplicationUserData();
        });
        builder.setNegativeButton(R.string.ui_no, null);
        builder.create().show();
    }

    @Override
    protected void updateBackButtonVisibility() {
        // Back is always hidden here, whatever the base class would decide; the close control set
        // up in initActivity is the way out.
        actionBar.displayBack(false);
    }

    // Init methods

    private void initDataVersion() {
        // Shows the loaded application's last-modified value as the data version, or the unknown
        // string when no application is loaded.
        Application application = TourMLManager.getInstance().getCurrentApplication();
        if(application == null) {
            txtDataVersion.setText(R.string.debug_unknown);
        } else {
            txtDataVersion.setText(application.getLastModified());
        }
    }

    // Private methods

    /**
     * Get application version defined in Manifest file
     *
     * @return String app version
     */
    private String getAppVersion() {

        try {

            // Only versionName is read, so flag 0 asks for no extra package details; if the lookup
            // fails, the trace is printed and the unknown string is returned.
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();

        }

        return getString(R.string.debug_unknown);
    }

    /**
     * Return the device model, prefixed by the manufacturer unless the model already starts with it
     */
    private String getPhoneModel() {

        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        // The case-insensitive prefix check avoids a doubled maker name: with manufacturer
        // "Maker", model "maker X1" is returned alone, while model "X1" gives "Maker X1".
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {

            return model;

        } else {

            return manufacturer + " " + model;

        }
    }

    private String getFrameworkVersion() {
        return "";
    }

    // Event Listener

    private void forceStop(View v) {
        // On a visioguide whose resources ask for a disabled status bar, the hidden
        // StatusBarManager.disable method is called by reflection with a flag mask of 0 before the
        // app leaves; any reflection failure is only printed.
        if (VisioguideManager.isVisioguide(this)) {
            if (getResources().getBoolean(R.bool.visio_disable_status_bar)) {
                try {
                    Object statusBarService = getSystemService("statusbar");
                    Class<?> statusBarManager = Class.forName("android.app.StatusBarManager");
                    Method expand = statusBarManager.getMethod("disable", int.class);
                    expand.setAccessible(true);
                    expand.invoke(statusBarService, 0);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        try {
            // Lock task mode exists only from Lollipop on; any error while leaving it is printed
            // and the app still moves to the background.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                stopLockTask();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The whole task goes to the background instead of finishing, so the activity stack is
        // kept.
        moveTaskToBack(true);
    }

    private void startScanActivity(View v) {
        // Returns to the boot screen with the FORCE_SHOW_QRCODE extra set, then closes this
        // screen.
        Intent scanIntent = new Intent(this, BootActivity.class);
        scanIntent.putExtra("FORCE_SHOW_QRCODE", true);
        startActivity(scanIntent);
        finish();
    }

    // Analytics tracking

    public static boolean isAnalyticsDisabled(final Context context) {
        // A missing key reads as false, so analytics stays enabled until the user opts out.
        return context
                .getSharedPreferences(BrateriaApplication.SHARED_PREF_FILE, Context.MODE_PRIVATE)
                .getBoolean(SHARED_PREF_ANALYTICS_NO_TRACK, false);
    }

    private void disabledAnalytics(final boolean disabled) {
        final SharedPreferences preferences = getSharedPreferences(
                BrateriaApplication.SHARED_PREF_FILE, Context.MODE_PRIVATE);

        preferences.edit().putBoolean(SHARED_PREF_ANALYTICS_NO_TRACK, disabled).apply();

        // apply writes in the background; collection is set to the inverse, so a checked box means
        // collection is off.
        FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(!disabled);
    }

}
