package com.elderex.indoorlocation.obfuscated;

import android.content.Context;

import com.bluelinelabs.logansquare.LoganSquare;
import com.elderex.indoorlocation.implementation.ILBeacon;
import com.elderex.indoorlocation.implementation.content.resource.Application;
import com.elderex.indoorlocation.implementation.content.resource.BeaconLookUpTableEntriesList;
import com.elderex.indoorlocation.implementation.content.resource.BeaconLookUpTableEntry;
import com.elderex.indoorlocation.implementation.content.resource.Map;
import com.elderex.indoorlocation.implementation.content.resource.Venue;
import com.elderex.indoorlocation.implementation.map.ElderexMap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saves the map JSON, its beacon lookup table and, if enabled, its overlay for every map of the stored application
 */
final class ApplicationMapSaver implements Runnable
{
    private Context appContext;
    private String applicationPath;
    private String folderName;
    private boolean overlayEnabled;
    private ApplicationMapCallback callback;
    private WorkerThread worker;

    ApplicationMapSaver(Context appContext, String applicationPath, String folderName, boolean overlayEnabled, ApplicationMapCallback callback, WorkerThread worker)
    {
        this.appContext = appContext;
        this.applicationPath = applicationPath;
        this.folderName = folderName;
        this.overlayEnabled = overlayEnabled;
        this.callback = callback;
        this.worker = worker;
    }

    @Override
    public final void run()
    {
        Application application;
        try
        {
            // The stored application file is parsed here. A read error is treated like a file that
            // is not there yet, so the task retries instead of reporting a failure.
            application = LoganSquare.parse(FileStorage.openFile(appContext, MapDownloader.getApplicationFileName(applicationPath), "elderex_indoor_location"), Application.class);
        }
        catch(IOException ex)
        {
            ex.printStackTrace();
            application = null;
        }
        // A missing application or a null venue list both go to the retry branch. A venue whose
        // map list is null is skipped, which is not an error.
        if(application != null && application.u_venues != null)
        {
            for(Venue venue : application.u_venues)
            {
                if(venue.u_maps != null)
                {
                    for(Map map : venue.u_maps)
                    {
                        saver(appContext, folderName, overlayEnabled, map.uuid, callback);
                    }
                }
            }

            // The worker stops only after every map has been passed to saver. The saves run one
            // after another on this thread.
            worker.quitSafely();
        }
        else
        {
            // application not available yet, retry later
            worker.task = this;
            // This same runnable is posted again after 1000 ms. There is no retry limit, so it
            // keeps polling until the application file parses with venues.
            worker.handler.postDelayed(worker.task, 1000);
        }
    }

    /**
     * Copies one map from the assets folder into app storage, then writes its beacon lookup table
     * and, when enabled, its overlay. Failures are reported through onMapFetchFailed.
     */
    private static void saver(Context appContext, String folderName, boolean overlayEnabled, String mapPath, MapDownloader.FetchHandler.MapFetchCallback mapCallback)
    {
        String json;
        ElderexMap map;
        try
        {
            json = FileStorage.readStreamToString(FileStorage.openAsset(appContext, "map-" + mapPath + ".json", folderName));
            map = BeaconMatcher.parseMap(new JSONObject(json), mapPath);
            // The stored map file is written from map.toString() after parsing, not from the raw
            // asset text.
            String jsonObject = map.toString();
            // A false return is reported as an out-of-memory failure. In that case no beacon table
            // or overlay is written for this map.
            if(FileStorage.writeJsonToFile(appContext, new JSONObject(jsonObject), "map-" + mapPath + ".json", "elderex_indoor_location"))
            {
                // A failure while writing the beacon table is only logged. The map is still
                // reported as fetched below.
                try
                {
                    List list = new ArrayList();
                    for(ILBeacon beacon : map.beacons)
                    {
                        // There is one entry per beacon, keyed by major and minor. Each entry
                        // carries this map's uuid and rectified flag, so a beacon can be traced
                        // back to its map.
                        list.add(new BeaconLookUpTableEntry(beacon.getMajor(), beacon.getMinor(), mapPath, map.isRectified()));
                    }
                    BeaconLookUpTableEntriesList beaconLookUpTableEntriesList;
                    beaconLookUpTableEntriesList = new BeaconLookUpTableEntriesList();
                    beaconLookUpTableEntriesList.beaconLookUpTableEntriesList = new ArrayList();
                    beaconLookUpTableEntriesList.beaconLookUpTableEntriesList.addAll(list);
                    json = LoganSquare.serialize(beaconLookUpTableEntriesList);
                    FileStorage.writeStringToFile(appContext, json, "beacons-" + mapPath + ".json", "elderex_indoor_location");
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }

                if(overlayEnabled == true)
                {
                    // The result of the overlay write is not checked, and onMapFetched is called
                    // either way.
                    FileStorage.writeStreamToFile(appContext, FileStorage.openAsset(appContext, "overlay-" + mapPath + ".png", folderName), "overlay-" + mapPath + ".png", "elderex_indoor_location");
                    mapCallback.onMapFetched(mapPath);
                }
                else
                {
                    mapCallback.onMapFetched(mapPath);
                }
            }
            else
            {
                mapCallback.onMapFetchFailed(mapPath, "java.lang.OutOfMemoryError occured on saving the map json to file.");
            }
        }
        catch(IOException ex)
        {
            ex.printStackTrace();
            mapCallback.onMapFetchFailed(mapPath, ex.toString());
        }
        catch(JSONException ex)
        {
            ex.printStackTrace();
            mapCallback.onMapFetchFailed(mapPath, ex.toString());
        }
    }

}
