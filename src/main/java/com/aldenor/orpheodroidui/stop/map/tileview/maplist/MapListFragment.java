/*
 * Shows a stop map inside a layout with a sliding-up list panel, and ties marker taps and zone
 * triggers from a bound TriggeringService to marker states, panel content and map centering.
 * Triggers are replayed through consumeInitialTrigger when the map loads, on resume and when the
 * service connects; it reuses lastTriggerId or else takes the last stop the binder reports as
 * triggered. The autoFollow flag decides whether a trigger recenters the map and opens its stop.
 * Tapping a marker other than the triggered one, or picking a floor, turns it off, and the center
 * button turns it back on. markerClicked and markerTriggered together decide each marker's visual
 * state.
 */
package com.aldenor.orpheodroidui.stop.map.tileview.maplist;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager;
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidmodel.tourml.Asset;
import com.aldenor.orpheodroidmodel.tourml.AssetRef;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.stop.map.Marker;
import com.aldenor.orpheodroidui.stop.map.MarkerState;
import com.aldenor.orpheodroidui.stop.map.mapbox.MapSlidingUpPanel;
import com.aldenor.orpheodroidui.stop.map.tileview.StopMapFragment;
import com.aldenor.orpheodroidui.triggering.service.TriggeringService;
import com.aldenor.orpheodroidutils.ImageFactory;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MapListFragment extends StopMapFragment implements SlidingUpPanelLayout.PanelSlideListener, ServiceConnection {

    private static final Logger LOG = LoggerFactory.getLogger(MapListFragment.class);

    protected MapSlidingUpPanel slidingPanelContent;
    /**
     * Set to 5dp in pixels in onViewCreated; moveUp adds it as the bottom margin, so it is the
     * full margin when the panel is collapsed.
     */
    private int floorSelectorDefaultBottomMargin;
    protected View centerUserButton;
    public Marker markerClicked = null;
    public Marker markerTriggered = null;
    /**
     * Zone id of the trigger currently matched. trigger() clears it first and sets it again only
     * on a match; while it is null the center button stays hidden.
     */
    protected String lastTriggerId;
    protected boolean autoFollow = true;
    /**
     * When true, a matched trigger also selects its marker and shows its stop in the panel.
     * Tapping a marker other than the triggered one sets it false; a trigger sets it true again
     * when the tapped marker is the triggered one or autoFollow is on.
     */
    public boolean updateViewPagerWhenTriggeringBle = true;
    private TriggeringService.TriggeringBinder triggeringBinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass view is the map itself; it is nested below into the mapview_layout
        // container of map_list, under the sliding panel.
        ViewGroup rootView = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.map_list, container, false);

        // The field is assigned inline so that moveUp, onMarkerClicked and trigger can reach the
        // panel later.
        initSlidingUpPanel((MapSlidingUpPanel) (slidingPanelContent = view.findViewById(R.id.list_sliding_content)), view);

        RelativeLayout r = view.findViewById(R.id.mapview_layout);
        r.addView(rootView);

        return view;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 5dp is converted to pixels here because layout margins are set in pixels.
        floorSelectorDefaultBottomMargin = (int) ImageFactory.convertDpToPixel(view.getContext(), 5);

        setupCenterUserButton(view);

    }

    @Override
    public void onResume() {
        LOG.debug("onResume()");
        super.onResume();

        updateStateMarkers();
        // Markers are reset to their current states before the pending trigger is replayed after
        // returning to the screen.
        consumeInitialTrigger();

    }

    @Override
    public void onAttach(Context context) {
        LOG.debug("onAttach()");

        super.onAttach(context);

        // BIND_AUTO_CREATE starts the service if needed, and the binder arrives later in
        // onServiceConnected. Binding uses the given context, while onDetach unbinds through the
        // activity.
        context.bindService(new Intent(getContext(), TriggeringService.class), this, Context.BIND_AUTO_CREATE);

    }

    @Override
    public void onDetach() {
        LOG.debug("onDetach()");

        // unbindService throws when this connection is not registered. Any exception is swallowed
        // so that super.onDetach still runs.
        try {


            if (getActivity() != null) {
                getActivity().unbindService(this);
            }

        } catch (Exception e) {
            //ignore
        }

        super.onDetach();

    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        // slideOffset goes from 0 (collapsed) to 1 (expanded), so the floor selector and the
        // center button rise together with the panel.
        moveUp(floorSelector, slideOffset);
        moveUp(centerUserButton, slideOffset);
    }

    @Override
    public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {

    }

    @Override
    protected void onMapLoaded() {

        LOG.debug("onMapLoaded()");

        for (Marker marker : markers) {
            // The clicked view is the marker itself, which is why it is cast back to Marker.
            marker.setOnClickListener(view -> onMarkerClicked((Marker) view));
        }

        // Markers exist only after the map has loaded, so a trigger that arrived earlier is
        // retried here.
        consumeInitialTrigger();
    }

    public void refresh() {
        super.refresh();
    }

    @Override
    public void onFloorClicked(Stop stop) {
        // Choosing a floor by hand stops the map from following later triggers.
        disableAutoFollow();

        super.onFloorClicked(stop);
    }

    @Override
    protected boolean isMarkerClickable(Marker marker) {
        return true;
    }

    @Override
    protected boolean isMarkerVisible(Marker marker) {
        return true;
    }

    @Override
    protected void onMarkerClicked(Marker marker) {
        // enableAutoFollow re-runs trigger on lastTriggerId, which centers the map on the
        // triggered marker again.
        if (marker == markerTriggered)
            enableAutoFollow(); //force centering to triggered marker
        else
            disableAutoFollow();

        markerClicked = marker;

        // The panel keeps following later triggers only while the user's selection is the
        // triggered marker.
        updateViewPagerWhenTriggeringBle = (marker == markerTriggered);

        updateStateMarkers();

        if (marker.stop != null) {
            // A stop whose view is not "list item" opens in full, and the panel goes back to the
            // tour list. A "list item" stop is shown inside the panel instead.
            if (!marker.stop.getView().equalsIgnoreCase("list item")) {
                openStop(marker.stop, false);

                slidingPanelContent.updateContent(mTour, null, dataPersistence);
            } else {
                slidingPanelContent.updateContent(mTour, marker.stop, dataPersistence);
            }
        }
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        LOG.debug("onServiceConnected()");

        this.triggeringBinder = (TriggeringService.TriggeringBinder) iBinder;

        // The binder is now available, so the most recent triggered stop can be read.
        consumeInitialTrigger();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        LOG.debug("onServiceDisconnected()");

        this.triggeringBinder = null;
    }

    /**
     * Resets every MarkerState marker to normal, then marks the selection. If the clicked and
     * triggered markers are the same, it gets focus-near; otherwise the triggered one gets near
     * and the clicked one gets focus. Example: clicked A and triggered B leaves B near, A focused
     * and all others normal.
     */
    public void updateStateMarkers() {

        LOG.debug("updateStateMarkers()");

        for (Marker marker : markers) {
            if (marker instanceof MarkerState) {
                ((MarkerState) marker).setStateNormal();
            }
        }

        MarkerState markerClickedState = (this.markerClicked instanceof MarkerState) ? (MarkerState) this.markerClicked : null;
        MarkerState triggeredMarkerState = (this.markerTriggered instanceof MarkerState) ? (MarkerState) this.markerTriggered : null;

        if (markerClickedState != null && triggeredMarkerState == markerClickedState) {
            markerClickedState.setStateFocusNear();
        } else {
            if (triggeredMarkerState != null) {
                triggeredMarkerState.setStateNear();
            }
            if (markerClickedState != null) {
                markerClickedState.setStateFocus();
            }
        }
    }

    public List<Marker> getMarkers() {
        return markers;
    }

    /**
     * Returns whether the id matched a marker or a map stop. The center button is refreshed
     * because trigger may have set or cleared lastTriggerId.
     */
    public boolean consumeTrigger(String triggerId) {

        LOG.debug("consumeTrigger(" + triggerId + ")");

        boolean res = trigger(triggerId);
        updateCenterUserButton();

        return res;
    }

    public void exitTrigger(final String triggerId) {

        LOG.debug("exitTrigger: " + triggerId);

        // Only leaving the current zone clears the state; an exit from any other zone is ignored.
        if (triggerId.equals(lastTriggerId)) {
            lastTriggerId = null;
            markerTriggered = null;
            updateCenterUserButton();
            updateStateMarkers();
        }

    }

    private void consumeInitialTrigger() {

        LOG.debug("consumeInitialTrigger()");

        // A remembered trigger takes priority; the binder is consulted only when there is none.
        if (lastTriggerId != null) {
            consumeTrigger(lastTriggerId);
        } else {

            String latestTriggerId = null;

            if (this.triggeringBinder != null) {

                Stop triggeredStop = null;

                if (!this.triggeringBinder.getTriggeredStops().isEmpty()) {
                    // The last element of the triggered stops is taken as the most recent trigger.
                    triggeredStop = this.triggeringBinder.getTriggeredStops().last();
                }

                if (triggeredStop != null) {
                    // Trigger ids are the stops' poi_zone_id property, the same property that
                    // trigger() compares against each marker.
                    latestTriggerId = TourMLManager.getInstance().getProperty(triggeredStop, "poi_zone_id");

                    LOG.debug("consumeInitialTrigger: load latest trigger: " + latestTriggerId);

                    consumeTrigger(latestTriggerId);

                } else {
                    LOG.debug("consumeInitialTrigger: no latest trigger");
                }
            } else {
                LOG.warn("consumeInitialTrigger: manager is null");
            }
        }
    }

    protected boolean trigger(String triggerId) {

        LOG.debug("trigger: " + triggerId);

        boolean popupOpened = false;

        // A repeated trigger for the same zone does not reopen the stop, but it still updates the
        // panel and recenters. Clearing lastTriggerId first means it stays null when nothing
        // matches.
        boolean alreadyTriggered = this.lastTriggerId != null && this.lastTriggerId.equals(triggerId);
        this.lastTriggerId = null;

        // With a null id, lastTriggerId is already cleared and only the marker states are
        // refreshed.
        if (triggerId == null) {
            updateStateMarkers();
            return false;
        }

        //zoom on the poi with this trigger
        if (getMarkers() != null) {

            // The loop does not stop at the first match. Every marker whose zone id equals the
            // trigger (ignoring case) is handled, and the last one ends up as markerTriggered.
            for (Marker marker : getMarkers()) {

                String zoneId = TourMLManager.getInstance().getProperty(marker.stop, "poi_zone_id");

                if (triggerId.equalsIgnoreCase(zoneId)) {

                    this.lastTriggerId = triggerId;

                    markerTriggered = marker;

                    // A trigger turns panel updates back on when the user's selection is this
                    // marker or autoFollow is on.
                    if (markerClicked == marker || autoFollow) {
                        updateViewPagerWhenTriggeringBle = true;
                    }

                    if (updateViewPagerWhenTriggeringBle) {
                        markerClicked = marker;
                        slidingPanelContent.updateContent(mTour, marker.stop, dataPersistence);
                    }

                    // For stops that are not "list item" views, the stop is opened unless the same
                    // zone is triggered again. The panel is then reset to the list, replacing the
                    // content set just above.
                    if ((marker.stop != null) && !marker.stop.getView().equalsIgnoreCase("list item")) {
                        if (!alreadyTriggered) {
                            openStop(marker.stop, true);
                        }
                        slidingPanelContent.updateContent(mTour, null, dataPersistence);
                    }

                    if (autoFollow)
                        centerTo(marker.positionXY.x, marker.positionXY.y);

                    popupOpened = true;
                }
            }
        }

        //if no marker was opened, we open the poi
        if (!popupOpened) {
            // Fallback when no marker matched: it scans the tour's "map" stops for "marker" asset
            // refs. Each such asset's poi_reference names a POI whose poi_zone_id is compared with
            // the trigger, ignoring case.
            for (Stop stop : TourMLManager.getInstance().getStopsByView(mTour, "map")) {
                for (AssetRef assetRef : stop.getAssetRefList()) {
                    if (assetRef.getUsage().equals("marker")) {
                        Asset assetRelated = TourMLManager.getInstance().getAsset(mTour, assetRef.getId());
                        if (assetRelated != null) {
                            String poiId = TourMLManager.getInstance().getProperty(assetRelated, "poi_reference");
                            Stop poi = TourMLManager.getInstance().getStopById(mTour, poiId);
                            String zoneId = TourMLManager.getInstance().getProperty(poi, "poi_zone_id");

                            if (triggerId.equalsIgnoreCase(zoneId)) {

                                this.lastTriggerId = triggerId;

                                // With autoFollow the map stop itself is opened. Otherwise any
                                // marker left from an earlier trigger is cleared, so no marker
                                // shows as near.
                                if (autoFollow)
                                    openStop(stop, true);
                                else
                                    markerTriggered = null;
                                popupOpened = true;
                            }
                        }
                    }
                }
            }

        }

        updateStateMarkers();

        return popupOpened;
    }

    /**
     * Reached through the panel's item click listener, which is set in initSlidingUpPanel.
     */
    private void onListItemClicked(Stop stop) { //Called when the user clicks an item in the list
        openStop(stop, false);
    }

    private void setupCenterUserButton(View rootView) {

        LOG.debug("setupCenterUserButton()");

        this.centerUserButton = rootView.findViewById(R.id.stop_mapbox_center_user_position);

        // The button colour is the tour's tour_color, or else the theme's map marker colour, or
        // black. Its background must be a GradientDrawable for the cast below.
        Integer mapMarkerBgColor = TourMLManager.getInstance().getColorProperty(mTour, "tour_color");
        if (mapMarkerBgColor == null) {
            mapMarkerBgColor = ThemeManager.getInstance().getColor("theme_map_marker_bg_color", Color.BLACK);
        }

        ((GradientDrawable) centerUserButton.getBackground()).setColor(mapMarkerBgColor);
        // Tapping turns autoFollow back on and recenters on the current trigger.
        centerUserButton.setOnClickListener(view -> enableAutoFollow());

        updateCenterUserButton();
    }

    protected void updateCenterUserButton() {

        LOG.debug("updateCenterUserButton()");

        // The button is visible only while a trigger is active and autoFollow is off, that is,
        // when there is something to recenter on.
        this.centerUserButton.setVisibility((autoFollow || (lastTriggerId == null)) ? View.GONE : View.VISIBLE);
    }

    private void enableAutoFollow() {

        this.autoFollow = true;
        updateCenterUserButton();

        String triggerId = this.lastTriggerId;
        if (triggerId != null) {
            // Because lastTriggerId equals triggerId, alreadyTriggered is true: the stop is not
            // reopened, but the marker and panel are reselected and the map is centered.
            trigger(triggerId); //center on last trigger
        }
    }

    private void disableAutoFollow() {
        this.autoFollow = false;
        updateCenterUserButton();
    }

    protected void initSlidingUpPanel(MapSlidingUpPanel slidingPanelContent, View rootView) {
        slidingPanelContent.initWith((SlidingUpPanelLayout) rootView.findViewById(R.id.sliding_layout));
        slidingPanelContent.setPanelSlideListener(this);
        slidingPanelContent.setOnItemClickListener(this::onListItemClicked);
        // moveUp subtracts this header height from the panel height to get the travel distance.
        slidingPanelContent.setHeaderHeight(getResources().getDimensionPixelSize(R.dimen.mapSlidingPanelHeaderHeight));

        slidingPanelContent.updateContent(mTour, null, dataPersistence);
    }

    protected void moveUp(View view, float progress) {
        // Travel is the panel height minus the header height. Example: a 300px panel, a 60px
        // header and a 10px default margin at offset 0.5 give 0.5*240+10 = 130px. The view's
        // layout params must be MarginLayoutParams.
        int bottomMargin = getResources().getDimensionPixelSize(R.dimen.mapSlidingPanelHeight) - slidingPanelContent.getHeaderHeight();
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        layoutParams.bottomMargin = (int) (progress * bottomMargin + floorSelectorDefaultBottomMargin);
        view.setLayoutParams(layoutParams);
    }


}
