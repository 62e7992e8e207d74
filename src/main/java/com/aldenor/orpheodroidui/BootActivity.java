/*
 * Launch screen that prepares device-wide settings and then either scans a configuration QR code
 * or hands off to a loading activity. onCreate stores the application id and the default server
 * URIs, may adjust screen brightness, and reads the force-scan flag. Every onResume then runs
 * checkAdminOwnerAndLoadData, which applies kiosk, device-owner and device-admin state driven by
 * flag files in the data directory before calling loadData. loadData starts the camera scanner
 * when the app id or server URIs are missing or a scan is forced; otherwise it goes straight to
 * startNextActivity. A decoded QR code can update the publication id, app id and server URI list,
 * and then also leads to startNextActivity, which finishes this activity.
 */
package com.aldenor.orpheodroidui;

import android.Manifest;
import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.aldenor.orpheodroidcontroller.AppId;
import com.aldenor.orpheodroidcontroller.ApplicationIntentFeatures;
import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager;
import com.aldenor.orpheodroidcontroller.managers.translation.TranslationManager;
import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence;
import com.aldenor.orpheodroidcontroller.persistence.files.DataFilesPersistence;
import com.aldenor.orpheodroidui.admin.DeviceAdmin;
import com.aldenor.orpheodroidui.loading.FullLoadingActivity;
import com.aldenor.orpheodroidui.loading.LoadingActivity;
import com.aldenor.orpheodroidui.managers.VisioguideManager;
import com.aldenor.orpheodroidutils.ClassUtils;

