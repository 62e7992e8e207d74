/*
 * Builds a stop screen with a description, a target image, a themed Next button and, unless the
 * stop disables it, a live back-camera preview. onCreateView binds the views, and onViewCreated
 * then reads the stop's properties, styles the text and button, and starts the stop's asset
 * download so the target image appears when its file is ready. onViewCreated also resolves the
 * next stop from a property and asks for camera permission if it is missing. The camera starts
 * from initCamera either at once or, after a grant, from onRequestPermissionsResult.
 * preferredScreenOrientation reads mNextStop, so its result depends on onViewCreated having run.
 */
package com.aldenor.orpheodroidui.stop.target;

import android.Manifest;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import com.google.common.util.concurrent.ListenableFuture;
import com.aldenor.orpheodroidcontroller.download.bg.DownloadAsset;
import com.aldenor.orpheodroidcontroller.download.bg.DownloadAssetHandler;
import com.aldenor.orpheodroidcontroller.download.bg.DownloadManager;
import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager;
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidcontroller.managers.translation.TranslationManager;
import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence;
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler;
import com.aldenor.orpheodroidcontroller.persistence.files.DataFilesPersistence;
import com.aldenor.orpheodroidmodel.SourceDB;
import com.aldenor.orpheodroidmodel.tourml.Source;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidui.FontSize;
import com.aldenor.orpheodroidui.BrateriaTextView;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.stop.StopFactory;
import com.aldenor.orpheodroidui.stop.StopFragment;
import com.aldenor.orpheodroidutils.ResourceUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.concurrent.ExecutionException;

public class StopTargetFragment extends StopFragment {
    /**
     * Properties definition
     */
    private static final String PROP_DESCRIPTION = "target_description";
    private static final String PROP_DESCRIPTION_COLOR = "target_description_text_color";
    private static final String PROP_NEXT_POI = "target_poi_ref";
    private static final String PROP_THEME_NEXT_TEXT_COLOR = "theme_target_next_text_color";
    private static final String PROP_THEME_NEXT_BG_COLOR = "theme_target_next_bg_color";
    /**
     * The same string names this stop's image property and is matched against each downloaded
     * asset's usage to pick out the target image.
     */
    private static final String PROP_IMAGE = "target_image";
    private static final String PROP_IMAGE_CLICKABLE = "target_image_clickable";
    private static final String PROP_DISABLE_CAMERA = "target_disable_camera";

    /**
     * Permissions
     */
    private static final int PERMISSION_REQUEST_CODE_CAMERA = 111;

    // UI Elements
    private ImageView imgTarget;
    private BrateriaTextView txtDescription;
    private BrateriaTextView txtNextButton;

    // Camera
    private PreviewView previewView;
    /**
     * Replaced on every initCamera call that gets past its guards; the listener reads the provider
     * from this field.
     */
    private ListenableFuture<ProcessCameraProvider> cameraProviderFuture;

    /**
     * Stays null when the next-stop property is absent or resolves to no stop; Next then does
     * nothing and orientation ignores the next stop.
     */
    private Stop mNextStop;

    private boolean disableCamera = false;

    @Override
    public void clear() {}

