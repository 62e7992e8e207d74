/*
 * Builds map markers for a tour from asset references whose usage is "marker". makeMarker picks an
 * image-based MarkerState when the asset lists sources and a MarkerAuto when it lists none, while
 * makeMapboxMarker stores the source URIs as image keys on a MarkerMapbox. Both paths go through
 * initMarker, which attaches the linked stop and coordinates from the asset's properties and then
 * hands off to the type-specific init. Bitmaps are delivered to the markers through handlers from
 * loadMarkerImage, which picks one of two loading paths from a resource flag read once in the
 * constructor. Both factory methods return null when the weakly held context has been cleared.
 */
package com.aldenor.orpheodroidui.stop.map;

import android.content.Context;
import android.graphics.Bitmap;

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence;
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler;
import com.aldenor.orpheodroidmodel.SourceDB;
import com.aldenor.orpheodroidmodel.tourml.Asset;
import com.aldenor.orpheodroidmodel.tourml.AssetRef;
import com.aldenor.orpheodroidmodel.tourml.Property;
import com.aldenor.orpheodroidmodel.tourml.PropertySet;
import com.aldenor.orpheodroidmodel.tourml.Source;
import com.aldenor.orpheodroidmodel.tourml.Tour;
import com.aldenor.orpheodroidmodel.triggering.gps.GPSPosition;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.presenters.AssetPresenter;
import com.aldenor.orpheodroidutils.ImageFactory;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 *
 * Generate Marker class based on the marker type into xml file (asset)
 *
 */
public class MarkerFactory {

    /**
     * Properties
     */
    protected IDataPersistence dataPersistence;

    /**
     * Holds the application context weakly, and every path that needs it checks it again, because
     * it may be cleared between calls.
     */
    protected WeakReference<Context> contextWeak;
    
    /**
     * Read once at construction and never changed; it decides which loading path every
     * loadMarkerImage call takes.
     */
    private final boolean markerUseOldScale;
    
    /**
     * Constructor
     */
    public MarkerFactory(IDataPersistence dataPersistence, Context context) {
        this.dataPersistence = dataPersistence;
        // Keeps the application context rather than the passed-in one, so the factory never holds
        // the caller's context.
        contextWeak = new WeakReference<>(context.getApplicationContext());
        markerUseOldScale = context.getResources().getBoolean(R.bool.map_marker_use_old_scale);
    }

    /**
     * Make and init Marker depending on type
     *
     * @return Marker
     */
    public
    Marker makeMarker(Tour tour, AssetRef markerRef) {

        if (contextWeak.get() == null)
            return null;

        //Check usage
        if (!markerRef.getUsage().equals("marker"))
            return null;

        // A null asset means the reference's id did not resolve in this tour, and the marker is
        // not built.
        Asset markerAsset = TourMLManager.getInstance().getAsset(tour, markerRef.getId());

        if (markerAsset == null)
            return null;

        //Check if it has source linked
        List<Source> sources = markerAsset.getSourceList();
        Marker marker;
        // A null list or an empty list both lead to MarkerAuto. Any source at all, even just one,
        // leads to MarkerState, whose images are then loaded from those sources.
        if (sources != null && sources.size() > 0) {
            marker = new MarkerState(contextWeak.get());
        } else {
            marker = new MarkerAuto(contextWeak.get());
        }

        // Runs after construction so both marker types receive the stop, the key code and the
        // positions before their own setup.
        initMarker(marker, markerAsset, tour);

        return marker;

    }

    /**
     * Make and init Marker Mapbox and the main image
     *
     * @return MarkerMapbox
     */
    public
    MarkerMapbox makeMapboxMarker(Tour tour, AssetRef markerRef) {
        if (contextWeak.get() == null)
            return null;
        //Check usage
        if (!markerRef.getUsage().equals("marker"))
            return null;
        Asset markerAsset = TourMLManager.getInstance().getAsset(tour, markerRef.getId());
        if (markerAsset == null)
            return null;

        MarkerMapbox marker;
        marker = new MarkerMapbox(contextWeak.get());
        marker.setAsset(markerAsset);
        List<Source> sources = markerAsset.getSourceList();
        // The source index sets the role of each image: 0 is normal, 1 is focus, 2 is focus-near
        // and 3 is near. With two sources, only the normal and focus keys are set, and the other
        // two stay null. With no sources, the normal key stays DEFAULT_MARKER_IMAGE_ID.
        if (sources != null && !sources.isEmpty()) {
            if (sources.size() > 3) {
                marker.setNearBitmapKey(sources.get(3).getUri());
            }
            if (sources.size() > 2) {
                marker.setFocusNearBitmapKey(sources.get(2).getUri());
            }
            if (sources.size() > 1) {
                marker.setFocusBitmapKey(sources.get(1).getUri());
            }
            marker.setNormalBitmapKey(sources.get(0).getUri());
        }
        String tmpData = TourMLManager.getInstance().getProperty(markerAsset, "title");
        if (tmpData != null) {
            marker.setTitle(tmpData);
        }
        // MarkerMapbox extends Marker directly, so it matches neither instanceof branch in
        // initMarker, and only the shared property pass applies to it.
        initMarker(marker, markerAsset, tour);

        return marker;

    }

