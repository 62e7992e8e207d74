/*
 * Shows one tour, picked by the "tourRefId" intent extra, and drives a single state button whose
 * label, icon, progress ring and click action follow the tour's download or lock state.
 * initActivity fills the description and images, then takes one path: open a store URL, lock
 * behind a QR code, ask for a purchase, or run checkUpdate. checkUpdate either downloads the
 * TourML from a checked server or loads the saved copy, and both routes end in processTour.
 * processTour sets tourDLState and calls updateState, which rebuilds the button; every change to
 * tourDLState here is followed by updateState. Asset download callbacks and IAP broadcasts move
 * the same state field on the UI thread, and subclasses supply the layout through setContentView.
 */
package com.aldenor.orpheodroidui.tours.details;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.offline.OfflineManager;
import com.mapbox.mapboxsdk.offline.OfflineRegion;
import com.mapbox.mapboxsdk.offline.OfflineRegionError;
import com.mapbox.mapboxsdk.offline.OfflineRegionStatus;
import com.mapbox.mapboxsdk.offline.OfflineTilePyramidRegionDefinition;
import com.aldenor.blesdk.BleScan;
import com.aldenor.orpheodroidcontroller.ApplicationIntentFeatures;
import com.aldenor.orpheodroidcontroller.download.DownloadHandler;
import com.aldenor.orpheodroidcontroller.download.IDataDownload;
import com.aldenor.orpheodroidcontroller.download.bg.DownloadAssetHandler;
import com.aldenor.orpheodroidcontroller.download.bg.DownloadAssetsTask;
import com.aldenor.orpheodroidcontroller.download.bg.DownloadManager;
import com.aldenor.orpheodroidcontroller.download.tourml.TourMLDownload;
import com.aldenor.orpheodroidcontroller.managers.IAPManager;
import com.aldenor.orpheodroidcontroller.managers.server.ServerHandler;
import com.aldenor.orpheodroidcontroller.managers.server.ServerManager;
import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager;
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidcontroller.managers.translation.TranslationManager;
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler;
import com.aldenor.orpheodroidcontroller.persistence.files.DataFilesPersistence;
import com.aldenor.orpheodroidmodel.TourState;
import com.aldenor.orpheodroidmodel.tourml.Asset;
import com.aldenor.orpheodroidmodel.tourml.AssetRef;
import com.aldenor.orpheodroidmodel.tourml.Property;
import com.aldenor.orpheodroidmodel.tourml.PropertySet;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidmodel.tourml.Tour;
import com.aldenor.orpheodroidmodel.tourml.extended.Application;
import com.aldenor.orpheodroidmodel.tourml.extended.Server;
import com.aldenor.orpheodroidmodel.tourml.extended.TourRef;
import com.aldenor.orpheodroidui.FontSize;
import com.aldenor.orpheodroidui.BrateriaApplication;
import com.aldenor.orpheodroidui.BrateriaTextView;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.menu.trigger.api.BleTriggeringManager;
import com.aldenor.orpheodroidui.navigation.NavigationViewActivity;
import com.aldenor.orpheodroidui.presenters.TourPresenter;
import com.aldenor.orpheodroidui.scenarios.ScenarioManager;
import com.aldenor.orpheodroidui.stop.map.mapbox.StopMapBoxFragment;
import com.aldenor.orpheodroidui.tours.qrcode.TourQRCodeActivity;
import com.aldenor.orpheodroidutils.Connection;
import com.aldenor.orpheodroidutils.slideshow.Image;
import com.aldenor.orpheodroidutils.ui.CircleProgress;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base activity showing the details of a tour when the user clicks on it.
 */
public abstract class BaseTourActivity extends NavigationViewActivity {

    protected static final Logger LOG = LoggerFactory.getLogger(BaseTourActivity.class);

    /**
     * Tour property key holding a store URL; when it is set, the state button opens that URL and
     * no download state is ever computed.
     */
    protected final static String PROPERTY_PLAYSTORE_URL = "tour_playstore_url";
    /**
     * Tour property key read as a color for the duration text; when it is absent the layout's own
     * color is kept.
     */
    protected final static String PROPERTY_DURATION_COLOR = "tour_duration_color";
    protected final static String THEME_STATE_BTN_FG_COLOR = "theme_tour_state_btn_fg_color";
    protected final static String PROPERTY_TOUR_DURATION = "tour_duration";
    protected final static String PROPERTY_TOUR_DISTANCE = "tour_distance";
    protected final static String PROPERTY_TOUR_COLOR = "tour_color";

