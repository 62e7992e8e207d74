/*
 * Bridges Android location callbacks to a ScannerListener: each location fix goes to
 * onLocationUpdated and each GPS status event code goes to onStatusUpdated. The provider status,
 * enable and disable callbacks are ignored. stopListening detaches this object from the location
 * manager as both location and GPS status listener, when a manager has been set, and clears the
 * listening flag.
 */
package com.elderex.indoorlocation.obfuscated;

import android.content.Context;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * GPS listener: forwards location and GPS status updates to its ScannerListener.
 */
public class GpsListener implements LocationListener, GpsStatus.Listener {
    public static final String TAG = "BeaconScanner";

    public Context context;
    public LocationManager locationManager;
    public boolean listening;
    private final ScannerListener listener;

    public GpsListener(Context context, ScannerListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Removal is skipped when no manager was set, so stopping before any manager exists only
     * clears the flag.
     */
    public void stopListening() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
            locationManager.removeGpsStatusListener(this);
        }
        listening = false;
    }

    @Override
    public void onLocationChanged(Location location) {
        listener.onLocationUpdated(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onGpsStatusChanged(int event) {
        listener.onStatusUpdated(event);
    }

    public interface ScannerListener {
        void onLocationUpdated(Location location);

        void onStatusUpdated(int status);
    }
}