import java.io.File;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class BootActivity extends Activity implements QRCodeReaderView.OnQRCodeReadListener {

    /**
     * Set from the FORCE_SHOW_QRCODE intent extra; when true, loadData shows the scanner even if
     * an app id and server URIs are already stored.
     */
    private boolean displayQRCode;
    private LinearLayout qrcodeLayout;
    /**
     * Created lazily by the first startScan and reused afterwards; it stays null until then, which
     * is why stopScan checks it.
     */
    private QRCodeReaderView qrCodeReaderView;
    private DevicePolicyManager devicePolicyManager;
    private ComponentName demoDeviceAdmin;
    /**
     * Assigned in loadData; onQRCodeRead depends on it, and scanning only starts from loadData or
     * from the camera-permission callback that loadData's request triggers.
     */
    private IDataPersistence dataPersistence;
    /**
     * Latched on the first decoded code so repeated decode callbacks from the running camera
     * cannot start the next activity more than once; it is never reset in this instance.
     */
    private boolean qrCodeHandled;

    /**
     * Request code for the runtime camera permission, answered in onRequestPermissionsResult.
     */
    private final int MY_PERMISSIONS_REQUEST_CAMERA = 684;
    /**
     * Request code for the system write-settings screen; its answer arrives in onActivityResult,
     * not in the permission callback.
     */
    private final int MY_PERMISSIONS_REQUEST_WRITE_SETTINGS = 685;
    /**
     * Request code for the device-admin activation screen opened by activatePolicyAdministration.
     */
    private static final int ACTIVATION_REQUEST_ADMIN = 47;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.qrcode_layout);
        // Initialised before anything else here; checkAdminOwnerAndLoadData later reads the data
        // directory from this shared instance to find the flag files.
        ApplicationIntentFeatures.instance.initWith(getIntent(), this);

        // get App UUID
        TranslationManager translationManager = TranslationManager.getInstance();
        String uuid = translationManager.getTranslationForDefaultLocale(getApplicationContext(), "application_id");

        // An empty or missing translation leaves any previously saved id untouched, for example
        // one stored earlier from a scanned QR code.
        if (uuid != null && uuid.length() > 0) {
            AppId.saveApplicationID(this, uuid);
        }

        // set Server URI
        String[] serverURIs = getResources().getStringArray(R.array.default_server_uris);

        // The resource list is written on every creation, before loadData reads the stored list
        // back.
        new DataFilesPersistence(this).saveServerURIs(serverURIs);

        qrcodeLayout = ((LinearLayout) findViewById(R.id.qrcode_layout));

        // A resource value of -1 skips brightness handling entirely.
        if (getResources().getInteger(R.integer.visio_brigthness) != -1) {
            // From Android M the user must grant write-settings access, so the settings screen is
            // opened and setBrightness is retried in onActivityResult once access exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(this)) {
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                        Uri.parse("package:" + getPackageName())),
                        MY_PERMISSIONS_REQUEST_WRITE_SETTINGS);

            } else {
                setBrightness();
            }
        }

        if (getIntent() != null) {
            displayQRCode = getIntent().getBooleanExtra("FORCE_SHOW_QRCODE", false);
        }
        devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        demoDeviceAdmin = DeviceAdmin.getComponentName(this);

        new InternalDataImport().doImport(this);
    }

    /**
     * Applies the configured percentage to both the system brightness setting and this window,
     * only for a visioguide and only for values 1 to 100; any other value does nothing. Example:
     * 50 gives luminosityF_100 0.5 and luminosity255 50*255/100 = 127, because integer division
     * drops the .5. Failures, including a SecurityException when write-settings access is missing,
     * are caught and only logged.
     */
    private void setBrightness() {
        int luminosity = getResources().getInteger(R.integer.visio_brigthness);
        if (VisioguideManager.isVisioguide(this) && luminosity > 0 && luminosity <= 100) {

            Log.v("BootActivity", "luminos " + luminosity);
            float luminosityF_100 = (float) luminosity / 100;
            int luminosity255 = luminosity * 255 / 100;

            System.out.println("luminosity255 " + luminosity255);
            System.out.println("luminosity " + luminosityF_100);

            ContentResolver cResolver = getContentResolver();
            Window window = getWindow();

            try {
                Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS, luminosity255);
                WindowManager.LayoutParams layoutpars = window.getAttributes();
                layoutpars.screenBrightness = luminosityF_100;
                window.setAttributes(layoutpars);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {

        Log.d(this.getClass().getSimpleName(), "onRequestPermissionsResult requestCode : " + requestCode);

        // Only the camera request is handled; a denial just logs, leaving the screen without a
        // scanner until loadData runs again.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CAMERA: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(this.getClass().getSimpleName(), "PERMISSION_GRANTED");
                    startScan();
                } else {
                    Log.d(this.getClass().getSimpleName(), "!PERMISSION_GRANTED");
                }
                return;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the camera whenever the activity leaves the foreground; onResume restarts it
        // through loadData when a scan is still needed.
        stopScan();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(this.getClass().getSimpleName(), "onResume BootActivity");
        // Re-evaluated on every resume, so flag files added while the app was in the background
        // take effect on return.
        checkAdminOwnerAndLoadData();

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);

        // In a visioguide with the power-button option set, any loss of window focus broadcasts
        // ACTION_CLOSE_SYSTEM_DIALOGS, so a system dialog that took focus is dismissed.
        if (VisioguideManager.isVisioguide(this) &&
                getResources().getBoolean(R.bool.visio_disable_power_button) &&
                !hasFocus) {
            Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            sendBroadcast(closeDialog);
        }
    }

    /**
     * Applies the remove_admin, remove_owner and remove_kiosk flag files, where only their
     * presence matters, then decides whether device-admin activation must happen before loadData.
     * Kiosk and owner handling run only for a visioguide whose resources enable kiosk mode and do
     * not disable it.
     */
    private void checkAdminOwnerAndLoadData() {

        boolean isAdminTour = getResources().getBoolean(R.bool.visio_admin);
        boolean isKioskTour = !getResources().getBoolean(R.bool.visio_disable_kiosk) && getResources().getBoolean(R.bool.visio_kiosk_mode);

        File removeAdmin = new File(ApplicationIntentFeatures.instance.getDataDir() + "/remove_admin");
        boolean isAdminRemove = removeAdmin.exists();

        File removeOwner = new File(ApplicationIntentFeatures.instance.getDataDir() + "/remove_owner");
        boolean isOwnerRemove = removeOwner.exists();

        File kioskRemove = new File(ApplicationIntentFeatures.instance.getDataDir() + "/remove_kiosk");
        boolean isKioskRemove = kioskRemove.exists();

        //If Visioguide, allow Kiosk mode
        if (VisioguideManager.isVisioguide(this)) {

            if (isKioskTour) {

                // Lock-task calls throw when the app lacks the required privileges; the exceptions
                // are only logged so startup continues.
                if (isKioskRemove) {
                    try {
                        stopLockTask();
                    } catch (Exception e) {
                        e.printStackTrace();//kiosk mode can't be set when the app is not set has the device owner app
                    }
                } else {
                    try {
                        startLockTask();
                    } catch (Exception e) {
                        e.printStackTrace();//kiosk mode can't be set when the app is not set has the device owner app
                    }
                }

                // Owner removal is considered only inside this kiosk branch; after the owner is
                // cleared, lock task is stopped as well.
                if (isOwnerRemove) {
                    if (devicePolicyManager.isDeviceOwnerApp(getPackageName())) {
                        devicePolicyManager.clearDeviceOwnerApp(getPackageName());
                    }
                    try {
                        stopLockTask();
                    } catch (Exception e) {
                        e.printStackTrace();//kiosk mode can't be set when the app is not set has the device owner app
                    }
                }
            }
        }

        // An admin tour without remove_admin needs an active device admin. If it is inactive, the
        // activation screen is shown and loadData waits until onActivityResult calls this method
        // again.
        if (isAdminTour && !isAdminRemove) {

            if (!devicePolicyManager.isAdminActive(demoDeviceAdmin)) {
                activatePolicyAdministration();
            } else {
                loadData();
            }

        } else {
            //Not a admin tour or remove_admin in tour
            if (devicePolicyManager.isAdminActive(demoDeviceAdmin)) {
                try {
                    stopLockTask();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                devicePolicyManager.removeActiveAdmin(demoDeviceAdmin);
            }

            loadData();
        }
    }

    /**
     * Chooses between scanning and continuing. Example: a stored app id with two server URIs and
     * no force flag skips the scanner and goes straight to the loading activity.
     */
    private void loadData() {
        dataPersistence = new DataFilesPersistence(this);
        String appId = AppId.getApplicationID(this);
        String[] serverURIs = dataPersistence.getServerURIs();

        Log.d(this.getClass().getSimpleName(), "applicationID " + appId);
        Log.d(this.getClass().getSimpleName(), "serverURIs length: " + serverURIs.length);

        if (appId == null || serverURIs.length == 0 || displayQRCode) {
            Log.d(this.getClass().getSimpleName(), "ask camera permissions");

            // check CAMERA permission

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        MY_PERMISSIONS_REQUEST_CAMERA);

            } else {
                startScan();
            }
        } else {

            //Init theme
            String versionUuid = getResources().getString(R.string.version_id);
            // An empty version_id resource leaves the theme publication id as it was, which may
            // have been set from a QR code.
            if (!TextUtils.isEmpty(versionUuid)) {
                ThemeManager.getInstance().setCmsPublicationId(versionUuid);
            }

            startNextActivity();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(this.getClass().getSimpleName(), "requestCode " + requestCode);
        Log.d(this.getClass().getSimpleName(), "resultCode " + resultCode);

        switch (requestCode) {

            case ACTIVATION_REQUEST_ADMIN:
                // On acceptance the check runs again and now finds the admin active; on refusal
                // this activity is finished.
                if (resultCode == Activity.RESULT_OK) // RESULT_OK == -1
                {
                    Log.d(this.getClass().getSimpleName(), "Administration enabled!");
                    checkAdminOwnerAndLoadData();
                } else {
                    Log.d(this.getClass().getSimpleName(), "Administration enable FAILED!");
                    finish();
                }
                break;

            case MY_PERMISSIONS_REQUEST_WRITE_SETTINGS:
                // Re-checks access, because returning from the settings screen does not by itself
                // mean the user granted it.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(this)) {
                    setBrightness();
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Opens the system screen that asks the user to enable this app's device-admin component; the
     * answer comes back under ACTIVATION_REQUEST_ADMIN.
     */
    private void activatePolicyAdministration() {
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, demoDeviceAdmin);
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, "Admin right permission");
        intent.putExtra("android.app.extra.PROVISIONING_DEVICE_ADMIN_PACKAGE_NAME", getPackageName());

        startActivityForResult(intent, ACTIVATION_REQUEST_ADMIN);
    }

    /**
     * Picks the next screen: the class named by the custom_loading_activity resource if it is set,
     * otherwise FullLoadingActivity or LoadingActivity depending on full_download_content. Only
     * the two built-in choices get NEW_TASK and CLEAR_TOP, and finish() removes this activity so
     * Back does not return here.
     */
    private void startNextActivity() {
        // Start next activity
        Log.d(getClass().getSimpleName(), "startNextActivity");
        Intent i;
        String customLoadingActivity = getResources().getString(R.string.custom_loading_activity);
        if (!customLoadingActivity.isEmpty()) {
            Class loadingActivityClass = ClassUtils.getClassFromClassName(customLoadingActivity);
            i = new Intent(this, loadingActivityClass);
        } else if (getResources().getBoolean(R.bool.full_download_content)) {
            i = new Intent(this, FullLoadingActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            i = new Intent(this, LoadingActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        startActivity(i);
        finish();
    }

    private void startScan() {
        if (qrCodeReaderView == null) {
            LayoutInflater inflater = this.getLayoutInflater();
            // With attachToRoot true the inflater returns qrcodeLayout itself, so the reader view
            // is looked up inside it.
            View view = inflater.inflate(R.layout.qrcode_view, qrcodeLayout, true);
            qrCodeReaderView = view.findViewById(R.id.qrcode_qrdecoderview);
            qrCodeReaderView.setOnQRCodeReadListener(this);
            qrCodeReaderView.setQRDecodingEnabled(true);
            // Refocuses the back camera every 2000 ms while scanning.
            qrCodeReaderView.setAutofocusInterval(2000L);
            qrCodeReaderView.setBackCamera();
        }

        qrCodeReaderView.startCamera();
    }

    private void stopScan() {
        if (qrCodeReaderView != null) {
            qrCodeReaderView.stopCamera();
        }
    }

    // Called when a QR is decoded
    // "text" : the text encoded in QR
    // "points" : points where QR control points are placed
    @Override
    public void onQRCodeRead(String text, PointF[] points) {
        // Null text, and any code that arrives after the first one, is ignored.
        if (text != null && !qrCodeHandled) {
            qrCodeHandled = true;

            Log.d(this.getClass().getSimpleName(), "contents = " + text);

            // The payload is JSON with optional publicationUUID, projectUUID and serverURI keys. A
            // parse failure is logged, and the next activity still starts with whatever was
            // already stored.
            try {
                JSONObject json = new JSONObject(text);
                if (json.has("publicationUUID")) {
                    String cmdPublicationId = json.getString("publicationUUID");
                    ThemeManager.getInstance().setCmsPublicationId(cmdPublicationId);
                }
                if (json.has("projectUUID")) {
                    String projectUUID = json.getString("projectUUID");
                    AppId.saveApplicationID(this, projectUUID);
                }
                if (json.has("serverURI")) {
                    String serverURI = json.getString("serverURI");

                    // set Server URI
                    String[] serverURIs = dataPersistence.getServerURIs();
                    // Appends the scanned URI to the stored list without checking for duplicates:
                    // two stored URIs become three, with the new one at index 2.
                    String[] mergedServerURIs = Arrays.copyOf(serverURIs, serverURIs.length + 1);
                    mergedServerURIs[mergedServerURIs.length - 1] = serverURI;
                    dataPersistence.saveServerURIs(mergedServerURIs);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            startNextActivity();
        }
    }

}