    /**
     * JSON key stored in each offline map region's metadata, holding the title of the stop the
     * region was saved for.
     */
    protected static final String OFFLINE_JSON_FIELD_REGION_NAME = "OFFLINE_JSON_FIELD_REGION_NAME";
    /**
     * Offline map tiles are saved for zoom levels 12 through 14 inclusive, around the position of
     * the tour's map marker.
     */
    protected static final int OFFLINE_MIN_ZOOM_TO_SAVE = 12;
    protected static final int OFFLINE_MAX_ZOOM_TO_SAVE = 14;

    /**
     * Main Tour loaded and displayed
     */
    protected Tour mTour;
    /**
     * Resolved in initActivity from the intent's tour ref id; its id keys saved files, download
     * tasks and stored QR codes, while mTour stays null until processTour receives a loaded or
     * downloaded tour.
     */
    protected TourRef mTourRef;
    /**
     * Filled with the first source URI and "image_description" of each asset ref whose usage is
     * "image", and cleared before each fill.
     */
    protected List<Image> mImages = new ArrayList<>();

    protected String tourPlayStoreURL = null;
    /**
     * QR code stored earlier for this tour ref id; the tour stays locked until it equals the
     * tour's "tour_qrcode" property.
     */
    protected String tourQRCode = null;
    /**
     * When set and not yet purchased, the tour is held in PURCHASE_NEEDED; it is also read again
     * whenever an IAP update arrives.
     */
    protected String tourInAppPurchaseSku;

    protected IDataDownload dataDownload;
    protected DataFilesPersistence dataPersistence;
    protected TourPresenter tourPresenter;

    /**
     * Container acting as the state button; updateState replaces its click listener each time the
     * state changes.
     */
    protected ViewGroup blocStateLayout;
    protected CircleProgress circleProgress;
    protected ImageView stateImage;
    protected BrateriaTextView txtState, txtDuration;
    /**
     * Drives the switch in updateState, so it must be set before updateState runs, because a Java
     * switch on a null enum throws NullPointerException.
     */
    protected TourState tourDLState;

    /**
     * Color used to draw the download progress ring; initActivity replaces the default with a
     * color resource.
     */
    protected int tourProgressColor = Color.BLACK;
    /**
     * When false, only the percentage text is updated during a download and the ring itself is not
     * drawn.
     */
    protected boolean enableCircleProgress = true;

