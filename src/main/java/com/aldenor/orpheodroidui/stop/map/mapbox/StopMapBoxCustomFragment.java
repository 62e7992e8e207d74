/*
 * Shows a tour's map stop on a Mapbox map hosted in a child map fragment, with one style per
 * floor, tappable markers built from the floor stop's asset references, and a sliding list panel.
 * onViewCreated builds the floor-to-stop map and style URLs, selects the first floor and adds the
 * map fragment; once the style has loaded, onDidFinishLoadingStyle sets up GPS, the center button
 * and zoom limits, downloads the stop's assets, then populates markers and centers the camera.
 * Each marker's image is derived from the shared markerClicked, markerTriggered and
 * scenario-progress state and is recomputed by updateMarkersImage after clicks, triggers and
 * refreshes. Zone triggers, from the bound triggering service or from outside callers, highlight
 * the marker whose stop has the matching poi_zone_id, may open that stop, and move the camera
 * while auto-follow is on. Auto-follow is switched off by a floor change or a click on another
 * marker, and back on by the center button.
 */
package com.aldenor.orpheodroidui.stop.map.mapbox;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import com.google.gson.JsonObject;
import com.aldenor.orpheodroidcontroller.download.bg.DownloadAsset;
import com.aldenor.orpheodroidcontroller.download.bg.DownloadAssetHandler;
import com.aldenor.orpheodroidcontroller.download.bg.DownloadManager;
import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager;
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler;
import com.aldenor.orpheodroidmodel.SourceDB;
import com.aldenor.orpheodroidmodel.tourml.Asset;
import com.aldenor.orpheodroidmodel.tourml.AssetRef;
import com.aldenor.orpheodroidmodel.tourml.Source;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidmodel.tourml.Tour;
import com.aldenor.orpheodroidmodel.triggering.gps.GPSTrigger;
import com.aldenor.orpheodroidui.BrateriaApplication;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.scenarios.ScenarioManager;
import com.aldenor.orpheodroidui.stop.map.MapFragment;
import com.aldenor.orpheodroidui.stop.map.Marker;
import com.aldenor.orpheodroidui.stop.map.MarkerMapbox;
import com.aldenor.orpheodroidui.triggering.manager.IGpsTriggeringManager;
import com.aldenor.orpheodroidui.triggering.service.TriggeringService;
import com.aldenor.orpheodroidutils.ImageFactory;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import fr.brateria.frameworks.maplibrary.drawingOptions.DrawingOptions;
import fr.brateria.frameworks.maplibrary.exceptions.MapLoadingException;
import fr.brateria.frameworks.maplibrary.point.DataPoint;
import fr.brateria.frameworks.maplibrary.point.Point;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as its own listener for the hosted map fragment (floor change, marker click, style loaded,
 * center button), for the sliding panel, and as the ServiceConnection used to bind the triggering
 * service.
 */
