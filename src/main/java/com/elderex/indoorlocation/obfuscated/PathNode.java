/*
 * Search node that holds a graph vertex, its accumulated cost, a heuristic estimate and a link to
 * the previous node for rebuilding a path. A static helper picks the most accurate last known
 * location among the enabled providers.
 */
package com.elderex.indoorlocation.obfuscated;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.app.ActivityCompat;

import com.elderex.indoorlocation.implementation.navgraph.Vertice;

import java.util.List;

public final class PathNode
{
    public double heuristic;
    public double cost;
    public Vertice vertice;
    public PathNode previous;


    public PathNode(Vertice vertice, double cost, double heuristic)
    {
        this.vertice = vertice;
        this.cost = cost;
        this.heuristic = heuristic;
    }

    public static Location bestLastKnownLocation(Context mContext)
    {
        // Get the location manager
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        Location bestLocation = null;
        // getProviders(true) returns only the enabled providers.
        List<String> matchingProviders = locationManager.getProviders(true);
        for (String provider : matchingProviders)
        {
            Location location = null;
            // Without fine-location permission no provider is queried, so the method ends up
            // returning null.
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            {
                location = locationManager.getLastKnownLocation(provider);
            }
            if (location != null)
            {
                // A lower getAccuracy value means a smaller error radius, so the smallest one
                // wins.
                if (bestLocation == null || location.getAccuracy() < bestLocation.getAccuracy())
                {
                    bestLocation = location;
                }
            }
        }
        if (bestLocation == null)
        {
            return null;
        }
        else
        {
            return bestLocation;
        }
    }
}
