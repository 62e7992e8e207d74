package fr.brateria.frameworks.maplibrary;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.LongSparseArray;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.Geometry;
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.location.LocationComponent;
import com.mapbox.mapboxsdk.location.LocationComponentActivationOptions;
import com.mapbox.mapboxsdk.location.LocationComponentOptions;
import com.mapbox.mapboxsdk.location.modes.CameraMode;
import com.mapbox.mapboxsdk.location.modes.RenderMode;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.offline.OfflineManager;
import com.mapbox.mapboxsdk.offline.OfflineRegion;
import com.mapbox.mapboxsdk.offline.OfflineRegionError;
import com.mapbox.mapboxsdk.offline.OfflineRegionStatus;
import com.mapbox.mapboxsdk.offline.OfflineTilePyramidRegionDefinition;
import com.mapbox.mapboxsdk.plugins.annotation.Annotation;
import com.mapbox.mapboxsdk.plugins.annotation.Circle;
import com.mapbox.mapboxsdk.plugins.annotation.CircleManager;
import com.mapbox.mapboxsdk.plugins.annotation.CircleOptions;
import com.mapbox.mapboxsdk.plugins.annotation.Fill;
import com.mapbox.mapboxsdk.plugins.annotation.FillManager;
import com.mapbox.mapboxsdk.plugins.annotation.FillOptions;
import com.mapbox.mapboxsdk.plugins.annotation.Line;
import com.mapbox.mapboxsdk.plugins.annotation.LineManager;
import com.mapbox.mapboxsdk.plugins.annotation.LineOptions;
import com.mapbox.mapboxsdk.plugins.annotation.OnCircleClickListener;
import com.mapbox.mapboxsdk.plugins.annotation.OnCircleDragListener;
import com.mapbox.mapboxsdk.plugins.annotation.OnCircleLongClickListener;
import com.mapbox.mapboxsdk.plugins.annotation.OnFillClickListener;
import com.mapbox.mapboxsdk.plugins.annotation.OnFillDragListener;
import com.mapbox.mapboxsdk.plugins.annotation.OnFillLongClickListener;
import com.mapbox.mapboxsdk.plugins.annotation.OnLineClickListener;
import com.mapbox.mapboxsdk.plugins.annotation.OnLineDragListener;
import com.mapbox.mapboxsdk.plugins.annotation.OnLineLongClickListener;
import com.mapbox.mapboxsdk.plugins.annotation.OnSymbolClickListener;
import com.mapbox.mapboxsdk.plugins.annotation.OnSymbolDragListener;
import com.mapbox.mapboxsdk.plugins.annotation.OnSymbolLongClickListener;
import com.mapbox.mapboxsdk.plugins.annotation.Symbol;
import com.mapbox.mapboxsdk.plugins.annotation.SymbolManager;
import com.mapbox.mapboxsdk.plugins.annotation.SymbolOptions;
import com.mapbox.mapboxsdk.style.expressions.Expression;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonOptions;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.style.sources.Source;
import com.mapbox.mapboxsdk.utils.BitmapUtils;

import fr.brateria.frameworks.maplibrary.FloorSelector.FloorSelector;
import fr.brateria.frameworks.maplibrary.drawingOptions.DrawingOptions;
import fr.brateria.frameworks.maplibrary.exceptions.MapLoadingException;
import fr.brateria.frameworks.maplibrary.point.DataPoint;
import fr.brateria.frameworks.maplibrary.point.Point;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.fillColor;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.fillOpacity;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.fillPattern;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconAllowOverlap;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconIgnorePlacement;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.textAllowOverlap;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.textColor;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.textField;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.textIgnorePlacement;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.textOffset;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.textPadding;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.textSize;
import static com.mapbox.mapboxsdk.utils.ColorUtils.colorToRgbaString;

/**
 * Main class
 */
