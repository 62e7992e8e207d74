/*
 * Parses a GeoJSON string on a background thread and draws its first feature as a line on a
 * MapboxMap. The feature's geometry must be a LineString, and each of its [lng, lat] pairs becomes
 * a LatLng. Drawing happens in onPostExecute on the main thread, as a polyline 2 wide in the
 * mapbox_geojson_line color. Only a weak reference to the application context is kept, and it is
 * used to read that color. Any parse failure is logged and yields whatever points were collected
 * before it, possibly none.
 */
package com.aldenor.orpheodroidui.stop.map.mapbox;

import android.content.Context;
import android.os.AsyncTask;

import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.aldenor.orpheodroidui.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DrawGeoJsonTask extends AsyncTask<String, Void, List<LatLng>> {

    private static final Logger LOG = LoggerFactory.getLogger(DrawGeoJsonTask.class);
    private WeakReference<Context> contextWeakReference;
    private MapboxMap mapboxMap;

    /**
     * Package-private, so only classes in this package create it; run it with
     * execute(geoJsonString).
     */
    DrawGeoJsonTask(Context context, MapboxMap mapboxMap) {
        super();

        // Used only to look up the line color, so the application context is enough and the task
        // keeps no activity reachable.
        this.contextWeakReference = new WeakReference<>(context.getApplicationContext());
        this.mapboxMap = mapboxMap;
    }

    // Decode GeoJSON file
    @Override
    protected List<LatLng> doInBackground(String... geoJson) {

        // create a list for line points
        List<LatLng> linePoints = new ArrayList<>();

        try {

            // Only the first argument is read; calling execute with no arguments throws here, is
            // caught below and yields an empty list.
            JSONObject object = new JSONObject(geoJson[0]);

            // Get the geometry of the first feature
            JSONObject geometry = object.getJSONArray("features")
                    .getJSONObject(0)
                    .getJSONObject("geometry");

            // Build the line only if the geometry is a line string
            if (geometry != null) {
                String type = geometry.getString("type");

                if (type != null && !type.isEmpty() && type.equalsIgnoreCase("LineString")) {
                    // GeoJSON coordinates are [lng, lat]
                    JSONArray coords = geometry.getJSONArray("coordinates");

                    JSONArray coord;
                    for (int i = 0; i < coords.length(); i++) {
                        coord = coords.getJSONArray(i);
                        // Swaps the pair into LatLng order, e.g. [2.35, 48.85] becomes
                        // LatLng(48.85, 2.35).
                        linePoints.add(new LatLng(coord.getDouble(1), coord.getDouble(0)));
                    }

                }
            }


        } catch (Exception exception) {
            // Malformed JSON, an empty features array or a non-array coordinate all end here;
            // points added before the failure stay in the list and are still drawn.
            LOG.error("Exception Loading GeoJSON", exception);
        }

        return linePoints;
    }

    protected void onPostExecute(List<LatLng> latLngs) {
        super.onPostExecute(latLngs);

        Context context = contextWeakReference.get();

        // An empty list draws nothing, and a collected context also skips drawing.
        if (latLngs.size() > 0) {
            if (context == null) {
                return;
            }
            mapboxMap.addPolyline(new PolylineOptions()
                    .addAll(latLngs)
                    .color(context.getResources().getColor(R.color.mapbox_geojson_line))
                    .width(2));
        }
    }
}
