/*
 * Shows the distance from the device to the next stop's geoposition and opens the next stop on its
 * own once the device is inside a radius around that point. onViewCreated builds the location
 * request and reads the target from the next stop's properties. onStart checks the fine-location
 * permission and then the device's location settings, and only a passing settings check leads to
 * startUpdates. Each fix then goes through processLocation, which rewrites the distance text and
 * calls openNext once the device is close enough. A denied permission or declined settings change
 * replaces the text with a translated message that can be tapped to retry, and onStop removes the
 * updates.
 */
package com.aldenor.orpheodroidui.stop.geocaching;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.Task;
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidcontroller.managers.translation.TranslationManager;
import com.aldenor.orpheodroidui.FontSize;
import com.aldenor.orpheodroidui.BrateriaTextView;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.stop.next.StopNextFragment;

public class StopGeocachingFragment extends StopNextFragment {

    private static final String LOG_TAG = "StopGeocachingFragment";
    /**
     * Update interval in milliseconds, as LocationRequest.setInterval expects, so fixes are asked
     * for about once a second.
     */
    private static final long INTERVAL = 1000;

    private BrateriaTextView mDistanceView;

    private FusedLocationProviderClient mLocationProviderClient;

    private LocationRequest mLocationRequest;

    /**
     * Stays null when there is no next stop or it lacks coordinates, and every location step below
     * is then skipped.
     */
    private Location mTargetLocation;
    /**
     * Measured in meters, the same unit as Location.distanceTo.
     */
    private float mTargetRadius;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.stop_geocaching, container, false);

    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // The same request object is used by the settings check and by requestLocationUpdates, so
        // the settings are checked against the high-accuracy priority that the updates will
        // actually use.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        mLocationProviderClient = LocationServices.getFusedLocationProviderClient(v.getContext());

        mDistanceView = v.findViewById(R.id.stop_geocaching_distance);
        mDistanceView.setTextSize(FontSize.H6);

        // Must run before the null check below, because mTargetLocation is only set there.
        initTargetLocation();

        // With no target to walk to, the distance line is hidden and the next control is shown so
        // the user can go on by hand.
        if (mTargetLocation == null) {
            mDistanceView.setVisibility(View.GONE);
            v.findViewById(R.id.stop_next_next).setVisibility(View.VISIBLE);
        }

        // A missing color property returns null, and the layout's own text color is then kept.
        Integer color = TourMLManager.getInstance().getColorProperty(mStop, "poi_next_fg_color");
        if (color != null) {
            mDistanceView.setTextColor(color);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (mTargetLocation != null) {
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                checkDeviceSettings();
                // Shows a distance right away from the cached fix while the settings check is
                // still running. That fix can be null, which processLocation ignores.
                mLocationProviderClient.getLastLocation()
                        .addOnSuccessListener(this::processLocation);
            } else {
                Log.w(LOG_TAG, "Permission ACCESS_FINE_LOCATION not granted");
                // The answer arrives in onRequestPermissionsResult. That method checks the
                // permission again instead of reading grantResults, so the request code 0 is never
                // used.
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
            }
        }
    }

    @Override
    public void onStop() {
        stopUpdates();
        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            checkDeviceSettings();
        } else {
            Log.w(LOG_TAG, "User did not grant permission");
            onGpsDenied();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(LOG_TAG, "onActivityResult(" + requestCode + ", " + resultCode + ")");
        super.onActivityResult(requestCode, resultCode, data);
        // Receives the outcome of the settings dialog launched with request code 1. Any code other
        // than RESULT_OK, including a cancel, shows the disabled message, and tapping it runs the
        // settings check again.
        if (resultCode == Activity.RESULT_OK) {
            startUpdates();
        } else {
            onGpsDisabled();
        }
    }

    private void checkDeviceSettings() {
        Log.d(LOG_TAG, "Check device settings");

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);

        Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(getContext())
                .checkLocationSettings(builder.build());

        // Both listeners run asynchronously after this method returns, so startUpdates only runs
        // once the settings are confirmed.
        task.addOnSuccessListener(locationSettingsResponse -> {
            startUpdates();
        });

        task.addOnFailureListener(e -> {
            Log.w(LOG_TAG, "Location settings are not okay");
            // Only a resolvable failure leads to a dialog. Any other failure is just logged and
            // the distance text stays as it was.
            if (e instanceof ResolvableApiException) {
                try {
                    // Launching through the fragment sends the dialog's result back to this
                    // fragment's onActivityResult with request code 1.
                    startIntentSenderForResult(((ResolvableApiException) e).getResolution().getIntentSender(), 1, null, 0, 0, 0, null);
                } catch (IntentSender.SendIntentException sendException) {
                    // Ignore the error.
                }
            }
        });
    }

    private void startUpdates() {
        Log.d(LOG_TAG, "Start listening for location updates");
        // The placeholder stays until the first fix arrives. Clearing the listener stops a tap on
        // an old failure message from starting the settings check again.
        mDistanceView.setText("...");
        mDistanceView.setOnClickListener(null);
        // A null looper makes callbacks run on the calling thread's looper, which is the main
        // thread here, so processLocation can touch the view.
        mLocationProviderClient.requestLocationUpdates(mLocationRequest, mLocationCallback, null);
    }

    private void stopUpdates() {
        Log.d(LOG_TAG, "Stop listening for location updates");
        // Paired with onStop so that no updates are delivered while the fragment is not visible.
        mLocationProviderClient.removeLocationUpdates(mLocationCallback);
    }

    private void processLocation(Location location) {
        if (mTargetLocation != null && location != null) {
            Log.d(LOG_TAG, "processLocation: accuracy=" + location.getAccuracy() + ", provider=" + location.getProvider());
            // The distance is cut toward zero before the check. With a 15 m radius, 15.7 m becomes
            // 15, which is not less than 15, so nothing happens. 14.9 m becomes 14 and opens the
            // next stop.
            int distance = Float.valueOf(location.distanceTo(mTargetLocation)).intValue();
            String translation = TranslationManager.getInstance()
                    .getTranslationForDefaultLocale(getContext(), "geocaching_distance");
            // The translated template is expected to hold one integer placeholder for the distance
            // in meters.
            mDistanceView.setText(String.format(translation, distance));

            if (distance < mTargetRadius) {
                Log.d(LOG_TAG, "processLocation: target in proximity => go to next stop");
                openNext();
            }
        }
    }

    private final LocationCallback mLocationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            // Null results are skipped, and a null last location is filtered again in
            // processLocation.
            if (locationResult != null) {
                Log.d(LOG_TAG, "onLocationResult()");
                processLocation(locationResult.getLastLocation());
            }
        }
    };

    private void initTargetLocation() {
        if (nextStop == null) return;

        String latStr = TourMLManager.getInstance().getProperty(nextStop, "geoposition_latitude");
        String lngStr = TourMLManager.getInstance().getProperty(nextStop, "geoposition_longitude");


        // Both coordinates are required. If only one is present, the fragment behaves as if the
        // stop had no geoposition.
        if (latStr != null && lngStr != null) {
            mTargetLocation = new Location("target");
            mTargetLocation.setLatitude(Double.parseDouble(latStr));
            mTargetLocation.setLongitude(Double.parseDouble(lngStr));

            // Radius fallback order: the stop's own property, then the tour-wide property, then
            // this resource value. For example, if the tour says "25" and the stop has no value,
            // the radius is 25.
            float defaultRadius = getResources().getInteger(R.integer.gps_inner_radius);
            String globalRadius = TourMLManager.getInstance().getProperty(mTour, "tour_gps_default_inner_radius");
            if (globalRadius != null) {
                try {
                    // A tour value that cannot be parsed keeps the resource default.
                    defaultRadius = Float.parseFloat(globalRadius);
                } catch (NumberFormatException e) {
                }
            }

            String radius = TourMLManager.getInstance().getProperty(nextStop, "geoposition_inner_radius");
            // An empty stop property is treated like a missing one and falls back to the default.
            mTargetRadius = !TextUtils.isEmpty(radius) ? Float.parseFloat(radius) : defaultRadius;

        } else {
            Log.w(LOG_TAG, "'" + nextStop.getTitle() + "' has no geoposition");
        }
    }

    /**
     * Reached when the user declines the location-settings dialog.
     */
    private void onGpsDisabled() {
        String text = TranslationManager.getInstance()
                .getTranslationForDefaultLocale(getContext(), "ui_gps_disabled");
        mDistanceView.setText(text);
        mDistanceView.setOnClickListener(v -> {
            checkDeviceSettings();
        });
    }

    /**
     * Reached when the permission is refused. The tap opens this app's details settings page, and
     * onStart checks the permission again when the fragment becomes visible later.
     */
    private void onGpsDenied() {
        String text = TranslationManager.getInstance()
                .getTranslationForDefaultLocale(getContext(), "ui_gps_denied");
        mDistanceView.setText(text);
        mDistanceView.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
            startActivity(intent);
        });
    }


}