    /**
     * Init Marker with properties
     */
    protected
    void initMarker(Marker marker, Asset markerAsset, Tour tour) {

        PropertySet propSet = markerAsset.getPropertySet();
        // Returning here skips the type-specific init too, so such a marker gets no stop, no
        // positions, no images and no colors.
        if (propSet == null || propSet.getList() == null) return;

        Double longitude = null;
        Double latitude = null;
        Double x = null;
        Double y = null;
        // Properties are applied in list order, so a repeated name overwrites the earlier value.
        // An unknown name is ignored.
        for (Property property : propSet.getList()) {

            switch (property.getName()) {
                case "poi_reference":
                    //Add stop to the marker
                    marker.stop = TourMLManager.getInstance().getStopById(tour, property.getProperty());
                    // Looks up the key code on the resolved stop. When it is absent, stopCode
                    // keeps its previous value.
                    String keyCode = TourMLManager.getInstance().getProperty(marker.stop, "keycode");
                    if (keyCode != null) {
                        marker.stopCode = keyCode;
                    }
                    break;
                case "longitude":
                    //Init long-lat map
                    try {
                        // A bad or missing value throws, is caught and printed, and leaves
                        // longitude null. For example, "2.35" gives 2.35, while "abc" leaves it
                        // null and so drops the whole GPS pair.
                        longitude = Double.parseDouble(property.getProperty());
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                case "latitude":
                    try {
                        latitude = Double.parseDouble(property.getProperty());
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                case "x":
                    //Init x-y map
                    try {
                        x = Double.parseDouble(property.getProperty());
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                case "y":
                    try {
                        y = Double.parseDouble(property.getProperty());
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
            }
        }

        // Both halves are needed, so a lone latitude or longitude leaves positionGPS untouched.
        // GPSPosition takes longitude first.
        if (longitude != null && latitude != null) {
            marker.positionGPS = new GPSPosition(longitude, latitude);
        }
        // Same pairing rule as GPS: x and y must both parse to set the map-image position.
        if (x != null && y != null) {
            marker.positionXY = new XYPosition(x, y);
        }

        if (marker instanceof MarkerAuto) {
            initMarkerAuto((MarkerAuto) marker, markerAsset, tour);
        } else if (marker instanceof MarkerState) {
            initMarkerState((MarkerState) marker, markerAsset, tour);
        }

    }

    /**
     * Init marker state
     */
    protected
    void initMarkerState(final MarkerState marker, Asset markerAsset, Tour tour) {

        //Size auto
        String sizeAuto = TourMLManager.getInstance().getProperty(markerAsset, "image_size_auto");
        // Boolean.parseBoolean gives true only for "true", ignoring case. Any other present value
        // turns auto sizing off, and an absent property keeps the marker's default.
        if (sizeAuto != null) {
            marker.setSizeAuto(Boolean.parseBoolean(sizeAuto));
        }

        // On the makeMarker path this list is non-empty, because MarkerState is only chosen then,
        // so reading index 0 below is reached only with at least one source.
        List<Source> sources = markerAsset.getSourceList();

        if (sources.size() > 3) {
            loadMarkerImage(sources.get(3).getUri(), (Bitmap bitmap) -> {
                marker.setImageNear(bitmap);
            });
        }
        if (sources.size() > 2) {
            loadMarkerImage(sources.get(2).getUri(), (Bitmap bitmap) -> {
                marker.setImageFocusNear(bitmap);
            });
        }
        if (sources.size() > 1) {
            loadMarkerImage(sources.get(1).getUri(), (Bitmap bitmap) -> {
                marker.setImageFocus(bitmap);
            });
        }
        //Image normal
        loadMarkerImage(sources.get(0).getUri(), (Bitmap bitmap) -> {
            marker.setImageNormal(bitmap);
        });
    }

    /**
     * Init marker auto
     */
    protected
    void initMarkerAuto(final MarkerAuto marker, Asset markerAsset, Tour tour) {

        //Background color
        marker.setDefaultBgColor(TourMLManager.getInstance().getColorProperty(marker.stop, "poi_marker_color"));
        // Both colors are read from the stop linked by poi_reference, not from the marker asset
        // itself.
        marker.setVisitedBgColor(TourMLManager.getInstance().getColorProperty(marker.stop, "poi_visited_marker_color"));

        //Init if poi has a title
        String title = TourMLManager.getInstance().getProperty(markerAsset, "title");
        if (title != null) {
            marker.setTitle(title);
        }

        // Applied last, so the normal state is shown with the colors and title already set.
        marker.setStateNormal();

    }
    
    /**
     * Delivers each bitmap to the handler instead of returning it. The flag picks AssetPresenter's
     * loader, or a lookup of the source record by URI followed by a scaled decode of its file
     * path.
     */
    private void loadMarkerImage(final String uri, final AssetPresenter.BitmapHandler handler) {
        if(markerUseOldScale) {
            AssetPresenter.INSTANCE.loadBitmap(dataPersistence, contextWeak.get(), uri, handler);
        } else {
            dataPersistence.getSourceByUri(uri, new PersistenceHandler() {
                @Override
                public void onSuccessLoadSource(SourceDB sourceDB) {
                    // If the context is gone when the source arrives, the handler is never called
                    // and that marker state keeps no image.
                    if (contextWeak.get() == null)
                        return;
    
                    Bitmap bitmap = ImageFactory.createScaledBitmapFromFilePath(
                            contextWeak.get(),
                            sourceDB.getFilePath()
                    );
                    
                    handler.onBitmapLoaded(bitmap);
                }
            });
            
        }
    }
}
