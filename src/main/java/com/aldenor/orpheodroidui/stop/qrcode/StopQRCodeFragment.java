/*
 * Scans QR codes with the back camera and opens the matching stop of the current tour. The reader
 * view is built only once the camera permission is granted. It is built either in onCreateView or,
 * after a permission request, in onRequestPermissionsResult. refresh, run on resume when this is
 * the current fragment, clears both guard flags and then either restarts the camera or asks for
 * permission. Each decoded text goes to onQRCodeRead, which accepts a JSON payload with a stop
 * UUID or a URL with a keycode query parameter. It opens at most one stop per refresh and shows at
 * most one invalid-code dialog per refresh. The camera is stopped in onPause and onStop.
 */
package com.aldenor.orpheodroidui.stop.qrcode;

import android.Manifest;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.zxing.client.android.camera.CameraManager;
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidcontroller.managers.translation.TranslationManager;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.managers.AnalyticsManager;
import com.aldenor.orpheodroidui.menu.IMenuActivity;
import com.aldenor.orpheodroidui.stop.StopFragment;
import com.aldenor.orpheodroidui.stop.StopLauncher;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StopQRCodeFragment extends StopFragment implements QRCodeReaderView.OnQRCodeReadListener {

    /**
     * getClass() gives the runtime class, so a subclass logs under its own name.
     */
    private final Logger LOG = LoggerFactory.getLogger(getClass());

    private LinearLayout qrcodeLayout;
    private QRCodeReaderView qrCodeReaderView;

    /**
     * Request code sent with the camera permission request and checked again in
     * onRequestPermissionsResult.
     */
    private final int MY_PERMISSIONS_REQUEST_CAMERA = 1245;

    /**
     * Set once the invalid-code dialog is shown, so repeated bad frames don't stack dialogs;
     * refresh resets it.
     */
    protected boolean showInvalidQrCodeDialog = false;
    /**
     * Set after a stop opens, so frames decoded while the camera is still running don't open the
     * stop again.
     */
    private boolean openingPoi = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The root is kept in a field because initQrCodeReaderView inflates the reader into it,
        // possibly later, after permission is granted.
        qrcodeLayout = (LinearLayout) inflater.inflate(R.layout.qrcode_layout, container, false);

        // View
        initQrCodeReaderView();

        return qrcodeLayout;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LOG.debug("onRequestPermissionsResult()");

        // Only the first result is checked, since only the camera permission is requested.
        if (requestCode == MY_PERMISSIONS_REQUEST_CAMERA && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // onCreateView skipped building the reader when permission was missing, so it is built
            // here before the camera starts.
            initQrCodeReaderView();
            if (qrCodeReaderView != null)
                qrCodeReaderView.startCamera();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // clear() stops the camera, releasing it while the fragment is not visible.
        clear();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Start camera
        if (getMenuActivityCallback()!=null && getMenuActivityCallback().isCurrentFragment(this)) {
            // The camera starts only when the menu activity reports this fragment as the current
            // one, so a fragment that is not on screen leaves the camera off.
            refresh();
        }


        // Logs a Firebase screen-view event with the localized screen name and this class's simple
        // name.
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, getResources().getString(R.string.analytics_screen_qrcode));
        params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, getClass().getSimpleName());
        FirebaseAnalytics.getInstance(getContext()).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
    }

    @Override
    public void onPause() {
        LOG.debug("onPause()");
        super.onPause();

        // The reader is null when permission was never granted, so there is no camera to stop.
        if (qrCodeReaderView != null) {
            LOG.debug(this.getClass().getSimpleName(), "stopCamera");
            qrCodeReaderView.stopCamera(); // stop when in background
        }
    }

    @Override
    public void refresh() {
        LOG.debug("refresh()");
        // Clearing both guards lets the next scan open a stop or show the invalid-code dialog
        // again.
        openingPoi = false;
        showInvalidQrCodeDialog = false;
        updateActionBar();

        // Without a context, whether detached or not yet attached, no permission check or request
        // is possible.
        if (getContext() == null)
            return;

        if (hasCameraPermission()) {
            if (qrCodeReaderView != null) {
                // The preview callback is reattached before each restart so decoded frames keep
                // reaching the reader.
                resetPreViewCallback(qrCodeReaderView);
                LOG.debug(this.getClass().getSimpleName(), "startCamera");
                qrCodeReaderView.startCamera();
            }
        } else {
            // The answer arrives asynchronously in onRequestPermissionsResult with this request
            // code.
            requestPermissions(new String[] {Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
        }

    }

    @Override
    public void clear() {
        // The reader is null when no camera permission has been granted.
        if (qrCodeReaderView == null)
            return;

        qrCodeReaderView.stopCamera();
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public int preferredScreenOrientation() {
        // Ignore 'preferred screen orientation' value and allow rotation.
        return ActivityInfo.SCREEN_ORIENTATION_FULL_USER;
    }

    @Override
    public void onQRCodeRead(String text, PointF[] points) {
        LOG.debug("onQRCodeRead()");
        // A quick substring test comes before JSON parsing: {"tourUUID":"t","stopUUID":"s"} takes
        // this branch.
        if (text.contains("tourUUID") && text.contains("stopUUID")) {
            // Checks if QR Code is from brateria scheme
            try {
                JSONObject qrcodeJSONObject = new JSONObject(text);
                // tourUUID is only checked to be present; the stop is looked up in the tour
                // already loaded here.
                if (qrcodeJSONObject.has("tourUUID") && qrcodeJSONObject.has("stopUUID")) {
                    String stopId = qrcodeJSONObject.getString("stopUUID");

                    // An unknown id gives a stop that openStop rejects, so openingPoi stays false
                    // and later scans still work.
                    Stop stop = TourMLManager.getInstance().getStopById(mTour, stopId);

                    if (getActivity() != null && !openingPoi) {
                        if (openStop(stop)) {
                            openingPoi = true;
                        }
                    }
                }
            } catch (JSONException e) {
                // Text that contains both keys but is not valid JSON counts as an invalid code.
                e.printStackTrace();
                showInvalidQrCodeDialog();
            }
        }

        // Else checks if QR Code is from brateria web app
        else if (text.contains("http") && text.contains("keycode")) {

            // With no tour or stop list loaded, the scan is ignored and no dialog is shown.
            if (mTour == null || mTour.getStopList() == null)
                return;

            // Get the keycode parameter
            String keyCode = null;
            try {
                Uri scanUri = Uri.parse(text);
                keyCode = scanUri.getQueryParameter("keycode");

                if (keyCode == null) {
                    showInvalidQrCodeDialog();
                    return;
                }

                // A non-numeric keycode throws here, and the outer catch shows the invalid-code
                // dialog.
                int _keyCode = Integer.parseInt(keyCode);
                for (Stop stop : mTour.getStopList()) {
                    // A stop's "keycode_qrcode" property takes precedence over its plain "keycode"
                    // property.
                    String code = TourMLManager.getInstance().getProperty(stop, "keycode_qrcode");
                    if (code == null)
                        code = TourMLManager.getInstance().getProperty(stop, "keycode");

                    // A stop whose own code is not a number is skipped here, and the loop goes on
                    // with the next stop.
                    try {
                        if (code != null && _keyCode == Integer.parseInt(code)) {
                            // openingPoi lets only the first matching stop open, even when several
                            // stops share a code; if no stop matches, nothing happens.
                            if (getActivity() != null && !openingPoi) {
                                if (openStop(stop)) {
                                    openingPoi = true;
                                    String screenName = getResources().getString(R.string.analytics_screen_qrcode);
                                    // The stop selection is reported to analytics only when a stop
                                    // actually opened.
                                    AnalyticsManager.sendSelectPoi(getActivity(), mTour, stop, screenName);
                                }
                            }
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                showInvalidQrCodeDialog();
            }

        } else {
            // Text in neither format, such as plain words or a URL without "keycode", counts as
            // invalid.
            showInvalidQrCodeDialog();
        }

    }

    private void resetPreViewCallback(QRCodeReaderView mQrCodeReaderView) {
        LOG.debug("resetPreViewCallback()");
        try {
            // Reads the reader's private "mCameraManager" field by reflection and sets the reader
            // as that manager's preview callback; any reflection error is only printed, and the
            // camera starts anyway.
            Field mCameraManagerField = QRCodeReaderView.class.getDeclaredField("mCameraManager");
            mCameraManagerField.setAccessible(true);

            CameraManager mCameraManager = (CameraManager) mCameraManagerField.get(mQrCodeReaderView);
            mCameraManager.setPreviewCallback(mQrCodeReaderView);

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    private boolean hasCameraPermission() {
        if (getContext() == null)
            return false;

        return ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    protected boolean openStop(Stop stop) {
        // Returns false when the stop is null or the fragment is detached, which the scan handlers
        // use to leave openingPoi false.
        if (stop != null && getActivity() != null) {
            if (getActivity() instanceof IMenuActivity) {
                // A menu activity opens the stop itself; any other host goes through StopLauncher.
                return ((IMenuActivity) getActivity()).openStop(mTour, stop, false, false);
            } else {
                return StopLauncher.openStop(getActivity(), stop, mTour);
            }
        }

        return false;
    }

    private void initQrCodeReaderView() {
        LOG.debug("initQrCodeReaderView()");
        // Without permission nothing is inflated and qrCodeReaderView stays null, which the null
        // checks elsewhere rely on.
        if (!hasCameraPermission())
            return;

        // Computed before the field is reassigned, so a later rebuild after a permission grant
        // skips the animation.
        boolean isFirstInit = qrCodeReaderView == null;

        // With attachToRoot true, inflate returns qrcodeLayout itself, so the lookups below search
        // the whole layout.
        View content = getLayoutInflater().inflate(R.layout.qrcode_view, qrcodeLayout, true);

        qrCodeReaderView = (QRCodeReaderView) content.findViewById(R.id.qrcode_qrdecoderview);
        ImageView scanView = (ImageView) content.findViewById(R.id.qrcode_qrcode_animation);

        // Scales the scan marker from 3x down to nothing around its centre; 8 passes of 333 ms
        // (the first play plus 7 reversed repeats) run for about 2.7 s.
        Animation scanAnimation = new ScaleAnimation(3.0f,0,3.0f,0,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,.5f);
        scanAnimation.setDuration(333);
        scanAnimation.setRepeatCount(7);
        scanAnimation.setRepeatMode(Animation.REVERSE);
        if (isFirstInit) { // animate only on first init
            scanView.startAnimation(scanAnimation);
        }

        qrCodeReaderView.setOnQRCodeReadListener(this);

        qrCodeReaderView.setQRDecodingEnabled(true);

        // Use this function to change the autofocus interval
        qrCodeReaderView.setAutofocusInterval(2000L);

        // Use this function to set back camera preview
        qrCodeReaderView.setBackCamera();

    }

    private void showInvalidQrCodeDialog() {
        LOG.debug("showInvalidQrCodeDialog()");
        // Also skipped while detached, since the dialog needs an activity.
        if (!showInvalidQrCodeDialog && getActivity() != null) {
            showInvalidQrCodeDialog = true;

            // The title and message come from the translation manager for the default locale.
            String TXT_SCAN_FAILED_TITLE = TranslationManager.getInstance().getTranslationForDefaultLocale(getActivity(), "stop_qrcode_invalid_title");
            String TXT_SCAN_FAILED_MESSAGE = TranslationManager.getInstance().getTranslationForDefaultLocale(getActivity(), "stop_qrcode_invalid_message");

            // A null listener on the OK button just dismisses the dialog; the flag stays set until
            // the next refresh.
            new AlertDialog.Builder(getActivity())
                    .setTitle(TXT_SCAN_FAILED_TITLE)
                    .setMessage(TXT_SCAN_FAILED_MESSAGE)
                    .setPositiveButton(getString(R.string.ui_ok), null).show();
        }
    }
}