public class StopMapBoxCustomFragment extends MapFragment implements ServiceConnection, SlidingUpPanelLayout.PanelSlideListener, fr.brateria.frameworks.maplibrary.MapFragment.OnMapFloorChangedListener,
        fr.brateria.frameworks.maplibrary.MapFragment.OnMapBitmapClickedListener , fr.brateria.frameworks.maplibrary.MapFragment.OnDidFinishLoadingStyleListener, fr.brateria.frameworks.maplibrary.MapFragment.OnMapCenterUserPositionButtonClickedListener {

    /**
     * Property key that holds a marker's title inside its DataPoint; the text overlay layer added
     * in populateMap reads labels from it.
     */
    public static final String DEFAULT_MARKER_TITLE_KEY = "default_title";

    public static final String STOP_PROPERTY_OPEN_LIST_ON_MAP = "map_open_list_on_map";
    public static final String STOP_PROPERTY_ENABLE_GPS = "mapbox_enable_gps";

    private static final Logger LOG = LoggerFactory.getLogger(StopMapBoxCustomFragment.class);
    /**
     * Sliding list panel; its header height and visibility feed the margin math in moveUp.
     */
    private MapSlidingUpPanel slidingPanelContent;
    /**
     * Bottom margin in pixels (5dp) that the floor selector and center button keep when the panel
     * is collapsed.
     */
    private int floorSelectorDefaultBottomMargin;
    /**
     * Floor index to map stop, ordered by descending index; getFloorMaps never returns it empty.
     */
    private Map<Integer, Stop> floorMaps;
    private fr.brateria.frameworks.maplibrary.MapFragment mapFragment;
    private List<GPSTrigger> triggers = new ArrayList<>();
    /**
     * Selected marker; compared by identity with markerTriggered and with the markers list to
     * choose bitmap states.
     */
    public MarkerMapbox markerClicked = null;
    /**
     * Marker whose stop's poi_zone_id matched the latest trigger, or null once that zone is exited
     * or matched only on another floor.
     */
    public MarkerMapbox markerTriggered = null;
    private TriggeringService.TriggeringBinder triggeringBinder;
    /**
     * Zone id of the last trigger that matched something; null when the last trigger matched
     * nothing or its zone was exited.
     */
    private String lastTriggerId;
    /**
     * When true, a matching trigger also selects its marker and shows its stop in the panel; it is
     * set from the clicked/triggered comparison in onMapBitmapClicked and forced true in trigger.
     */
    public boolean updateViewPagerWhenTriggeringBle = true;
    /**
     * While true, triggers and the center button move the camera to the user, and the center
     * button stays hidden.
     */
    private boolean autoFollow = true;
    /**
     * Set once the map style has loaded; refresh does nothing before that because it needs the map
     * fragment's annotations.
     */
    private boolean isMapReady = false;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout that holds the map fragment container and the sliding panel; wiring
        // happens in onViewCreated.
        final View view = inflater.inflate(R.layout.stop_mapbox_custom, container, false);

        slidingPanelContent = (MapSlidingUpPanel) view.findViewById(R.id.map_sliding_content);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run before anything else here, because onMapFloorChanged and the style URLs read
        // floorMaps.
        floorMaps = getFloorMaps();
        floorSelectorDefaultBottomMargin = (int) ImageFactory.convertDpToPixel(view.getContext(), 5);

        // One style URL per floor, keyed by the same floor index the map fragment reports back in
        // onMapFloorChanged.
        HashMap<Integer, String> styleURLList = new HashMap<>();
        for (Map.Entry<Integer, Stop> floor : floorMaps.entrySet()) {
            styleURLList.put(floor.getKey(), getStyleURL(floor.getValue()));
        }

        // Because floorMaps sorts in reverse order, the first key is the highest floor: floors 0,
        // 1 and 2 give keys [2, 1, 0] and start on floor 2.
        int selectedIndex = 0;
        List<Integer> keys = new ArrayList<>(floorMaps.keySet());
        if (!keys.isEmpty()) {
            selectedIndex = keys.get(0);
        }

        // Sets mStop and markers for the starting floor before the map exists; the nested
        // updateCenterUserButton returns early because mapFragment is still null.
        onMapFloorChanged(selectedIndex);

        // A themed access token takes precedence over the one bundled in resources.
        String token = ThemeManager.getInstance().getPropertyString("settings_mapbox_access_token");
        if (token == null) {
            // Set fallback mapbox access token
            token = getResources().getString(R.string.mapbox_access_token);
        }
        mapFragment = fr.brateria.frameworks.maplibrary.MapFragment.newInstance(token, styleURLList, selectedIndex);
        mapFragment.setOnMapFloorChangedListener(this);
        mapFragment.setOnMapBitmapClickedListener(this);
        mapFragment.setOnDidFinishLoadingStyleListener(this);
        mapFragment.setOnMapCenterUserPositionButtonClickedListener(this);

        // The map fragment is added only while a fragment manager is available; without it no map
        // is shown and the style-loaded callback never fires.
        if (getFragmentManager() !=  null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.add(R.id.map_fragment_container, mapFragment);
            transaction.commit();
        }

        slidingPanelContent.initWith((SlidingUpPanelLayout) view.findViewById(R.id.map_sliding_layout));

        slidingPanelContent.setPanelSlideListener(this);
        slidingPanelContent.setOnItemClickListener(this::onListItemClicked);
        slidingPanelContent.setHeaderHeight(getResources().getDimensionPixelSize(R.dimen.mapSlidingPanelHeaderHeight));
        slidingPanelContent.updateContent(mTour, null, dataPersistence);
        // The panel starts hidden unless the stop has the open-list property;
        // onDidFinishLoadingStyle applies the same rule again once the style is ready.
        if (!TourMLManager.getInstance().isProperty(mStop, STOP_PROPERTY_OPEN_LIST_ON_MAP)) {
            slidingPanelContent.setPanelVisible(false);
        }

        // The triggering service is bound only in debug mode; otherwise triggerBinder stays null
        // and triggers arrive only through consumeTrigger and exitTrigger.
        if (BrateriaApplication.isDebugModeEnabled) {
            final Context context = view.getContext();
            Intent intent = new Intent(context, TriggeringService.class);
            context.bindService(intent, this, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void onMapFloorChanged(int selectedFloor) {
        // Swaps the current map stop and rebuilds its markers, so every later lookup (clicks,
        // triggers, images) is scoped to the shown floor.
        mStop = floorMaps.get(selectedFloor);
        markers = getMarkers(mTour, mStop);
        // Changing floors stops the camera from following the user.
        disableAutoFollow();
    }

    @Override
    public void onMapBitmapClicked(DataPoint dataPoint) {
        // Under scenario chaining only the latest visited stop reacts to a tap; other taps are
        // ignored entirely and leave the selection unchanged.
        if (!isClickable(dataPoint.getId())) {
            return;
        }

        MarkerMapbox marker = null;

        // Marker lookup by stop id, which populateMap stored as the DataPoint id; with no break
        // the last matching marker wins.
        for (Marker mk : markers) {
            if (mk instanceof MarkerMapbox && mk.stop != null) {
                if (dataPoint.getId().equals(mk.stop.getId())) {
                    marker = (MarkerMapbox) mk;
                }
            }
        }

        if (marker != null && marker.stop != null) {
            // With the list panel enabled, stops that are not "list item" open directly and the
            // panel is reset to the full list, while list-item stops are shown inside the panel
            // instead.
            if(TourMLManager.getInstance().isProperty(mStop, STOP_PROPERTY_OPEN_LIST_ON_MAP)) {
                    if (!marker.stop.getView().equalsIgnoreCase("list item")) {
                        openStop(marker.stop, false);
                        slidingPanelContent.updateContent(mTour, null, dataPersistence);
                    } else {
                        slidingPanelContent.updateContent(mTour, marker.stop, dataPersistence);
                    }
            } else {
                // if open list on map is not activated, markers that belong to list items can be opened directly
                openStop(dataPoint.getId(), false);
            }
        }

        // Tapping the triggered marker resumes auto-follow and tapping any other marker stops it;
        // a tap matching no marker while nothing is triggered compares null to null and also
        // resumes it.
        if (marker == markerTriggered) {
            enableAutoFollow();
        } else {
            disableAutoFollow();
        }

        // Compares the selection from before this tap, since markerClicked is only reassigned
        // below.
        updateViewPagerWhenTriggeringBle = (markerClicked == markerTriggered);

        // Both the previous and the new selection are redrawn so the old marker drops its selected
        // image.
        MarkerMapbox oldMarker = markerClicked;
        markerClicked = marker;
        if (oldMarker != null) {
            updateMarkerImage(oldMarker);
        }

        if (markerClicked != null) {
            updateMarkerImage(markerClicked);
        }
    }

    @Override
    public void onDidFinishLoadingStyle() {
        isMapReady = true;

        // The floor selector is only useful with more than one floor.
        if (floorMaps.size() <= 1) {
            mapFragment.getFloorSelector().setVisibility(View.GONE);
        }

        // GPS needs both the stop property and the app-wide gps resource flag.
        if (TourMLManager.getInstance().isProperty(mStop, STOP_PROPERTY_ENABLE_GPS) && getResources().getBoolean(R.bool.gps)) {
            mapFragment.setGPSLocationEnabled(true);
            Log.e("DEBUG", "setGPSLocationEnabled(true)");

            int userPositionColor = ThemeManager.getInstance().getColor("theme_map_user_position_bg_color", Color.BLUE);
            mapFragment.setGPSLocationComponentColors(userPositionColor, Color.WHITE);
        }

        // The property only gives the center button its color and icon; the updateCenterUserButton
        // call below decides whether it is visible.
        if (TourMLManager.getInstance().isProperty(mStop, "mapbox_display_center_position_button")) {
            Integer tourColor =  TourMLManager.getInstance().getColorProperty(mTour, "tour_color");
            if (tourColor == null) {
                tourColor = ThemeManager.getInstance().getColor("theme_map_marker_bg_color", Color.BLACK);
            }
            mapFragment.setCenterUserPositionButtonVisible(true);
            mapFragment.setCenterUserPositionButtonColor(tourColor);
            mapFragment.setCenterUserPositionButtonImage(R.drawable.mapbox_center_user_position);
        } else {
            mapFragment.setCenterUserPositionButtonVisible(false);
        }
        updateCenterUserButton();

        // A resource value of -1 means no limit was configured, so the full range 0 to 25.5 is
        // used.
        float minZoom = getResources().getInteger(R.integer.mapbox_min_zoom);
        float maxZoom = getResources().getInteger(R.integer.mapbox_max_zoom);
        if (minZoom == -1) {
            minZoom = 0f;
        }
        if (maxZoom == -1) {
            maxZoom = 25.5f;
        }
        mapFragment.setCameraMinZoom(minZoom);
        mapFragment.setCameraMaxZoom(maxZoom);

        boolean openListOnMap =  TourMLManager.getInstance().isProperty(mStop, STOP_PROPERTY_OPEN_LIST_ON_MAP);
        slidingPanelContent.setPanelVisible(openListOnMap);

        // Markers are drawn only after every asset of the stop has been downloaded, because marker
        // images are read from downloaded files.
        DownloadManager.getInstance().downloadStopAssets(getContext(), mTour, mStop, dataPersistence, new DownloadAssetHandler() {
            @Override
            public void onStartDownload() {
                LOG.debug("Download Started");
            }

            @Override
            public void onDownloadedAsset(DownloadAsset asset) {

            }

            @Override
            public void onDownloadedAllAssets() {
                // The download may finish after the fragment is detached; in that case there is no
                // activity to run the UI work on.
                if (getActivity() == null) {
                    return;
                }
                // Order matters: populateMap registers images and draws markers before resetZoom
                // fits them and any scenario centering moves the camera.
                getActivity().runOnUiThread(() -> {
                    populateMap();
                    resetZoom();
                    checkScenarioCentering();
                });
            }
        });
    }

    @Override
    public void onMapCenterUserPositionButtonClicked() {
        enableAutoFollow();
    }

    // Private Methods

    private void updateMarkerImage(Marker marker) {
        // Markers without a stop have no annotation id to update.
        if (marker == null || marker.stop == null) {
            return;
        }

        String bitmapKey = getMarkerBitmapKey(marker);
        // A null or empty key means the marker must not be shown, for example an unvisited stop in
        // a chained scenario.
        if (bitmapKey != null && !bitmapKey.isEmpty()) {
            mapFragment.setAnnotationImage(marker.stop.getId(), bitmapKey);
        } else {
            mapFragment.hideAnnotationImage(marker.stop.getId());
        }
    }

    private void updateCenterUserButton() {
        // Runs from onMapFloorChanged before the map fragment is created, so it must tolerate a
        // missing map.
        if (mapFragment == null) {
            return;
        }

        boolean enableGPS = TourMLManager.getInstance().isProperty(mStop, STOP_PROPERTY_ENABLE_GPS);
        boolean hasGPSPosition = enableGPS && mapFragment != null && mapFragment.getGPSLocation() != null;

        boolean enableBLE = getResources().getBoolean(R.bool.ble);
        boolean hasBLETriggered = enableBLE && lastTriggerId != null;

        // The button appears only when the user has moved away (auto-follow off) and there is a
        // position to return to: with auto-follow off, GPS enabled and a known location, it is
        // visible.
        boolean displayCenterButton = !autoFollow && (hasGPSPosition || hasBLETriggered);
        mapFragment.setCenterUserPositionButtonVisible(displayCenterButton);
    }

    private void enableAutoFollow() {
        autoFollow = true;
        // GPS takes priority: when the stop enables GPS the BLE branch is not used, even if no fix
        // is available yet.
        if (TourMLManager.getInstance().isProperty(mStop, STOP_PROPERTY_ENABLE_GPS)) {
            Point userPosition = mapFragment.getGPSLocation();
            if (userPosition != null) {
                mapFragment.setCameraPosition(userPosition);
            }
        } else if (getResources().getBoolean(R.bool.ble)) {
            if (lastTriggerId != null) {
                // Replaying the last trigger recenters the camera, since autoFollow is now true;
                // as the zone id is unchanged, trigger treats it as a repeat and does not reopen
                // the stop.
                trigger(lastTriggerId);
            }
        }
        updateCenterUserButton();
    }

    private void disableAutoFollow() {
        autoFollow = false;
        updateCenterUserButton();
    }

    /**
     * Replays the latest stop reported by the triggering service; it is called from populateMap,
     * refresh and onServiceConnected so it takes effect whichever of map and service comes ready
     * last.
     */
    private void consumeInitialTrigger() {
        LOG.debug("consumeInitialTrigger()");
        if (triggeringBinder != null) {
            Stop current = null;
            // The last triggered stop is taken as the current one.
            if (!triggeringBinder.getTriggeredStops().isEmpty()) {
                current = triggeringBinder.getTriggeredStops().last();
            }
            if (current != null) {
                String triggerId = TourMLManager.getInstance().getProperty(current, "poi_zone_id");
                LOG.debug("consumeInitialTrigger: load latest trigger: " + triggerId);
                consumeTrigger(triggerId);
            } else {
                LOG.debug("consumeInitialTrigger: no latest trigger");
            }
        } else {
            LOG.warn("consumeInitialTrigger: manager is null");
        }
    }

    /**
     * Entry point for incoming zone triggers; returns whether a marker or a floor matched, and
     * refreshes the center button because lastTriggerId may have changed.
     */
    public boolean consumeTrigger(String triggerId) {
        LOG.debug("consumeTrigger(" + triggerId + ")");

        boolean didTrigger = trigger(triggerId);
        updateCenterUserButton();

        return didTrigger;
    }

    /**
     * Only an exit from the currently recorded zone clears the highlight; exits from older zones
     * are ignored. triggerId must not be null, since equals is called on it.
     */
    public void exitTrigger(final String triggerId) {
        LOG.debug("exitTrigger: " + triggerId);
        if (triggerId.equals(lastTriggerId)) {
            lastTriggerId = null;
            markerTriggered = null;
            updateCenterUserButton();
            updateMarkersImage();
        }
    }

    /**
     * Concerned by a trigger zone has elapsed
     * For each mapbox_marker, update the color if the trigger zone is equals to the one in argument
     */
    private boolean trigger(String triggerId) {
        LOG.debug("trigger: " + triggerId);
        // A repeat of the last matched zone keeps the map updated but does not open the stop
        // again.
        boolean computeZones = (lastTriggerId != null && lastTriggerId.equals(triggerId)) ? true : false;
        // Cleared up front so a trigger that matches nothing leaves no zone recorded, which also
        // removes the BLE reason for showing the center button.
        lastTriggerId = null;
        if (triggerId == null) {
            updateMarkersImage();
            return false;
        }
        boolean match = false;
        for (Marker marker : markers) {
            String markerPoiZoneId = TourMLManager.getInstance().getProperty(marker.stop, "poi_zone_id");
            if (marker instanceof MarkerMapbox && triggerId.equalsIgnoreCase(markerPoiZoneId)) {
                match = true;
                lastTriggerId = triggerId;

                markerTriggered = (MarkerMapbox) marker;

                // With no selection, with the triggered marker already selected, or while
                // following the user, the trigger takes over the selection; once set, the flag
                // stays true until a tap changes it.
                if (markerClicked == null || markerClicked == markerTriggered || autoFollow) {
                    updateViewPagerWhenTriggeringBle = true;
                }

                if (updateViewPagerWhenTriggeringBle) {
                    markerClicked = (MarkerMapbox) marker;
                    slidingPanelContent.updateContent(mTour, marker.stop, dataPersistence);
                }

                // Stops that are not "list item" are opened directly, and the panel reverts to the
                // full list, replacing the stop content set just above.
                if (marker.stop != null && !marker.stop.getView().equalsIgnoreCase("list item")) {
                    if (!computeZones) {
                        openStop(marker.stop, true);
                    }
                    slidingPanelContent.updateContent(mTour, null, dataPersistence);
                }

                if (autoFollow) {
                    mapFragment.setCameraPosition(new Point(marker.positionGPS.latitude, marker.positionGPS.longitude));
                }
            }
        }

        // No marker on the shown floor matched, so every floor's marker assets are searched
        // through their poi_reference stop for the same zone id; the last matching floor wins.
        if (!match) { // try to trigger a sub floor if marker selected
            for (Map.Entry<Integer, Stop> mapEntry : floorMaps.entrySet()) {
                List<AssetRef> assetRefs = mapEntry.getValue().getAssetRefList();
                for (AssetRef assetRef : assetRefs) {
                    if (!assetRef.getUsage().equals("marker")) {
                        continue;
                    }

                    Asset asset = TourMLManager.getInstance().getAsset(mTour, assetRef.getId());
                    if (asset == null) {
                        continue;
                    }

                    String assetReference = TourMLManager.getInstance().getProperty(asset, "poi_reference");
                    Stop linkedStop = TourMLManager.getInstance().getStopById(mTour, assetReference);

                    String linkedStopZoneId = TourMLManager.getInstance().getProperty(linkedStop, "poi_zone_id");

                    if (triggerId.equalsIgnoreCase(linkedStopZoneId)) {
                        match = true;
                        lastTriggerId = triggerId;
                        // Following the user switches the displayed floor to the one holding the
                        // zone; otherwise the triggered highlight is dropped and the floor stays
                        // put.
                        if (autoFollow) {
                            mapFragment.setDisplayedFloor(mapEntry.getKey());
                        } else {
                            // If we are not in autoFollow, we change the selected floor manually when trigger set and we switch floor
                            markerTriggered = null;
                        }
                    }
                }
            }
        }
        // Runs on every path except a null trigger (handled above), so highlights always reflect
        // the new selection and trigger state.
        updateMarkersImage();
        return match;
    }

    private String getStyleURL(Stop stopMapDataFile) {
        // "Account Name" is required to download mapbox style
        String accountName = ThemeManager.getInstance().getPropertyString("settings_mapbox_account_name");
        if (accountName == null) {
            // Set fallback mapbox account name
            accountName = getResources().getString(R.string.mapbox_account_name);
        }

        // Allow specific UUID for this stop, e.g. Room specific map style
        String mapUUID = TourMLManager.getInstance().getProperty(stopMapDataFile, Arrays.asList("map_mapbox_ID", "mapbox_uuid"));
        // Set fallback global settings, e.g. Tour specific map style
        if (mapUUID == null) {
            mapUUID = ThemeManager.getInstance().getPropertyString("tours_mapbox_uuid");
        }
        // Set fallback default mapbox uuid
        if (mapUUID == null) {
            mapUUID = getResources().getString(R.string.mapbox_default_style);
        }

        return String.format("mapbox://styles/%s/%s", accountName, mapUUID);
    }

    private void populateMap() {
        List<DataPoint> data = new ArrayList<>();

        // Asynchronously registers downloaded marker icons under their source URIs.
        registerMarkersBitmapToStyle();

        // create marker bitmap
        int tintColor = ThemeManager.getInstance().getColor("theme_map_marker_bg_color", getResources().getColor(R.color.map_poi_bg));
        int strokeColor = ThemeManager.getInstance().getColor("theme_map_marker_border_color", Color.TRANSPARENT);
        Drawable drawable = getResources().getDrawable(R.drawable.mapbox_marker);
        GradientDrawable drawableShape = (GradientDrawable) drawable.getCurrent();
        drawableShape.setColor(tintColor);
        drawableShape.setStroke((int) getResources().getDimension(R.dimen.map_marker_stroke_width), strokeColor);
        drawableShape.invalidateSelf();
        Bitmap defaultBitmap = ImageFactory.drawableToBitmap(drawable);

        Drawable drawableSelected = getResources().getDrawable(R.drawable.mapbox_marker);
        GradientDrawable drawableSelectedShape = (GradientDrawable) drawableSelected.getCurrent();
        drawableSelectedShape.setColor(Color.GRAY);
        drawableSelectedShape.setStroke((int) getResources().getDimension(R.dimen.map_marker_stroke_width), strokeColor);
        drawableSelectedShape.invalidateSelf();
        Bitmap selectedBitmap = ImageFactory.drawableToBitmap(drawableSelected);

        // These two image ids are the defaults used by displayBitmaps below and by
        // getMarkerBitmapKey for markers that are not MarkerMapbox.
        mapFragment.addImageToStyle(defaultBitmap, "DEFAULT_MARKER_IMAGE_ID");
        mapFragment.addImageToStyle(selectedBitmap, "DEFAULT_MARKER_IMAGE_PRESSED_ID");

        for (Marker marker : markers) {
            // Markers without a position cannot be drawn, and markers without a stop have no id to
            // match clicks against.
            if (marker.positionGPS == null || marker.stop == null) {
                continue;
            }

            double latitude = marker.positionGPS.getLatitude();
            double longitude = marker.positionGPS.getLongitude();

            JsonObject properties = new JsonObject();
            if (marker instanceof MarkerMapbox) {
                MarkerMapbox markerMapBox = (MarkerMapbox) marker;
                String mapTitle = markerMapBox.getTitle();
                if (mapTitle == null) {
                    mapTitle = marker.stop.getTitle();
                }
                // Only markers drawn with the default image get a title, so the text overlay
                // labels those and leaves custom icons unlabeled.
                if (markerMapBox.getNormalBitmapKey().equals("DEFAULT_MARKER_IMAGE_ID")) {
                    properties.addProperty(DEFAULT_MARKER_TITLE_KEY, mapTitle);
                }
            }

            // The stop id becomes the DataPoint id, which click handling and setAnnotationImage
            // use to find the marker.
            data.add(new DataPoint(latitude, longitude, properties, marker.stop.getId()));
        }

        // An optional GeoJSON overlay is drawn by a background task from the URL in the stop's
        // property.
        String urlString =  TourMLManager.getInstance().getProperty(mStop, "mapbox_geojson");
        if (urlString != null) {
            Context context = getContext();
            if (context != null) {
                new NewDrawGeoJsonTask(getContext(), mapFragment).execute(urlString);
            }
        }

        // Add PoiMarker Layer
        try {
            DrawingOptions bitmapDrawingOptions = new DrawingOptions();
            bitmapDrawingOptions.setDraggable(true);

            mapFragment.displayBitmaps(data, bitmapDrawingOptions, "DEFAULT_MARKER_IMAGE_ID", true);
            mapFragment.addTextOverlayLayer("bitmap", DEFAULT_MARKER_TITLE_KEY);
        } catch (MapLoadingException e) {
            e.printStackTrace();
        }

        // Replaces the default image with each marker's state-specific image, then applies any
        // trigger already active.
        updateMarkersImage();
        consumeInitialTrigger();
    }

    private void updateMarkersImage() {
        for (Marker marker : markers) {
            // Markers without a stop id have no annotation to update.
            if (marker.stop == null || marker.stop.getId() == null) {
                continue;
            }
            updateMarkerImage(marker);
        }
    }

    private void resetZoom() {
        List<Point> points = new ArrayList<>();
        // Fits the camera to every marker that has a position, whether or not it has a stop.
        for (Marker marker : markers) {
            if (marker.positionGPS == null) {
                continue;
            }
            points.add(new Point(marker.positionGPS.latitude, marker.positionGPS.longitude));
        }

        mapFragment.resetZoom(points);
    }
    private void registerMarkersBitmapToStyle() {
        // A set, so a source shared by several markers is loaded and registered once.
        Set<String> uris = new HashSet<>();
        for (Marker marker : markers) {
            if (!(marker instanceof MarkerMapbox)) {
                continue;
            }

            MarkerMapbox mapboxMarker = (MarkerMapbox) marker;
            if (mapboxMarker.getAsset() == null || mapboxMarker.getAsset().getSourceList() == null) {
                continue;
            }

            for (Source source : mapboxMarker.getAsset().getSourceList()) {
                if (source == null) {
                    continue;
                }

                uris.add(source.getUri());
            }
        }

        // Skips the persistence query when no marker has a custom icon.
        if (uris.isEmpty()) {
            return;
        }

        // Converts the Object array from the set into the String array the lookup expects.
        String[] urisTab = Arrays.copyOf(uris.toArray(), uris.size(), String[].class);

        dataPersistence.getSourcesByUris(new PersistenceHandler() {
            @Override
            public void onSuccessLoadSources(List<SourceDB> sources) {
                // The callback can arrive after the map fragment is gone.
                if (mapFragment == null) {
                    return;
                }
                for (SourceDB source : sources) {
                    // Each downloaded file is decoded and registered with its URI as the style
                    // image id.
                    Bitmap resource = ImageFactory.createBitmapFromFilePath(getContext(), source.getFilePath());
                    mapFragment.addImageToStyle(resource, source.getUri());
                }
            }
        }, urisTab);
    }

    private void checkScenarioCentering() {
        // Centering only applies to tours with chained scenarios.
        if (!ScenarioManager.hasChaining(mTour)) {
            return;
        }

        // Fits all markers first so the camera falls back to the overview when no visited marker
        // has a position.
        resetZoom();
        Marker centeredOn = ScenarioManager.findLatestVisited(getContext(), mTour, markers);
        if (centeredOn != null && centeredOn.positionGPS != null) {
            mapFragment.setCameraPosition(new Point(centeredOn.positionGPS.latitude, centeredOn.positionGPS.longitude));
        }
    }

    /**
     * Returns null for hidden markers; otherwise the marker chooses its image from three flags:
     * selected, triggered and isWater.
     */
    public String getMarkerBitmapKey(Marker marker) {
        if (!isMarkerVisible(marker)) {
            return null;
        }

        if (!(marker instanceof MarkerMapbox)) {
            return "DEFAULT_MARKER_IMAGE_ID";
        }

        MarkerMapbox mapboxMarker = (MarkerMapbox) marker;
        boolean isSelected = mapboxMarker == markerClicked;

        boolean isTriggered = mapboxMarker == markerTriggered;
        boolean isWater = false;

        // With chaining, isWater marks every stop that is not the latest visited; without it,
        // stops already played in this app session.
        if (ScenarioManager.hasChaining(mTour)) {
            isWater = !isClickable(marker.stop.getId());
        } else {
            isWater = BrateriaApplication.alreadyPlayedStopIds.contains(marker.stop.getId());
        }

        return mapboxMarker.getBitmapKeyForStates(isSelected, isTriggered, isWater);
    }

    private Map<Integer, Stop> getFloorMaps() {
        // Only stops whose view is "map" and that have a map_floor_index take part; the index must
        // parse as an integer or parseInt throws.
        List<Stop> stops = TourMLManager.getInstance().getStopsByView(mTour, "map");

        // Reverse order puts the highest floor first, and that floor is the one onViewCreated
        // starts on.
        Map<Integer, Stop> sortedStops = new TreeMap<>(Collections.reverseOrder());

        for (Stop currentStop : stops) {
            String floorIndex = TourMLManager.getInstance().getProperty(currentStop,"map_floor_index");
            if (floorIndex != null) {
                int index = Integer.parseInt(floorIndex);
                // Duplicate floor indices keep the first stop found.
                if (sortedStops.get(index) == null) {
                    sortedStops.put(index, currentStop);
                }
            }
        }

        // A tour without indexed floors falls back to the current stop as floor 0, so the map is
        // never empty.
        if(sortedStops.isEmpty()) {
            sortedStops.put(0, mStop);
        }

        return sortedStops;
    }

    protected boolean isMarkerVisible(Marker marker) {
        // Without chaining every marker shows; with chaining only intro stops and visited stops
        // do.
        return !ScenarioManager.hasChaining(mTour) || ScenarioManager.isIntro(mTour, marker.stop.getId())
                || ScenarioManager.isVisited(getContext(), mTour.getId(), marker.stop.getId());
    }

    private boolean isClickable(String stopId) {
        // Without chaining every stop is clickable; with chaining only the latest visited stop is.
        return !ScenarioManager.hasChaining(mTour) || ScenarioManager.isLatestVisited(getContext(), mTour, stopId, markers);
    }

    private void moveUp(View component, float slideOffset) {
        if (component == null) {
            return;

        }

        // The margin grows with the panel from the default up to the panel's height above its
        // header: a 300px panel, a 60px header and offset 0.5 with a 10px default margin give 0.5
        // × 240 + 10 = 130px.
        int content = getResources().getDimensionPixelSize(R.dimen.mapSlidingPanelHeight);
        int header = slidingPanelContent.getHeaderHeight();
        int padding = content - header;

        // The component's layout params must be margin params for this cast to succeed.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) component.getLayoutParams();
        layoutParams.bottomMargin = (int) (slideOffset * padding + floorSelectorDefaultBottomMargin);
        component.setLayoutParams(layoutParams);
    }

    private void onListItemClicked(Stop stop) {
        openStop(stop, false);
    }

    // Parent handlers
    @Override
    public int preferredScreenOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_FULL_USER;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies triggers, marker states and centering on return, since scenario progress may
        // have changed while the fragment was away.
        refresh();
    }
    @Override
    public List<Marker> getMarkers(Tour tour, Stop stop) {
        // One marker per asset reference that the factory can turn into a map marker; a missing
        // stop or reference list gives an empty list.
        List<Marker> result = new ArrayList<>();

        if (stop == null || stop.getAssetRefList() == null) {
            return result;
        }

        for (AssetRef assetRef : stop.getAssetRefList()) {
            MarkerMapbox m = markerFactory.makeMapboxMarker(tour, assetRef);
            if (m != null) {
                result.add(m);
            }
        }
        return result;
    }

    @Override
    public void refresh() {
        // Every step below touches map annotations, which only exist once the style has loaded.
        if (!isMapReady) {
            return;
        }

        consumeInitialTrigger();
        updateActionBar();
        updateMarkersImage();
        checkScenarioCentering();
    }

    @Override
    public void updateUserPosition(double longitude, double latitude, double altitude, float accuracy) {
        // Do nothing
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        LOG.debug("onServiceConnected()");
        // Only reached in debug mode, where onViewCreated binds the service.
        triggeringBinder = (TriggeringService.TriggeringBinder) iBinder;
        if (triggeringBinder == null) {
            return;
        }
        // Keeps the GPS manager's triggers and then replays the latest triggered stop onto the
        // map.
        IGpsTriggeringManager manager = (IGpsTriggeringManager) triggeringBinder.getTriggeringManager("MANAGER_TYPE_GPS");
        if (manager == null) {
            return;
        }
        triggers = manager.getTriggers();

        consumeInitialTrigger();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        LOG.debug("onServiceDisconnected()");
        // Later replays of the initial trigger only log a warning until the service reconnects.
        triggeringBinder = null;
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        if (getContext() == null) {
            // If the fragment is not already attached to a context
            // we cannot animate the position of any of the mapbox
            // components (because we compute sizes with getResources())
            // so we just return and don't change anything,
            // it will be called again soon
            return;
        }

        // Both map controls move up with the panel so it never covers them.
        moveUp(mapFragment.getFloorSelector(), slideOffset);
        moveUp(mapFragment.getCenterUserPositionButton(), slideOffset);
    }

    @Override
    public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
        // A hidden panel puts both controls back at their default margin.
        if (newState.equals(SlidingUpPanelLayout.PanelState.HIDDEN)) {
            onPanelSlide(panel, 0);
        }
    }

    @Override
    public void clear() {
        // Do nothing
    }
}