public class MapFragment extends Fragment implements
        OnMapReadyCallback, MapboxMap.OnMapClickListener, MapboxMap.OnMapLongClickListener, FloorSelector.FloorSelectorListener {

    /**
     * Request code matched in onRequestPermissionsResult to recognise the location permission
     * answer.
     */
    private static final int PERMISSIONS_REQUEST_DEVICE_LOCATION = 3;

    // Private members
    private MapView mapView;
    private FloorSelector floorSelector;
    private MapboxMap mapboxMap;
    private CircleManager circleManager;
    private SymbolManager symbolManager;
    private FillManager fillManager;
    private LineManager lineManager;
    private View rootView;

    // Feeder members
    String mapboxAccessToken;
    /**
     * Maps floor numbers to style URIs passed to Style.Builder.fromUri. The key set also defines
     * the selector's floors.
     */
    HashMap<Integer, String> floorPaths;
    int defaultDisplayedFloor;
    String localStyle;
    /**
     * Maps marker IDs to the strings "true" or "false" for selectMarkerAnimation. Entries are
     * added by displayBitmaps and never removed.
     */
    HashMap<String, String> selectedMarkers = new HashMap<>();
    /**
     * "BITMAP", "POLYGON" or "LINE", compared ignoring case. Any other value, or null, makes
     * circles the draggable type.
     */
    String draggableAnnotationType;

    // Customizable member variables
    int locationComponentMainColor;
    /**
     * Both colours stay 0 until setGPSLocationComponentColors is called, and 0 selects the default
     * location icon look.
     */
    int locationComponentOutlineColor;

    OfflineManager offlineManager;

    //region finishedLoading and clicked Listeners members
    OnMapLoadedListener onMapLoadedListener;
    OnDidFinishLoadingStyleListener onDidFinishLoadingStyleListener;
    OnMapFloorChangedListener onMapFloorChangedListener;
    OnMapClickedListener onMapClickedListener;
    OnMapLongClickedListener onMapLongClickedListener;
    OnMapCircleClickedListener onMapCircleClickedListener;
    OnMapCircleLongClickedListener onMapCircleLongClickedListener;
    OnMapBitmapClickedListener onMapBitmapClickedListener;
    OnMapBitmapLongClickedListener onMapBitmapLongClickedListener;
    OnMapFilledPolygonClickedListener onMapFilledPolygonClickedListener;
    OnMapFilledPolygonLongClickedListener onMapFilledPolygonLongClickedListener;
    OnMapLinePolygonClickedListener onMapLinePolygonClickedListener;
    OnMapLinePolygonLongClickedListener onMapLinePolygonLongClickedListener;
    OnMapAnnotationDragFinishedListener onMapAnnotationDragFinishedListener;
    OnMapAnnotationDragStartedListener onMapAnnotationDragStartedListener;
    OnMapCenterUserPositionButtonClickedListener onMapCenterUserPositionButtonClickedListener;
    OnMapFillLayerColorAnimationFinishedListener onMapFillLayerColorAnimationFinishedListener;
    OnMapCameraMovedListener onMapCameraMovedListener;
    //endregion

    boolean isEnabledLocationComponent = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are set only by newInstance(). A fragment created any other way leaves
        // floorPaths null, and onViewCreated then throws at floorPaths.keySet().
        if (getArguments() != null) {
            mapboxAccessToken = getArguments().getString("accessToken");
            floorPaths = (HashMap<Integer, String>) getArguments().getSerializable("floorPaths");
            defaultDisplayedFloor = getArguments().getInt("defaultDisplayedFloor");
            draggableAnnotationType = getArguments().getString("draggableAnnotationType");
            setLocalStyle(defaultDisplayedFloor);

        }

        // The Mapbox instance must hold the access token before the layout containing the MapView
        // is inflated, so this call comes before inflate().
        Mapbox.getInstance(inflater.getContext(), mapboxAccessToken);
        rootView = inflater.inflate(R.layout.fragment_map, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mapView = view.findViewById(R.id.mapView);
        // The MapView must receive onCreate with the saved state before getMapAsync or any other
        // call on it.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
        // This runs after every style load, including the swaps made by setDisplayedFloor and
        // resetMapStyle, whose setStyle calls pass no callback. Managers are rebuilt here only
        // when an OnDidFinishLoadingStyleListener has been registered. Otherwise nothing in this
        // class rebuilds them after a floor change.
        mapView.addOnDidFinishLoadingStyleListener(new MapView.OnDidFinishLoadingStyleListener() {
            @Override
            public void onDidFinishLoadingStyle() {
                if (onDidFinishLoadingStyleListener != null) {
                    try {
                        initLayerManagers();
                    } catch(MapLoadingException e) {
                        Log.e("onStyleLoaded","initLayerManagers() method sent an exception. Annotations won't be able to be displayed and handled");
                        e.printStackTrace();
                    }

                    // This is notified after the managers have been rebuilt for the new style.
                    onDidFinishLoadingStyleListener.onDidFinishLoadingStyle();
                }
            }
        });

        floorSelector = view.findViewById(R.id.map_floor_selector);
        floorSelector.setListener(this);
        // The keys of floorPaths are the floors the selector offers.
        floorSelector.init(floorPaths.keySet(), defaultDisplayedFloor);

        getCenterUserPositionButton().setOnClickListener((View v) -> {
            if (onMapCenterUserPositionButtonClickedListener != null) {
                onMapCenterUserPositionButtonClickedListener.onMapCenterUserPositionButtonClicked();
            } else {
                Log.e("DEBUG", "onMapCenterUserPositionButtonClickedListener object is null (has never been set)");
            }
        });
    }

    @Override
    public void onFloorClicked(int mode) {
        // Selector taps go through setDisplayedFloor, which also reapplies the mode to the
        // selector and notifies onMapFloorChangedListener.
        setDisplayedFloor(mode);
    }

    @Override
    public void onMapReady(@NonNull final MapboxMap mapboxMap) {
        this.mapboxMap = mapboxMap;
        mapboxMap.getUiSettings().setLogoEnabled(true);
        mapboxMap.getUiSettings().setAttributionEnabled(false);

        mapboxMap.addOnMapClickListener(this);
        mapboxMap.addOnMapLongClickListener(this);

        mapboxMap.addOnCameraMoveListener(new MapboxMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
                if (onMapCameraMovedListener != null) {
                    if (mapboxMap == null) throw new MapLoadingException("Mapbox object hasn't loaded correctly");

                    // This fires repeatedly while the camera moves, during gestures and animations
                    // alike, so the listener runs on every frame of a move.
                    double zoom = mapboxMap.getCameraPosition().zoom;
                    double tilt = mapboxMap.getCameraPosition().tilt;
                    double bearing = mapboxMap.getCameraPosition().bearing;
                    Point center= new Point (mapboxMap.getCameraPosition().target.getLatitude(), mapboxMap.getCameraPosition().target.getLongitude());
                    onMapCameraMovedListener.onMapCameraMoved(zoom, center, bearing, tilt);
                }
            }
        });

        // The first style is the default floor's. This callback and the did-finish-loading-style
        // listener may both rebuild the managers for this load, which initLayerManagers tolerates
        // by destroying earlier managers first.
        mapboxMap.setStyle(new Style.Builder().fromUri(localStyle), new Style.OnStyleLoaded() {
            @Override
            public void onStyleLoaded(@NonNull Style style) {
                try {
                    initLayerManagers();
                } catch(MapLoadingException e) {
                    Log.e("onStyleLoaded","initLayerManagers() method sent an exception. Annotations won't be able to be displayed and handled");
                    e.printStackTrace();
                }

                // Full map has finished loading
                if (onMapLoadedListener != null) {
                    // This is called after the managers are built, so the display methods work
                    // inside it. If building failed, those methods throw MapLoadingException.
                    onMapLoadedListener.onMapLoaded();
                }
            }
        });
    }

    @Override
    public boolean onMapClick(@NonNull LatLng point) {
        if (onMapClickedListener != null) {
            Point androidPoint = new Point(point.getLatitude(), point.getLongitude());
            onMapClickedListener.onMapClicked(androidPoint);
        }

        // Returning false leaves the click unconsumed, so the annotation managers' own click
        // handling and any other map click listener still receive it.
        return false;
    }

    @Override
    public boolean onMapLongClick(@NonNull LatLng point) {
        if (onMapLongClickedListener != null) {
            Point androidPoint = new Point(point.getLatitude(), point.getLongitude());
            onMapLongClickedListener.onMapLongClicked(androidPoint);
        }

        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The location component is disabled while the map still exists, before mapView.onDestroy
        // below.
        if (isEnabledLocationComponent) { setGPSLocationEnabled(false); }

        // The MapView is destroyed with the fragment's view rather than in onDestroy, because
        // every onCreateView inflates a new MapView.
        mapView.onDestroy();
    }

    /**
     * Callers must already hold ACCESS_FINE_LOCATION and pass a loaded style. With the lint check
     * suppressed, a missing permission surfaces as a SecurityException at run time.
     */
    @SuppressLint("MissingPermission")
    private void enableLocation(Style loadedMapStyle, int color, int outlineColor) throws SecurityException {
        // Get an instance of the component
        LocationComponent locationComponent = mapboxMap.getLocationComponent();

        // accuracyAlpha(0f) hides the accuracy circle around the location dot in both option sets.
        LocationComponentOptions locationComponentOptions =
                LocationComponentOptions.builder(getContext())
                        .accuracyAlpha(0f)
                        .build();

        // The custom colours apply only when both are non-zero. 0 is their value until
        // setGPSLocationComponentColors is called, so Color.TRANSPARENT counts as unset.
        LocationComponentOptions locationComponentOptionsCustomizable =
                LocationComponentOptions.builder(getContext())
                        .accuracyAlpha(0f)
                        .foregroundTintColor(color)
                        .backgroundTintColor(outlineColor)
                        .build();

        // Activate with a built LocationComponentActivationOptions object
        locationComponent.activateLocationComponent(LocationComponentActivationOptions.builder(getContext(), loadedMapStyle)
                .locationComponentOptions((color != 0 && outlineColor != 0) ? locationComponentOptionsCustomizable : locationComponentOptions )
                .build());

        // Enable to make component visible
        locationComponent.setLocationComponentEnabled(true);

        // Set the component's camera mode
        locationComponent.setCameraMode(CameraMode.NONE);

        // Set the component's render mode
        locationComponent.setRenderMode(RenderMode.COMPASS);

        // With CameraMode.NONE above, location updates never move the camera. This flag tells
        // onDestroyView to disable the component before the MapView is destroyed.
        isEnabledLocationComponent = true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result is checked because a single permission is requested. The value 0
        // is PackageManager.PERMISSION_GRANTED.
        if (requestCode == PERMISSIONS_REQUEST_DEVICE_LOCATION && grantResults.length > 0 && grantResults[0] == 0) {
            enableLocation(mapboxMap.getStyle(), locationComponentMainColor, locationComponentOutlineColor);
        } else {
            Toast.makeText(getContext(), "Permissions were not granted", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sets the style of the given floor as the local style
     * @param floor Floor whose style path is used
     */
    private void setLocalStyle(int floor) {
        localStyle = floorPaths.get(floor);
    }

    /**
    * Initializes annotations layer for Circle, Symbol, Fill and Line layer types, as well as the
    * associated manager of each type
    * */
    private void initLayerManagers() {
        if (mapboxMap == null) throw new MapLoadingException("MapboxMap object is null");
        Style style = mapboxMap.getStyle();
        if (style == null) throw new MapLoadingException("Style object is null");

        // Initialize the manager objects given the type of annotations that is required to
        // allow interaction with

        if (fillManager != null) fillManager.onDestroy();
        // Both the style-loaded callback in onMapReady and the did-finish-loading-style listener
        // can run this method for the same style, so existing managers are destroyed first (the
        // fill manager on the line above). Without this, each run would stack another set of
        // annotation layers and listeners on the map.
        if (lineManager != null) lineManager.onDestroy();
        if (circleManager != null) circleManager.onDestroy();
        if (symbolManager != null) symbolManager.onDestroy();

        // The manager of the draggable type is always constructed last, so its layer is added
        // above the other three and its annotations are drawn over them. A null or unrecognised
        // type, "CIRCLE" included, falls to the last branch, where circles are the draggable type.
        if (draggableAnnotationType != null && draggableAnnotationType.equalsIgnoreCase("BITMAP")) {
            fillManager = new FillManager(mapView, mapboxMap, style);
            lineManager = new LineManager(mapView, mapboxMap, style);
            circleManager = new CircleManager(mapView, mapboxMap, style);
            symbolManager = new SymbolManager(mapView, mapboxMap, style);

            // MARK : OnSymbolDragListener definition
            symbolManager.addDragListener(new OnSymbolDragListener() {
                @Override
                public void onAnnotationDragStarted(Symbol annotation) throws NullPointerException {
                    if (onMapAnnotationDragStartedListener != null) {
                        double latitude = annotation.getLatLng().getLatitude();
                        double longitude = annotation.getLatLng().getLongitude();
                        // The data must be a JsonObject holding "id". The display methods always
                        // add it, but data replaced through setAnnotationData without "id" makes
                        // this throw.
                        JsonObject object = (JsonObject) annotation.getData();
                        String id = object.get("id").getAsString();
                        DataPoint point = new DataPoint(latitude, longitude, object, id);
                        onMapAnnotationDragStartedListener.onMapAnnotationDragStarted(point);
                    }
                }

                @Override
                public void onAnnotationDrag(Symbol annotation) throws NullPointerException {
                }

                @Override
                public void onAnnotationDragFinished(Symbol annotation) throws NullPointerException {
                    if (onMapAnnotationDragFinishedListener != null) {
                        double latitude = annotation.getLatLng().getLatitude();
                        double longitude = annotation.getLatLng().getLongitude();
                        JsonObject object = (JsonObject) annotation.getData();
                        String id = object.get("id").getAsString();
                        DataPoint point = new DataPoint(latitude, longitude, object, id);
                        onMapAnnotationDragFinishedListener.onMapAnnotationDragFinished(point);
                    }
                }
            });
        } else if (draggableAnnotationType != null && draggableAnnotationType.equalsIgnoreCase("POLYGON")) {
            lineManager = new LineManager(mapView, mapboxMap, style);
            circleManager = new CircleManager(mapView, mapboxMap, style);
            symbolManager = new SymbolManager(mapView, mapboxMap, style);
            fillManager = new FillManager(mapView, mapboxMap, style);

            // DRAG ANNOTATION LISTENER IMPLEMENTATION
            // MARK : OnFillDragListener definition
            fillManager.addDragListener(new OnFillDragListener() {
                @Override
                public void onAnnotationDragStarted(Fill annotation) throws NullPointerException {
                    if (onMapAnnotationDragStartedListener != null) {
                        JsonObject object = (JsonObject) annotation.getData();
                        String id = object.get("id").getAsString();
                        // Only the outer ring at index 0 is reported. Every vertex gets the same
                        // data object and id.
                        List<LatLng> localPolygon = annotation.getLatLngs().get(0);
                        List<DataPoint> dataPoints = new ArrayList<>();
                        for (LatLng point : localPolygon) {
                            double latitude = point.getLatitude();
                            double longitude = point.getLongitude();
                            dataPoints.add(new DataPoint(new Point(latitude, longitude), object, id));
                        }
                        onMapAnnotationDragStartedListener.onMapAnnotationsDragStarted(dataPoints);
                    }
                }

                @Override
                public void onAnnotationDrag(Fill annotation) throws NullPointerException {
                }

                @Override
                public void onAnnotationDragFinished(Fill annotation) throws NullPointerException {
                    if (onMapAnnotationDragFinishedListener != null) {
                        JsonObject object = (JsonObject) annotation.getData();
                        String id = object.get("id").getAsString();
                        List<LatLng> localPolygon = annotation.getLatLngs().get(0);
                        List<DataPoint> dataPoints = new ArrayList<>();
                        for (LatLng point : localPolygon) {
                            double latitude = point.getLatitude();
                            double longitude = point.getLongitude();
                            dataPoints.add(new DataPoint(new Point(latitude, longitude), object, id));
                        }
                        onMapAnnotationDragFinishedListener.onMapAnnotationsDragFinished(dataPoints);
                    }
                }
            });
        } else if (draggableAnnotationType != null && draggableAnnotationType.equalsIgnoreCase("LINE")) {
            circleManager = new CircleManager(mapView, mapboxMap, style);
            symbolManager = new SymbolManager(mapView, mapboxMap, style);
            fillManager = new FillManager(mapView, mapboxMap, style);
            lineManager = new LineManager(mapView, mapboxMap, style);

            // MARK : OnLineDragListener definition
            lineManager.addDragListener(new OnLineDragListener() {
                @Override
                public void onAnnotationDragStarted(Line annotation) throws NullPointerException {
                    if (onMapAnnotationDragStartedListener != null) {
                        JsonObject object = (JsonObject) annotation.getData();
                        String id = object.get("id").getAsString();
                        // Line points are reported in drawing order, one DataPoint per point, all
                        // sharing the line's data and id.
                        List<LatLng> localLine = annotation.getLatLngs();
                        List<DataPoint> dataPoints = new ArrayList<>();
                        for (LatLng point : localLine) {
                            double latitude = point.getLatitude();
                            double longitude = point.getLongitude();
                            dataPoints.add(new DataPoint(new Point(latitude, longitude), object, id));
                        }
                        onMapAnnotationDragStartedListener.onMapAnnotationsDragStarted(dataPoints);
                    }
                }

                @Override
                public void onAnnotationDrag(Line annotation) throws NullPointerException {
                }

                @Override
                public void onAnnotationDragFinished(Line annotation) throws NullPointerException {
                    if (onMapAnnotationDragFinishedListener != null) {
                        JsonObject object = (JsonObject) annotation.getData();
                        String id = object.get("id").getAsString();
                        List<LatLng> localLine = annotation.getLatLngs();
                        List<DataPoint> dataPoints = new ArrayList<>();
                        for (LatLng point : localLine) {
                            double latitude = point.getLatitude();
                            double longitude = point.getLongitude();
                            dataPoints.add(new DataPoint(new Point(latitude, longitude), object, id));
                        }
                        onMapAnnotationDragFinishedListener.onMapAnnotationsDragFinished(dataPoints);
                    }
                }
            });
        } else {
            fillManager = new FillManager(mapView, mapboxMap, style);
            lineManager = new LineManager(mapView, mapboxMap, style);
            symbolManager = new SymbolManager(mapView, mapboxMap, style);
            circleManager = new CircleManager(mapView, mapboxMap, style);

            // MARK : OnCircleDragListener definition
            circleManager.addDragListener(new OnCircleDragListener() {
                @Override
                public void onAnnotationDragStarted(Circle annotation) throws NullPointerException {
                    if (onMapAnnotationDragStartedListener != null) {
                        double latitude = annotation.getLatLng().getLatitude();
                        double longitude = annotation.getLatLng().getLongitude();
                        JsonObject object = (JsonObject) annotation.getData();
                        String id = object.get("id").getAsString();
                        DataPoint point = new DataPoint(latitude, longitude, object, id);
                        onMapAnnotationDragStartedListener.onMapAnnotationDragStarted(point);
                    }
                }

                @Override
                public void onAnnotationDrag(Circle annotation) throws NullPointerException {
                }

                @Override
                public void onAnnotationDragFinished(Circle annotation) throws NullPointerException {
                    if (onMapAnnotationDragFinishedListener != null) {
                        double latitude = annotation.getLatLng().getLatitude();
                        double longitude = annotation.getLatLng().getLongitude();
                        JsonObject object = (JsonObject) annotation.getData();
                        String id = object.get("id").getAsString();
                        DataPoint point = new DataPoint(latitude, longitude, object, id);
                        onMapAnnotationDragFinishedListener.onMapAnnotationDragFinished(point);
                    }
                }
            });

        }

        // All layers with both types of annotation have click and longClick listeners registered on
        // to them

        // OnFillClickListener definition and register
        fillManager.addClickListener(new OnFillClickListener() {
            @Override
            public void onAnnotationClick(Fill annotation) {
                if (onMapFilledPolygonClickedListener != null) {
                    // The reported position is the first vertex of the outer ring, not the place
                    // the user tapped.
                    double latitude = annotation.getLatLngs().get(0).get(0).getLatitude();
                    double longitude = annotation.getLatLngs().get(0).get(0).getLongitude();
                    JsonObject object = (JsonObject) annotation.getData();
                    String id = object.get("id").getAsString();
                    DataPoint point = new DataPoint(latitude, longitude, object, id);
                    onMapFilledPolygonClickedListener.onMapFilledPolygonClicked(point);
                }
            }
        });

        // OnFillLongClickListener definition and register
        fillManager.addLongClickListener(new OnFillLongClickListener() {
            @Override
            public void onAnnotationLongClick(Fill annotation) {
                if (onMapFilledPolygonLongClickedListener != null) {
                    double latitude = annotation.getLatLngs().get(0).get(0).getLatitude();
                    double longitude = annotation.getLatLngs().get(0).get(0).getLongitude();
                    JsonObject object = (JsonObject) annotation.getData();
                    String id = object.get("id").getAsString();
                    DataPoint point = new DataPoint(latitude, longitude, object, id);
                    onMapFilledPolygonLongClickedListener.onMapFilledPolygonLongClicked(point);
                }
            }
        });

        // OnLineClickListener definition and register
        lineManager.addClickListener(new OnLineClickListener() {
            @Override
            public void onAnnotationClick(Line annotation) {
                if (onMapLinePolygonClickedListener != null) {
                    // The reported position is the line's first point, not the place the user
                    // tapped.
                    double latitude = annotation.getLatLngs().get(0).getLatitude();
                    double longitude = annotation.getLatLngs().get(0).getLongitude();
                    JsonObject object = (JsonObject) annotation.getData();
                    String id = object.get("id").getAsString();
                    DataPoint point = new DataPoint(latitude, longitude, object, id);
                    onMapLinePolygonClickedListener.onMapLinePolygonClicked(point);
                }
            }
        });

        // OnLineLongClickListeners definition and register
        lineManager.addLongClickListener(new OnLineLongClickListener() {
            @Override
            public void onAnnotationLongClick(Line annotation) {
                if (onMapLinePolygonLongClickedListener != null) {
                    double latitude = annotation.getLatLngs().get(0).getLatitude();
                    double longitude = annotation.getLatLngs().get(0).getLongitude();
                    JsonObject object = (JsonObject) annotation.getData();
                    String id = object.get("id").getAsString();
                    DataPoint point = new DataPoint(latitude, longitude, object, id);
                    onMapLinePolygonLongClickedListener.onMapLinePolygonLongClicked(point);
                }
            }
        });

        // OnSymbolClickListener definition and register
        symbolManager.addClickListener(new OnSymbolClickListener() {
            @Override
            public void onAnnotationClick(Symbol annotation) {
                if (onMapBitmapClickedListener != null) {
                    double latitude = annotation.getLatLng().getLatitude();
                    double longitude = annotation.getLatLng().getLongitude();
                    JsonObject object = (JsonObject) annotation.getData();
                    String id = object.get("id").getAsString();
                    DataPoint point = new DataPoint(latitude, longitude, object, id);
                    onMapBitmapClickedListener.onMapBitmapClicked(point);
                }
            }
        });

        // OnSymbolLongClickListener definition and register
        symbolManager.addLongClickListener(new OnSymbolLongClickListener() {
            @Override
            public void onAnnotationLongClick(Symbol annotation) {
                if (onMapBitmapLongClickedListener != null) {
                    double latitude = annotation.getLatLng().getLatitude();
                    double longitude = annotation.getLatLng().getLongitude();
                    JsonObject object = (JsonObject) annotation.getData();
                    String id = object.get("id").getAsString();
                    DataPoint point = new DataPoint(latitude, longitude, object, id);
                    onMapBitmapLongClickedListener.onMapBitmapLongClicked(point);
                }
            }
        });

        // OnCircleClickListener definition and register
        circleManager.addClickListener(new OnCircleClickListener() {
            @Override
            public void onAnnotationClick(Circle annotation) {
                if (onMapCircleClickedListener != null) {
                    double latitude = annotation.getLatLng().getLatitude();
                    double longitude = annotation.getLatLng().getLongitude();
                    JsonObject object = (JsonObject) annotation.getData();
                    String id = object.get("id").getAsString();
                    DataPoint point = new DataPoint(latitude, longitude, object, id);
                    onMapCircleClickedListener.onMapCircleClicked(point);
                }
            }
        });

        // OnCircleLongClickListener definition and register
        circleManager.addLongClickListener(new OnCircleLongClickListener() {
            @Override
            public void onAnnotationLongClick(Circle annotation) {
                if (onMapCircleLongClickedListener != null) {
                    double latitude = annotation.getLatLng().getLatitude();
                    double longitude = annotation.getLatLng().getLongitude();
                    JsonObject object = (JsonObject) annotation.getData();
                    String id = object.get("id").getAsString();
                    DataPoint point = new DataPoint(latitude, longitude, object, id);
                    onMapCircleLongClickedListener.onMapCircleLongClicked(point);
                }
            }
        });
    }

    /**
     * Checks the existence of a layer
     * @param layerID ID property of the layer
     */
    private boolean layerExists(String layerID) {
        // When no map or style is loaded, this throws MapLoadingException rather than returning
        // false.
        if (mapboxMap == null) throw new MapLoadingException("MapboxMap object hasn't loaded correctly");
        if (mapboxMap.getStyle() == null) throw new MapLoadingException("Style object hasn't loaded correctly");

        return mapboxMap.getStyle().getLayer(layerID) != null;
    }

    /**
     * Returns the associated annotation object given an "id" value and the type of the annotation
     * Raises an exception if the ID or type doesn't correspond to any annotation inside the map
     * @param annotationID ID of the wanted Annotation object
     * @param annotationType POLYGON, LINE, CIRCLE, BITMAP
     * @return Annotation
     */
    private Annotation getAnnotationById(@NonNull String annotationID, @NonNull String annotationType) {
        // Fetches all annotations associated with the given type
        LongSparseArray<? extends Annotation> annotations = null;
        // Types map to managers as CIRCLE to circleManager, BITMAP to symbolManager, LINE to
        // lineManager and POLYGON to fillManager. They are compared ignoring case.
        if (annotationType.equalsIgnoreCase("CIRCLE")) {
                if (circleManager == null) { throw new MapLoadingException("CircleManager object is null - Make sure the MapFragment instance is calling the initLayerManagers() method when loading"); }
                annotations = Objects.requireNonNull(circleManager.getAnnotations(), "getAnnotations() returned null - No Circle Annotations are currently displayed on the map");
        } else if (annotationType.equalsIgnoreCase("BITMAP")) {
                annotations = symbolManager.getAnnotations();
        } else if (annotationType.equalsIgnoreCase("LINE")) {
                annotations = lineManager.getAnnotations();
        } else if (annotationType.equalsIgnoreCase("POLYGON")) {
                annotations = fillManager.getAnnotations();
        } else {
            Log.e("getAnnotationById","Annotation type corresponds to none of the " +
                    "required types, please refer to the documentation for correct usage of the API");
        }

        // Looking for the annotation given its ID
        Annotation annotation = null;
        if (annotations != null) {
            // This is a linear scan in the sparse array's ascending key order. The first
            // annotation whose "id" matches wins, so duplicate IDs resolve to the lowest key.
            // Annotations whose data is not a JSON object are skipped through the catch.
            for (int i = 0; i < annotations.size(); i++) {
                try {
                    JsonElement id = annotations.valueAt(i).getData().getAsJsonObject().get("id");
                    if (id != null) {
                        if (id.getAsString().equals(annotationID)) {
                            annotation = annotations.valueAt(i);
                            break;
                        } // else : Continues the search
                    } // else : No value for the key "id" - Continues the search
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // An unknown type or an unmatched ID ends in a NullPointerException carrying this message.
        // The public callers catch it.
        return Objects.requireNonNull(annotation, "There is no existing annotation with an \"id\" property equal to the given annotationID parameter");
    }

    /**
     * Returns a property of a layer given the latitude and longitude of a point located within this
     * layer.
     * @param point Point Object holding the latitude and longitude of the point
     * @param property A property of the layer
     * @return Value of the layer's property as a String
     */
    private String getPropertyValueOnClickedLayer(@NonNull Point point, @NonNull String property) {
        if (mapboxMap == null) throw new MapLoadingException("MapboxMap object is null");
        // Offset of 10 in each cardinal direction from the clicked point's screen location
        LatLng localPoint = new LatLng(point.getLatitude(), point.getLongitude());
        PointF screenPoint = mapboxMap.getProjection().toScreenLocation(localPoint);
        // This builds a 20 by 20 pixel screen box centred on the point. A point projected to (300,
        // 500) queries from (290, 490) to (310, 510). The ground area the box covers shrinks as
        // the zoom increases.
        RectF rectF = new RectF(screenPoint.x - 10, screenPoint.y - 10,
                screenPoint.x + 10, screenPoint.y + 10);

        // All features within the Rectangle
        List<Feature> listOfZoneFeatures = mapboxMap.queryRenderedFeatures(rectF);

        String propertyValue = null;
        if (listOfZoneFeatures.size() > 0) {
            for (Feature feature: listOfZoneFeatures) {

                // Retrieves the property value of the feature, if no value exists, null is returned
                if (feature.getStringProperty(property) != null) {
                    // Each matching feature overwrites the previous value, so the last feature in
                    // the query's result order that holds the property wins. The result is null
                    // when none holds it.
                    propertyValue = feature.getStringProperty(property);
                }
            }
        }
        return propertyValue;
    }

    // MARK - Annotation Layer Clustering and text overlays

    private FeatureCollection getFeaturesWithPropertyFromAnnotationManager(@NonNull String annotationManagerType, @NonNull String property) {
        LongSparseArray<? extends Annotation> annotations = null;

        // Retrieves the annotations from the correct manager according to the parameter value
        if (annotationManagerType.equalsIgnoreCase("CIRCLE")) {
                if (circleManager == null) { throw new MapLoadingException("CircleManager object is null - Make sure the initLayerManagers() method has been called during map loading"); }
                annotations = circleManager.getAnnotations();
        } else if (annotationManagerType.equalsIgnoreCase("BITMAP")) {
                if (symbolManager == null) { throw new MapLoadingException("SymbolManager object is null - Make sure the initLayerManagers() method has been called during map loading"); }
                annotations = symbolManager.getAnnotations();
        } else if (annotationManagerType.equalsIgnoreCase("LINE")) {
                if (lineManager == null) { throw new MapLoadingException("LineManager object is null - Make sure the initLayerManagers() method has been called during map loading"); }
                annotations = lineManager.getAnnotations();
        } else if (annotationManagerType.equalsIgnoreCase("POLYGON")) {
                if (fillManager == null) { throw new MapLoadingException("FillManager object is null - Make sure the initLayerManagers() method has been called during map loading"); }
                annotations = fillManager.getAnnotations();
        } else {
            Log.e("getFeaturesWith..","Annotation type corresponds to none of the " +
                    "required types, please refer to the documentation for correct usage of the API");
        }

        // Retrieves all the features associated with the given annotation type
        if (annotations != null) {
            List<Feature> features = new ArrayList<>();
            for (int i = 0; i < annotations.size(); i++) {
                Annotation currentAnnotation = annotations.valueAt(i);
                Geometry annotationGeometry = currentAnnotation.getGeometry();
                // Each feature keeps the annotation's geometry and at most this one property,
                // stored as a string. Annotations lacking the property are still included, without
                // it.
                Feature currentFeature = Feature.fromGeometry(annotationGeometry);

                try {
                    // Adding Data from the field property corresponding to the given property parameter
                    // The property is only added if the annotation data holds it
                    JsonObject data = currentAnnotation.getData().getAsJsonObject();
                    if (data.get(property) != null) {
                        String propertyValue = data.get(property).getAsString();
                        currentFeature.addStringProperty(property, propertyValue);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                features.add(currentFeature);
            }

            // Returns a non null FeatureCollection
            FeatureCollection featureCollection = FeatureCollection.fromFeatures(features);
            if (featureCollection.features().size() == 0) {
                Log.e("getFeaturesWith...", "FeatureCollection returned object is of size 0");
            }
            return featureCollection;
        }

        // Only an unrecognised type returns null. A known type with no annotations gives an empty
        // collection.
        return null;
    }

    // MARK - BEGIN INIT METHODS

    public static MapFragment newInstance(String accessToken, HashMap<Integer, String> floorPaths, int defaultDisplayedFloor) {
        // draggableAnnotationType is left unset, so circles become the draggable type.
        MapFragment mapFragment = new MapFragment();

        Bundle args = new Bundle();
        args.putString("accessToken", accessToken);
        args.putSerializable("floorPaths", floorPaths);
        args.putInt("defaultDisplayedFloor", defaultDisplayedFloor);
        mapFragment.setArguments(args);

        return mapFragment;
    }

    /**
     * Initializer
     * @param accessToken Mapbox API key
     * @param floorPaths HashMap<Integer, String> JSON study plans for each floor
     * @param defaultDisplayedFloor Integer floor displayed on initialization
     * @param draggableAnnotationType String type of draggable annotation ("POLYGON", "LINE", "BITMAP")
     * @return new MapFragment instance
     */
    public static MapFragment newInstance(String accessToken, HashMap<Integer, String> floorPaths, int defaultDisplayedFloor, String draggableAnnotationType) {
        MapFragment mapFragment = new MapFragment();

        Bundle args = new Bundle();
        args.putString("accessToken", accessToken);
        args.putSerializable("floorPaths", floorPaths);
        args.putInt("defaultDisplayedFloor", defaultDisplayedFloor);
        args.putString("draggableAnnotationType", draggableAnnotationType);
        mapFragment.setArguments(args);

        return mapFragment;
    }

    //region Finished Loading Listeners: MapLoad, StyleLoad
    /**
     * Defines the listener object that will be notified when the whole map has loaded.
     * @param listener Custom OnMapLoadedListener: listener object
     */
    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        this.onMapLoadedListener = listener;
    }

    public void setOnDidFinishLoadingStyleListener (OnDidFinishLoadingStyleListener listener) {
        this.onDidFinishLoadingStyleListener = listener;
    }
    //endregion

    /**
     * Setter function for a listener that notifies any change in the presented floor.
     * @param listener Custom OnMapFloorChangedListener
     */
    public void setOnMapFloorChangedListener (OnMapFloorChangedListener listener) {
        this.onMapFloorChangedListener = listener;
    }

    //region Clicked Listeners
    public void setOnMapClickedListener(OnMapClickedListener listener) { this.onMapClickedListener = listener; }

    public void setOnMapLongClickedListener(OnMapLongClickedListener listener) { this.onMapLongClickedListener = listener; }

    public void setOnMapCircleClickedListener (OnMapCircleClickedListener listener) {
        this.onMapCircleClickedListener = listener;
    }

    public void setOnMapCircleLongClickedListener (OnMapCircleLongClickedListener listener) {
        this.onMapCircleLongClickedListener = listener;
    }

    public void setOnMapBitmapClickedListener (OnMapBitmapClickedListener listener) {
        this.onMapBitmapClickedListener = listener;
    }

    public void setOnMapBitmapLongClickedListener (OnMapBitmapLongClickedListener listener) {
        this.onMapBitmapLongClickedListener = listener;
    }

    public void setOnMapFilledPolygonClickedListener (OnMapFilledPolygonClickedListener listener) {
        this.onMapFilledPolygonClickedListener = listener;
    }

    public void setOnMapFilledPolygonLongClickedListener (OnMapFilledPolygonLongClickedListener listener) {
        this.onMapFilledPolygonLongClickedListener = listener;
    }

    public void setOnMapLinePolygonClickedListener (OnMapLinePolygonClickedListener listener) { this.onMapLinePolygonClickedListener = listener; }

    public void setOnMapLinePolygonLongClickedListener (OnMapLinePolygonLongClickedListener listener) { this.onMapLinePolygonLongClickedListener = listener; }
    //endregion

    //region Drag Listeners
    public void setOnMapAnnotationDragFinishedListener (OnMapAnnotationDragFinishedListener listener) { this.onMapAnnotationDragFinishedListener = listener; }

    public void setOnMapAnnotationDragStartedListener (OnMapAnnotationDragStartedListener listener) { this.onMapAnnotationDragStartedListener = listener; }
    //endregion

    //region Customizable UXUI
    public void setOnMapCenterUserPositionButtonClickedListener (OnMapCenterUserPositionButtonClickedListener listener) {
        this.onMapCenterUserPositionButtonClickedListener = listener;
    }
    //endregion

    //region Other Listeners / Operation Finished Notifiers
    /**
     * Listener dedicated to custom animation operations on map layers. The listener will be notified when
     * the animation is finished, and provide the layerID of the concerned layer.
     * Important Note : The animation must necessarily be associated to the animateFillLayerColor() method
     * in order to properly work.
     * @param listener OnMapFillLayerColorAnimationFinished listener
     */
    public void setOnMapFillLayerColorAnimationFinishedListener (OnMapFillLayerColorAnimationFinishedListener listener) {
        this.onMapFillLayerColorAnimationFinishedListener = listener;
    }
    //endregion

    /**
     * Listener triggered whenever the map camera is moved.
     * The listener provides the current map zoom, center point, bearing and tilt.
     * @param listener OnMapCameraMovedListener listener
     */
    public void setOnMapCameraMovedListener (OnMapCameraMovedListener listener) {
        this.onMapCameraMovedListener = listener;
    }

    /**
     * Sets local file resource to the map's style and notifies the current floor and the Floor Selector
     * object to the current floor (as well as notifying any listener of the FloorChangedListener object).
     * This method is called automatically when clicking on the Floor Selector object, however it
     * can notify from anywhere whenever a change of floor has occurred.
     * Any annotation that was previously displayed will be deleted as this method is called
     * (to make sure the user doesn't interact with annotations that are no longer displayed).
     * @param floor Int new current Floor to be displayed
     */
    public void setDisplayedFloor (int floor) {
        // localStyle is updated even when the map is not ready yet, so onMapReady loads the most
        // recently requested floor. A floor missing from floorPaths makes localStyle null.
        setLocalStyle(floor);

        if (mapboxMap != null) {
            // The style is swapped without a callback, and the swap drops images added at runtime
            // with addImage, "marker" included. The deleteAll calls below then empty every
            // manager, so no ID from the old floor can still be found by getAnnotationById.
            // selectedMarkers keeps its entries.
            mapboxMap.setStyle(new Style.Builder().fromUri(localStyle));
        }
        floorSelector.applySelectedMode(floor);

        if (onMapFloorChangedListener != null) { onMapFloorChangedListener.onMapFloorChanged(floor); }

        // Deletes all annotations locally stored ensuring no annotation can be interacted with unless they have been added
        if (circleManager != null) circleManager.deleteAll();
        if (symbolManager != null) symbolManager.deleteAll();
        if (fillManager != null) fillManager.deleteAll();
        if (lineManager != null) lineManager.deleteAll();
    }

    /**
     * Resets the style of the map view to its initialisation state
     */
    public void resetMapStyle() { if (mapboxMap != null) mapboxMap.setStyle(new Style.Builder().fromUri(localStyle)); }

    //region Drawing methods

    //region Bitmap displays
    /**
     * Displays Bitmap objects at the positions held by the given dataPoints given the
     * sub-parameters given within the drawings options.
     * Important Notes: Draggable property defined by the drawingOptions parameters only
     * defined in the view, not in the image manager. Please provide the right "draggableAnnotationType"
     * when initializing the view in order to drag points.
     * OverlapAllow boolean must be defined according to the use of the annotations
     * @param dataPoints List<DataPoint> Points to be displayed on the map
     * @param drawingsOptions DrawingsOptions
     * @param image Image to be drawn
     */
    public void displayBitmaps(@NonNull List<DataPoint> dataPoints, @NonNull DrawingOptions drawingsOptions, @Nullable Bitmap image, boolean overlapAllow) {
        if (symbolManager == null) throw new MapLoadingException("SymbolManager object is null - Make sure the initLayerManagers() method has been called during map loading");
        // Symbols are cleared before the empty-list return, so passing an empty list removes every
        // displayed symbol.
        symbolManager.deleteAll();
        if (dataPoints.size() == 0) return;

        if (mapboxMap == null) throw new MapLoadingException("MapboxMap object is null");

        Style style = mapboxMap.getStyle();
        if (style == null) throw new MapLoadingException("Style object is null");

        // Defines default marker if input image is null (uses always the same ID - pick-specific Bitmaps should use specific IDs)
        if (image == null) {
            // Every call registers the same image ID "marker", so all symbols shown through this
            // overload share the latest image. Distinct images need the imageName overloads, each
            // with its own ID.
            style.addImage("marker", BitmapUtils.getBitmapFromDrawable(getResources().getDrawable(R.drawable.mapbox_marker_icon_default)));
        } else {
            style.addImage("marker", image);
        }

        List<SymbolOptions> symbols = new ArrayList<>();
        for (DataPoint dataPoint: dataPoints) {
            // Each displayed marker starts unselected. selectMarkerAnimation toggles this string
            // between "false" and "true".
            selectedMarkers.put(dataPoint.getId(), "false");

            JsonObject object = dataPoint.getMetadata();
            // The "id" property is what getAnnotationById and every click and drag listener read
            // back. An annotation without it cannot be found, and its listeners throw when reading
            // it.
            object.addProperty("id", dataPoint.getId());

            symbols.add(new SymbolOptions()
                    .withLatLng(new LatLng(dataPoint.getGeometricalPoint().getLatitude(), dataPoint.getGeometricalPoint().getLongitude()))
                    .withData(object)
                    .withDraggable(drawingsOptions.isDraggable())
                    .withIconImage("marker")
                    .withIconSize(1.0f)
                    .withIconOpacity(1.0f)
            );
        }

        symbolManager.create(symbols);
        // Overlap is a property of the whole symbol layer, so the latest call decides it for every
        // symbol, including symbols created by earlier calls.
        symbolManager.setIconAllowOverlap(overlapAllow);
    }

    /**
     * Displays Bitmap objects at the positions held by the given dataPoints given the
     * sub-parameters given within the drawings options.
     * Important Notes: Draggable property defined by the drawingOptions parameters only
     * defined in the view, not in the image manager. Please provide the right "draggableAnnotationType"
     * when initializing the view in order to drag points.
     * OverlapAllow boolean must be defined according to the use of the annotations
     * @param dataPoints List<DataPoint> Points to be displayed on the map
     * @param drawingsOptions DrawingsOptions
     * @param image Image to be drawn
     * @param scale Float value of the scale of the image
     */
    public void displayBitmaps(@NonNull List<DataPoint> dataPoints, @NonNull DrawingOptions drawingsOptions, @Nullable Bitmap image, boolean overlapAllow, float scale) {
        if (symbolManager == null) throw new MapLoadingException("SymbolManager object is null - Make sure the initLayerManagers() method has been called during map loading");
        symbolManager.deleteAll();
        if (dataPoints.size() == 0) return;

        if (mapboxMap == null) throw new MapLoadingException("MapboxMap object is null");

        Style style = mapboxMap.getStyle();
        if (style == null) throw new MapLoadingException("Style object is null");

        // Defines default marker if input image is null (uses always the same ID - pick-specific Bitmaps should use specific IDs)
        if (image == null) {
            style.addImage("marker", BitmapUtils.getBitmapFromDrawable(getResources().getDrawable(R.drawable.mapbox_marker_icon_default)));
        } else {
            style.addImage("marker", image);
        }

        List<SymbolOptions> symbols = new ArrayList<>();
        for (DataPoint dataPoint: dataPoints) {
            selectedMarkers.put(dataPoint.getId(), "false");

            JsonObject object = dataPoint.getMetadata();
            object.addProperty("id", dataPoint.getId());

            symbols.add(new SymbolOptions()
                    .withLatLng(new LatLng(dataPoint.getGeometricalPoint().getLatitude(), dataPoint.getGeometricalPoint().getLongitude()))
                    .withData(object)
                    .withDraggable(drawingsOptions.isDraggable())
                    .withIconImage("marker")
                    .withIconSize(scale)
                    .withIconOpacity(1.0f)
            );
        }

        symbolManager.create(symbols);
        symbolManager.setIconAllowOverlap(overlapAllow);
    }

    /**
     * Alternative to displayBitmaps method with the first "Bitmap>image" parameter as a string
     * identifying the resource in the resource package associated with the image
     * @param dataPoints List<DataPoint> Points to be displayed on the map
     * @param drawingOptions DrawingsOptions
     * @param imageName String ID of the bitmap inside the style object
     * @param overlapAllow boolean determines whether the annotations can be displayed in collision with other annotations
     */
    public void displayBitmaps(@NonNull List<DataPoint> dataPoints, @NonNull DrawingOptions drawingOptions, @NonNull String imageName, boolean overlapAllow) {
        if (symbolManager == null) throw new MapLoadingException("SymbolManager object is null - Make sure the initLayerManagers() method has been called during map loading");
        symbolManager.deleteAll();
        if (dataPoints.size() == 0) return;

        if (mapboxMap == null) { throw new MapLoadingException("MapboxMap object is null"); }
        Style style = mapboxMap.getStyle();
        if (style == null) throw new MapLoadingException("Style object is null");

        // For an unknown image ID, this logs and returns with the previous symbols already
        // deleted, so no symbol remains on the map.
        if (style.getImage(imageName) == null) {

            Log.e("displayBitmaps","Used the method with an imageName parameter that doesn't match with " +
                    "any Bitmap's ID inside the style document");

        } else {

            // Inserting SymbolOptions into objects
            List<SymbolOptions> symbols = new ArrayList<>();
            for (DataPoint dataPoint : dataPoints) {

                // All markers are defaulted to non-selected upon loading
                selectedMarkers.put(dataPoint.getId(), "false");

                // Adding the ID to metadata
                JsonObject object = dataPoint.getMetadata();
                object.addProperty("id", dataPoint.getId());

                symbols.add(new SymbolOptions()
                        .withLatLng(new LatLng(dataPoint.getGeometricalPoint().getLatitude(), dataPoint.getGeometricalPoint().getLongitude()))
                        .withData(object)
                        .withDraggable(drawingOptions.isDraggable())
                        .withIconImage(imageName)
                        .withIconSize(1.0f)
                        .withIconOpacity(1.0f)
                );
            }

            symbolManager.create(symbols);
            symbolManager.setIconAllowOverlap(overlapAllow);
        }
    }

    /**
     * Alternative to displayBitmaps method with the first "Bitmap>image" parameter as a string
     * identifying the resource in the resource package associated with the image
     * @param dataPoints List<DataPoint> Points to be displayed on the map
     * @param drawingOptions DrawingsOptions
     * @param imageName String ID of the bitmap inside the style object
     * @param overlapAllow boolean determines whether the annotations can be displayed in collision with other annotations
     * @param scale Float value of the scale of the image
     */
    public void displayBitmaps(@NonNull List<DataPoint> dataPoints, @NonNull DrawingOptions drawingOptions, @NonNull String imageName, boolean overlapAllow, float scale) {
        if (symbolManager == null) throw new MapLoadingException("SymbolManager object is null - Make sure the initLayerManagers() method has been called during map loading");
        symbolManager.deleteAll();
        if (dataPoints.size() == 0) return;

        if (mapboxMap == null) { throw new MapLoadingException("MapboxMap object is null"); }
        Style style = mapboxMap.getStyle();
        if (style == null) throw new MapLoadingException("Style object is null");

        if (style.getImage(imageName) == null) {

            Log.e("displayBitmaps","Used the method with an imageName parameter that doesn't match with " +
                    "any Bitmap's ID inside the style document");

        } else {

            // Inserting SymbolOptions into objects
            List<SymbolOptions> symbols = new ArrayList<>();
            for (DataPoint dataPoint : dataPoints) {

                // All markers are defaulted to non-selected upon loading
                selectedMarkers.put(dataPoint.getId(), "false");

                // Adding the ID to metadata
                JsonObject object = dataPoint.getMetadata();
                object.addProperty("id", dataPoint.getId());

                symbols.add(new SymbolOptions()
                        .withLatLng(new LatLng(dataPoint.getGeometricalPoint().getLatitude(), dataPoint.getGeometricalPoint().getLongitude()))
                        .withData(object)
                        .withDraggable(drawingOptions.isDraggable())
                        .withIconImage(imageName)
                        .withIconSize(scale)
                        .withIconOpacity(1.0f)
                );
            }

            symbolManager.create(symbols);
            symbolManager.setIconAllowOverlap(overlapAllow);
        }
    }
    //endregion

    //region Filled polygon display
    /**
     * Displays a polygon with a filled color using the given points and drawings options; the given
     * id will be used to identify tampering when using the drag notifiers.
     * @param geometricPoints List<Point> defining the points of the polygon
     * @param id String unique identifier of the annotation
     * @param drawingsOptions DrawingsOptions
     */
    public void displayFilledPolygon(@NonNull List<Point> geometricPoints, @NonNull String id, @NonNull DrawingOptions drawingsOptions) {
        if (fillManager == null) throw new MapLoadingException("FillManager object is null - Make sure the initLayerManagers() method has been called during map loading");
        // Only one polygon is kept. All existing fills are removed first, also when the point list
        // is empty.
        fillManager.deleteAll();

        if (geometricPoints.size() == 0) { return; }

        List<LatLng> temp = new ArrayList<>();
        for (Point point : geometricPoints) {
            temp.add(new LatLng(point.getLatitude(), point.getLongitude()));
        }

        // The data holds only the id, so click and drag DataPoints for polygons carry no other
        // metadata.
        JsonObject data = new JsonObject();
        data.addProperty("id", id);

        List<List<LatLng>> polygonPoints = new ArrayList<>();
        // This is a single outer ring. The points are used in the given order, and no closing
        // point is added.
        polygonPoints.add(temp);
        FillOptions options = new FillOptions()
                .withLatLngs(polygonPoints)
                .withData(data)
                .withDraggable(drawingsOptions.isDraggable())
                .withFillColor(colorToRgbaString(drawingsOptions.getMainColor()))
                .withFillOutlineColor(colorToRgbaString(drawingsOptions.getOutlineColor()))
                .withFillOpacity(drawingsOptions.getOpacity());

        fillManager.create(options);
    }
    //endregion

    //region Line display
    /**
     * Displays a single line on the map with the given points and drawings options; the given
     * id will be used to identify tampering when using the drag notifiers.
     * @param mapPoints List<Point> Points to be drawn through the line
     * @param lineID unique ID of the line
     * @param drawingOptions Options of the drawing (see DrawingsOptions class documentation)
     */
    public void displayLine(@NonNull List<Point> mapPoints, @NonNull String lineID, @NonNull DrawingOptions drawingOptions) {
        if (lineManager == null) throw new MapLoadingException("LineManager object is null - Make sure the initLayerManagers() method has been called during map loading");
        // Only one line is kept. All existing lines are removed first, also when the point list is
        // empty.
        lineManager.deleteAll();

        // Empty list of geographic points
        if ( mapPoints.size() == 0) { return; }

        // Converts points to Mapbox type
        List<LatLng> localLatLngList = new ArrayList<>();
        for (Point point: mapPoints) {
            localLatLngList.add(new LatLng(point.getLatitude(), point.getLongitude()));
        }

        JsonObject data = new JsonObject();
        data.addProperty("id", lineID);

        LineOptions lineOptions = new LineOptions()
                .withLatLngs(localLatLngList)
                .withData(data)
                .withDraggable(drawingOptions.isDraggable())
                .withLineColor(colorToRgbaString(drawingOptions.getMainColor()))
                .withLineWidth(drawingOptions.getWidth())
                .withLineOpacity(drawingOptions.getOpacity());

        lineManager.create(lineOptions);
    }
    //endregion

    //region Circles Display
    /**
     * Displays in the view all points in the mapPoints list as individual circles with the associated
     * drawings options.
     * @param mapPoints List<Point> Points to place the Circles on the map
     * @param drawingsOptions DrawingsOptions
     */
    public void displayCircles(@NonNull List<DataPoint> mapPoints, @NonNull DrawingOptions drawingsOptions) {
        if (circleManager == null) throw new MapLoadingException("CircleManager object is null - Make sure the initLayerManagers() method has been called during map loading");
        // All circles are replaced, and an empty list leaves none. The stroke width comes from
        // DrawingOptions.getWidth().
        circleManager.deleteAll();

        if (mapPoints.size() == 0) { return; }
        circleManager.deleteAll();

        List<CircleOptions> circles = new ArrayList<>();
        for (DataPoint point: mapPoints) {
            JsonObject object = point.getMetadata();
            object.addProperty("id", point.getId());

            circles.add(new CircleOptions()
                    .withLatLng(new LatLng(point.getGeometricalPoint().getLatitude(), point.getGeometricalPoint().getLongitude()))
                    .withData(object)
                    .withDraggable(drawingsOptions.isDraggable())
                    .withCircleColor(colorToRgbaString(drawingsOptions.getMainColor()))
                    .withCircleRadius(drawingsOptions.getRadius())
                    .withCircleOpacity(drawingsOptions.getOpacity())
                    .withCircleStrokeColor(colorToRgbaString(drawingsOptions.getOutlineColor()))
                    .withCircleStrokeWidth(drawingsOptions.getWidth())
            );
        }

        circleManager.create(circles);
    }
    //endregion

    //endregion

    //region Layer Filling, Clustering and Highlighting
    /**
     * Changes the filling properties of a single layer given the layer ID, a fill color and a
     * fill opacity. The fill pattern of the layer is removed.
     * @param layerID ID property of the targeted layer
     * @param fillColor Color of the fill - Can be Null
     */
    public void highlightLayer (@NonNull String layerID, @Nullable String fillColor, @Nullable Float fillOpacity) {
        if (this.mapboxMap == null) throw new MapLoadingException("MapboxMap object is null");
        Style mapStyle = this.mapboxMap.getStyle();
        if (mapStyle == null) throw new MapLoadingException("Style object is null");

        Layer layer = mapStyle.getLayer(layerID);
        Objects.requireNonNull(layer, "No layer was found with the given layerID parameter");

        // The pattern is cleared first because fill-pattern takes precedence over fill-color in
        // the style specification. The new colour would not show while a pattern is set.
        layer.setProperties(
                fillPattern((String) null),
                fillColor(fillColor),
                fillOpacity(fillOpacity));
    }

    /**
     * Alternative to the highlightLayer() method, focused on a fill layer with a pattern, this method sets
     * the given pattern as the layer's fill pattern and sets its opacity to the given value
     * @param layerID ID property of the targeted layer
     * @param pattern Name of the fill-pattern to use
     */
    public void setLayerFillPattern (@NonNull String layerID, @NonNull String pattern, float opacity) {
        if (this.mapboxMap == null) throw new MapLoadingException("MapboxMap object is null");
        Style mapStyle = this.mapboxMap.getStyle();
        if (mapStyle == null) throw new MapLoadingException("Style object is null");

        Layer layer = mapStyle.getLayer(layerID);
        Objects.requireNonNull(layer, "No layer was found with the given layerID parameter");

        // Unlike highlightLayer, this leaves fill-color as it is. The pattern covers it while set.
        layer.setProperties(
                fillPattern(pattern),
                fillOpacity(opacity)
        );
    }

    /**
     * Fetches all features associated with the circle manager and converts them into a GeoJSON
     * source with clustering properties. The source is not added to the map and no layer is built.
     * @param annotationType String POLYGON, BITMAP, LINE OR CIRCLE
     * @return null
     */
    public SymbolLayer addClusterLayer(@NonNull String annotationType) {
        if (annotationType.equalsIgnoreCase("CIRCLE")) {
            // Defining FeatureCollection from associated annotations

            FeatureCollection geojson = getFeaturesWithPropertyFromAnnotationManager("CIRCLE", "id");

            // Adding the GeoJSON source with clustering specifications
            GeoJsonSource cluster = new GeoJsonSource("circles-source",
                    geojson,
                    new GeoJsonOptions()
                            .withCluster(true)
                            .withClusterMaxZoom(14)
                            .withClusterRadius(50)
            );
        }

        return null;
    }

    /**
     * Fetches all features associated with a manager (annotation type), converts them into a GeoJSON
     * source holding the given property, and adds a SymbolLayer displaying the value of that property
     * as text.
     * @param annotationType String BITMAP OR CIRCLE
     * @param propertyName Name of the data property to display
     */
    public void addTextOverlayLayer (@NonNull String annotationType, @NonNull String propertyName) {
        if (mapboxMap == null) throw new MapLoadingException("MapboxMap object is null");
        if (mapboxMap.getStyle() == null) throw new MapLoadingException("Style object is null");

        Style mapStyle = mapboxMap.getStyle();

        Layer layerForCircles = mapStyle.getLayer("symbol-layer-from-circles-id");
        Source sourceForCircles = mapStyle.getSource("source-from-circles-id");
        // Both overlays are removed whatever type is requested, so at most one text overlay exists
        // at a time. An unsupported type still removes them before logging.
        if (layerForCircles != null) {
            // Each layer is removed before its source because a source still used by a layer
            // cannot be removed.
            mapStyle.removeLayer(layerForCircles);
        }
        if (sourceForCircles != null) {
            mapStyle.removeSource(sourceForCircles);
        }

        Layer layerForSymbols = mapStyle.getLayer("symbol-layer-from-symbols-id");
        Source sourceForSymbols = mapStyle.getSource("source-from-symbols-id");
        if (layerForSymbols != null) {
            mapStyle.removeLayer("symbol-layer-from-symbols-id");
        }
        if (sourceForSymbols != null) {
            mapStyle.removeSource("source-from-symbols-id");
        }
        // Defining FeatureCollection from associated annotations
        if (annotationType.equalsIgnoreCase("CIRCLE")) {
            if (circleManager == null) throw new MapLoadingException("CircleManager object is null - Make sure the initLayerManagers() method has been called during map loading");
            // The source is a snapshot of the circles at this moment. Circles moved, added or
            // deleted later are not reflected until this method runs again.
            FeatureCollection geojson = getFeaturesWithPropertyFromAnnotationManager(annotationType, propertyName);

            // Adding the GeoJSON source with properties specifications
            GeoJsonSource cluster = null;
            try {
                cluster = new GeoJsonSource("source-from-circles-id", geojson);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Adding the source to the Mapbox Style
            mapStyle.addSource(cluster);

            SymbolLayer symbolLayer = new SymbolLayer("symbol-layer-from-circles-id", "source-from-circles-id");
            symbolLayer.setProperties(
                    textField(
                            Expression.toString(Expression.get(propertyName))
                    ),
                    textSize(12f),
                    textPadding(1f),
                    textColor(Color.BLACK),
                    textIgnorePlacement(true),
                    textAllowOverlap(true),
                    iconAllowOverlap(true),
                    iconIgnorePlacement(true)
            );

            // Adding the layer to the Style object
            mapStyle.addLayer(symbolLayer);
        } else if (annotationType.equalsIgnoreCase("BITMAP")) {
            if (symbolManager == null) throw new MapLoadingException("SymbolManager object is null - Make sure the initLayerManagers() method has been called during map loading");

            FeatureCollection geoJsonSource = getFeaturesWithPropertyFromAnnotationManager(annotationType, propertyName);

            GeoJsonSource source = null;
            try {
                source = new GeoJsonSource("source-from-symbols-id", geoJsonSource);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mapStyle.addSource(source);

            SymbolLayer symbolLayer = new SymbolLayer("symbol-layer-from-symbols-id", "source-from-symbols-id");
            symbolLayer.setProperties(
                    textField(Expression.toString(Expression.get(propertyName))),
                    textSize(12f),
                    textPadding(1f),
                    textColor(Color.BLACK),
                    textIgnorePlacement(true),
                    textAllowOverlap(true));

            mapStyle.addLayer(symbolLayer);
        } else {
            Log.e("addTextOverlayLayer","Annotation type corresponds to none of the required types, " +
                    "please refer to the documentation for correct usage of the API");
        }
    }
    //endregion

    //region Annotations and Map manipulations

    //region Annotation Layer Manipulations
    /**
     * Returns the value of the "zoneID" property of a rendered feature located around the given point
     * @param point Geographic position of the wanted point (provides necessary geographical coordinates)
     * @return Value of the "zoneID" property of the current clicked-on layer
     */
    public String getZoneLayerID(@NonNull Point point) {
        String val;
        try {
            // Any failure, an unloaded map included, is swallowed and yields null.
            val = getPropertyValueOnClickedLayer(point, "zoneID");
        } catch (Exception e) {
            e.printStackTrace();
            val = null;
        }

        return val;
    }

    /**
     * Animates the color of a fill layer (restricting the layerID object to Fill layers)
     * Important note : the fill pattern of the layer is removed before animating its color.
     * For a fill layer using a pattern, see animateFillLayerPatternOpacity for an alternative fill
     * animation method
     * @param layerID ID property of the Fill type layer to animate, provided by the Style object
     * @param animator ValueAnimator instance that enables the animation activation
     */
    public void animateFillLayerColor (@NonNull String layerID, @NonNull ValueAnimator animator) throws NullPointerException {
        if (mapboxMap == null) throw new MapLoadingException("MapboxMap object is null");
        if (mapboxMap.getStyle() == null) throw new MapLoadingException("Style object is null");

        Layer layer = mapboxMap.getStyle().getLayer(layerID);
        Objects.requireNonNull(layer, "No layer was found with the given layerID parameter");

        layer.setProperties(fillPattern((String) null));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                // The layer is looked up again on every frame because a style swap can remove it
                // mid-animation. When it is gone, the animation is cancelled.
                if (layerExists(layerID)) {
                    // The animator must yield Integer colour values, as ValueAnimator.ofArgb does,
                    // and the layer must be a fill layer. Opacity is forced to 0.5 on every frame.
                    mapboxMap.getStyle().getLayer(layerID).setProperties(fillOpacity(0.5f), fillColor((int) animation.getAnimatedValue()));
                } else {
                    animation.cancel();
                    Log.e("animateFillLayerColor","onAnimationUpdate was called on a non-existing layer, as a result the animator has been canceled");
                }
            }
        });

        animator.addListener(new ValueAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (layerExists(layerID)) {
                    // The finished listener is notified only when the layer still exists at the
                    // end of the animation.
                    if (onMapFillLayerColorAnimationFinishedListener != null) {
                        onMapFillLayerColorAnimationFinishedListener.onMapFillLayerColorAnimationFinished(layerID);
                    }
                } else {
                    animator.cancel();
                    Log.e("animateFillLayerColor","onAnimationEnd was called on a non-existing layer, as a result the animator has been canceled");
                }

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        animator.start();
    }

    /**
     * Alternative method to animateFillLayerColor() for layer using a fill pattern.
     * Given a fill pattern, the method animates the layer's fill opacity (which is reset to 0 when
     * the animation ends)
     * @param layerID layer to animate the pattern fill of
     * @param pattern Name of the pattern to use on the layer when animating
     * @param animator ValueAnimator associated with the animation
     */
    public void animateFillLayerPatternOpacity(String layerID, String pattern, ValueAnimator animator) {
        if (mapboxMap == null) throw new MapLoadingException("MapboxMap object is null");
        if (mapboxMap.getStyle() == null) throw new MapLoadingException("Style object is null");

        Layer layer = mapboxMap.getStyle().getLayer(layerID);

        layer.setProperties(fillPattern(pattern));
        Objects.requireNonNull(layer, "No layer was found with the given layerID parameter");
        animator.start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                if (layerExists(layerID)) {
                    // Opacity follows the animated fraction, 0 to 1 over the duration, whatever
                    // values the animator was built with.
                    mapboxMap.getStyle().getLayer(layerID).setProperties(fillOpacity(animation.getAnimatedFraction()));
                } else {
                    animation.cancel();
                }
            }
        });

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (layerExists(layerID)) {
                    mapboxMap.getStyle().getLayer(layerID).setProperties(fillOpacity(0f));
                } else {
                    animator.cancel();
                    Log.e("animateFillLayerPattern","onAnimationEnd was called on a non-existing layer, as a result the animator has been canceled");
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animator.start();
    }

    //endregion

    //region Animation methods
    /**
     * Animates the value of a property of type Text inside a displayed layer.
     * As for now, the list of supported properties is the following :
     *  - textOffset
     * Important notes for textOffset :
     *  - First value controls the distance along the horizontal axis from the text anchor,
     *  - Second value controls the distance along the vertical axis (negative values
     *      values indicate up - in the screen coordinate system)
     *  - A value of (0, 1) displays the text one em below its anchor
     * @param layerID ID of the text layer to be animated
     * @param opening boolean describing whether the text must be opened or closed
     * @param animator ValueAnimator object describing the parameters of the animation
     */
    public void animateTextLayer (@NonNull String layerID, boolean opening, @NonNull ValueAnimator animator) {
        if (mapboxMap == null) throw new MapLoadingException("MapboxMap object is null");
        if (mapboxMap.getStyle() == null) throw new MapLoadingException("Style object is null");

        Layer layer = mapboxMap.getStyle().getLayer(layerID);
        Objects.requireNonNull(layer, "No layer was found with the given layerID parameter");
        Objects.requireNonNull(animator, "Null ValueAnimator object was given as a parameter");

        // Text may overlap other labels only while opening.
        layer.setProperties(textAllowOverlap(opening));
        animator.start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                if (layerExists(layerID)) {
                    // The animator must yield Float values, used as the vertical text offset in
                    // ems, with the horizontal offset fixed at 0. For example, ofFloat(0f, 1.5f)
                    // slides the text from its anchor to 1.5 em below it.
                    mapboxMap.getStyle().getLayer(layerID).setProperties(textOffset(new Float[]{0f, (Float) animation.getAnimatedValue()} ));
                } else {
                    animator.cancel();
                    Log.e("animateTextLayer","onAnimationUpdate was called on a non-existing layer, as a result the animator has been canceled");
                }
            }
        });
    }
    //endregion

    //region Annotation Manipulation
    /**
     * Animates one annotation with two possible animations at the same time : the graphic scale
     * of the annotation ("SIZE") or the visual opacity of it ("OPACITY"); which will be used is indicated through the
     * proprertiesToAnimate array list indicating the name of a property to be animated
     * @param proprertiesToAnimate List of properties (listed above)
     * @param annotationID String ID of the annotation to be animated
     * @param annotationType String type of the animated annotation (CIRCLE, BITMAP)
     * @param animator ValueAnimator object describing the parameters of the animation
     */
    public void animateAnnotation(@NonNull List<String> proprertiesToAnimate, @NonNull String annotationID, @NonNull String annotationType, @NonNull ValueAnimator animator) {
        if (annotationType.equalsIgnoreCase("CIRCLE")) {
            if (circleManager == null) throw new MapLoadingException("CircleManager object is null");
            try {
                Circle circleToAnimate = (Circle) getAnnotationById(annotationID, annotationType);
                // The radius, opacity and position are captured once, before any frame, and are
                // the values restored when the animation ends.
                float kCircleRadius = circleToAnimate.getCircleRadius();
                float kCircleOpacity = circleToAnimate.getCircleOpacity();
                LatLng kCirclePosition = circleToAnimate.getLatLng();
                animator.start();
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                        try {
                            // The circle is fetched by ID on every frame, so a deleted or replaced
                            // annotation ends in a caught exception instead of an update to a
                            // stale object.
                            Circle circle = (Circle) getAnnotationById(annotationID, annotationType);
                            // SIZE adds the animated value to the captured radius: a radius of 8
                            // with an animated value of 4 gives 12. OPACITY follows the animated
                            // fraction, from 0 to 1.
                            if (proprertiesToAnimate.contains("SIZE")) { circle.setCircleRadius(new Float(kCircleRadius + (Float)(animation.getAnimatedValue())));}
                            if (proprertiesToAnimate.contains("OPACITY")) { circle.setCircleOpacity(animation.getAnimatedFraction()); }
                            circleManager.update(circle);
                        } catch (Exception e) {
                            Log.e("DEBUG", "ON UPDATE CAN'T FIND THE ANNOTATION ANYMORE");
                            e.printStackTrace();
                        }
                    }
                });

                animator.addListener(new ValueAnimator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        try {
                            Circle circle = (Circle) getAnnotationById(annotationID, annotationType);
                            // This restores the captured opacity, position and radius, so the
                            // circle ends as it started.
                            circle.setCircleOpacity(kCircleOpacity);
                            circle.setLatLng(kCirclePosition);
                            circle.setCircleRadius(kCircleRadius);
                            circleManager.update(circle);
                        } catch (Exception e) {
                            Log.e("DEBUG", "OnAnimationEnd didn't update the annotation because it doesn't exist within the style anymore");
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (annotationType.equalsIgnoreCase("BITMAP")) {
            if (symbolManager == null) throw new MapLoadingException("SymbolManager object is null");

            try {
                Symbol symbolToAnimate = (Symbol) getAnnotationById(annotationID, annotationType);
                // The icon size and opacity are captured before any frame and are restored at the
                // end.
                float kSymbolSize = symbolToAnimate.getIconSize();
                float kSymbolOpacity = symbolToAnimate.getIconOpacity();

                animator.start();

                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                        try {
                            Log.e("DEBUG", "INSIDE onAnimationUpdate");
                            Symbol symbol = (Symbol) getAnnotationById(annotationID, annotationType);
                            // For symbols, SIZE uses the animated value itself as the icon scale,
                            // not as an offset as for circles. ofFloat(1f, 2f) grows the icon from
                            // its original to double size.
                            if (proprertiesToAnimate.contains("SIZE")) { symbol.setIconSize(new Float ( (Float) animation.getAnimatedValue()));}
                            if (proprertiesToAnimate.contains("OPACITY")) { symbol.setIconOpacity(animation.getAnimatedFraction()); }
                            symbolManager.update(symbol);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A failed lookup cancels the animation, which stops further frames
                            // for this symbol.
                            animator.cancel();
                        }
                    }
                });

                animator.addListener(new ValueAnimator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        try {
                            Symbol symbol = (Symbol) getAnnotationById(annotationID, annotationType);
                            // This restores the captured opacity and size whether or not SIZE or
                            // OPACITY was animated.
                            symbol.setIconOpacity(kSymbolOpacity);
                            symbol.setIconSize(kSymbolSize);
                            symbolManager.update(symbol);
                        } catch (Exception e) {
                            Log.e("DEBUG", "OnAnimationEnd didn't update the annotation because it doesn't exist within the style anymore");
                            e.printStackTrace();
                            animator.cancel();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            Log.e("animateAnnotation","Annotation type corresponds to none of the required types, " +
                    "please refer to the documentation for correct usage of the API");
        }
    }
    //endregion

    //region Camera Animation Methods

    /**
     * Animates the camera over a stated amount of time towards the given cameraTarget, with a zoom
     * of 20, a bearing of 180 and a tilt of 30
     * @param cameraTarget Geographic position point on which to focus the camera
     * @param animationDuration Time in milliseconds of the animation
     */
    public void animateCameraPosition(@NonNull Point cameraTarget, int animationDuration) {
        if (mapboxMap == null) throw new MapLoadingException("MapboxMap object is null");

        CameraPosition position = new CameraPosition.Builder()
                .target(new LatLng(cameraTarget.getLatitude(), cameraTarget.getLongitude()))
                .zoom(20) // Sets the zoom
                .bearing(180) // Rotate the camera
                .tilt(30) // Set the camera tilt
                .build(); // Creates a CameraPosition from the builder

        mapboxMap.animateCamera(CameraUpdateFactory
                .newCameraPosition(position), animationDuration);
    }
    //endregion

    //endregion

    //region Annotation user-interaction animations
    /**
     * Method associated with the custom user-interaction created by simple click on specific points
     * @param markerID Name of the marker that was clicked (the ID is the only identifier to get the marker)
     */
    public void selectMarkerAnimation(@NonNull String markerID) {
        ValueAnimator markerAnimator = new ValueAnimator();

        // Selection state is kept as the strings "false" and "true". An unselected marker scales
        // from 1 to 2 and a selected one from 2 to 1, each over 300 ms. Only IDs shown through
        // displayBitmaps have an entry.
        if (selectedMarkers.containsKey(markerID) && (selectedMarkers.get(markerID).equals("false")) ) {
            markerAnimator.setObjectValues(1f, 2f);
            selectedMarkers.put(markerID, "true");
        } else if (selectedMarkers.containsKey(markerID) && (selectedMarkers.get(markerID).equals("true"))) {
            markerAnimator.setObjectValues(2f, 1f);
            selectedMarkers.put(markerID, "false");
        }

        // The symbol to scale is retrieved by its ID among the displayed Symbol annotations

        try {
            // If no symbol carries this ID, the exception is caught and nothing is animated,
            // although the state above has already been flipped.
            Symbol symbol = (Symbol) getAnnotationById(markerID, "BITMAP");
            markerAnimator.setDuration(300);
            markerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(@NonNull ValueAnimator animator) {
                    symbol.setIconSize((float) animator.getAnimatedValue());
                    symbolManager.update(symbol);
                }
            });

            markerAnimator.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //endregion

    //region Map Annotations interactions
    /**
     * Sets the scale of an annotation given its ID
     * @param annotationId ID of the concerned annotation
     * @param annotationType String type of the annotation
     * @param scale Scale of the annotation (1 is default a size)
     */
    public void setAnnotationSize(@NonNull String annotationId, @NonNull String annotationType, float scale) {
        // The meaning of scale depends on the type: circle radius for circles, icon scale factor
        // for symbols (1 is the original size), and width for lines. Polygons have no size.
        if (annotationType.equalsIgnoreCase("CIRCLE")) {
            if (circleManager == null) { throw new MapLoadingException("CircleManager object is null - Make sure the initLayerManagers() method has been called during map loading"); }
            try {
                Circle circle = (Circle) getAnnotationById(annotationId, "CIRCLE");
                circle.setCircleRadius(scale);
                circleManager.update(circle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (annotationType.equalsIgnoreCase("BITMAP")) {
            if (symbolManager == null) { throw new MapLoadingException("SymbolManager object is null - Make sure the initLayerManagers() method has been called during map loading"); }
            try {
                Symbol symbol = (Symbol) getAnnotationById(annotationId, "BITMAP");
                symbol.setIconSize(scale);
                symbolManager.update(symbol);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (annotationType.equalsIgnoreCase("LINE")) {
            if (lineManager == null) {throw new MapLoadingException("LineManager object is null - Make sure the initLayerManagers() method has been called during map loading");}
            try {
                Line line = (Line) getAnnotationById(annotationId, "LINE");
                line.setLineWidth(scale);
                lineManager.update(line);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (annotationType.equalsIgnoreCase("POLYGON")) {

            Log.e("Parameter error","setAnnotationSize() method does not support annotations of type POLYGON, please refer to the code documentation");

        } else {

            Log.e("setAnnotationSize","Annotation type corresponds to none of the required types, " +
                    "please refer to the documentation for correct usage of the API");
        }
    }

    public void setAnnotationOpacity(@NonNull String annotationId, @NonNull String annotationType, float opacity) {
        // Type names are compared case-sensitively here, unlike in setAnnotationSize, so "bitmap"
        // falls through to the error log.
        if (annotationType.equals("BITMAP")) {
            if (symbolManager == null) { throw new MapLoadingException("SymbolManager object is null - Make sure the initLayerManagers() method has been called during map loading"); }
            try {
                Symbol symbol = (Symbol) getAnnotationById(annotationId, "BITMAP");
                symbol.setIconOpacity(opacity);
                symbolManager.update(symbol);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ( annotationType.equals("CIRCLE") ) {
            if (circleManager == null) { throw new MapLoadingException("CircleManager object is null - Make sure the initLayerManagers() method has been called during map loading"); }
            try {
                Circle circle = (Circle) getAnnotationById(annotationId, "CIRCLE");
                circle.setCircleOpacity(opacity);
                circleManager.update(circle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ( annotationType.equals("LINE") )  {
            if (lineManager == null) { throw new MapLoadingException("LineManager object is null - Make sure the initLayerManagers() method has been called during map loading"); }

            try {
                Line line = (Line) getAnnotationById(annotationId, "LINE");
                line.setLineOpacity(opacity);
                lineManager.update(line);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ( annotationType.equals( "POLYGON" ) ) {
            if (fillManager == null) { throw new MapLoadingException("FillManager object is null - Make sure the initLayerManagers() method has been called during map loading"); }

            try {
                Fill fill = (Fill) getAnnotationById(annotationId, "POLYGON");
                fill.setFillOpacity(opacity);
                fillManager.update(fill);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e("setAnnotationOpacity","Annotation type corresponds to none of the required types, " +
                    "please refer to the documentation for correct usage of the API");
        }
    }
    //endregion

    //region Annotation Manipulation
    /**
     * Sets the data property of annotation
     * @param annotationId ID of the annotation to change the data of
     * @param annotationType Type of the annotation to change the data of
     * @param data Data to be added to the annotation
     */
    public void setAnnotationData(@NonNull String annotationId, @NonNull String annotationType, JsonObject data) {
        // The data replaces the old object entirely. It must keep an "id" equal to annotationId,
        // otherwise getAnnotationById can no longer find the annotation and its click and drag
        // listeners throw. Type names are compared case-sensitively here.
        if (annotationType.equals("CIRCLE")) {
            if (circleManager == null) throw new MapLoadingException("CircleManager object is null - Make sure the initLayerManagers() method has been called during map loading");
            try {
                Circle circle = (Circle) getAnnotationById(annotationId, "CIRCLE");
                circle.setData(data); circleManager.update(circle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (annotationType.equals("BITMAP")) {
            if (symbolManager == null) throw new MapLoadingException("SymbolManager object is null - Make sure the initLayerManagers() method has been called during map loading");
            try {
                Symbol symbol = (Symbol) getAnnotationById(annotationId, "BITMAP");
                symbol.setData(data); symbolManager.update(symbol);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (annotationType.equals("LINE")) {
            if (lineManager == null) throw new MapLoadingException("LineManager object is null - Make sure the initLayerManagers() method has been called during map loading");
            try {
                Line line = (Line) getAnnotationById(annotationId, "LINE");
                line.setData(data); lineManager.update(line);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ( annotationType.equals("POLYGON")) {
            if (fillManager == null) throw new MapLoadingException("FillManager object is null - Make sure the initLayerManagers() method has been called during map loading");
            try {
                Fill fill = (Fill) getAnnotationById(annotationId, "POLYGON");
                fill.setData(data); fillManager.update(fill);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e("setAnnotationData","Annotation type corresponds to none of the required types, " +
                    "please refer to the documentation for correct usage of the API");
        }
    }
    //endregion

    //region Symbol annotation manipulations
    /**
     * Sets the Bitmap image of a Symbol annotation to the given new one
     * @param symbolId ID of the Symbol annotation to change the image of
     * @param newImage New image that must be used to replace the current one
     * @param newImageName ID of the new image
     */
    public void setAnnotationImage(@NonNull String symbolId, @NonNull Bitmap newImage, @NonNull String newImageName) {
        if (mapboxMap == null) throw new MapLoadingException("MapboxMap object is null");

        Style mapStyle = mapboxMap.getStyle();
        if (mapStyle == null) throw new MapLoadingException("Style object is null");

        if (symbolManager == null) throw new MapLoadingException("SymboleManager object is null - Make sure the initLayerManagers() method has been called during map loading");

        try {
            Symbol symbol = (Symbol) getAnnotationById(symbolId, "BITMAP");
            // The image is added before the symbol refers to it. Reusing an existing name replaces
            // that image for every symbol using it.
            addImageToStyle(newImage, newImageName);
            symbol.setIconImage(newImageName);
            symbolManager.update(symbol);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the scale of the image of an symbol annotation
     * @param symbolId ID of the annotation
     * @param scale Graphical scale of the image
     */
    public void setAnnotationImageScale (@NonNull String symbolId, float scale) {
        if (mapboxMap == null) throw new MapLoadingException("MapboxMap object is null");

        Style mapStyle = mapboxMap.getStyle();
        if (mapStyle == null) throw new MapLoadingException("Style object is null");

        if (symbolManager == null) throw new MapLoadingException("SymboleManager object is null - Make sure the initLayerManagers() method has been called during map loading");

        try {
            Symbol symbol = (Symbol) getAnnotationById(symbolId, "BITMAP");
            symbol.setIconSize(scale);
            symbolManager.update(symbol);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the displayed image of a symbol
     * Note : The image ID must be associated with a Bitmap object inside of the map's Style object,
     * otherwise the map interpreter won't be able to find the relevant resource
     * @param symbolId ID of the Symbol annotation to change the image of
     * @param imageName ID of the new Bitmap object in the Style
     */
    public void setAnnotationImage (@NonNull String symbolId, @NonNull String imageName) {
        if (mapboxMap == null) throw new MapLoadingException("MapboxMap object is null");
        if (mapboxMap.getStyle() == null) throw new MapLoadingException("Style object is null");
        if (symbolManager == null) throw new MapLoadingException("SymboleManager object is null - Make sure the initLayerManagers() method has been called during map loading");

        try {
            Symbol symbol = (Symbol) getAnnotationById(symbolId, "BITMAP");
            symbol.setIconImage(imageName);
            symbolManager.update(symbol);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides an Annotation image (without affecting the graphical interaction capacity of the annotation)
     * by setting the iconImage property to null, making it invisible without removing it
     * @param symbolId ID of the Symbol annotation to hide
     */
    public void hideAnnotationImage(@NonNull String symbolId) {
        if (mapboxMap == null) throw new MapLoadingException("MapboxMap object is null");
        if (mapboxMap.getStyle() == null) throw new MapLoadingException("Style object is null");
        if (symbolManager == null) throw new MapLoadingException("SymboleManager object is null - Make sure the initLayerManagers() method has been called during map loading");
        try {
            Symbol symbol = (Symbol) getAnnotationById(symbolId, "BITMAP");
            // A null icon image keeps the symbol, its data and its ID in the manager, so it can
            // still be found and shown again with setAnnotationImage.
            symbol.setIconImage(null);
            symbolManager.update(symbol);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //endregion

    //region Bitmap manipulations
    /**
     * Adds an image to the Style object of the map, making it available for manipulation of annotations
     * @param image Image to be added to the Style object
     * @param imageName The name of the image inside the style object
     */
    public void addImageToStyle (@NonNull Bitmap image, @NonNull String imageName) {
        if (mapboxMap == null) throw new MapLoadingException("MapboxMap object is null");
        if (mapboxMap.getStyle() == null) throw new MapLoadingException("Style object is null");

        Style mapStyle = mapboxMap.getStyle();
        mapStyle.addImage(imageName, image);
    }
    //endregion

    //region Layer manipulation
    public List<String> getFeatures(@NonNull Point point) {
        if (mapboxMap == null) throw new MapLoadingException("MapboxMap object is null");
        // Offset of 10 in each cardinal direction from the clicked point's screen location

        LatLng localPoint = new LatLng(point.getLatitude(), point.getLongitude());
        PointF screenPoint = mapboxMap.getProjection().toScreenLocation(localPoint);
        RectF rectF = new RectF(screenPoint.x - 10, screenPoint.y - 10,
                screenPoint.x + 10, screenPoint.y + 10);

        // All features within the Rectangle
        List<Feature> listOfZoneFeatures = mapboxMap.queryRenderedFeatures(rectF);
        // This covers every rendered layer in the same 20 by 20 pixel box, with one GeoJSON string
        // per feature. The list is empty when nothing is rendered there.
        List<String> featuresJSONStrings = new ArrayList<>();

        if (listOfZoneFeatures.size() > 0) {
            for (Feature feature: listOfZoneFeatures) {
                featuresJSONStrings.add(feature.toJson());
            }
        }

        return featuresJSONStrings;
    }

    public List<String> getFeaturesInLayer(@NonNull Point point, String layerID) {
        // Like getFeatures, but only features of layerID inside the 20 by 20 pixel box are
        // returned.
        List<String> featuresJSONStrings = new ArrayList<>();

        if (mapboxMap == null) throw new MapLoadingException("MapboxMap object is null");
        // Offset of 10 in each cardinal direction from the clicked point's screen location

        LatLng localPoint = new LatLng(point.getLatitude(), point.getLongitude());
        PointF screenPoint = mapboxMap.getProjection().toScreenLocation(localPoint);
        RectF rectF = new RectF(screenPoint.x - 10, screenPoint.y - 10,
                screenPoint.x + 10, screenPoint.y + 10);

        // All features within the Rectangle
        List<Feature> listOfZoneFeatures = mapboxMap.queryRenderedFeatures(rectF, layerID);

        if (listOfZoneFeatures.size() > 0) {
            System.out.println("featureList size = " + listOfZoneFeatures.size());
            for (Feature feature: listOfZoneFeatures) {
                featuresJSONStrings.add(feature.toJson());
            }
        }

        return featuresJSONStrings;
    }
    //endregion

    //region Map Manipulations
    public void downloadOfflineMap(@NonNull String regionName, @NonNull DataPoint startPoint, @NonNull DataPoint endPoint) {
        offlineManager = OfflineManager.getInstance(getContext());

        // The two points are opposite corners in either order. The builder takes the box enclosing
        // both.
        LatLngBounds latLngBounds = new LatLngBounds.Builder()
                .include(new LatLng(startPoint.getGeometricalPoint().getLatitude(), startPoint.getGeometricalPoint().getLongitude()))
                .include(new LatLng(endPoint.getGeometricalPoint().getLatitude(), endPoint.getGeometricalPoint().getLongitude()))
                .build();

        // Tiles are fetched for the current floor's style only, from zoom 18 to 22, at this
        // screen's density.
        OfflineTilePyramidRegionDefinition definition = new OfflineTilePyramidRegionDefinition(
                localStyle, // Map localStyle
                latLngBounds,

                18, // Minimum (zoomed out)
                22, // Maximum zoom level

                this.getResources().getDisplayMetrics().density);

        byte[] metadata;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("regionName", regionName);
            String json = jsonObject.toString();
            // The metadata is the JSON object {"regionName": regionName} in UTF-8, or null if
            // encoding failed.
            metadata = json.getBytes("UTF-8");
        } catch (Exception exception) {
            metadata = null;
            Log.e("metadata encode fail %s", exception.getMessage());
        }

        // Create the offline region and launch the download
        offlineManager.createOfflineRegion(definition, metadata,
                new OfflineManager.CreateOfflineRegionCallback() {
                    @Override
                    public void onCreate(OfflineRegion offlineRegion) {
                        // The region is set active right after creation, so downloading starts
                        // without further calls.
                        offlineRegion.setDownloadState(OfflineRegion.STATE_ACTIVE);
                        offlineRegion.setObserver(new OfflineRegion.OfflineRegionObserver() {
                            @Override
                            public void onStatusChanged(OfflineRegionStatus status) {
                                // For example, 150 of 600 required resources gives 25.0.
                                double percentage = status.getRequiredResourceCount() >= 0
                                        ? (100.0 * status.getCompletedResourceCount() / status.getRequiredResourceCount()) :
                                        0.0;

                                Log.e("DEBUG", "OFFLINE REGION DOWNLOAD PERCENTAGE : " + percentage);

                                if (status.isComplete()) {
                                    // Download complete
                                    Log.e("DEBUG", "OFFLINE REGION DOWNLOAD COMPLETED");
                                    return;
                                } else if (status.isRequiredResourceCountPrecise()) {
                                }
                            }

                            @Override
                            public void onError(OfflineRegionError error) {
                                Log.e("onError reason: %s", error.getReason());
                                Log.e("onError message: %s", error.getMessage());
                            }

                            @Override
                            public void mapboxTileCountLimitExceeded(long limit) {
                                Log.e("Tile limit exceeded: %s", Long.toString(limit));
                            }
                        });
                    }

                    @Override
                    public void onError(String error) {
                        Log.e("Error: %s", error);
                    }
                });
    }
    //endregion

    //region Map View Manipulations
    public void setCameraPosition(@NonNull Point focusPoint) {
        if (mapboxMap == null) throw new MapLoadingException("MapboxMap object is null");

        mapboxMap.setCameraPosition(
                new CameraPosition.Builder()
                        .target(new LatLng(focusPoint.getLatitude(), focusPoint.getLongitude()))
                        .build()
        );
    }

    public void setCameraBearing(double bearing) {
        if (mapboxMap == null) throw new MapLoadingException("MapboxMap object is null");

        mapboxMap.moveCamera(
                CameraUpdateFactory.bearingTo(bearing)
        );
    }

    public void setCameraBounds(double latitudeNorth, double longitudeEast, double latitudeSouth, double longitudeWest) {
        if (mapboxMap == null) throw new MapLoadingException("MapboxMap object is null");

        // This limits where the camera target may go, not the visible area. Arguments follow
        // LatLngBounds.from's order of north, east, south, west.
        mapboxMap.setLatLngBoundsForCameraTarget(
                LatLngBounds.from(latitudeNorth, longitudeEast, latitudeSouth, longitudeWest)
        );
    }

    public double getCurrentCameraZoom() {
        if (mapboxMap == null) throw new MapLoadingException("MapboxMap object is null");
        return mapboxMap.getCameraPosition().zoom;
    }

    public void setCameraMinZoom(double zoom) {
        if (mapboxMap == null) throw new MapLoadingException("MapboxMap object is null");

        mapboxMap.setMinZoomPreference(zoom);
    }

    public void setCameraMaxZoom(double zoom) {
        if (mapboxMap == null) throw new MapLoadingException("MapboxMap object is null");

        mapboxMap.setMaxZoomPreference(zoom);
    }

    /**
     * Sets the Mapbox default zoom level change to focus on the given point, if there is only one point
     * given in the list, simply changes the focus on the camera view so the point is available,
     * and centered
     * @param coords Geographic points used to compute the new map view --> Must not be null; nothing is done if empty
     */
    public void resetZoom (@NonNull List<Point> coords) {
        if (coords.isEmpty()) return;
        if (mapboxMap == null) throw new MapLoadingException("MapboxMap object is null");

        List<LatLng> localCoords = new ArrayList<>();
        for (Point coord: coords) {
            localCoords.add(new LatLng(coord.getLatitude(), coord.getLongitude()));
        }

        // A single point only recentres the camera at the current zoom. Two or more fit the camera
        // to their bounds, with 200 pixels of padding on each side.
        CameraUpdate focusPoint = (localCoords.size() == 1) ?
                CameraUpdateFactory.newLatLng(localCoords.get(0)) :
                CameraUpdateFactory.newLatLngBounds(new LatLngBounds.Builder().includes(localCoords).build(), 200);

        mapboxMap.moveCamera(focusPoint);
    }

    /**
     * Sets the current camera zoom of the view
     * @param zoomLevel Value between minZoomLevel and maxZoomLevel
     */
    public void setZoomLevel (double zoomLevel) {
        if (mapboxMap == null) throw new MapLoadingException("MapboxMap object is null");

        mapboxMap.moveCamera(
                CameraUpdateFactory.zoomTo(zoomLevel)
        );
    }

    /**
     * Sets the tilt property of the map camera
     * @param tilt Value between 0 to 60 (angle relatif à l'horizontale)
     */
    public void setTilt(double tilt) {
        if (mapboxMap == null) throw new MapLoadingException("MapboxMap object is null");
        mapboxMap.moveCamera(CameraUpdateFactory.tiltTo(tilt));
    }

    /**
     * If not overwritten, the GPS tag of the user will be visible on the map as a plain dot
     * @return GPS point of the user
     * @throws SecurityException denied permissions
     */
    public Point getGPSLocation() throws SecurityException {
        LocationComponent locationComponent = mapboxMap.getLocationComponent();
        if (locationComponent != null) {
            // This activates the component on every call, so the permission must already be
            // granted. The last known location stays null until a first fix arrives.
            enableLocation(mapboxMap.getStyle(), locationComponentMainColor, locationComponentOutlineColor);
            Location location = locationComponent.getLastKnownLocation();
            if (location == null) return null;
            return new Point(location.getLatitude(), location.getLongitude());
        }

        return null;
    }

    /**
     * Activates or deactivates the location component, depending on the passed boolean
     * @param enabled whether the location component must be active or not
     * @throws SecurityException denied permissions
     */
    public void setGPSLocationEnabled(boolean enabled) throws SecurityException {
        if (enabled) {
            // Enabling only asks for the permission. The component is activated later in
            // onRequestPermissionsResult, and only when the permission is granted.
            // Fragment.requestPermissions routes the answer to this fragment.
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSIONS_REQUEST_DEVICE_LOCATION);
        } else {
            if (mapboxMap == null) throw new MapLoadingException("MapboxMap Object is null");

            LocationComponent locationComponent = mapboxMap.getLocationComponent();
            if (locationComponent != null) {
                locationComponent.setLocationComponentEnabled(false);
                isEnabledLocationComponent = false;
            }
        }


    }

    /**
     * Sets the colors of the location icon and its outline
     * @param color main color
     * @param outlineColor color surrounding the main colored circle
     */
    public void setGPSLocationComponentColors(int color, int outlineColor) {
        this.locationComponentMainColor = color;
        // The colours take effect at the next enableLocation call, not on a component that is
        // already active.
        this.locationComponentOutlineColor = outlineColor;
    }

    /**
     * Enables or disables the compass on the map
     * @return whether it is enabled or not
     * @throws NullPointerException Mapbox was not initialized
     */
    @SuppressWarnings("UnusedReturnValue")
    public boolean setCompassEnabled() throws NullPointerException {
        if (this.mapboxMap == null) { throw new MapLoadingException("MapboxMap object is null"); }
        // Each call flips the current setting rather than taking a value, and returns the new
        // state. If the compass is shown, a call hides it and returns false. The other gesture
        // toggles below follow the same pattern.
        boolean isEnabled = this.mapboxMap.getUiSettings().isCompassEnabled();
        this.mapboxMap.getUiSettings().setCompassEnabled(!isEnabled);
        return !isEnabled;
    }

    public void setCompassImage(Drawable drawable) throws NullPointerException {
        if (this.mapboxMap == null) { throw new MapLoadingException("MapboxMap object is null"); }
        this.mapboxMap.getUiSettings().isCompassEnabled();
        this.mapboxMap.getUiSettings().setCompassImage(drawable);
    }

    /**
     * Enables or disables rotation gestures on the map
     * @return whether they are enabled or not
     * @throws NullPointerException Mapbox was not initialized
     */
    public boolean setRotateGesturesEnabled() throws NullPointerException {
        if (this.mapboxMap == null) { throw new MapLoadingException("MapboxMap object is null"); }
        boolean isEnabled = this.mapboxMap.getUiSettings().isRotateGesturesEnabled();
        this.mapboxMap.getUiSettings().setRotateGesturesEnabled(!isEnabled);
        return !isEnabled;
    }

    /**
     * Enables or disables zoom gestures on the map
     * @return whether they are enabled or not
     * @throws NullPointerException Mapbox was not initialized
     */
    public boolean setZoomGesturesEnabled() throws NullPointerException {
        if (this.mapboxMap == null) { throw new MapLoadingException("MapboxMap object is null"); }
        boolean isEnabled = this.mapboxMap.getUiSettings().isZoomGesturesEnabled();
        this.mapboxMap.getUiSettings().setZoomGesturesEnabled(!isEnabled);
        return !isEnabled;
    }

    /**
     * Enables or disables double tap gestures on the map
     * Important Note : must be disabled in order for other clicked listeners methods to be recognized
     * @return whether they are enabled or not
     * @throws NullPointerException Mapbox was not initialized
     */
    public boolean setDoubleTapGesturesEnabled() throws NullPointerException {
        if (this.mapboxMap == null) { throw new MapLoadingException("MapboxMap object is null"); }
        boolean isEnabled = this.mapboxMap.getUiSettings().isDoubleTapGesturesEnabled();
        this.mapboxMap.getUiSettings().setDoubleTapGesturesEnabled(!isEnabled);
        return !isEnabled;
    }

    /**
     * Enables or disables deselecting markers on a tap event
     * @return whether they are enabled or not
     * @throws NullPointerException Mapbox was not initialized
     */
    public boolean setDeselectMarkerOnTap() throws NullPointerException {
        if (this.mapboxMap == null) { throw new MapLoadingException("MapboxMap object is null"); }
        boolean isEnabled = this.mapboxMap.getUiSettings().isDeselectMarkersOnTap();
        this.mapboxMap.getUiSettings().setDeselectMarkersOnTap(!isEnabled);
        return !isEnabled;
    }

    /**
     * Enables or disables tilt gestures on the map
     * @return whether they are enabled or not
     * @throws NullPointerException Mapbox was not initialized
     */
    public boolean setTiltGesturesEnabled() throws NullPointerException {
        if (this.mapboxMap == null) { throw new MapLoadingException("MapboxMap object is null"); }
        boolean isEnabled = this.mapboxMap.getUiSettings().isTiltGesturesEnabled();
        this.mapboxMap.getUiSettings().setTiltGesturesEnabled(!isEnabled);
        return !isEnabled;
    }

    /**
     * Enables or disables scroll gestures on the map
     * @return whether they are enabled or not
     * @throws NullPointerException Mapbox was not initialized
     */
    public boolean setScrollGesturesEnabled() throws NullPointerException {
        if (this.mapboxMap == null) { throw new MapLoadingException("MapboxMap object is null"); }
        boolean isEnabled = this.mapboxMap.getUiSettings().isScrollGesturesEnabled();
        this.mapboxMap.getUiSettings().setScrollGesturesEnabled(!isEnabled);
        return !isEnabled;
    }
    //endregion

    //region Floor selector Manipulations
    public void setCenterUserPositionButtonVisible(boolean value) {
        if (value) getCenterUserPositionButton().show();
        else getCenterUserPositionButton().hide();
    }

    public void setCenterUserPositionButtonColor(int color) {
        getCenterUserPositionButton().setBackgroundTintList(ColorStateList.valueOf(color));
    }

    public void setCenterUserPositionButtonImage(int rsc) {
        getCenterUserPositionButton().setImageResource(rsc);
    }

    public FloatingActionButton getCenterUserPositionButton() {
        // This returns null before onCreateView, so the three button setters above throw
        // NullPointerException if called that early.
        if (rootView == null) { return null; }
        return rootView.findViewById(R.id.map_center_user_position_button);
    }
    //endregion

    //region Floor selector high-level Manipulations
    /**
     * Replaces the FloorSelector object by a new type of floor selector, with any kind of design
     * @param customFloorSelector New floor selector object of class FloorSelector
     * @param layoutParams layout parameters used for the placement of the custom floor selector
     */
    public void setCustomFloorSelector(FloorSelector customFloorSelector, FrameLayout.LayoutParams layoutParams) {
        // Hides the actual floor selector
        floorSelector.setVisibility(View.GONE);

        // The old selector is only hidden, not removed. The new one gets no listener and no init()
        // call here, although setDisplayedFloor still calls applySelectedMode on it.
        floorSelector = customFloorSelector;
        FrameLayout frameLayout = rootView.findViewById(R.id.map_floor_selector_custom);
        frameLayout.addView(floorSelector, layoutParams);
    }

    /**
     * Returns the current floor selector displayed in the map view
     * @return FloorSelector floor selector
     */
    public FloorSelector getFloorSelector() {
        return floorSelector;
    }
    //endregion

    //region OnClickedListener interfaces
    public interface OnMapClickedListener {
        void onMapClicked(Point point);
    }

    public interface OnMapLongClickedListener {
        void onMapLongClicked(Point point);
    }

    public interface OnMapCircleClickedListener {
        void onMapCircleClicked(DataPoint dataPoint);
    }

    public interface OnMapCircleLongClickedListener {
        void onMapCircleLongClicked(DataPoint dataPoint);
    }

    public interface OnMapBitmapClickedListener {
        void onMapBitmapClicked(DataPoint dataPoint);
    }

    public interface OnMapBitmapLongClickedListener {
        void onMapBitmapLongClicked(DataPoint dataPoint);
    }

    public interface OnMapFilledPolygonClickedListener {
        void onMapFilledPolygonClicked(DataPoint dataPoint);
    }

    public interface OnMapFilledPolygonLongClickedListener {
        void onMapFilledPolygonLongClicked(DataPoint dataPoint);
    }

    public interface OnMapLinePolygonClickedListener {
        void onMapLinePolygonClicked(DataPoint dataPoint);
    }

    public interface OnMapLinePolygonLongClickedListener {
        void onMapLinePolygonLongClicked(DataPoint dataPoint);
    }
    //endregion

    //region OnDragListener interface
    public interface OnMapAnnotationDragFinishedListener {
        void onMapAnnotationDragFinished(DataPoint dataPoint);
        /**
         * Circles and symbols report through the single-point method. Polygons and lines report
         * through the list method, with one DataPoint per vertex.
         */
        void onMapAnnotationsDragFinished(List<DataPoint> dataPoints);
    }

    public interface OnMapAnnotationDragStartedListener {
        void onMapAnnotationDragStarted(DataPoint dataPoint);
        void onMapAnnotationsDragStarted(List<DataPoint> dataPoints);
    }
    //endregion

    //region Other Listeners interfaces
    public interface OnMapFloorChangedListener {
        /**
         * Receives the floor passed to setDisplayedFloor, including floors chosen through the
         * selector.
         */
        void onMapFloorChanged (int currentDisplayedFloor);
    }
    //endregion

    public interface OnDidFinishLoadingStyleListener {
        /**
         * This is called after each style load, once the managers are rebuilt. Registering it is
         * also what enables that rebuild.
         */
        void onDidFinishLoadingStyle();
    }

    public interface OnMapLoadedListener {
        /**
         * This is called for the initial style only, after the managers are built.
         */
        void onMapLoaded();
    }

    // Interface implemented by the user interested in centering on the user's location
    public interface OnMapCenterUserPositionButtonClickedListener {
        void onMapCenterUserPositionButtonClicked();
    }

    // Interface implemented by the user interested in being notified
    // after the end of a custom animations on a specific layer
    public interface OnMapFillLayerColorAnimationFinishedListener {
        /**
         * Receives the layerID given to animateFillLayerColor, the only method that notifies this
         * listener.
         */
        void onMapFillLayerColorAnimationFinished(String layerId);
    }

    public interface OnMapCameraMovedListener {
        /**
         * Arguments arrive as zoom, camera centre, bearing and tilt, in that order.
         */
        void onMapCameraMoved(double zoom, Point origin, double direction, double incline);
    }
}
