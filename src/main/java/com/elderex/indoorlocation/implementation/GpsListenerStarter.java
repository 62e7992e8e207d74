/*
 * Runnable that starts GPS listening for a position provider. When fine location permission is
 * granted, it registers the provider's GpsListener again for GPS status changes and GPS location
 * updates. It then asks the provider for the last known location and gives the delegate an empty
 * beacon list. IllegalArgumentException or UnsupportedOperationException from any of these calls
 * is logged as GPS not being supported.
 */
package com.elderex.indoorlocation.implementation;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.elderex.indoorlocation.obfuscated.GpsListener;

import java.util.ArrayList;

final class GpsListenerStarter implements Runnable {
    private ElderexPositionProvider provider;

    GpsListenerStarter(ElderexPositionProvider provider) {
        this.provider = provider;
    }

    @Override
    public void run() {
        try {
            GpsListener scanner = ElderexPositionProvider.getOrCreateGpsListener(provider);
            if(ActivityCompat.checkSelfPermission(scanner.context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // The location manager is fetched lazily from the listener's context before each
                // use.
                if(scanner.locationManager == null)
                    scanner.locationManager = (LocationManager) scanner.context.getSystemService(Context.LOCATION_SERVICE);
                // The status listener is removed first, so each run starts from no registration
                // before adding it.
                scanner.locationManager.removeGpsStatusListener(scanner);
                if(scanner.locationManager == null)
                    scanner.locationManager = (LocationManager) scanner.context.getSystemService(Context.LOCATION_SERVICE);
                scanner.locationManager.addGpsStatusListener(scanner);
                if(scanner.locationManager == null)
                    scanner.locationManager = (LocationManager) scanner.context.getSystemService(Context.LOCATION_SERVICE);
                // Updates arrive at most every 2000 ms and only after a move of at least 1 metre.
                scanner.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000L, 1.0F, scanner);
                scanner.listening = true;
            } else {
                Log.e(GpsListener.TAG, "Cannot listen to GPS status changes because Manifest.permission.ACCESS_FINE_LOCATION is not granted");
            }
            // This runs even without permission, so the provider still fetches the last location
            // and the delegate still gets an empty beacon update.
            provider.fetchLastLocation();
            if(provider.locationManager.delegate != null)
                provider.locationManager.delegate.beaconsUpdated(new ArrayList<>());
        } catch (IllegalArgumentException | UnsupportedOperationException e) {
            Log.e(ElderexPositionProvider.logTag, "GPS is not supported by this device");
        }
    }
}
