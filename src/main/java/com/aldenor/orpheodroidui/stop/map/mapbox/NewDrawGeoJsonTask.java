/*
 * Parses a GeoJSON string on a background thread and draws its first feature through a
 * MapFragment. The geometry must be a LineString, and each [lng, lat] pair becomes a Point with
 * latitude first. On the main thread the points are passed to MapFragment.displayLine with
 * DrawingOptions giving the mapbox_geojson_line color and a width of 2. Only a weak reference to
 * the application context is held, and it is used for the color resource. Parse errors are logged,
 * and any points read before the error are still drawn.
 */
package com.aldenor.orpheodroidui.stop.map.mapbox;

import android.content.Context;
import android.os.AsyncTask;

import com.aldenor.orpheodroidui.R;

import fr.brateria.frameworks.maplibrary.MapFragment;
import fr.brateria.frameworks.maplibrary.drawingOptions.DrawingOptions;
import fr.brateria.frameworks.maplibrary.point.Point;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NewDrawGeoJsonTask extends AsyncTask<String, Void, List<Point>> {

    private static final Logger LOG = LoggerFactory.getLogger(NewDrawGeoJsonTask.class);
    private WeakReference<Context> contextWeakReference;
    private MapFragment mapFragment;

    /**
     * Package-private; run it with execute(geoJsonString). The fragment is held strongly until the
     * task finishes.
     */
    NewDrawGeoJsonTask(Context context, MapFragment mapFragment) {
        super();

        this.contextWeakReference = new WeakReference<>(context.getApplicationContext());
        this.mapFragment = mapFragment;
    }

    // Decode GeoJSON file
    @Override
    protected List<Point> doInBackground(String... geoJson) {

        // create a list for line points
        List<Point> linePoints = new ArrayList<>();

        try {
            // Only geoJson[0] is used; with no arguments the resulting exception is caught below
            // and the list stays empty.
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
                        // Point takes latitude first here, e.g. [2.35, 48.85] gives Point(48.85,
                        // 2.35).
                        linePoints.add(new Point(coord.getDouble(1), coord.getDouble(0)));
                    }
                }
            }


        } catch (Exception exception) {
            // A failure part-way through the coordinates keeps the points already added, so a
            // shortened line can still be drawn.
            LOG.error("Exception Loading GeoJSON", exception);
        }

        return linePoints;
    }

    protected void onPostExecute(List<Point> latLngs) {
        super.onPostExecute(latLngs);

        Context context = contextWeakReference.get();

        // Drawing needs both a live context for the color and at least one point; otherwise
        // nothing happens.
        if (context != null && !latLngs.isEmpty()) {
            final DrawingOptions options = new DrawingOptions();
            options.setMainColor(context.getResources().getColor(R.color.mapbox_geojson_line));
            // Sets the line width to 2.0.
            options.setWidth(Float.parseFloat("2"));
            mapFragment.displayLine(latLngs, "", options);
        }
    }

}