    @Override
    public void pause() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.stop_target, container, false);

        txtNextButton = (BrateriaTextView) v.findViewById(R.id.stop_target_txt_next);
        imgTarget = (ImageView) v.findViewById(R.id.stop_target_image);
        txtDescription = (BrateriaTextView) v.findViewById(R.id.stop_target_txt_description);
        previewView = (PreviewView) v.findViewById(R.id.stop_target_layout_preview);

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String disableCameraRawPROP = TourMLManager.getInstance().getProperty(mStop, PROP_DISABLE_CAMERA);
        // Only the exact, case-sensitive text "true" disables the camera; "TRUE", "yes" or a
        // missing property leave it enabled.
        disableCamera = disableCameraRawPROP != null && disableCameraRawPROP.equals("true");

        // Description text
        String targetDescription = TourMLManager.getInstance().getProperty(mStop, PROP_DESCRIPTION);
        if (targetDescription != null) {
            txtDescription.setText(targetDescription);
        }

        Integer descriptionColor = TourMLManager.getInstance().getColorProperty(mStop, PROP_DESCRIPTION_COLOR);
        if (descriptionColor == null) {
            // White is the default when the stop sets no usable description colour.
            descriptionColor = Color.WHITE;
        }

        txtDescription.setTextColor((int) descriptionColor);
        txtDescription.setTextSize(FontSize.subtitle1);

        // Next button
        txtNextButton.setTextSize(FontSize.body1);
        txtNextButton.setText(TranslationManager.getInstance().getTranslationForDefaultLocale(view.getContext(), "stop_target_next"));
        txtNextButton.setTextColor(ThemeManager.getInstance().getColor(PROP_THEME_NEXT_TEXT_COLOR, Color.WHITE));
        txtNextButton.setOnClickListener(v -> onNextClicked());

        int buttonColor = ThemeManager.getInstance().getColor(PROP_THEME_NEXT_BG_COLOR, Color.TRANSPARENT);
        // The layout must give the button a GradientDrawable background, or this cast throws
        // ClassCastException.
        GradientDrawable btn = (GradientDrawable) txtNextButton.getBackground();

        // From Lollipop (API 21) the fill becomes a state-list colour from ResourceUtils, so the
        // button can change look by state; older versions get a single flat colour.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            btn.setColor(ResourceUtils.getSelectableColorStateList(buttonColor));
        }
        else {
            btn.setColor(buttonColor);
        }

        // Asks the mutated drawable to redraw so the new fill shows at once.
        btn.invalidateSelf();

        // When the stop marks its image as clickable, tapping it does the same as the Next button.
        if (TourMLManager.getInstance().isProperty(mStop, PROP_IMAGE_CLICKABLE)) {
            imgTarget.setOnClickListener(v -> onNextClicked());
        }

        // The handler below captures this instance to look up each downloaded file.
        IDataPersistence dataPersistence = new DataFilesPersistence(view.getContext());

        // Show the target image once its asset is downloaded
        DownloadManager.getInstance().downloadStopAssets(view.getContext(), mTour, mStop, dataPersistence, new DownloadAssetHandler() {
            @Override
            public void onDownloadedAsset(DownloadAsset downloadAsset) {
                // Only the asset whose usage equals "target_image" and whose source list and first
                // source are non-null is shown; other assets from the same download are ignored.
                if (downloadAsset.getAssetRef().getUsage().equals(PROP_IMAGE) && downloadAsset.getAsset().getSourceList() != null && downloadAsset.getAsset().getSourceList().get(0) != null) {
                    dataPersistence.getSourceByUri(((Source) downloadAsset.getAsset().getSourceList().get(0)).getUri(), new PersistenceHandler() {
                        @Override
                        public void onSuccessLoadSource(@Nullable SourceDB source) {
                            // With no local record for the URI, the image keeps whatever the
                            // layout set.
                            if (source == null) {
                                return;
                            }

                            // Picasso loads the downloaded file from disk into the image view.
                            Picasso.get().load(new File(source.getFilePath())).into(imgTarget);
                        }
                    });
                }
            }
        });

        String nextPoiRef = TourMLManager.getInstance().getProperty(mStop, PROP_NEXT_POI);
        // Resolved here, not on click, so preferredScreenOrientation can already read the next
        // stop.
        mNextStop = TourMLManager.getInstance().getStopById(mTour, nextPoiRef);

        if (!disableCamera) {
            // Requested only when the camera is enabled and the permission is missing; the answer
            // comes back in onRequestPermissionsResult.
            if (!hasCameraPermission()) {
                requestPermissions(new String[] {
                        Manifest.permission.CAMERA
                }, PERMISSION_REQUEST_CODE_CAMERA);
            }
        }

        // Starts the preview when permission is already held; if the request above is pending,
        // initCamera returns early and runs again after a grant.
        initCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the single camera permission is requested under this code, so grantResults[0] is
        // its answer; an empty array, as on a cancelled dialog, leaves the camera off.
        if (requestCode == PERMISSION_REQUEST_CODE_CAMERA) {
            // Process camera permission request result
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initCamera();
            }
        }
    }

    private void onNextClicked() {
        // Without a next stop or an attached activity a tap does nothing; otherwise the next
        // stop's activity starts and the current one is finished.
        if (mNextStop != null && getActivity() != null) {
            startActivity(StopFactory.stopActivityIntent(getActivity(), mNextStop));
            finishActivity();
        }
    }

    private boolean hasCameraPermission() {
        Context context = getContext();

        // A detached fragment has no context to check, so it counts as lacking permission.
        if (context == null) {
            return false;
        }

        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private void initCamera() {
        // Each guard makes the call a no-op: camera disabled by the stop, permission not granted,
        // or no view yet to take a context from.
        if (disableCamera) {
            return;
        }
        
        if (!hasCameraPermission()) {
            return;
        }
        
        if (getView() == null) {
            return;
        }

        cameraProviderFuture = ProcessCameraProvider.getInstance(getView().getContext());

        // The listener runs on the main executor, so bindPreview attaches the surface on the UI
        // thread once the provider future completes.
        cameraProviderFuture.addListener(() -> {
            try {
                ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
                bindPreview(cameraProvider);
            } catch (ExecutionException | InterruptedException e) {
                // No errors need to be handled for this Future.
            }
        }, ContextCompat.getMainExecutor(getView().getContext()));
    }

    private void bindPreview(ProcessCameraProvider cameraProvider) {
        Preview preview = new Preview.Builder()
                .build();

        CameraSelector cameraSelector = new CameraSelector.Builder()
                .requireLensFacing(CameraSelector.LENS_FACING_BACK)
                .build();

        preview.setSurfaceProvider(previewView.getSurfaceProvider());
        // Binding to this fragment's lifecycle lets CameraX start and stop the back-camera preview
        // with the fragment.
        cameraProvider.bindToLifecycle(this, cameraSelector, preview);
    }
    
    @Override
    public int preferredScreenOrientation() {
        // By default, it's FULL USER
        int returnOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_USER;
        // Avoid crash if activity is null
        if (getActivity() == null) {
            // Returning before getResources avoids touching resources while the fragment is not
            // attached.
            return returnOrientation;
        }
        // Orientation forced in the current POI properties
        String orientationTarget = TourMLManager.getInstance().getProperty(mStop, "target_force_orientation");
        // An empty string lets the comparisons below run without null checks and fall through to
        // the next-stop rules.
        if (orientationTarget == null) {
            orientationTarget = "";
        }

        // Priority to orientation in the current stop
        if (orientationTarget.equalsIgnoreCase("Portrait")) {
            return ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT;
        }
        if (orientationTarget.equalsIgnoreCase("Landscape")) {
            return ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;
        }

        // Then next POI
        if (mNextStop == null) {
            return returnOrientation;
        }
        // Example: no forced orientation here and a next stop of view "poi video 360" whose
        // video_360_screen_orientation is "portrait" gives USER_PORTRAIT; a value other than
        // Landscape or Portrait falls through to the phone check.
        if (mNextStop.getView().equalsIgnoreCase("poi video 360")) {
            // Orientation forced by next POI, landscape when not set
            String orientationNextPOI = TourMLManager.getInstance().getProperty(mNextStop,
                    "video_360_screen_orientation");
            if (orientationNextPOI == null || orientationNextPOI.equalsIgnoreCase("Landscape")) {
                return ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;
            }
            if (orientationNextPOI.equalsIgnoreCase("Portrait")) {
                return ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT;
            }
        }

        // On phones, force portrait if configured
        if (getResources().getBoolean(R.bool.lock_portrait_on_phone) && !getResources().getBoolean(R.bool.isTablet)) {
            return ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT;
        }

        return returnOrientation;
    }

    @Override
    public void resume() {}

    @Override
    public void refresh() {

    }
}
