/*
 * Shows a tour stop's map as a zoomable tiled image, with clickable stop markers and, on
 * geo-referenced maps, the user's live position. Once the view exists it asks DownloadManager for
 * the stop's assets. When all of them are downloaded it reads the map size and four bound
 * properties, loads the unzipped tile folder into the TileView and builds its detail levels. It
 * then computes an affine transform from longitude and latitude to pixels and places the markers.
 * isMapLoaded and isGPSMap gate later position updates, and a list of shown stop ids drives the
 * action bar's back button.
 */
package com.aldenor.orpheodroidui.stop.map.tileview;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.aldenor.orpheodroidcontroller.download.bg.DownloadAsset;
import com.aldenor.orpheodroidcontroller.download.bg.DownloadAssetHandler;
import com.aldenor.orpheodroidcontroller.download.bg.DownloadManager;
import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager;
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler;
import com.aldenor.orpheodroidmodel.SourceDB;
import com.aldenor.orpheodroidmodel.tourml.Property;
import com.aldenor.orpheodroidmodel.tourml.Source;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidmodel.triggering.gps.GPSPosition;
import com.aldenor.orpheodroidui.BrateriaApplication;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.navigation.IBrateriaActionBar;
import com.aldenor.orpheodroidui.scenarios.ScenarioManager;
import com.aldenor.orpheodroidui.stop.map.MapFragment;
import com.aldenor.orpheodroidui.stop.map.Marker;
import com.aldenor.orpheodroidui.stop.map.MarkerAuto;
import com.aldenor.orpheodroidui.stop.map.MarkerState;
import com.aldenor.orpheodroidui.stop.map.MarkerUserPosition;
import com.aldenor.orpheodroidui.stop.map.XYPosition;
import com.aldenor.orpheodroidutils.GPS;
import com.aldenor.orpheodroidutils.IO;
import com.qozix.tileview.widgets.ZoomPanLayout;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Registers itself as the floor selector's listener, so a tapped floor stop is handed to openStop.
 */
public class StopMapFragment extends MapFragment implements FloorSelector.FloorSelectorListener {

    /**
     * Bound in onCreateView and set to null in onDestroy; every posted runnable below checks it
     * again because it may run after destruction.
     */
    protected MyTileView tileView;

    //handle linear scenario backStack
    protected List<String> backStackStopIds = new ArrayList<>();

    //Coordinates in pixel
    protected int widthMap = 0;
    /**
     * Map size in pixels, first taken from the map source's map_width and map_height, then
     * replaced by values found in ImageProperties.xml; used for tile levels, marker placement and
     * the GPS transform.
     */
    protected int heightMap = 0;

    //If the user is touching the map we cannot center the map on his position automatically
    private long lastTimeScreenTouched;
    /**
     * Window after the last map touch during which a new user position does not recenter the view;
     * a touch at 10000 ms and a fix at 13000 ms gives 3000 ms, so no centering.
     */
    private static final long DO_NOT_CENTER_ON_USER_POSITION_DURING_MS = 5000;

    //GPS
    //Map coordinates
    private GPSPosition
    mapCoordinatesTopLeft
    , mapCoordinatesBottomLeft
    , mapCoordinatesBottomRight;

    //Affine transform
    private double
            transformXFromLongitude  //longitude
            , transformYFromLongitude
            , transformXFromLatitude //latitude
            , transformYFromLatitude
            , transformXOffset //offset
            , transformYOffset;

    //ratio pixel / meter
    double ratioMapPixelMeter;

    //if the map is ready
    protected boolean isMapLoaded = false;

    //User position
    private MarkerUserPosition mUserMarker;

    //floor selector
    protected FloorSelector floorSelector;

    /**
     * Smallest numeric stop code among placed markers; it starts high so the first parsable code
     * lowers it.
     */
    private int poiCodeMin = 999999;