    /**
     * Registered in onStart and unregistered in onStop, so IAP state changes reach this screen
     * only while it is visible.
     */
    private final BroadcastReceiver iapReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onIapStateUpdated();
        }
    };

    @Override
    protected void initActivity(Application theApp, Bundle savedInstanceState) {
        // The subclass layout must be set first, because every findViewById call below looks up
        // views in it.
        setContentView();
        initNavigationView(R.id.navigation_view, R.id.drawer_layout);

        BrateriaTextView description = findViewById(R.id.tour_description);
        description.setTextSize(FontSize.body1);
        txtState = findViewById(R.id.tour_item_state);
        circleProgress = findViewById(R.id.tour_item_progress_percentage);
        txtDuration = findViewById(R.id.tour_duration);
        blocStateLayout = findViewById(R.id.tour_item_action);

        stateImage = findViewById(R.id.tour_item_state_image);
        stateImage.setVisibility(View.VISIBLE);

        dataPersistence = new DataFilesPersistence(BaseTourActivity.this);
        dataDownload = new TourMLDownload();
        tourPresenter = new TourPresenter();

        tourProgressColor = getResources().getColor(R.color.tour_progress_circle_bg);

        /* Get Intent values */
        Intent intent = getIntent();
        // Extras may be missing; the id then stays null and no stored QR code is read.
        Bundle extras = intent.getExtras();
        String mainTourId = null;
        if (extras != null && extras.containsKey("tourRefId")) {
            mainTourId = extras.getString("tourRefId");
        }

        if (mainTourId != null) {
            // Private preferences file keyed by tour ref id, holding the code last scanned for
            // that tour.
            SharedPreferences sharedPreferences = this.getSharedPreferences(TourQRCodeActivity.SHARED_PREF_FILE_TOUR_QRCODE, Context.MODE_PRIVATE);
            tourQRCode = sharedPreferences.getString(mainTourId, null);
        }

        description.setScrollBarStyle(TextView.SCROLLBARS_OUTSIDE_INSET);

        /* Fix TextView Alignment */
        if (!getResources().getBoolean(R.bool.tour_center_description)) {
            description.setGravity(Gravity.START);
        }

        // mTourRef is used below without a null check, so the lookup must return a reference for
        // this id.
        mTourRef = TourMLManager.getInstance().getTourRef(theApp, mainTourId);

        /* Update View Display */
        String descriptionText = mTourRef.getDescription();
        if (descriptionText != null) {
            description.setText(Html.fromHtml(descriptionText));
        }

        description.setMovementMethod(new ScrollingMovementMethod());

        // Cleared so that running initActivity again does not duplicate images.
        mImages.clear();

        /* Populate images list */
        if (mTourRef.getAssetRefList() != null) {
            for (AssetRef ref : mTourRef.getAssetRefList()) {
                if (ref.getUsage().equals("image")) {

                    Asset asset =   TourMLManager.getInstance().getAsset(theApp, ref.getId());
                    // Only the first source of an image asset is used, and assets without a source
                    // list are skipped.
                    if (asset.getSourceList() != null && asset.getSourceList().get(0) != null) {
                        Image image = new Image();
                        image.uri = asset.getSourceList().get(0).getUri();
                        image.description = TourMLManager.getInstance().getProperty(asset, "image_description");

                        mImages.add(image);
                    }
                }
            }
        }

        /* Tour duration */
        Integer tourDurationPropertyColor = TourMLManager.getInstance().getColorProperty(mTourRef, PROPERTY_DURATION_COLOR);
        if (tourDurationPropertyColor != null) {
            txtDuration.setTextColor(tourDurationPropertyColor);
        }

        /* If tourPlayStoreURL we display the state with "Open application" text */
        tourPlayStoreURL = TourMLManager.getInstance().getProperty(mTourRef, PROPERTY_PLAYSTORE_URL);
        // An external-app tour skips every download and lock check; the button opens the URL
        // through ACTION_VIEW, and a failure such as no app able to handle it is printed rather
        // than thrown.
        if (tourPlayStoreURL != null) {
            /* Tour state */
            txtState.setText(TranslationManager.getInstance().getTranslationForDefaultLocale(BaseTourActivity.this, "tour_open_application"));
            /* Update state button on click */
            blocStateLayout.setOnClickListener(v -> {
                try {
                    Intent openPlayStore = new Intent(Intent.ACTION_VIEW, Uri.parse(tourPlayStoreURL));
                    startActivity(openPlayStore);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        } else {
            String qrcode = TourMLManager.getInstance().getProperty(mTourRef, "tour_qrcode", null);
            tourInAppPurchaseSku = TourMLManager.getInstance().getProperty(mTourRef, "tour_in_app_purchase_sku", null);
            // The QR lock comes before the purchase check: with property "A" and no stored code,
            // or stored "B", the tour is locked; with stored "A" it moves on to the purchase
            // check.
            if (qrcode != null && (tourQRCode == null || !tourQRCode.equals(qrcode))) {
                tourDLState = TourState.QRCODE_LOCKED;
                updateState();
            } else if (tourInAppPurchaseSku != null && !IAPManager.shared.isPurchased(tourInAppPurchaseSku)) {
                tourDLState = TourState.PURCHASE_NEEDED;
                updateState();
            } else {
                checkUpdate();
            }
        }

        /* Check if we must display the SCAN QR CODE button */
        String applicationId = TranslationManager.getInstance().getTranslationForDefaultLocale(getApplicationContext(), "application_id");
        // The scan button appears when there is no application id translation, or it is empty, or
        // no default server URI is configured.
        String[] serversUri = getResources().getStringArray(R.array.default_server_uris);
        if(applicationId == null || applicationId.length() == 0 || serversUri.length == 0) {
            actionBar.displayScan(true);
        }
    }

    protected abstract void setContentView();

    @Override
    protected void onStart() {
        super.onStart();
        LocalBroadcastManager.getInstance(this).registerReceiver(iapReceiver, new IntentFilter(IAPManager.ACTION_UPDATE));
    }

    @Override
    protected void onStop() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(iapReceiver);
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();

        // [ANALYTICS]
        Bundle bundle = new Bundle();
        // A screen-view event is logged on every resume, not only the first.
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, getResources().getString(com.aldenor.orpheodroidui.R.string.analytics_screen_tour_detail));
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, this.getClass().getSimpleName());
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);

        // [SCENARIOS]
        if (ScenarioManager.hasChaining(mTour) && ScenarioManager.isTourStarted(this, mTour.getId())) {
            actionBar.setOnRestartListener(view -> {
                ScenarioManager.confirmRestartTour(BaseTourActivity.this, mTour);
            });
            actionBar.displayRestart(true);
        } else {
            actionBar.displayRestart(false);
        }
    }

    /**
     * Chooses between downloading and loading. In preview mode (shouldNotLoadApplicationData) it
     * always loads. Otherwise a tour that was never saved is downloaded. A saved tour is
     * downloaded again only when its stored last-modified string differs from the ref's, for
     * example saved "X" and ref "Y" triggers a download, while "X" and "X" just loads.
     */
    protected void checkUpdate() {
        /* Check (if app is in preview) if the tour is already or not downloaded */
        boolean needUpdate = true;
        if (ApplicationIntentFeatures.instance.shouldNotLoadApplicationData) {
            needUpdate = false;
        } else if (dataPersistence.isTourSaved(mTourRef.getId())) {
            String modified = dataPersistence.getTourLastModified(mTourRef.getId());
            needUpdate = !mTourRef.getLastModified().equals(modified);
        }

        if (needUpdate) {
            ServerManager.getInstance().checkServers(BaseTourActivity.this, new ServerHandler() {
                @Override
                public void onCheckedServers(final Server server) {
                    // When no server passes the check, an error dialog is shown and the activity
                    // closes on OK.
                    if (server != null) {
                        // The ref path is appended directly to the server URI, with no separator
                        // added here.
                        final String uriDownload = server.getUri() + mTourRef.getPath();

                        dataDownload.downloadTour(BaseTourActivity.this, uriDownload, dataPersistence, new DownloadHandler() {
                            @Override
                            public void onDownloadedTour(final Tour tour) {
                                processTour(tour);
                            }
                        });
                    } else {
                        onCriticalError();
                    }
                }
            });
        } else {
            loadTour();
        }
    }

    /**
     * Loads the saved TourML by ref id; on failure it only logs, so tourDLState and the button
     * keep whatever they were set to before.
     */
    private void loadTour() {
        dataPersistence.getTourById(mTourRef.getId(), new PersistenceHandler() {
            @Override
            public void onSuccessLoadTour(Tour tour) {
                processTour(tour);
            }

            @Override
            public void onFailure(Throwable ex) {
                LOG.debug("Error during loading mTour");
            }
        });
    }

    /**
     * This method handles the Tour object
     * It keeps the tour and computes its download state, attaching to a running download if any
     */
    protected void processTour(Tour theTour) {
        // A null tour is ignored, leaving the current state and button unchanged.
        if (theTour == null) {
            return;
        }
        mTour = theTour;
        // A download started earlier for this ref id may still be running, for example after
        // leaving and reopening the screen. Attaching this screen's handler routes its progress
        // here, and a missing or cancelled task means the state is worked out from the files on
        // disk instead.
        DownloadAssetsTask downloadAssetsTask = DownloadManager.getInstance().getDownloadTask(mTourRef.getId());
        if (downloadAssetsTask == null || downloadAssetsTask.isCancelled()) {
            //check if is completed
            tourDLState = tourPresenter.getTourDownloadState(dataPersistence, theTour);
        } else {
            downloadAssetsTask.setDownloadAssetHandler(downloadTourAssetsHandler);
            //check is pause
            if (downloadAssetsTask.isPause()) {
                tourDLState = TourState.PAUSED;
            } else {
                tourDLState = TourState.DOWNLOADING;
            }
        }
        updateState();
    }

    /**
     * Maps tourDLState to the label, icon, ring visibility and click action of the state button;
     * preview mode forces DOWNLOADED whatever state was computed.
     */
    protected void updateState() {
        if (ApplicationIntentFeatures.instance.shouldNotLoadApplicationData) {
            tourDLState = TourState.DOWNLOADED;
        }
        switch (tourDLState) {
            case PURCHASE_NEEDED:
                txtState.setText(IAPManager.shared.buildPurchaseLabel(BaseTourActivity.this, tourInAppPurchaseSku));
                stateImage.setImageResource(R.drawable.purchase);
                // The ring is hidden and the image shown because a download may have left the ring
                // visible.
                circleProgress.setVisibility(View.INVISIBLE);
                stateImage.setVisibility(View.VISIBLE);

                // purchase
                blocStateLayout.setOnClickListener(v -> {
                    IAPManager.shared.purchase(tourInAppPurchaseSku, BaseTourActivity.this);
                });
                break;
            // The state image and ring visibility are left as they were; clicking opens the
            // scanner with the expected code and closes this screen.
            case QRCODE_LOCKED:
                txtState.setText(TranslationManager.getInstance().getTranslationForDefaultLocale(BaseTourActivity.this, "tour_state_qrcode_locked"));
                stateImage.setImageResource(R.drawable.qrcode_scan);

                blocStateLayout.setOnClickListener(v -> {
                    Intent scanIntent = new Intent(BaseTourActivity.this, TourQRCodeActivity.class);
                    String tourQrCodeToDisplay = TourMLManager.getInstance().getProperty(mTourRef, "tour_qrcode", null);
                    scanIntent.putExtra("tour_qrcode", tourQrCodeToDisplay);
                    startActivity(scanIntent);
                    finish();
                });
                break;
            case UPDATE_NEEDED:
            case PARTIAL_UPDATE_NEEDED:
                /* Update "txtState" */
                txtState.setText(TranslationManager.getInstance().getTranslationForDefaultLocale(BaseTourActivity.this, "tour_state_initial"));
                // The default label is overwritten when only part of the tour needs updating.
                if (tourDLState == TourState.PARTIAL_UPDATE_NEEDED) {
                    txtState.setText(TranslationManager.getInstance().getTranslationForDefaultLocale(BaseTourActivity.this, "tour_state_update"));
                }
                /* Update the drawable to download */
                stateImage.setImageResource(R.drawable.mediacontroller_download_selector);
                /* Update circle progress to show the drawable */
                circleProgress.setVisibility(View.INVISIBLE);
                stateImage.setVisibility(View.VISIBLE);
                /* Update state button on click */
                blocStateLayout.setOnClickListener(this::onUpdateClicked);


                // Reaching this state with a QR code means the stored code already matched, so the
                // download starts at once through a simulated click on the button.
                String qrcode = TourMLManager.getInstance().getProperty(mTourRef, "tour_qrcode", null);
                if (qrcode != null) {
                    blocStateLayout.performClick();
                }
                break;
            case DOWNLOADED:
                /* Update "txtState" */
                txtState.setText(TranslationManager.getInstance().getTranslationForDefaultLocale(BaseTourActivity.this, "tour_state_downloaded"));
                /* Update the drawable to start tour */
                stateImage.setImageResource(R.drawable.mediacontroller_play_selector);
                /* Update circle progress to hide the drawable */
                circleProgress.setVisibility(View.INVISIBLE);
                /* Update state button on click */
                blocStateLayout.setOnClickListener(v -> {
                    // check site attendance
                    if (ThemeManager.getInstance().isProperty("site_attendance_check")
                            && !getResources().getBoolean(R.bool.ble_site_attendance_disable_check)) {
                        // Site attendance is enforced only when the theme asks for it and the
                        // resource flag does not disable it; the tour then starts only if a BLE
                        // scan exists and reports being on site, otherwise a denial popup is
                        // shown.
                        BleScan scan = BleTriggeringManager.getInstance().getBleScan();
                        if (scan != null) {
                            if (scan.isInSite()) {
                                BleTriggeringManager.getInstance().setCurrentTourId(mTour.getId());
                                // The current tour is set to null just before the presenter starts
                                // this tour.
                                TourMLManager.getInstance().setCurrentTour(null, BaseTourActivity.this);
                                tourPresenter.startTourDirectly(BaseTourActivity.this, mTour, true);
                            } else {
                                displayPopUpNotAllowed();
                            }
                        } else {
                            displayPopUpNotAllowed();
                        }
                    } else {
                        TourMLManager.getInstance().setCurrentTour(null, BaseTourActivity.this);
                        tourPresenter.startTourDirectly(BaseTourActivity.this, mTour, true);
                    }
                });

                /* Fast start if tour already downloaded*/
                if (getResources().getBoolean(R.bool.tours_auto_skip_if_already_downloaded)) {
                    // finish only marks the screen to close, so the simulated click still runs and
                    // starts the tour, which leaves the details screen out of the back stack.
                    finish(); // Remove the tour details view from stack
                    blocStateLayout.performClick();
                }
                break;
            case DOWNLOADING:
                /* Update "txtState" */
                txtState.setText(TranslationManager.getInstance().getTranslationForDefaultLocale(BaseTourActivity.this, "tour_state_downloading"));
                /* Remove the drawable */
                stateImage.setImageResource(0);
                /* Display circle progress */
                circleProgress.setVisibility(View.VISIBLE);
                /* Set progress listener: Pause the Tour Asset Download */
                blocStateLayout.setOnClickListener(v -> {
                    // Tapping during a download pauses it; pauseDownloadAssetsTour sets the same
                    // state again and then pauses the task.
                    tourDLState = TourState.PAUSED;
                    updateState();
                    pauseDownloadAssetsTour();
                });

                break;
            case PAUSED:
                /* Update "txtState" */
                txtState.setText(TranslationManager.getInstance().getTranslationForDefaultLocale(BaseTourActivity.this, "tour_state_paused"));
                /* Update the drawable to resume */
                stateImage.setImageResource(R.drawable.mediacontroller_download_selector);
                /* Update circle progress to hide the drawable */
                circleProgress.setVisibility(View.INVISIBLE);
                /* Set progress listener */
                blocStateLayout.setOnClickListener(v -> {
                    // Resuming needs a connection; without one the error dialog closes the screen
                    // on OK.
                    if (Connection.isInternetConnected(BaseTourActivity.this))
                        resumeDownloadAssetsTour();
                    else
                        onCriticalError();
                });

                break;
        }
    }

    /**
     * Informs the user that starting needs attendance on site; OK only dismisses the dialog and
     * the screen stays open.
     */
    private void displayPopUpNotAllowed() {
        String errorTitle = TranslationManager.getInstance().getTranslationForDefaultLocale(BaseTourActivity.this, "ui_error");
        String errorMessage = TranslationManager.getInstance().getTranslationForDefaultLocale(BaseTourActivity.this, "access_denied_because_attendance_is_required");
        new AlertDialog.Builder(BaseTourActivity.this)
                .setTitle(errorTitle)
                .setMessage(errorMessage)
                .setPositiveButton(getString(R.string.ui_ok), null)
                .show();
    }

    /**
     * Stores map tiles for offline use. It finds the tour's stop with the "mapbox" view, reads the
     * marker's latitude and longitude from the properties of its "marker_downloaded" asset, bounds
     * that point, and creates a Mapbox offline region for zoom 12 to 14 at the screen density,
     * tagged with the stop title. Progress and errors are only logged.
     */
    private void saveMapOffline(Tour tour) {
        Stop currentStop = TourMLManager.getInstance().getStopByView(tour, "mapbox");
        // Tours without a mapbox stop save no map.
        if (currentStop == null) {
            return;
        }

        // Get stop position
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        Asset markerAsset = TourMLManager.getInstance().getAsset(mTour, currentStop, "marker_downloaded");
        PropertySet propertySet = markerAsset.getPropertySet();
        if (propertySet != null && propertySet.getList() != null) {
            Double longitude = null;
            Double latitude = null;
            for (Property property : propertySet.getList()) {
                try {
                    // Each value is parsed on its own; a non-numeric value is printed and skipped,
                    // and if a name repeats, the last parsable value is kept.
                    if (property.getName().equals("longitude")) {
                        longitude = Double.parseDouble(property.getProperty());
                    } else if (property.getName().equals("latitude")) {
                        latitude = Double.parseDouble(property.getProperty());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Without both coordinates the builder gets no point; the caller wraps this method in
            // a try/catch, so a failure while building does not block the asset download.
            if (longitude != null && latitude != null) {
                LatLng markerPosition = new LatLng(latitude, longitude);
                // The builder needs two points: the single marker bounds itself
                boundsBuilder.include(markerPosition);
                boundsBuilder.include(markerPosition);
            }
        }

        // Save map
        OfflineManager offlineManager= OfflineManager.getInstance(this);
        OfflineTilePyramidRegionDefinition regionDefinition = new OfflineTilePyramidRegionDefinition(
                StopMapBoxFragment.getStyleURL(this, currentStop),
                boundsBuilder.build(),
                OFFLINE_MIN_ZOOM_TO_SAVE,
                OFFLINE_MAX_ZOOM_TO_SAVE,
                getResources().getDisplayMetrics().density);

        byte[] metadata;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(OFFLINE_JSON_FIELD_REGION_NAME, currentStop.getTitle());
            String json = jsonObject.toString();
            // The metadata is the JSON text, for example {"OFFLINE_JSON_FIELD_REGION_NAME":"<stop
            // title>"}, encoded with the platform default charset.
            metadata = json.getBytes();

        } catch (Exception exception) {
            LOG.debug("Failed to encode metadata: " + exception.getMessage());
            metadata = null;
        }

        if (metadata != null) {
            offlineManager.createOfflineRegion(
                    regionDefinition,
                    metadata,
                    new OfflineManager.CreateOfflineRegionCallback() {
                        @Override
                        public void onCreate(OfflineRegion offlineRegion) {
                            // Setting the region active starts the tile download right after the
                            // region is created.
                            offlineRegion.setDownloadState(OfflineRegion.STATE_ACTIVE);
                            offlineRegion.setObserver(new OfflineRegion.OfflineRegionObserver() {
                                @Override
                                public void onStatusChanged(OfflineRegionStatus status) {
                                    // Percentage of resources fetched: 30 completed of 120
                                    // required gives 100.0 × 30 / 120 = 25.0.
                                    double percentage = status.getRequiredResourceCount() >= 0
                                            ? (100.0 * status.getCompletedResourceCount() / status.getRequiredResourceCount()) :
                                            0.0;
                                    LOG.debug(getClass().getSimpleName(), "percentage : " + percentage);
                                }

                                @Override
                                public void onError(OfflineRegionError error) {
                                    LOG.debug("onError reason: " + error.getReason());
                                    LOG.debug("onError message: " + error.getMessage());
                                }

                                @Override
                                public void mapboxTileCountLimitExceeded(long limit) {
                                    LOG.debug("Mapbox tile count limit exceeded: " + limit);
                                }
                            });
                        }

                        @Override
                        public void onError(String error) {
                            LOG.debug("Error: " + error);
                        }
                    }
            );
        }
    }

    /**
     * The state is set first so the button shows paused at once; with no task registered for this
     * ref id, only the UI changes.
     */
    private void pauseDownloadAssetsTour() {
        tourDLState = TourState.PAUSED;
        updateState();
        //get downloadTask
        DownloadAssetsTask downloadAssetsTask = DownloadManager.getInstance().getDownloadTask(mTourRef.getId());
        if (downloadAssetsTask != null) {
            downloadAssetsTask.pause();
        }
    }

    /**
     * Shows downloading before resuming the task; with no task left to resume, it falls back to
     * PARTIAL_UPDATE_NEEDED so that a click starts a new download through onUpdateClicked.
     */
    private void resumeDownloadAssetsTour() {
        tourDLState = TourState.DOWNLOADING;
        updateState();
        //get downloadTask
        DownloadAssetsTask downloadAssetsTask = DownloadManager.getInstance().getDownloadTask(mTourRef.getId());
        if (downloadAssetsTask != null) {
            downloadAssetsTask.resume();
        } else {
            /* No running task to resume: offer to download again */
            tourDLState = TourState.PARTIAL_UPDATE_NEEDED;
            updateState();
        }
    }

    /**
     * Handles a critical Error during the Tour loading/updating/downloading process.
     * It displays an error popup and closes the activity
     */
    private void onCriticalError() {
        // Both texts come from translations; dismissing with OK finishes the activity, so the
        // screen is never left without a tour.
        String errorTitle = TranslationManager.getInstance().getTranslationForDefaultLocale(BaseTourActivity.this, "tour_fail_download");
        String errorMessage = TranslationManager.getInstance().getTranslationForDefaultLocale(BaseTourActivity.this, "loading_internet_problem");

        new AlertDialog.Builder(BaseTourActivity.this)
                .setTitle(errorTitle)
                .setMessage(errorMessage)
                .setPositiveButton(getString(R.string.ui_ok), (dialog, which) -> finish())
                .show();
    }

    /* ************************************************* */
    /* ******************** LISTENERS ****************** */
    /* ************************************************* */

    protected DownloadAssetHandler downloadTourAssetsHandler = new DownloadAssetHandler() {
        @Override
        public void onStartDownload() {
            LOG.debug("Tour assets download started");
            BaseTourActivity.this.runOnUiThread(() -> {
                tourDLState = TourState.DOWNLOADING;
                updateState();
            });
        }

        @Override
        public void onDownloadedAllAssets() {
            LOG.debug("Tour assets downloaded");
            BaseTourActivity.this.runOnUiThread(() -> {
                tourDLState = TourState.DOWNLOADED;
                updateState();
            });
        }

        @Override
        public void onDownloadingAllAssets(int progress, double loadedSize, double totalSize) {
            LOG.debug("Tour assets downloading: " + progress + "%");
            // Example: progress 42 draws the ring at 42 in tourProgressColor (if enabled) and
            // shows "42% " as text.
            BaseTourActivity.this.runOnUiThread(() -> {
                /* The progress ring is only drawn when enabled; the percentage text is always updated */
                if (enableCircleProgress) {
                    circleProgress.setProgress(progress, tourProgressColor);
                }

                String percent = progress + "% ";
                circleProgress.setText(percent);
            });

        }

        @Override
        public void onFailureDownloadTask(String theUrl, Throwable ex) {
            LOG.error("Tour assets download failure ", ex);
            BaseTourActivity.this.runOnUiThread(() -> {
                String baseMsg = TranslationManager.getInstance().getTranslationForDefaultLocale(BaseTourActivity.this, "ui_error");
                // The exception message is shown under a translated error title, and the state
                // then returns to UPDATE_NEEDED so the button offers the download again.
                BrateriaApplication.displayMessage(BaseTourActivity.this, baseMsg, ex.getMessage());

                tourDLState = TourState.UPDATE_NEEDED;
                updateState();
            });
        }

        @Override
        public void onCancelDownloadTask(String id) {
            LOG.debug("Tour assets download canceled");
            BaseTourActivity.this.runOnUiThread(() -> {
                // A cancelled download also returns to UPDATE_NEEDED so that it can be started
                // again.
                tourDLState = TourState.UPDATE_NEEDED;
                updateState();
            });
        }
    };

    /**
     * This method is launched when the user clicks on the state button while the Tour
     * needs to be downloaded or updated
     */
    protected void onUpdateClicked(View view) {
        // Saving the map is best effort; any exception is printed and the asset download still
        // starts.
        try {
            saveMapOffline(mTour);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The download process is chosen as the tour's "tour_download_process" property, else the
        // theme's "theme_download_process", else "Complete"; for example, theme "X" and no tour
        // property gives "X".
        String themeDownloadProgress = "Complete";
        if (ThemeManager.getInstance().getPropertyString("theme_download_process") != null) {
            themeDownloadProgress = ThemeManager.getInstance().getPropertyString("theme_download_process");
        }
        String tourDownloadProgress = TourMLManager.getInstance().getProperty(mTour, "tour_download_process") != null
                ? TourMLManager.getInstance().getProperty(mTour, "tour_download_process") : themeDownloadProgress;

        DownloadManager.getInstance().setDownloadProcess(tourDownloadProgress);
        // This screen's handler is passed so that onStartDownload switches the button to
        // DOWNLOADING and later callbacks update progress and the final state.
        DownloadManager.getInstance().downloadTourAssets(BaseTourActivity.this, mTour, dataPersistence, downloadTourAssetsHandler);
    }

    protected void onIapStateUpdated() {
        // Runs on each IAP broadcast: a SKU that is still unpurchased keeps PURCHASE_NEEDED, and
        // any other case, including tours with no SKU, goes through checkUpdate to load or
        // download the tour.
        if (tourInAppPurchaseSku != null && !IAPManager.shared.isPurchased(tourInAppPurchaseSku)) {
            tourDLState = TourState.PURCHASE_NEEDED;
            updateState();
        } else {
            checkUpdate();
        }
    }
}
