/*
 * Shared base for map stop screens that track the device position and turn a stop's asset
 * references into markers. On view creation it builds a marker factory, converts the current
 * stop's assets into markers, and prepares a high-accuracy location request every second.
 * Positions arrive two ways when location permission is granted: onStart asks once for the last
 * known location, and from onResume to onStop a callback receives continuous updates. Both paths
 * pass longitude, latitude, altitude and accuracy to updateUserPosition, which subclasses
 * implement. It also opens stops, through the menu activity when there is one, and shows a restart
 * button for chained tours that have been started.
 */
package com.aldenor.orpheodroidui.stop.map;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidmodel.tourml.AssetRef;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidmodel.tourml.Tour;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.managers.AnalyticsManager;
import com.aldenor.orpheodroidui.navigation.IBrateriaActionBar;
import com.aldenor.orpheodroidui.scenarios.ScenarioManager;
import com.aldenor.orpheodroidui.stop.StopFragment;
import com.aldenor.orpheodroidui.stop.StopLauncher;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parent class of all map fragments which deal with the display of the user's position
 * <p>
 * Common features:
 * - Updates user's position
 * - Opens stops on map
 * - Manages markers
 */
public abstract class MapFragment extends StopFragment {

    /**
     * The requested update interval in milliseconds, one second.
     */
    private static final long USER_LOCATION_UPDATE_INTERVAL = 1000;

    protected Logger LOG = LoggerFactory.getLogger(MapFragment.class);

    // Data
    protected List<Marker> markers = new ArrayList<>();
    /**
     * Set by initMarkerFactory; stays null if the fragment had no context at that time.
     */
    protected MarkerFactory markerFactory;

    // Google location
    private FusedLocationProviderClient locationProviderClient;

    ///////////////////////////////////////////
    /// Lifecycle
    ///////////////////////////////////////////

