/*
 * Shows a tour's stops as markers on a Mapbox map, using the marker list and tour/stop state
 * inherited from MapFragment. onViewCreated builds every marker icon up front into two uuid-keyed
 * maps (normal and visited/pressed). It then waits for the map asynchronously, loads a style URL,
 * and adds an optional GeoJSON line layer and the user-location component. Markers are drawn only
 * after the stop's assets have downloaded, and refresh redraws them later. getIcon and isClickable
 * pick each marker's look and clickability from scenario chaining or already-played stops, and a
 * marker tap opens the stop whose id is stored in the marker title.
 */
package com.aldenor.orpheodroidui.stop.map.mapbox;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mapbox.android.core.permissions.PermissionsManager;
import com.mapbox.mapboxsdk.annotations.Icon;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.location.LocationComponent;
import com.mapbox.mapboxsdk.location.LocationComponentActivationOptions;
import com.mapbox.mapboxsdk.location.LocationComponentOptions;
import com.mapbox.mapboxsdk.location.modes.RenderMode;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.aldenor.orpheodroidcontroller.download.bg.DownloadAsset;
import com.aldenor.orpheodroidcontroller.download.bg.DownloadAssetHandler;
import com.aldenor.orpheodroidcontroller.download.bg.DownloadManager;
import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager;
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidmodel.triggering.gps.GPSTrigger;
import com.aldenor.orpheodroidui.BrateriaApplication;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.scenarios.ScenarioManager;
import com.aldenor.orpheodroidui.stop.map.MapFragment;
import com.aldenor.orpheodroidui.stop.map.MarkerAuto;
import com.aldenor.orpheodroidui.stop.map.MarkerState;
import com.aldenor.orpheodroidui.stop.map.mapbox.helper.MapboxDebugHelper;
import com.aldenor.orpheodroidui.triggering.manager.TriggerUtils;
import com.aldenor.orpheodroidutils.ImageFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Implementation of MapFragment using MapBox library
 */
public class StopMapBoxFragment extends MapFragment {


    /**
     * Taken from the layout in onCreateView; every lifecycle callback below forwards to it, so it
     * must be set before any of them run.
     */
    protected MapView mapView;
    /**
     * Stays null until the getMapAsync callback assigns it; refresh checks for null before
     * touching markers.
     */
    protected MapboxMap mapboxMap;
    /**
     * Obtained in onViewCreated before createMarkerIcons runs, because that method needs it to
     * turn bitmaps into icons.
     */
    protected IconFactory iconFactory;

    /**
     * Markers currently on the map; populateMap removes them all and replaces the list on each
     * call.
     */
    protected List<Marker> mapboxMarkers = new ArrayList<>();
    /**
     * Icons for markers shown in their normal, clickable state, keyed by marker uuid and filled
     * once by createMarkerIcons.
     */
    protected HashMap<String, Icon> markersIcon = new HashMap<String, Icon>();
    /**
     * Visited or non-clickable icons keyed by uuid. A MarkerState without a visited bitmap has no
     * entry here, so getIcon returns null for it and populateMap skips that marker.
     */
    protected HashMap<String, Icon> markersIconPressed = new HashMap<String, Icon>();

