/*
 * Shows a camera preview in a SurfaceView with an AROverlayView laid over it, fed with the stops
 * TourMLManager returns for mTour and mStop. Each rotation-vector event becomes a rotation matrix,
 * which is multiplied with projectionMatrix and handed to the overlay, and each location fix is
 * handed over as well. The camera opens only when the fragment is resumed, the surface exists and
 * the permission is granted, so startCamera is called from both onResume and surfaceCreated.
 * onPause goes through clear, which stops the sensor and location updates and releases the camera.
 */
package com.aldenor.orpheodroidui.stop.ar;

import android.Manifest;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.opengl.Matrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.databinding.StopArBinding;
import com.aldenor.orpheodroidui.stop.StopFragment;

/**
 * Location-based AR stop: the camera preview with a marker over each next stop that has a geoposition.
 */
public class StopARFragment extends StopFragment implements SurfaceHolder.Callback, SensorEventListener, LocationListener {

    /**
     * Request code of the one request that asks for the camera and fine location together.
     */
    private static final int PERMISSION_REQUEST_CODE = 112;
    private static final float Z_NEAR = 0.5f;
    private static final float Z_FAR = 10000;

    private StopArBinding binding;
    private AROverlayView arOverlayView;
    private Camera camera;
    /**
     * True between surfaceCreated and surfaceDestroyed; the camera needs a created surface for its
     * preview display.
     */
    private boolean surfaceReady;
    /**
     * 4x4 column-major projection, written in onViewCreated and again in startCamera, and read on
     * every sensor event.
     */
    private final float[] projectionMatrix = new float[16];

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = StopArBinding.inflate(inflater, container, false);
        binding.surfaceView.getHolder().addCallback(this);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Square projection until the camera is open: horizontal and vertical bounds are both ±1
        // at the near plane.
        Matrix.frustumM(projectionMatrix, 0, -1, 1, -1, 1, Z_NEAR, Z_FAR);

        arOverlayView = new AROverlayView(requireActivity());
        arOverlayView.setStops(TourMLManager.getInstance().getNextStops(mTour, mStop));
        binding.activityAr.addView(arOverlayView);

        // Both are asked for if either is missing; startCamera and startLocationUpdates check the
        // permissions again each time they run.
        if (!hasPermission(Manifest.permission.CAMERA) || !hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        SensorManager sensorManager = (SensorManager) requireContext().getSystemService(Context.SENSOR_SERVICE);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), SensorManager.SENSOR_DELAY_GAME);
        startCamera();
        startLocationUpdates();
    }

    @Override
    public void onPause() {
        clear();
        super.onPause();
    }

    private boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(requireContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    // region Camera

    private void startCamera() {
        // Returns without effect when a camera is already open, the surface is not ready or the
        // permission is missing, so both callers can invoke it freely.
        if (camera != null || !surfaceReady || !hasPermission(Manifest.permission.CAMERA)) {
            return;
        }
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            int cameraId = 0;
            // Takes the first back-facing camera; if there is none, cameraId stays 0 and the first
            // camera is used.
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    cameraId = i;
                    break;
                }
            }
            // Read again because, when no back camera was found, info still holds the last camera
            // checked in the loop.
            Camera.getCameraInfo(cameraId, info);
            camera = Camera.open(cameraId);
            // the screen is locked to portrait
            camera.setDisplayOrientation(info.orientation);
            camera.setPreviewDisplay(binding.surfaceView.getHolder());

            Camera.Size previewSize = camera.getParameters().getPreviewSize();
            // Aspect ratio of the preview: 1920x1080 gives 1.78, so the horizontal bounds become
            // ±1.78 while the vertical ones stay ±1.
            float ratio = (float) previewSize.width / previewSize.height;
            Matrix.frustumM(projectionMatrix, 0, -ratio, ratio, -1, 1, Z_NEAR, Z_FAR);

            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            releaseCamera();
        }
    }

    /**
     * Nulling the field lets startCamera open the camera again; when no camera is open it does
     * nothing.
     */
    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        surfaceReady = true;
        // If the surface appears before the fragment is resumed, onResume opens the camera
        // instead.
        if (isResumed()) {
            startCamera();
        }
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        surfaceReady = false;
        releaseCamera();
    }

    // endregion

    // region Sensors and location

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_ROTATION_VECTOR) {
            return;
        }
        float[] rotationMatrixFromVector = new float[16];
        float[] rotatedProjectionMatrix = new float[16];
        SensorManager.getRotationMatrixFromVector(rotationMatrixFromVector, event.values);
        // Projection times rotation, so the overlay receives the device orientation combined with
        // the camera's projection.
        Matrix.multiplyMM(rotatedProjectionMatrix, 0, projectionMatrix, 0, rotationMatrixFromVector, 0);
        arOverlayView.updateRotatedProjectionMatrix(rotatedProjectionMatrix);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private void startLocationUpdates() {
        // When the gps_force_location resource is true, no updates are requested here at all.
        if (getResources().getBoolean(R.bool.gps_force_location) || !hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            return;
        }
        LocationManager locationManager = (LocationManager) requireContext().getSystemService(Context.LOCATION_SERVICE);
        // Each enabled provider is asked for updates with no minimum time or distance, so every
        // fix reaches onLocationChanged; a provider enabled later is only picked up on the next
        // resume.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.isProviderEnabled(provider)) {
                locationManager.requestLocationUpdates(provider, 0, 0, this);
            }
        }
    }

    @Override
    public void onLocationChanged(@NonNull Location location) {
        arOverlayView.updateCurrentLocation(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(@NonNull String provider) {
    }

    @Override
    public void onProviderDisabled(@NonNull String provider) {
    }

    // endregion

    @Override
    public void resume() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void clear() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        ((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).unregisterListener(this);
        ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
        releaseCamera();
    }

    @Override
    public void refresh() {
    }

    @Override
    public int preferredScreenOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }
}
