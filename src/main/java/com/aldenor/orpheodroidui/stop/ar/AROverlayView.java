/*
 * Places a marker view on screen for each geolocated tour stop, as seen from the device's current
 * location and orientation. setStops builds the marker list from stop properties. After that, each
 * new rotated projection matrix or location calls updatePositionMarkers, which clears the layout
 * and re-adds only the markers in front of the camera at their projected positions. The list is
 * created only in setStops, so it has to be called before either update method.
 */
package com.aldenor.orpheodroidui.stop.ar;

import android.content.Context;
import android.location.Location;
import android.opengl.Matrix;
import android.widget.RelativeLayout;

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidui.BrateriaApplication;
import com.aldenor.orpheodroidui.stop.ar.helper.LocationHelper;
import com.aldenor.orpheodroidui.stop.ar.model.ARPoint;
import com.aldenor.orpheodroidutils.ImageFactory;

import java.util.ArrayList;
import java.util.List;

public class AROverlayView extends RelativeLayout {

    private List<ARMarkerView> arMarkers;
    /**
     * Camera projection combined with the device rotation; updateRotatedProjectionMatrix stores
     * the caller's array by reference, without copying it.
     */
    private float[] rotatedProjectionMatrix = new float[16];
    private Location currentLocation;

    public AROverlayView(Context context) {
        super(context);

        // Starts from the application's stored location, which may be null; while it is null,
        // updates only remove the views.
        currentLocation = ((BrateriaApplication) context.getApplicationContext()).getLocation();
        setClipChildren(true);
    }

    public void updateRotatedProjectionMatrix(float[] rotatedProjectionMatrix) {
        this.rotatedProjectionMatrix = rotatedProjectionMatrix;
        this.updatePositionMarkers();
    }

    public void updateCurrentLocation(Location location){
        currentLocation = location;
        updatePositionMarkers();
    }

    public void setStops(List<Stop> stops){
        // A fresh list replaces any earlier one, so markers from a previous call are dropped; a
        // null stops list leaves the new list empty.
        arMarkers = new ArrayList<>();

        if (stops == null){
            return;
        }

        for (Stop s : stops){
            String title = s.getTitle();

            // A stop whose view type contains "list" points to another stop through
            // list_item_poi_ref, and that target's coordinates are used; its poi_title replaces
            // the title only when the list stop's own title is null or empty.
            if(s.getView().toLowerCase().contains("list")){
                String stopId = TourMLManager.getInstance().getProperty(s,"list_item_poi_ref");
                if( stopId != null){
                    s = TourMLManager.getInstance().getStopById(TourMLManager.getInstance().getCurrentTour(),stopId);
                    if(title == null || title.isEmpty()){
                        title =  TourMLManager.getInstance().getProperty(s,"poi_title");
                    }

                }

            }

            String latitude = TourMLManager.getInstance().getProperty(s,"geoposition_latitude");
            String longitude = TourMLManager.getInstance().getProperty(s,"geoposition_longitude");
            String altitude = TourMLManager.getInstance().getProperty(s,"geoposition_altitude");

            // Stops lacking latitude or longitude are skipped, and altitude defaults to 0; a
            // non-numeric value makes parseDouble throw NumberFormatException.
            if (latitude == null || longitude == null){
                continue;
            }

            double lat = Double.parseDouble(latitude);
            double lng = Double.parseDouble(longitude);
            double alt = 0;
            if (altitude != null){
                alt = Double.parseDouble(altitude);
            }


            ARMarkerView arMarker = new ARMarkerView(getContext(),s, new ARPoint(title, lat, lng, alt));
            arMarkers.add(arMarker);
        }
    }

    public void updatePositionMarkers() {
        removeAllViews();

        if(currentLocation == null){
            return;
        }

        for (ARMarkerView marker : arMarkers) {
            // Both positions are converted to Earth-centered coordinates, and the stop is then
            // expressed as east-north-up offsets from the current location, which the matrix maps
            // into camera space.
            float[] currentLocationInECEF = LocationHelper.WSG84toECEF(currentLocation);
            float[] pointInECEF = LocationHelper.WSG84toECEF(marker.arPoint.getLocation());
            float[] pointInENU = LocationHelper.ECEFtoENU(currentLocation, currentLocationInECEF, pointInECEF);

            float[] cameraCoordinateVector = new float[4];
            Matrix.multiplyMV(cameraCoordinateVector, 0, rotatedProjectionMatrix, 0, pointInENU, 0);

            // Marker est derrière nous.
            if (cameraCoordinateVector[2] >= 0) {
                continue;
            }

            // Dividing by the w component normalizes the point. For example, x/w = 0.25 on a
            // 1080-pixel width gives (0.5 + 0.25) × 1080 = 810. y is flipped, so y/w = 0.25 on a
            // 1920-pixel height gives 0.25 × 1920 = 480.
            float x  = (0.5f + cameraCoordinateVector[0]/cameraCoordinateVector[3]) * getWidth();
            float y = (0.5f - cameraCoordinateVector[1]/cameraCoordinateVector[3]) * getHeight();

            int markerSize = (int) ImageFactory.convertDpToPixel(getContext(), ARMarkerView.MARKER_SIZE_DP);

            LayoutParams params = new LayoutParams(markerSize, markerSize);
            // The projected point becomes the marker's top-left corner through its margins, not
            // its center.
            params.setMargins((int)x,(int) y, 0, 0);
            marker.setLayoutParams(params);
            addView(marker);
            marker.bringToFront();
        }
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller affect the next placement.
     */
    public List<ARMarkerView> getMarkers() {
        return arMarkers;
    }
}