    protected View centerUserPosition;
    /**
     * Time in milliseconds of the last accepted marker tap, used by the one-second tap throttle in
     * onMarkerClicked.
     */
    protected long lastMarkerClickedTime = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.stop_mapbox, container, false);
        mapView = view.findViewById(R.id.stop_mapbox_mapview);
        centerUserPosition = view.findViewById(R.id.stop_mapbox_center_user_position);
        return view;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        iconFactory = IconFactory.getInstance(view.getContext());

        // The tour color takes priority, and the theme marker color (black if unset) is the
        // fallback. The cast below requires the layout's button background to be a
        // GradientDrawable.
        Integer userPositionBgColor = TourMLManager.getInstance().getColorProperty(mTour, "tour_color");
        if (userPositionBgColor == null) {
            // Default user position background color
            userPositionBgColor = ThemeManager.getInstance().getColor("theme_map_marker_bg_color", Color.BLACK);
        }
        GradientDrawable centerUserPositionBackground = (GradientDrawable) centerUserPosition.getBackground();
        centerUserPositionBackground.setColor(userPositionBgColor);

        // Icons are built from the inherited markers list before the map exists; populateMap only
        // looks them up later by uuid.
        createMarkerIcons();


        // The lambda parameter shadows the field of the same name, so the field has to be assigned
        // explicitly through StopMapBoxFragment.this.
        mapView.getMapAsync(mapboxMap -> {
            StopMapBoxFragment.this.mapboxMap = mapboxMap;
            String styleURL = getStyleURL(view.getContext(), mStop);
            // Styles load asynchronously. The GeoJSON layer and the location component both need
            // the loaded Style, so they run in this callback rather than right after setStyle.
            mapboxMap.setStyle(new Style.Builder().fromUri(styleURL), style -> {

                // Add map geoJson (if any)
                addGeoJson(style);

                // Make location information available
                if (shouldEnableUserLocation()) {
                    enableLocationComponent();
                }
            });

            // hide watermaker mapbox logo
            mapboxMap.getUiSettings().setLogoEnabled(false);
            // Remove attribution
            mapboxMap.getUiSettings().setAttributionEnabled(false);

            // The center-on-user button is shown only when the stop carries this property;
            // otherwise it is removed from the layout.
            final boolean displayCenterButton = TourMLManager.getInstance().isProperty(mStop, "mapbox_display_center_position_button");
            if (displayCenterButton) {
                centerUserPosition.setVisibility(View.VISIBLE);
            } else {
                // Do not display any center user position button
                centerUserPosition.setVisibility(View.GONE);
            }

            // On tap, the map is fetched again and centered at the current zoom. getUserLocation
            // returns null when location is switched off, permission is missing or the component
            // is not yet active, and then the tap does nothing.
            centerUserPosition.setOnClickListener(v -> mapView.getMapAsync(map -> {
                Location userLocation = getUserLocation();
                if (userLocation == null) return;
                centerMap(new LatLng(userLocation.getLatitude(), userLocation.getLongitude()));
            }));

            mapboxMap.setOnMarkerClickListener(StopMapBoxFragment.this::onMarkerClicked);


            // Markers are drawn only once all stop assets are downloaded. The completion work is
            // posted to the UI thread, and it is skipped entirely if the fragment no longer has an
            // activity.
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
                    LOG.debug("Map assets are ready");

                    if (getActivity() == null) return;
                    getActivity().runOnUiThread(() -> {
                        // The order matters: markers first, then the camera fits all of them, then
                        // a scenario tour re-centers on its latest visited stop.
                        populateMap();
                        resetZoom();
                        checkScenarioCentering();
                    });


                }
            });
        });
    }


    // Fragment Life-Cycle /////////////////////////////////////////////////////////////////////////

    @Override
    public void onResume() {
        super.onResume();
        // Redraws markers each time the fragment resumes; before the map is ready, refresh only
        // updates the action bar and layout.
        mapView.onResume();
        refresh();
    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The MapView lives with the fragment's view, so it is destroyed here and not in
        // onDestroy.
        mapView.onDestroy();
    }


    // Overriding UI Refresh ///////////////////////////////////////////////////////////////////////

    @Override
    public void refresh() {
        updateActionBar();

        // Both populateMap and checkScenarioCentering use mapboxMap, which is null until the async
        // map callback has run.
        if (mapboxMap != null) {
            populateMap();
            checkScenarioCentering();
        }

        // When the resource flag is set, a zero-delay post makes requestLayout run after the
        // current UI message instead of inside it.
        if (isAdded() && getResources().getBoolean(R.bool.menu_force_fragments_redraw_layout)) {
            if (mapView != null) {
                mapView.postDelayed(() -> mapView.requestLayout(), 0L);
            }
        }
    }


    /**
     * Draws the text centered on the given bitmap and returns that same bitmap, which must be
     * mutable; callers pass copies so the shared base bitmaps stay untouched. Returns null if the
     * fragment is detached.
     */
    public Bitmap writeOnBitmap(Bitmap bitmap, String drawText, int textColor) {

        final Context context = getContext();
        if (context == null)
            return null;

        final int textSize = getMarkerTextSize();

        Paint paintText = new Paint();
        paintText.setStyle(Paint.Style.FILL);
        paintText.setColor(textColor);
        paintText.setAntiAlias(true);
        paintText.setTextSize(ImageFactory.convertSpToPixel(context, textSize));
        paintText.setTextAlign(Paint.Align.CENTER);

        Rect textBounds = new Rect();
        paintText.getTextBounds(drawText, 0, drawText.length(), textBounds);

        // drawText's y is the baseline, so half the text height is added to the vertical center.
        // For example, a 100 px bitmap with 30 px tall text puts the baseline at 65, and the
        // glyphs span roughly 35 to 65, centered on 50.
        float textHeight = textBounds.height() / 2f;

        Canvas canvas = new Canvas(bitmap);
        // Horizontal centering comes from Align.CENTER applied at x equal to half the width.
        canvas.drawText(drawText, (bitmap.getWidth() / 2f), (bitmap.getHeight() / 2f) + textHeight, paintText);
        return bitmap;
    }


    // Style ///////////////////////////////////////////////////////////////////////////////////////

    /**
     * Define the style URL to use for the given stop
     *
     * @param context the app context
     * @param stop    the stop for which we want to retrieve a style
     * @return a style URL mapbox://
     */
    public static String getStyleURL(Context context, Stop stop) {
        // Find MapBox account name (if overridden, use local one)
        String accountName = context.getResources().getString(R.string.mapbox_account_name);
        String accountNameTheme = ThemeManager.getInstance().getPropertyString("settings_mapbox_account_name");
        // A theme account name overrides the one in the string resources.
        if (accountNameTheme != null) {
            accountName = accountNameTheme;
        }

        // Default style is defined in local strings.
        String defaultStyle = context.getResources().getString(R.string.mapbox_default_style);

        // Try to find a global style defined in the theme
        if (ThemeManager.getInstance().getPropertyString("tours_mapbox_uuid") != null) {
            // The theme's global style id replaces the resource default; a stop-level id still
            // wins over both.
            defaultStyle = ThemeManager.getInstance().getPropertyString("tours_mapbox_uuid");
        }

        // Check if a specific style is defined in the POI.
        String styleID = TourMLManager.getInstance().getProperty(stop, Arrays.asList("map_mapbox_ID", "mapbox_uuid"));

        // Fallback on tour default style id (if any)
        if (styleID == null) {
            styleID = defaultStyle;
        }

        return "mapbox://styles/" + accountName + "/" + styleID;
    }


    // MapBox //////////////////////////////////////////////////////////////////////////////////////

    /**
     * Initialize the available location component.
     */
    @SuppressWarnings({"MissingPermission"})
    private void enableLocationComponent() {
        // Does nothing unless there is a context, a map and granted location permission, so the
        // user dot only appears once all three hold.
        Context context = getContext();

        if (context != null && mapboxMap != null && PermissionsManager.areLocationPermissionsGranted(getContext())) {

            // The resource color is the default, and a theme color, if defined, replaces it as the
            // dot's foreground tint.
            int bgColor = getResources().getColor(R.color.map_user_position_bg);


            bgColor = ThemeManager.getInstance().getColor(
                    "theme_map_user_position_bg_color",
                    bgColor);

            // Build the component options
            LocationComponentOptions options = LocationComponentOptions.builder(getContext())
                    .foregroundTintColor(bgColor)
                    .backgroundTintColor(Color.WHITE)
                    .build();

            // Get an instance of the component
            LocationComponent locationComponent = mapboxMap.getLocationComponent();

            // Activation needs the loaded style; without one the method returns and leaves the
            // component disabled.
            if (mapboxMap.getStyle() == null) {
                return;
            }
            // Activate with options
            locationComponent.activateLocationComponent(LocationComponentActivationOptions.builder(getContext(), mapboxMap.getStyle()).locationComponentOptions(options).build());

            // Enable to make component visible
            locationComponent.setLocationComponentEnabled(true);
            // Set the component's render mode
            locationComponent.setRenderMode(RenderMode.COMPASS);

        }
    }


    /**
     * Return user last known location
     *
     * @return the last location detected
     */
    @SuppressWarnings({"MissingPermission"})
    protected Location getUserLocation() {

        // Location is unused when neither GPS resource flag is set, so the method returns null
        // without asking the map.
        if (!shouldEnableUserLocation()) return null;


        if (getContext() != null && PermissionsManager.areLocationPermissionsGranted(getContext())) {
            try {
                // getLastKnownLocation throws while the location component is not activated; the
                // catch turns that case into null.
                return mapboxMap.getLocationComponent().getLastKnownLocation();
            } catch (Exception e) {
                // Here we catch exception if location component is not activated yet
                return null;
            }
        }
        return null;
    }


    /**
     * Called when a marker is clicked
     *
     * @param marker the marker
     * @return if the event was consumed or not
     */
    private boolean onMarkerClicked(Marker marker) {
        // The title holds the stop id set in populateMap, so markers without a stop have no title.
        // Every branch returns true, which consumes the tap so the map's default marker handling
        // does not run.
        if (marker.getTitle() == null || !isClickable(marker.getTitle()))
            return true; // Do nothing because marker has no stop or is not clickable

        // Taps within 1000 ms of the last accepted one are dropped. For example, taps at 0 ms and
        // 600 ms open only one stop, and a tap at 1200 ms is accepted again.
        if (System.currentTimeMillis() - lastMarkerClickedTime < 1000) {
            return true;
        }
        lastMarkerClickedTime = System.currentTimeMillis();

        Location location = getUserLocation();

        //send current location to app instance of BrateriaApplication
        if (location != null && getActivity() != null) {
            // The last known location is stored on the application before the stop opens; it is
            // left unchanged when no location is available.
            BrateriaApplication application = (BrateriaApplication) getActivity().getApplication();
            application.setLocation(location);
        }

        openStop(marker.getTitle(), false);
        return true;
    }


    // Map Center //////////////////////////////////////////////////////////////////////////////////

    /**
     * Center the map on a geolocation position while keeping the current zoom
     *
     * @param position latitude/longitude
     */
    private void centerMap(LatLng position) {
        // Keeps the current zoom level. checkScenarioCentering relies on this to keep the zoom
        // that resetZoom just set.
        centerMap(position, mapboxMap.getCameraPosition().zoom);
    }

    private void centerMap(LatLng position, double zoom) {
        LOG.debug("centerMap(" + position + ")");
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(position)
                .zoom(zoom)
                .build();
        com.mapbox.mapboxsdk.camera.CameraUpdate cu = CameraUpdateFactory.newCameraPosition(cameraPosition);
        // Animated, unlike resetZoom's bounds fit, which uses moveCamera and jumps instantly.
        mapboxMap.animateCamera(cu);
    }


    // Map Markers /////////////////////////////////////////////////////////////////////////////////

    /**
     * Load all markers to the map.
     */
    private void populateMap() {
        LOG.debug("populateMap()");
        // Remove old Markers
        if (mapboxMarkers != null) {
            for (Marker mapBoxMarker : mapboxMarkers) {
                mapboxMap.removeMarker(mapBoxMarker);
            }
        }
        // Starts a fresh list after the old markers are removed, so a repeated call never
        // duplicates markers.
        mapboxMarkers = new ArrayList<>();

        // Add new Markers
        for (com.aldenor.orpheodroidui.stop.map.Marker markerBrateria : markers) {
            if (markerBrateria.positionGPS == null) continue;

            double latitude = markerBrateria.positionGPS.getLatitude();
            double longitude = markerBrateria.positionGPS.getLongitude();
            LatLng markerPosition;
            try {
                // LatLng rejects invalid coordinates with IllegalArgumentException; such markers
                // are logged and skipped instead of stopping the loop.
                markerPosition = new LatLng(latitude, longitude);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                markerPosition = null;
            }

            if (markerPosition == null) continue;

            Icon icon = getIcon(markerBrateria);
            // A null icon means the marker is hidden by scenario rules or has no icon entry for
            // its state.
            if (icon == null) continue;

            Marker mapboxMarker = mapboxMap.addMarker(
                    new MarkerOptions()
                            .position(markerPosition)
                            .icon(icon)
                            .setTitle(markerBrateria.stop != null ? markerBrateria.stop.getId() : null));

            mapboxMarkers.add(mapboxMarker);
        }
        //add overlay for debug
        populateMapDebug();
    }

    private void populateMapDebug() {
        if (!BrateriaApplication.isDebugModeEnabled) return;

        // The resource radii are defaults, replaced by the tour properties when those parse as
        // numbers. For example, "25.5" becomes 25.5, while an unparseable value keeps the resource
        // radius.
        double innerRadius = getResources().getInteger(R.integer.gps_inner_radius);
        double outerRadius = getResources().getInteger(R.integer.gps_outer_radius);
        String tourOuterRadius = TourMLManager.getInstance().getProperty((mTour), "tour_gps_default_outer_radius");
        String tourInnerRadius = TourMLManager.getInstance().getProperty((mTour), "tour_gps_default_inner_radius");

        if (tourInnerRadius != null) {
            try {
                innerRadius = Double.parseDouble(tourInnerRadius);
            } catch (NumberFormatException ignore) {
            }
        }
        if (tourOuterRadius != null) {
            try {
                outerRadius = Double.parseDouble(tourOuterRadius);
            } catch (NumberFormatException ignore) {
            }
        }
        // Stops come from TourMLManager's current tour, not from mTour, and each becomes a GPS
        // trigger with the radii above for the debug helper to draw.
        List<Stop> stops = TourMLManager.getInstance().getCurrentTour().getStopList();

        List<GPSTrigger> gpsTriggers = TriggerUtils.INSTANCE.stopsToGpsTrigger(stops, innerRadius, outerRadius);

        MapboxDebugHelper.INSTANCE.addDebugAnnotations(mapboxMap, gpsTriggers);
    }

    /**
     * Center and zoom to where all markers are visible.
     */
    private void resetZoom() {
        LOG.debug("resetZoom()");

        // With several markers, the camera fits the bounds of every marker that has GPS. It moves
        // only if at least two positions were included; for example, three markers with one
        // lacking GPS still fit the other two.
        if (markers.size() > 1) {
            LatLngBounds.Builder bounds = new LatLngBounds.Builder();
            int included = 0;

            // Parse the markers
            for (com.aldenor.orpheodroidui.stop.map.Marker marker : markers) {
                if (marker.positionGPS == null) continue;
                final LatLng latLng = new LatLng(marker.positionGPS.latitude, marker.positionGPS.longitude);
                bounds.include(latLng);
                included++;
            }

            // The padding keeps markers 200 px away from the map's edges after the fit.
            int padding = 200; // offset from edges of the map in pixels
            if (included > 1) {
                mapboxMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), padding));
            }
        } else if (markers.size() == 1) {
            // A single marker is centered at a fixed zoom of 13 instead of a bounds fit; a marker
            // without GPS leaves the camera unchanged.
            com.aldenor.orpheodroidui.stop.map.Marker marker = markers.get(0);

            if (marker.positionGPS == null) return;
            centerMap(new LatLng(marker.positionGPS.latitude, marker.positionGPS.longitude), 13);
        }
    }

    /**
     * Return the icon to display for the given marker, or null if it must stay hidden.
     */
    private Icon getIcon(com.aldenor.orpheodroidui.stop.map.Marker marker) {
        // On a scenario tour, stop markers show only once they are the intro or have been visited,
        // and the icon reflects whether they are still clickable. Otherwise, stops already played
        // in this app session use the pressed icon.
        if (ScenarioManager.hasChaining(mTour) && marker.stop != null) {
            // We have a scenario on this tour and the marker is linked to a stop, let's see if its
            // state must be displayed or even be clickable.
            if (ScenarioManager.isIntro(mTour, marker.stop.getId())
                    || ScenarioManager.isVisited(getContext(), mTour.getId(), marker.stop.getId())) {
                // Depending on the marker is clickable (past or next) or not
                HashMap<String, Icon> markerList = isClickable(marker.stop.getId()) ? markersIcon : markersIconPressed;
                return markerList.get(marker.uuid);

            }
            // Not visible because the stop is neither an intro nor visited
            return null;

        } else if (marker.stop != null && BrateriaApplication.alreadyPlayedStopIds.contains(marker.stop.getId())) {
            return markersIconPressed.get(marker.uuid);
        } else {
            return markersIcon.get(marker.uuid);
        }
    }

    private boolean isClickable(String markerStopId) {
        // Without scenario chaining every marker is clickable; with it, ScenarioManager decides
        // per stop from the marker list.
        if (!ScenarioManager.hasChaining(mTour)) return true;
        return ScenarioManager.isLatestVisited(getContext(), mTour, markerStopId, markers);
    }

    /**
     * Center the map on the current position matching the last visited stop.
     * This will have no effect if the tour has no scenario linked.
     */
    private void checkScenarioCentering() {
        // only center if there is a scenario linked to the tour
        if (ScenarioManager.hasChaining(mTour)) {
            // The zoom is reset first so all markers fit, and the camera is then animated to the
            // latest visited stop at that zoom. As a result, every refresh of a scenario tour
            // resets the view.
            resetZoom();

            // Center on last visited stop
            com.aldenor.orpheodroidui.stop.map.Marker marker = ScenarioManager.findLatestVisited(getContext(), mTour, markers);
            if (marker != null && marker.positionGPS != null) {
                centerMap(new LatLng(marker.positionGPS.latitude, marker.positionGPS.longitude));
            }
        }
    }

    /**
     * Parse all markers to create canvas and fill MapBox Icons
     */
    @SuppressLint("ResourceAsColor")
    private void createMarkerIcons() {
        // Each color starts from a resource or fixed default and is replaced by the matching theme
        // color if one is defined.
        int bgColor = getResources().getColor(R.color.map_poi_bg);
        bgColor = ThemeManager.getInstance().getColor("theme_map_marker_bg_color", bgColor);
        int fgColor = Color.WHITE;
        fgColor = ThemeManager.getInstance().getColor("theme_map_marker_text_color", fgColor);
        int strokeColor = Color.TRANSPARENT;
        strokeColor = ThemeManager.getInstance().getColor("theme_map_marker_border_color", strokeColor);
        int bgColorPressed = Color.GRAY;
        bgColorPressed = ThemeManager.getInstance().getColor("theme_map_marker_visited_color", bgColorPressed);
        int fgColorPressed = Color.WHITE;
        fgColorPressed = ThemeManager.getInstance().getColor("theme_map_marker_visited_text_color", fgColorPressed);

        // Two shared base bitmaps are built once and reused for every auto marker that has no
        // per-stop color.
        Bitmap bitmapMarker = createMarkerAutoBitmap(bgColor, strokeColor);
        Bitmap bitmapMarkerPressed = createMarkerAutoBitmap(bgColorPressed, strokeColor);

        for (com.aldenor.orpheodroidui.stop.map.Marker marker : markers) {
            // A MarkerState supplies its own images; a MarkerAuto gets a round bitmap with its
            // title drawn on it.
            if (marker instanceof MarkerState) {
                MarkerState markerState = (MarkerState) marker;

                Bitmap bitmap = markerState.getImageNormal();
                Icon icon = iconFactory.fromBitmap(bitmap);
                markersIcon.put(markerState.uuid, icon);

                bitmap = markerState.getAlreadyVisitedBitmap();
                // Without a visited bitmap no pressed icon is stored, so that marker is hidden
                // whenever getIcon would need the pressed icon.
                if (bitmap == null) continue; // Can be null
                icon = iconFactory.fromBitmap(bitmap);
                markersIconPressed.put(markerState.uuid, icon);

            } else if (marker instanceof MarkerAuto) {
                MarkerAuto markerAuto = (MarkerAuto) marker;


                Bitmap bitmapMarkerToUse = bitmapMarker;
                Bitmap bitmapMarkerBgPressedToUse = bitmapMarkerPressed;

                // Try to find specific color defined for this marker.
                Integer customColor = TourMLManager.getInstance().getColorProperty(marker.stop, "poi_marker_color");
                if (customColor != null) {
                    bitmapMarkerToUse = createMarkerAutoBitmap(customColor, strokeColor);
                }

                Integer customColor2 = TourMLManager.getInstance().getColorProperty(marker.stop, "poi_visited_marker_color");
                if (customColor2 != null) {
                    bitmapMarkerBgPressedToUse = createMarkerAutoBitmap(customColor2, strokeColor);
                }

                // A mutable ARGB_8888 copy is written on, so the title is not drawn onto the
                // shared base bitmap that later markers reuse.
                Bitmap bitmapMarkerWithText = writeOnBitmap(bitmapMarkerToUse.copy(Bitmap.Config.ARGB_8888, true), markerAuto.title, fgColor);
                Icon iconAuto = iconFactory.fromBitmap(bitmapMarkerWithText);
                markersIcon.put(markerAuto.uuid, iconAuto);

                Bitmap bitmapMarkerAutoPressedWithText = writeOnBitmap(bitmapMarkerBgPressedToUse.copy(Bitmap.Config.ARGB_8888, true), markerAuto.title, fgColorPressed);
                Icon iconAutoPressed = iconFactory.fromBitmap(bitmapMarkerAutoPressedWithText);
                markersIconPressed.put(markerAuto.uuid, iconAutoPressed);
            }
        }
    }

    @Override
    public void updateUserPosition(double longitude, double latitude, double altitude, float accuracy) {
    }

    @Override
    public void clear() {
    }

    /**
     * User location is used when either GPS resource flag is true.
     */
    private boolean shouldEnableUserLocation() {
        // either mode screen is displayed and user is using device GPS functionality
        return (getResources().getBoolean(R.bool.gps_without_triggering) || getResources().getBoolean(R.bool.gps));
    }

    private int getMarkerTextSize() {
        int textSize = MarkerAuto.DEFAULT_TEXT_SIZE;

        // The theme value must be an Integer; it is used only when it is at least MIN_TEXT_SIZE,
        // and otherwise DEFAULT_TEXT_SIZE applies.
        Integer sizeFromTheme = (Integer) ThemeManager.getInstance().getProperty("theme_map_marker_text_size");
        if (sizeFromTheme != null && sizeFromTheme >= MarkerAuto.MIN_TEXT_SIZE) {
            textSize = sizeFromTheme;
        }

        return textSize;
    }

    private Bitmap createMarkerAutoBitmap(int backgroundColor, int strokeColor) {
        // Create Marker Bitmap //////////////////////////////
        int dpSize = ImageFactory.convertSpToPixel(mapView.getContext(), getMarkerTextSize());
        // The marker diameter is twice the text size in pixels. For example, text converting to 24
        // px gives a 48 px marker, leaving room for the title.
        dpSize = dpSize * 2;

        Drawable markerDrawable = getResources().getDrawable(R.drawable.mapbox_marker);
        // The drawable is recolored, resized and given a stroke before conversion, so each call's
        // bitmap carries the colors passed in.
        GradientDrawable gradientDrawable = (GradientDrawable) markerDrawable.getCurrent();
        gradientDrawable.setColor(backgroundColor);
        gradientDrawable.setSize(dpSize, dpSize);
        gradientDrawable.setStroke((int) getResources().getDimension(R.dimen.map_marker_stroke_width), strokeColor);
        gradientDrawable.invalidateSelf();

        return ImageFactory.drawableToBitmap(markerDrawable);
    }

    private void addGeoJson(Style style) {

        String geoJson = TourMLManager.getInstance().getProperty(mStop, "mapbox_geojson");
        // Stops without GeoJSON, including null or empty values, add no source or layer.
        if (TextUtils.isEmpty(geoJson)) {
            return;
        }

        String stopId = null;
        // Without a stop, a random id still gives the source and the layer unique, matching ids.
        if (mStop == null) {
            UUID uuid = UUID.randomUUID();
            stopId = uuid.toString();
        } else {
            stopId = mStop.getId();
        }

        String geoJsonSourceId = "geojson-source-" + stopId;
        String layerId = "geojson-layer-" + stopId;

        // Add polygon(s)
        GeoJsonSource geoJsonSource = new GeoJsonSource(geoJsonSourceId, geoJson);
        LineLayer lineLayer = new LineLayer(layerId, geoJsonSourceId);
        lineLayer.setProperties(
                PropertyFactory.lineWidth(2f),
                PropertyFactory.lineColor(getResources().getColor(R.color.mapbox_geojson_line))
        );
        // The source is added before the layer that refers to it by id.
        style.addSource(geoJsonSource);

        List<Layer> layers = style.getLayers();
        // The line layer is inserted just below the topmost existing layer. For example, with 40
        // layers it goes in at index 39.
        style.addLayerAt(lineLayer, layers.size() - 1);
    }

    @Override
    public int preferredScreenOrientation() {
        // Lets the map follow any orientation the user's device settings allow.
        return ActivityInfo.SCREEN_ORIENTATION_FULL_USER;
    }

}