    /**
     * Set only when all four bound properties exist and parse as doubles; without it positionGPS
     * values are used as raw pixels and user position updates are ignored.
     */
    private boolean isGPSMap = false;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The viewport size changes with rotation, so scale and center are recomputed.
        resetMapCamera();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When this instance still holds a TileView from an earlier view, it is reset and the
        // background ImageView that loadMapSrc inserts at index 0 is removed before a new one can
        // be added.
        if (tileView != null) {
            tileView.reset();
            if (tileView.getChildAt(0) instanceof ImageView) {
                tileView.removeViewAt(0);
            }
        }
    }

    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.stop_map, container, false);
        tileView = view.findViewById(R.id.stop_map_tileview);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Needs getView(), so it belongs here rather than in earlier callbacks; mTour and mStop
        // must already be set.
        initFloorSelector();

        LOG.debug("onCreateView StopMapFragment");
        LOG.debug("frag id : " + getId());

        if (mStop == null) {
            LOG.debug("StopMapFragment : stop is null");
        }

        // add the stop to the scenario backStack if it's not already the last element
        else if (backStackStopIds.size() != 0) {
            // Only a different stop is appended: [A, B] stays [A, B] when B is shown again and
            // becomes [A, B, C] for C.
            if (!backStackStopIds.get(backStackStopIds.size() - 1).equals(mStop.getId())) {
                backStackStopIds.add(mStop.getId());
            }
        } else {
            backStackStopIds.add(mStop.getId());
        }


        //download assets
        DownloadManager.getInstance().downloadStopAssets(getActivity(), mTour, mStop, dataPersistence, new DownloadAssetHandler() {
            @Override
            public void onStartDownload() {
                LOG.debug("Download Started");
            }

            @Override
            public void onDownloadedAsset(DownloadAsset downloadAsset) {

            }

            // The map needs the whole unzipped tile folder, so display waits for this callback
            // instead of reacting to each asset.
            @Override
            public void onDownloadedAllAssets() {
                LOG.debug("Map assets are ready");

                Activity activity = getActivity();
                // A detached fragment has no activity, so the result is dropped.
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(() -> {
                    // The view may be destroyed or the fragment removed between the download
                    // finishing and this runnable running.
                    if (tileView == null || !isAdded()) {
                        return;
                    }
                    //Download is done, display the map
                    displayMap();
                });

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (tileView != null) {
            // Restarts the tile rendering paused in onPause; refresh then reapplies marker states
            // because visited stops may have changed meanwhile.
            tileView.resume();
        }
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (tileView != null)
            tileView.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (tileView != null) {
            // Releases the TileView's resources; nulling the field turns pending posts into
            // no-ops.
            tileView.destroy();
            tileView = null;
        }
    }

    @Override
    public void refresh() {
        updateActionBar();
        LOG.debug("refresh MapView");
        if (markers != null) {
            for (Marker marker : markers) {
                // MarkerAuto and MarkerState each have their own state setters, so both casts are
                // needed; other marker types only get their visibility updated.
                if (shouldAppearVisited(marker)) {
                    if (marker instanceof MarkerAuto) {
                        ((MarkerAuto) marker).setStateAlreadyVisited();
                    } else if (marker instanceof MarkerState) {
                        ((MarkerState) marker).setStateAlreadyVisited();
                    }
                } else {
                    if (marker instanceof MarkerAuto) {
                        ((MarkerAuto) marker).setStateNormal();
                    } else if (marker instanceof MarkerState) {
                        ((MarkerState) marker).setStateNormal();
                    }
                }
                // With chained scenarios this hides every marker whose stop has not been visited
                // yet.
                marker.setVisibility(isMarkerVisible(marker) ? View.VISIBLE : View.GONE);
            }
        }
        resetMapCamera();

        // Posting with a 0 ms delay runs requestLayout after the current message, and so after the
        // setScale that resetMapCamera posted just before.
        if (isAdded() && getResources().getBoolean(R.bool.menu_force_fragments_redraw_layout)) {
            if (tileView != null) {
                tileView.postDelayed(() -> {
                    if (tileView != null) {
                        tileView.requestLayout();
                    }
                }, 0);
            }
        }
    }


    protected boolean shouldAppearVisited(Marker marker) {

        // Markers without a stop never appear visited.
        if (marker.stop == null) {
            return false;
        }

        // With chaining every marker except the latest visited stop looks visited; without it a
        // stop looks visited once its id is in the application's played list.
        if(ScenarioManager.hasChaining(mTour)) {
            return !ScenarioManager.isLatestVisited(getContext(), mTour, marker.stop.getId(), markers);
        } else {
            return BrateriaApplication.alreadyPlayedStopIds.contains(marker.stop.getId());
        }

    }

    protected boolean isMarkerVisible(Marker marker) {
        // Without chaining all markers are visible; with chaining only markers whose stop is
        // recorded as visited, so markers without a stop are hidden.
        return !ScenarioManager.hasChaining(mTour) || (marker.stop != null && ScenarioManager.isVisited(getContext(),
                mTour.getId(),
                marker.stop.getId()));
    }

    protected boolean isMarkerClickable(Marker marker) {
        // With chaining only the latest visited stop opens; marker.stop is dereferenced here, so
        // callers must check it first, as onMarkerClicked does.
        return !ScenarioManager.hasChaining(mTour) || ScenarioManager.isLatestVisited(getContext(),
                mTour,
                marker.stop.getId(),
                markers);
    }


    @Override
    public void updateActionBar() {
        super.updateActionBar();
        //handle navigation within fragment
        if (getMenuActivityCallback() == null || !getMenuActivityCallback().isCurrentFragment(this))
            return;

        IBrateriaActionBar actionBar = getMenuActivityCallback().getBrateriaActionBar();
        // One entry or none means no earlier stop to return to: back finishes the activity, or is
        // hidden when this activity is the task root.
        if (backStackStopIds.size() <= 1) {
            if (!getActivity().isTaskRoot()) {
                actionBar.displayBack(true);
                actionBar.setOnClickBackListener(view -> {
                    getActivity().finish();
                });
            } else {
                actionBar.displayBack(false);
            }
        }
        //Activity Management - do a full back
        else if (floorSelector.getSize() == 0) { // don't use back stack if we are navigating on floor selector
            // While the floor selector has entries the stop list is not used, and the back button
            // stays as the parent call set it.
            actionBar.displayBack(true);
            actionBar.setOnClickBackListener(view -> {
                // Pops the current stop and reopens the previous one: [A, B, C] opens B and leaves
                // [A, B]; if onViewCreated then runs for B on this instance, B is already last and
                // is not added again.
                String stopId = backStackStopIds.get(backStackStopIds.size() - 2);
                backStackStopIds.remove(backStackStopIds.size() - 1);
                openStop(stopId, false);
            });
        }
    }

    /**
     * This method initializes the floor selector layout
     */
    private void initFloorSelector() {
        // getSize() on this selector is what updateActionBar later checks to decide whether the
        // stop list drives back navigation.
        floorSelector = getView().findViewById(R.id.stop_map_floor_selector);
        floorSelector.setStop(mTour, mStop);
        floorSelector.setListener(this);
    }

    @Override
    public void onFloorClicked(Stop floor) {
        openStop(floor, false);
    }

    /**
     * Reset the camera origins if user scroll outside of the map
     */
    protected void resetMapCamera() {
        if (tileView == null) {
            return;
        }
        // Scale 0 is the lower limit set in loadMapSrc, so this zooms out as far as the minimum
        // scale mode allows.
        tileView.post(() -> {
            if (tileView != null)
                tileView.setScale(0);
        });

        // The 500 ms delay lets the scale change apply before centering on the middle; new
        // Handler() binds to the calling thread's looper, so this must be called on a looper
        // thread such as the main thread.
        new Handler().postDelayed(() -> centerTo(widthMap / 2.0f, heightMap / 2.0f), 500);
    }


    /**
     * This method displays the map
     */
    private void displayMap() {

        // These sizes are only a fallback that loadMapSrc overwrites when ImageProperties.xml has
        // values; Integer.parseInt throws on non-numeric text and that is not caught here.
        Source mapSource = TourMLManager.getInstance().getSource(mTour, mStop, "map");
        // Getting width and height dimension from the source properties
        if (mapSource != null && mapSource.getPropertySet() != null) {

            for (Property property : mapSource.getPropertySet().getList()) {
                if (property.getName().equals("map_width")) {
                    widthMap = Integer.parseInt(property.getProperty());
                } else if (property.getName().equals("map_height")) {
                    heightMap = Integer.parseInt(property.getProperty());
                }
            }
        }

        String north_east_latitude = null
                , north_east_longitude = null
                , south_west_latitude = null
                , south_west_longitude = null;

        if (mStop != null && mStop.getPropertySet() != null && mStop.getPropertySet().getList() != null) {

            for (Property property : mStop.getPropertySet().getList()) {

                // Names match case-insensitively, and a repeated name keeps its last value.
                if (property.getName().equalsIgnoreCase("bound_north_east_latitude")) {
                    north_east_latitude = property.getProperty();
                } else if (property.getName().equalsIgnoreCase("bound_north_east_longitude")) {
                    north_east_longitude = property.getProperty();
                } else if (property.getName().equalsIgnoreCase("bound_south_west_latitude")) {
                    south_west_latitude = property.getProperty();
                } else if (property.getName().equalsIgnoreCase("bound_south_west_longitude")) {
                    south_west_longitude = property.getProperty();
                }
            }//end for
        }

        //If map is GPS load the GPS points
        if (null != north_east_latitude && null != north_east_longitude && null != south_west_latitude && null != south_west_longitude) {
            // Three corners fix an affine map: bottom-left is south-west, top-left pairs west
            // longitude with north latitude, bottom-right pairs east longitude with south
            // latitude. If a later parse fails, earlier corners stay set but isGPSMap stays false.
            try {

                //calculate the values for the transformation from Longitude / Latitude to X/Y on the map
                mapCoordinatesBottomLeft = new GPSPosition(Double.parseDouble(south_west_longitude), Double.parseDouble(south_west_latitude));
                mapCoordinatesTopLeft = new GPSPosition(Double.parseDouble(south_west_longitude), Double.parseDouble(north_east_latitude));
                mapCoordinatesBottomRight = new GPSPosition(Double.parseDouble(north_east_longitude), Double.parseDouble(south_west_latitude));

                isGPSMap = true;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        if (mapSource != null) {

            //Loading the map via the TileView library
            dataPersistence.getSourceByUri(mapSource.getUri(), new PersistenceHandler() {
                @Override
                public void onSuccessLoadSource(SourceDB sourcedb) {
                    // Display continues only through this callback, because the source record
                    // supplies the asset path the tile folder is derived from.
                    loadMapSrc(sourcedb);
                }
            });
        }
    }

    /**
     * Must run after displayMap has parsed the corners, since recoverGPSparams and the
     * pixel-per-meter ratio read them here.
     */
    protected void loadMapSrc(SourceDB sourcedb) {

        if (sourcedb != null && sourcedb.getFilePath() != null) {

            // String.replace changes every occurrence, so ".../assets/map.zip" becomes the folder
            // ".../zips/map/".
            String zipFile = sourcedb.getFilePath().replace("assets", "zips");
            String unzippedDirectory = zipFile.replace(".zip", "");

            String assetMapPath = unzippedDirectory + "/";

            LOG.debug("assetMapPath " + assetMapPath);

            String contentImageProperties = "";

            // If the file cannot be read the text stays empty, the patterns find nothing and the
            // sizes from displayMap are kept.
            try {
                contentImageProperties = IO.readFromFile(assetMapPath + "ImageProperties.xml");
            } catch (Exception e) {
                e.printStackTrace();
            }

            Pattern pattern;
            Matcher matcher;

            // Matches WIDTH="3000" or WIDTH='3000', and the next pattern pulls out 3000; an empty
            // WIDTH="" matches but has no digits, so the old width stays.
            pattern = Pattern.compile("WIDTH=('|\")[0-9]*('|\")");
            matcher = pattern.matcher(contentImageProperties);
            String widthStr = matcher.find() ? matcher.group(0) : "";

            pattern = Pattern.compile("[0-9]+");
            matcher = pattern.matcher(widthStr);
            while (matcher.find()) {
                widthMap = Integer.parseInt(matcher.group());
            }

            pattern = Pattern.compile("HEIGHT=('|\")[0-9]*('|\")");
            matcher = pattern.matcher(contentImageProperties);
            String heightStr = matcher.find() ? matcher.group(0) : "";

            pattern = Pattern.compile("[0-9]+");
            matcher = pattern.matcher(heightStr);
            while (matcher.find()) {
                heightMap = Integer.parseInt(matcher.group());
            }

            LOG.debug("widthMap " + widthMap);
            LOG.debug("heightMap " + heightMap);

            ImageView backgroundImage = new ImageView(getActivity());

            //Set the map background image and color
            Integer map_bg_color = TourMLManager.getInstance().getColorProperty(mStop, "map_bg_color");

            // The stop's map_bg_color wins, then the theme color, then white; it fills both the
            // TileView and the backdrop image.
            if (map_bg_color == null) {
                map_bg_color = ThemeManager.getInstance().getColor("theme_map_bg_color", Color.WHITE);
            }
            tileView.setBackgroundColor(map_bg_color);
            backgroundImage.setBackgroundColor(map_bg_color);

            // Level 0 always fits one 256-pixel tile (see below), so 0-0-0.jpg is the whole map at
            // lowest detail, shown behind the tiles at index 0.
            File file = new File(assetMapPath + "0-0-0.jpg");
            Picasso.get().load(file).into(backgroundImage);

            tileView.addView(backgroundImage, 0);


            // size of the whole map pixel.
            tileView.setSize(widthMap, heightMap);

            // getData() returns the pattern given to addDetailLevel, and "%d-%d" is replaced as
            // literal text: column 3, row 7 of ".../4-%d-%d.jpg" gives ".../4-3-7.jpg".
            tileView.setBitmapProvider((tile, context) -> {

                String path = tile.getData().toString();
                int row = tile.getRow();
                int column = tile.getColumn();

                String stringpath = path.replace("%d-%d", column + "-" + row);

                // load the small config bitmap to save memory
                try {
                    // RGB_565 uses two bytes per pixel instead of four, and both memory policies
                    // keep Picasso from caching tiles; an unreadable file yields null.
                    return Picasso.get().load(new File(stringpath)).config(Bitmap.Config.RGB_565).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).get();
                } catch (IOException e) {
                }
                return null;
            });

            int sample = 1;
            // Holds the larger side. For 3000 x 2000, 3000 / 256 rounds up to 12 and log2 12
            // rounds up to 4, so levels 4 down to 0 are added. If both sides are 0, log10(0) is
            // negative infinity and the cast gives Integer.MIN_VALUE, so no level is added.
            int smallest = Math.max(widthMap, heightMap);

            int minimumExtraScalation = (int) Math.ceil(smallest / (float) 256);
            int levelOfDetail = (int) Math.ceil((Math.log10(minimumExtraScalation) / Math.log10(2)));

            //tileview read it in reverse order add min scale 1.0f
            for (int i = levelOfDetail; i >= 0; i--) {

                // Level i gets scale 1 / 2^(L - i): with L = 4, prefix 4 is scale 1, prefix 3 is
                // 0.5 and prefix 0 is 0.0625, so higher prefixes hold finer tiles.
                LOG.debug("addDetailLevel " + assetMapPath + i + "-%d-%d.jpg  (scale : " + (1f / sample) + ")");
                tileView.addDetailLevel(1f / sample, assetMapPath + i + "-%d-%d.jpg");
                sample *= 2;
            }

            LOG.debug("levelOfDetails " + levelOfDetail);
            tileView.setTransitionsEnabled(false);
            tileView.setShouldRenderWhilePanning(true);

            // recover GPS parameters if needed
            if (isGPSMap) {
                // Must come after widthMap and heightMap are final, because the transform
                // coefficients are scaled by them.
                try {
                    recoverGPSparams();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            //recalulate map ratio
            if (null != mapCoordinatesBottomRight && null != mapCoordinatesBottomLeft) {
                // Width in pixels divided by what GPS.gps2m returns for the bottom edge; on
                // non-GPS maps the corners stay null and the ratio stays 0.
                try {
                    //Calculate ratio pixel / meter
                    double distanceLong = GPS.gps2m(mapCoordinatesBottomRight.getLatitude(), mapCoordinatesBottomRight.getLongitude(), mapCoordinatesBottomLeft.getLatitude(), mapCoordinatesBottomLeft.getLongitude());

                    ratioMapPixelMeter = widthMap / distanceLong;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Old marker views are cleared and each marker detached before being added again, so a
            // reload does not leave duplicates.
            tileView.getMarkerLayout().removeAllViews();

            if (markers != null) {

                //Updating POI size
                for (Marker m : markers) {
                    // Markers size themselves from this ratio, so it is set before they are
                    // placed.
                    m.setRatioMapPixelMeter(ratioMapPixelMeter);
                    tileView.removeMarker(m);
                }

                //add markers on Map
                for (Marker m : markers) {
                    addMarker(m);
                }
            }

            LOG.debug("bitmap levelOfDetails " + levelOfDetail);

            // Minimum ratio for start zoom.
            tileView.setScaleLimits(0, 2f);

            // "fill" or a missing property gives FILL, "fit" gives FIT_CENTER, and any other value
            // leaves the mode unchanged.
            String mapZoomPropertyMode = TourMLManager.getInstance().getProperty(mStop, "map_zoom");
            if (mapZoomPropertyMode != null) {
                if (mapZoomPropertyMode.equalsIgnoreCase("fill")) {
                    tileView.setMinimumScaleMode(ZoomPanLayout.MinimumScaleMode.FILL);
                } else if (mapZoomPropertyMode.equalsIgnoreCase("fit")) {
                    tileView.setMinimumScaleMode(ZoomPanLayout.MinimumScaleMode.FIT_CENTER);
                }
            } else {
                tileView.setMinimumScaleMode(ZoomPanLayout.MinimumScaleMode.FILL);
            }

            // The user marker is resized inside the marker loop, so it follows the zoom only when
            // at least one marker exists.
            tileView.registerForScaleChanged((scale, previous) -> {

                if (markers == null) {
                    return;
                }

                for (Marker m : markers) {
                    m.updateSize(scale);
                    if (mUserMarker != null) {
                        mUserMarker.updateSize(scale);
                    }
                }
            });

            // listen for touch events
            tileView.setOnTouchListener((view, motionEvent) -> {

                // Only records the time for updateUserPosition; returning false lets the TileView
                // still handle pan and zoom.
                lastTimeScreenTouched = System.currentTimeMillis();

                return false;
            });

            //Set to 0 to trigger tileview animation
            tileView.setScale(0.0f);

            //center map
            centerTo(widthMap / 2.0, heightMap / 2.0);

            int cUserPosition = Color.BLUE;
            // by default set user position color to blue
            if (ThemeManager.getInstance().getProperty("theme_map_user_position_bg_color") != null) {
                cUserPosition = ThemeManager.getInstance().getProperty("theme_map_user_position_bg_color");
            }

            // Created but not placed; updateUserPosition adds it at the first fix.
            mUserMarker = new MarkerUserPosition(getActivity(), cUserPosition);
            mUserMarker.setRatioMapPixelMeter(ratioMapPixelMeter);

            // From here updateUserPosition starts placing the user; onMapLoaded is a hook for
            // subclasses.
            isMapLoaded = true;

            //map is loaded
            onMapLoaded();

            // Run again because loading can finish after the first action bar update.
            updateActionBar();

        } else {
            // Without a file path nothing is drawn and isMapLoaded stays false.
            LOG.debug("MAP IS NULL ");
        }
    }


    /**
     * This method adds a marker (image) at a given x,y position on the canvas
     *
     * @param marker
     */
    private void addMarker(Marker marker) {

        //remove markers and add them ontop of points
        if (marker instanceof MarkerState) {
            ((MarkerState) marker).setStateNormal();
        }

        // The listener receives the marker view itself, hence the cast.
        marker.setOnClickListener(v -> onMarkerClicked((Marker) v));

        marker.setOnTouchListener((v, event) -> {
            // Multi-touch events are not handled here, so a pinch over a marker still reaches the
            // map.
            if(event.getPointerCount() > 1) {
                return false;
            }


            // On press a MarkerState shows its visited look as feedback and on release goes back
            // to normal; every branch returns false so the click listener still fires.
            if ((event.getAction() == MotionEvent.ACTION_DOWN) && v instanceof MarkerState) {
                // show the pressed state while the pointer is down
                ((MarkerState) v).setStateAlreadyVisited();
                return false;
            } else if ((event.getAction() == MotionEvent.ACTION_UP) && v instanceof MarkerState) {
                ((MarkerState) v).setStateNormal();
            }
            return false;
        });


        double posX = 0;
        double posY = 0;

        //Process of the coordinate on the map
        //For XY system
        if (marker.positionXY != null) {
            XYPosition pos = marker.positionXY;

            // x and y are percentages, with y counted from the bottom: 25 and 40 on a 2000 x 1000
            // map give 500 and 1000 - 400 = 600.
            double poiPixX = (pos.x * widthMap) / 100.0;
            posX = poiPixX;

            //Get the position from center og the coordonate to the top of the png file
            double poiPixY = (heightMap - ((pos.y * heightMap) / 100.0));
            posY = poiPixY;
        }
        //For GPS system
        else if (marker.positionGPS != null) {
            //Transform GPS point into XY point
            Point posXY = getXYPositionFromGPSposition(marker.positionGPS);
            posX = posXY.x;
            posY = posXY.y;
        }

        // A value of 0 on either axis counts as unset, so such markers, including ones with no
        // position, are not added.
        if (posX != 0 && posY != 0) {
            // Anchors of -0.5 center the view on the point, on top of subtracting half the
            // marker's size from the coordinates.
            tileView.addMarker(marker, posX - (marker.getWidth() / 2.0f), posY - (marker.getHeight() / 2.0f), -0.5f, -0.5f);
            marker.updateSize(1.0f);

            // From here positionXY holds pixels, not percentages.
            marker.positionXY = new XYPosition(posX, posY);

            try {
                // Non-numeric stop codes throw and are passed over by the empty catch.
                if (Integer.parseInt(marker.stopCode) <= poiCodeMin) {
                    poiCodeMin = Integer.parseInt(marker.stopCode);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * This method is called on a marker click
     *
     * @param marker
     */
    protected void onMarkerClicked(final Marker marker) {

        // Reports a marker without a stop instead of opening anything; isMarkerClickable relies on
        // this check.
        if (marker.stop == null) {
            BrateriaApplication.displayMessage(getContext(), "ERROR", "Stop is null");
            return;
        }

        if (isMarkerClickable(marker)) {
            LOG.debug("open stop " + marker.stop.getTitle());
            openStop(marker.stop, false);
        }
    }


    @Override
    public void updateUserPosition(final double longitude, final double latitude, final double altitude, final float accuracy) {

        // Don't run if map is not ready
        // isMapLoaded is a boolean which is false before the map is loaded
        // isMapLoaded is a boolean which is true after the map is loaded

        if (isMapLoaded && tileView != null && mUserMarker != null && isGPSMap) {
            // Posted so the marker changes run on the UI thread; nothing happens until the map is
            // loaded, the user marker exists and the map is geo-referenced.
            tileView.post(() -> {

                GPSPosition gps = new GPSPosition(longitude, latitude);
                Point posXY = getXYPositionFromGPSposition(gps);

                boolean showGpsAccuracyCircle = getResources().getBoolean(R.bool.gps_display_circle_accuracy);

                if (showGpsAccuracyCircle) {
                    mUserMarker.setAccuracy(accuracy);
                }

                // Removed and added again to move it to the new pixel position.
                tileView.removeMarker(mUserMarker);
                tileView.addMarker(mUserMarker, posXY.x, posXY.y, -0.5f, -0.5f);
                mUserMarker.updateSize(1.0f);

                mUserMarker.positionGPS = gps;

                // only for debug
                LOG.debug("posXY.x " + posXY.x);
                LOG.debug("posXY.y " + posXY.y);

                // Focus on user only if user has not touched the screen for a limited period of time
                if(System.currentTimeMillis() - lastTimeScreenTouched >= DO_NOT_CENTER_ON_USER_POSITION_DURING_MS && posXY.x > 0 && posXY.y > 0) {
                    // lastTimeScreenTouched starts at 0, so fixes before any touch always pass the
                    // time check.
                    centerTo(posXY.x, posXY.y);
                }
            });
        }
    }

    /**
     * This method transforms GPS position into XY position
     *
     * @param gpsPosition
     * @return
     */
    private Point getXYPositionFromGPSposition(final GPSPosition gpsPosition) {


        // Non-GPS maps truncate longitude and latitude straight into pixel coordinates.
        if (isGPSMap) {
            Point posXY = applyAffineTransform(gpsPosition);
            return posXY;
        } else {
            Point posXY = new Point((int) gpsPosition.getLongitude(), (int) gpsPosition.getLatitude());
            return posXY;
        }
    }

    /**
     * This method applies the affine matrix to get the x, y position
     *
     * @param gpsPosition
     * @return
     */
    private Point applyAffineTransform(GPSPosition gpsPosition) {

        // X = (FLx * Longitude) +(FLy * Latitude) +OffsetLong
        double x = transformXFromLongitude * gpsPosition.getLongitude() + transformXFromLatitude * gpsPosition.getLatitude() + transformXOffset;

        // Y = heightMap - ((FLx * Longitude) +(FLy * Latitude) +OffsetLat)
        double y = heightMap - (int) (transformYFromLongitude * gpsPosition.getLongitude() + transformYFromLatitude * gpsPosition.getLatitude() + transformYOffset);

        // x comes out in pixels from the left; y is counted up from the bottom, so it is
        // subtracted from heightMap to count from the top.
        return new Point((int) x, (int) y);
    }

    /**
     * Builds coefficients that send the bottom-left corner to (0, 0), bottom-right to x = 1 and
     * top-left to y = 1, then scales them by the map size.
     */
    private void recoverGPSparams() {

        // upL holds bottom-left, upR top-left and lowR bottom-right.
        GPSPosition upL = mapCoordinatesBottomLeft;
        GPSPosition upR = mapCoordinatesTopLeft;
        GPSPosition lowR = mapCoordinatesBottomRight;

        if (upL == null || lowR == null || upR == null) {
            return;
        }

        // calculate the values for the transformation from Longitude / Latitude to X/Y on the map
        double denominator = 1 / ((upL.getLongitude() * (upR.getLatitude() - lowR.getLatitude()) -
                (upL.getLatitude() * (upR.getLongitude() - lowR.getLongitude())) +
                (upR.getLongitude() * lowR.getLatitude() - lowR.getLongitude() * upR.getLatitude())));

        // Inverse of the 3 x 3 matrix whose columns are (longitude, latitude, 1) for the three
        // corners, scaled by one over the determinant; index mod 3 picks the corner, index / 3
        // picks longitude, latitude or constant. Collinear corners make the determinant zero and
        // the coefficients infinite or NaN.
        double answer[] = new double[9];

        answer[0] = upR.getLatitude() - lowR.getLatitude();
        answer[1] = lowR.getLatitude() - upL.getLatitude();
        answer[2] = upL.getLatitude() - upR.getLatitude();
        answer[3] = lowR.getLongitude() - upR.getLongitude();
        answer[4] = upL.getLongitude() - lowR.getLongitude();
        answer[5] = upR.getLongitude() - upL.getLongitude();
        answer[6] = upR.getLongitude() * lowR.getLatitude() - upR.getLatitude() * lowR.getLongitude();
        answer[7] = upL.getLatitude() * lowR.getLongitude() - upL.getLongitude() * lowR.getLatitude();
        answer[8] = upL.getLongitude() * upR.getLatitude() - upL.getLatitude() * upR.getLongitude();

        for (int i = 0; i < 9; i++) {
            answer[i] = answer[i] * denominator;
        }

        // Bottom-right's row gives x and top-left's row gives y. With SW (2.0, 48.0), NE (2.1,
        // 48.1) on 1000 x 1000: x = 10000 × lon - 20000, raw y = 10000 × lat - 480000, so (2.05,
        // 48.025) maps to 500 and 1000 - 250 = 750.
        transformXFromLongitude = answer[2] * widthMap;
        transformYFromLongitude = answer[1] * heightMap;
        transformXFromLatitude = answer[5] * widthMap;
        transformYFromLatitude = answer[4] * heightMap;
        transformXOffset = answer[8] * widthMap;
        transformYOffset = answer[7] * heightMap;
    }


    /**
     * This method centers the map on a X,Y point of the map
     *
     * @param x
     * @param y
     */
    protected void centerTo(final double x, final double y) {
        if (tileView == null) {
            return;
        }

        // Posted so it runs after pending layout and scale changes; the null check covers
        // destruction in between.
        tileView.post(() -> {
            if (tileView != null)
                tileView.scrollToAndCenter(x, y);
        });
    }


    @Override
    public void clear() {

    }

    protected void onMapLoaded(){
        // Nothing to do here
    }

    @Override
    public int preferredScreenOrientation() {
        // FULL_USER allows any of the four orientations unless the user has locked rotation.
        return ActivityInfo.SCREEN_ORIENTATION_FULL_USER;
    }

}