    @Override
    public void onViewCreated(View view,  @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run before getMarkers, which calls markerFactory for each asset reference.
        initMarkerFactory();

        // Initialise the markers
        markers = getMarkers(mTour, mStop);

        // Get a reference on the fused location provider client object
        locationProviderClient = LocationServices.getFusedLocationProviderClient(view.getContext());

        // Create the request for user position updates
        locationRequest = new LocationRequest();
        // Together with the high-accuracy priority, this asks for a fix about once per second from
        // the most precise source; locationRequest is used later by startLocationUpdates.
        locationRequest.setInterval(USER_LOCATION_UPDATE_INTERVAL);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts continuous updates only if permission is granted; onStop removes them.
        startLocationUpdates();

        // The analytics event is sent only while the fragment is attached to an activity.
        if (getActivity() != null) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, getResources().getString(R.string.analytics_screen_map));
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, getClass().getSimpleName());
            FirebaseAnalytics.getInstance(getActivity()).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Fetches the last known location once, so a position is available before the first
        // periodic update; a null result, meaning no cached fix, is ignored.
        if (isLocationPermissionsGranted()) {
            // Get last position of user
            locationProviderClient.getLastLocation().addOnSuccessListener(location -> {
                if (location != null) {
                    double longitude = location.getLongitude();
                    double latitude = location.getLatitude();
                    double altitude = location.getAltitude();
                    float accuracy = location.getAccuracy();

                    updateUserPosition(longitude, latitude, altitude, accuracy);
                }
            });
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // removeLocationUpdates runs even when updates were never requested because permission was
        // missing.
        stopLocationUpdates(); // stop getting user position's updates
    }

    ///////////////////////////////////////
    /// User position
    ///////////////////////////////////////

    private final LocationCallback locationCallback = new LocationCallback() {
        // Called on the thread that requested updates, since a null Looper was passed; only the
        // newest location of each batch is forwarded.
        @Override
        public void onLocationResult(LocationResult locationResult) {
            if (locationResult != null) {
                Location lastLocation = locationResult.getLastLocation();

                double longitude = lastLocation.getLongitude();
                double latitude = lastLocation.getLatitude();
                double altitude = lastLocation.getAltitude();
                float accuracy = lastLocation.getAccuracy();

                updateUserPosition(longitude, latitude, altitude, accuracy);
            }
        }
    };

    /**
     * Receives every position, both from the one-time last-location lookup and from the periodic
     * callback; accuracy is the location's accuracy radius in meters.
     */
    public abstract void updateUserPosition(double longitude, double latitude, double altitude, float accuracy);

    ///////////////////////////////////////
    /// Marker handling
    ///////////////////////////////////////

    /**
     * Opens stop from code
     */
    public void openStop(Stop stop, boolean isTriggered) {
        // Nothing is opened when the stop is null or the fragment is detached; both cases log the
        // same error.
        if (stop != null && getActivity() != null) {
            // The menu activity opens the stop when it exists, and StopLauncher otherwise; the
            // third argument is false on both paths.
            if (getMenuActivityCallback() != null) {
                getMenuActivityCallback().openStop(mTour, stop, false, isTriggered);
            } else {
                StopLauncher.openStop(getActivity(), stop, mTour, false, isTriggered);
            }

            String from = getResources().getString(R.string.analytics_screen_map);
            // Records the selection with the map screen as its origin.
            AnalyticsManager.sendSelectPoi(getActivity(), mTour, stop, from);
        } else {
            LOG.error("Unable to open null stop");
        }
    }

    public void openStop(String stopID, boolean isTriggered) {
        // Resolves the id within the current tour; if the lookup returns null, the overload above
        // only logs an error.
        openStop(TourMLManager.getInstance().getStopById(mTour, stopID), isTriggered);
    }

    /**
     * Extract stops and create corresponding markers from a tourML
     */
    @NonNull
    public List<Marker> getMarkers(Tour tour, Stop stop) {
        // Creates one marker per asset reference the factory accepts, and skips references for
        // which makeMarker returns null, so five references may give three markers. A null stop or
        // null reference list gives an empty list, never null.
        List<Marker> markers = new ArrayList<>();
        if (stop != null && stop.getAssetRefList() != null) {
            for (AssetRef asset : stop.getAssetRefList()) {
                Marker marker = markerFactory.makeMarker(tour, asset);
                if (marker != null) {
                    markers.add(marker);
                }
            }
        }

        return markers;
    }

    /**
     * Initialize the markerFactory.
     */
    protected void initMarkerFactory() {
        // Without a context, the factory stays null.
        if (getContext() == null) {
            return;
        }

        markerFactory = new MarkerFactory(dataPersistence, getContext());
    }

    //////////////////////////////////////////////////
    /// Request location updates
    //////////////////////////////////////////////////

    private LocationRequest locationRequest;

    private void startLocationUpdates() {
        if (isLocationPermissionsGranted()) {
            locationProviderClient.requestLocationUpdates(locationRequest, locationCallback, null /* Looper */);
        }
    }

    private void stopLocationUpdates() {
        locationProviderClient.removeLocationUpdates(locationCallback);
    }

    private boolean isLocationPermissionsGranted() {
        // Either permission is enough; getContext() must be non-null here, which holds while the
        // fragment is attached.
        boolean fineLocationGranted = ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean coarseLocationGranted = ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        return fineLocationGranted || coarseLocationGranted;
    }

    //////////////////////////////////////////////////
    /// Override functions from StopFragment
    //////////////////////////////////////////////////
    @Override
    public void updateActionBar() {
        super.updateActionBar();

        // Only the fragment currently shown by the menu activity changes the action bar.
        if (getMenuActivityCallback() == null || !getMenuActivityCallback().isCurrentFragment(this)) {
            return;
        }

        // Check if tour has chaining set to true
        IBrateriaActionBar actionBar = getMenuActivityCallback().getBrateriaActionBar();
        // The restart button appears only when the tour chains stops and has been started; tapping
        // it goes through ScenarioManager.confirmRestartTour.
        if (ScenarioManager.hasChaining(mTour) && ScenarioManager.isTourStarted(getContext(), mTour.getId())) {
            actionBar.setOnRestartListener(view -> ScenarioManager.confirmRestartTour(getContext(), mTour));
            actionBar.displayRestart(true);
        } else { // If not, restart button is hidden
            actionBar.displayRestart(false);
        }
    }

    /**
     * Empty; location updates follow onResume and onStop instead.
     */
    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }
}
