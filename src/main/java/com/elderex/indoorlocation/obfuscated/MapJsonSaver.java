/*
 * Persists one fetched map configuration and derives a beacon lookup file from it, then either
 * hands off to the overlay download or reports the map as fetched. It runs on its own thread,
 * started by MapFetchListener, and takes the context, uuid, overlay flag and callback from that
 * listener.
 */
package com.elderex.indoorlocation.obfuscated;

import com.bluelinelabs.logansquare.LoganSquare;
import com.elderex.indoorlocation.implementation.ILBeacon;
import com.elderex.indoorlocation.implementation.content.resource.BeaconLookUpTableEntriesList;
import com.elderex.indoorlocation.implementation.content.resource.BeaconLookUpTableEntry;
import com.elderex.indoorlocation.implementation.map.ElderexMap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saves the fetched map JSON and its beacon lookup table, then fetches the map overlay if requested
 */
final class MapJsonSaver implements Runnable
{
    private MapFetchListener parent;
    private JSONObject json;

    MapJsonSaver(MapFetchListener parent, JSONObject result)
    {
        this.parent = parent;
        json = result;
    }

    @Override
    public final void run()
    {
        // The raw JSON goes to "map-<uuid>.json"; if this write fails, the only further step is
        // reporting failure.
        boolean success = FileStorage.writeJsonToFile(parent.context, json, "map-" + parent.uuid + ".json", "elderex_indoor_location");
        if(success)
        {
            try
            {
                ElderexMap map = BeaconMatcher.parseMap(json, parent.uuid);
                String jsonString;
                {
                    // Each beacon of the parsed map becomes one entry keyed by its major and minor
                    // values, tagged with this map's uuid and whether the map is rectified.
                    List entries = new ArrayList();
                    for(ILBeacon beacon : map.beacons)
                    {
                        entries.add(new BeaconLookUpTableEntry(beacon.getMajor(), beacon.getMinor(), parent.uuid, map.isRectified()));
                    }
                    BeaconLookUpTableEntriesList entriesList = new BeaconLookUpTableEntriesList();
                    entriesList.beaconLookUpTableEntriesList = new ArrayList();
                    entriesList.beaconLookUpTableEntriesList.addAll(entries);
                    jsonString = LoganSquare.serialize(entriesList);
                }
                // The old lookup file is removed first so the new content replaces it.
                FileStorage.deleteFile(parent.context, "beacons-" + parent.uuid + ".json", "elderex_indoor_location");
                FileStorage.writeStringToFile(parent.context, jsonString, "beacons-" + parent.uuid + ".json", "elderex_indoor_location");
            }
            catch(IOException ex)
            {
                ex.printStackTrace();
            }
            catch(JSONException ex)
            {
                ex.printStackTrace();
            }
            // This step runs even when parsing or serializing failed above, because those errors
            // are only printed.
            if(parent.overlayEnabled == true)
            {
                // Each overlay download gets its own single-thread executor; its runnable later
                // reports success or failure.
                new MapFetcher.OverlayFetchTask(parent.context, parent.callback).executeOnExecutor(Executors.newSingleThreadExecutor(), parent.uuid);
            }
            else
            {
                parent.callback.onMapFetched(parent.uuid);
            }
        }
        else
        {
            parent.callback.onMapFetchFailed(parent.uuid, "java.lang.OutOfMemoryError occured on saving the map json to file.");
        }
    }
}
