/*
 * Shows one tour as a list row and keeps its download or purchase state in step with storage, the
 * network and in-app purchases. updateView fills in the title, POI count, duration and thumbnail
 * from a TourRef, then either shows the price or sets LOADING and calls downloadOrLoadTour. That
 * call uses the stored copy when its last-modified value matches, otherwise downloads from the
 * checked server and falls back to the stored copy. Results go through onTourLoaded to
 * updateTourState, which redraws the state area. Clicks on the state area purchase, retry or start
 * an asset download whose callbacks come back through tourAssetsDownloadHandler. tourRef, tour,
 * currentTourState and the SKU are shared by all of these and are reset on every bind, because
 * TourAdapter reuses the view for different tours.
 */
package com.aldenor.orpheodroidui.tours;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.aldenor.orpheodroidcontroller.ApplicationIntentFeatures;
import com.aldenor.orpheodroidcontroller.download.DownloadHandler;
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
import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence;
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler;
import com.aldenor.orpheodroidcontroller.persistence.files.DataFilesPersistence;
import com.aldenor.orpheodroidmodel.TourState;
import com.aldenor.orpheodroidmodel.tourml.Asset;
import com.aldenor.orpheodroidmodel.tourml.Source;
import com.aldenor.orpheodroidmodel.tourml.Tour;
import com.aldenor.orpheodroidmodel.tourml.extended.Server;
import com.aldenor.orpheodroidmodel.tourml.extended.TourRef;
import com.aldenor.orpheodroidui.FontSize;
import com.aldenor.orpheodroidui.BrateriaTextView;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.presenters.TourPresenter;
import com.aldenor.orpheodroidutils.Connection;
import com.aldenor.orpheodroidutils.StringFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * RelativeLayout override class which displays information about a
 * Tour, like its name, thumbnail and state (download needed, purchase needed ...).
 */
public class TourItemView extends RelativeLayout {
    protected static final Logger LOG = LoggerFactory.getLogger(TourItemView.class);

    /**
     * When the theme sets this property, init inflates the centered layout variant instead of the
     * default one.
     */
    protected static final String THEME_KEY_CENTER_TEXT = "theme_tours_center_text";

    protected TourRef tourRef;
    protected Tour tour;
    /**
     * Null for tours without a SKU. The PURCHASE_NEEDED state is only entered when it is non-null,
     * so the purchase click can use it without a check.
     */
    protected String tourInAppPurchaseSku;//if exist. tour state is PURCHASE_NEEDED
    /**
     * Null between updateView and the first updateTourState call. onLayoutStateClicked ignores
     * clicks while it is null.
     */
    protected TourState currentTourState;

    protected ViewGroup layoutInfos;//to hide infos layout if number of poi and tour duration are missing
    protected BrateriaTextView txtState;//tour state
    protected ImageView imgState; //state image (download/purchase)
    protected ViewGroup layoutState;
    protected ImageView imgThumbnail;

    protected IDataPersistence dataPersistence;
    protected TourMLDownload dataDownload;
    protected TourPresenter tourPresenter;
    /**
     * Filled by downloadAssets, either from the already checked server or from the checkServers
     * callback. launchDownloadAssetsTour reads it and treats null as "no server".
     */
    protected Server mServer;

    /**
     * Registered only while the view is attached. On any IAP update it reloads the tour, but only
     * if this row is waiting for a purchase and the SKU now reports as purchased.
     */
    private final BroadcastReceiver iapReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A tour with no SKU can never be waiting on a purchase, so the broadcast is not
            // relevant to it.
            if (tourInAppPurchaseSku == null)
                return;
            if (currentTourState == TourState.PURCHASE_NEEDED && IAPManager.shared.isPurchased(tourInAppPurchaseSku)) {
                downloadOrLoadTour();
            }
        }
    };

    /**
     * Override callbacks for tour assets download events
     */
    private DownloadAssetHandler tourAssetsDownloadHandler = new DownloadAssetHandler() {
        // Most callbacks post their UI work through Activity.runOnUiThread, so the view's context
        // must be an Activity or the cast throws ClassCastException.
        @Override
        public void onStartDownload() {
            LOG.debug("Tour assets download started");
            ((Activity) getContext()).runOnUiThread(() -> updateTourState(TourState.DOWNLOADING));
        }

        @Override
        public void onDownloadedAllAssets() {
            LOG.debug("Tour assets downloaded");
            ((Activity) getContext()).runOnUiThread(() -> updateTourState(TourState.DOWNLOADED));
        }

        @Override
        public void onDownloadingAllAssets(final int progressSourcesPercent,
                                           double downloadProgress, double totalLength) {
            // The percentage overwrites the "0%" label set by the DOWNLOADING state.
            LOG.debug("Tour assets downloading: " + progressSourcesPercent + "%");
            ((Activity) getContext()).runOnUiThread(() -> txtState.setText("" + progressSourcesPercent + "%"));
        }

        @Override
        public void onCancelDownloadTask(String taskKey) {
            LOG.debug("Tour assets download canceled");
            updateTourState(TourState.PARTIAL_UPDATE_NEEDED);
        }

        @Override
        public void onFailureDownloadTask(String taskKey, final Throwable throwable) {
            LOG.error("Tour assets download failure ", throwable);
            ((Activity) getContext()).runOnUiThread(() -> {
                // Shows the translated error title with the throwable's own message. The state
                // then becomes PARTIAL_UPDATE_NEEDED so the download button is offered again.
                displayError(TranslationManager.getInstance().getTranslationForDefaultLocale(TourItemView.this.getContext(), "ui_error"), throwable.getMessage());
                updateTourState(TourState.PARTIAL_UPDATE_NEEDED);
            });
        }
    };

    public TourItemView(Context context) {
        super(context);
        // All three constructors go through init, so the view has the same children however it is
        // created.
        init();
    }

    public TourItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TourItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // inflate view and prepare members
        if (ThemeManager.getInstance().isProperty(THEME_KEY_CENTER_TEXT)) {
            // Inflating with attachToRoot true makes the layout's views children of this
            // RelativeLayout. Both layout variants must contain every id looked up below, or
            // findViewById returns null.
            LayoutInflater.from(getContext()).inflate(R.layout.view_item_tour_centered, this, true);
        } else {
            LayoutInflater.from(getContext()).inflate(R.layout.view_item_tour, this, true);
        }
        dataPersistence = new DataFilesPersistence(getContext());
        dataDownload = new TourMLDownload();
        tourPresenter = new TourPresenter();

        txtState = (BrateriaTextView) findViewById(R.id.tour_item_txt_state);
        txtState.setTextSize(FontSize.subtitle1);
        imgThumbnail = (ImageView) findViewById(R.id.tour_item_img_thumbnail);
        imgState = (ImageView) findViewById(R.id.tour_item_state_image);
        layoutInfos = (ViewGroup) findViewById(R.id.tour_item_action);
        layoutState = (ViewGroup) findViewById(R.id.tour_item_layout_state);
        // The state area has its own click handler, which acts on the current state. A click
        // anywhere else on the row opens the tour.
        layoutState.setOnClickListener(this::onLayoutStateClicked);

        //default click event on tour item (start TourActivity)
        setOnClickListener(view -> startNextActivity());


        // The background colour is applied only when the theme defines it. Otherwise the layout's
        // own background stays.
        if (ThemeManager.getInstance().getProperty("theme_touritem_bg_color") != null) {
            int color = ThemeManager.getInstance().getProperty("theme_touritem_bg_color");
            setBackgroundColor(color);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Registration is tied to window attachment, so the receiver is removed again in
        // onDetachedFromWindow and never outlives the view on screen.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(iapReceiver, new IntentFilter(IAPManager.ACTION_UPDATE));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(iapReceiver);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Each time the window regains focus, the handler is reattached to a running download task
        // for this tour, so its progress keeps updating this view.
        if (hasWindowFocus && tourRef != null) {
            DownloadAssetsTask task = DownloadManager.getInstance().getDownloadTask(tourRef.getId());
            if (task != null) {
                task.setDownloadAssetHandler(tourAssetsDownloadHandler);
            }
        }
    }

    public void updateView(TourRef tourRef) {
        // keep tour object
        this.tourRef = tourRef;
        // Clearing the tour and state matters because the view is rebound to other tours.
        // Otherwise a stale tour from the previous binding would feed the byte counts and asset
        // downloads.
        this.tour = null;
        this.currentTourState = null;

        // update inAppPurchase if it's a inAppPurchase tour
        tourInAppPurchaseSku = TourMLManager.getInstance().getProperty(tourRef, "tour_in_app_purchase_sku", null);

        //init poi number
        String poiNumber = TourMLManager.getInstance().getProperty(tourRef, "tour_poi_number", null);
        final ViewGroup layoutPOI = (ViewGroup) findViewById(R.id.tour_item_layout_poi);
        // A missing or empty POI count hides its block. This method never sets the block back to
        // visible.
        if (poiNumber == null || poiNumber.isEmpty()) {
            layoutPOI.setVisibility(GONE);
        } else {
            BrateriaTextView txtPOI = (BrateriaTextView) findViewById(R.id.tour_item_txt_poi);
            txtPOI.setTextSize(FontSize.subtitle1);
            txtPOI.setText(poiNumber);
        }

        //init tour duration
        String tourDurationTxt = TourMLManager.getInstance().getProperty(tourRef, "tour_duration", "-1");
        // The "-1" default turns a missing duration into -1, which goes to the hidden branch. A
        // non-numeric value makes parseInt throw NumberFormatException.
        int tourDuration = Integer.parseInt(tourDurationTxt);
        final ViewGroup layoutDuration = (ViewGroup) findViewById(R.id.tour_item_layout_duration);
        if (tourDuration > 0) {
            String min_duration_unit = TranslationManager.getInstance().getTranslationForDefaultLocale(getContext(), "unit_time_min");
            String h_duration_unit = TranslationManager.getInstance().getTranslationForDefaultLocale(getContext(), "unit_time_hour");

            BrateriaTextView txtDuration = (BrateriaTextView) findViewById(R.id.tour_item_txt_duration);
            txtDuration.setTextSize(FontSize.subtitle1);
            txtDuration.setText(StringFormat.getDurationString(tourDuration, min_duration_unit, h_duration_unit));

        } else {
            layoutDuration.setVisibility(GONE);
        }

        //manage visibility of layout infos
        if (layoutPOI.getVisibility() == GONE && layoutDuration.getVisibility() == GONE) {
            layoutInfos.setVisibility(GONE);
        } else {
            layoutInfos.setVisibility(VISIBLE);
        }

        //set tour title
        if (tourRef.getTitle() != null) {
            BrateriaTextView title = (BrateriaTextView) findViewById(R.id.tour_item_title);
            title.setTextSize(FontSize.H6);
            title.setText(tourRef.getTitle());
        }
        //set tour image
        tourPresenter.updateTourImage(getContext(), dataPersistence, tourRef, imgThumbnail);

        // A SKU that is not yet purchased shows the price and skips loading. Tours without a SKU,
        // or with one that is purchased, go straight to LOADING and a load attempt.
        if (tourInAppPurchaseSku != null && !IAPManager.shared.isPurchased(tourInAppPurchaseSku)) {
            updateTourState(TourState.PURCHASE_NEEDED);
        } else {
            updateTourState(TourState.LOADING);
            //try to load tour
            downloadOrLoadTour();
        }
        // check if assets were previously being downloaded for this tour
        // if it is the case, re add the download handler to the launched download task
        DownloadAssetsTask task = DownloadManager.getInstance().getDownloadTask(tourRef.getId());
        // This runs after the state is set, so a download that was already running for this tour
        // keeps reporting progress to whichever view now shows it.
        if (task != null) {
            task.setDownloadAssetHandler(tourAssetsDownloadHandler);
        }
    }

    protected void onLayoutStateClicked(View v) {
        if (currentTourState == null)
            return;

        switch (currentTourState) {
            case PURCHASE_NEEDED:
                //click on tour purchase button
                IAPManager.shared.purchase(tourInAppPurchaseSku, (Activity) getContext());
                return;
            case FAILURE:
                //click on tour retry button
                updateTourState(TourState.LOADING);
                downloadOrLoadTour();
                return;
            case UPDATE_NEEDED:
            case PARTIAL_UPDATE_NEEDED:
                //click on download button. If we are connected, launch download assets process, else display error message
                if (Connection.isInternetConnected(getContext())) {
                    downloadAssets();
                } else {
                    String title = TranslationManager.getInstance().getTranslationForDefaultLocale(v.getContext(), "ui_error");
                    String message = TranslationManager.getInstance().getTranslationForDefaultLocale(v.getContext(), "loading_internet_problem");
                    displayError(title, message);
                    updateTourState(TourState.PARTIAL_UPDATE_NEEDED);
                }
                return;
            // All other states, such as DOWNLOADED, LOADING or DOWNLOADING, ignore clicks on the
            // state area.
            default:
        }

    }

    public void updateTourState(TourState tourState) {
        if (tourState == null)
            return;
        this.currentTourState = tourState;

        LOG.debug("CurrentTourState updated : " + currentTourState);
        // When this flag is set, the stored state becomes DOWNLOADED while the switch below still
        // draws the passed state. Later state-area clicks then fall to the default case.
        if (ApplicationIntentFeatures.instance.shouldNotLoadApplicationData) {
            currentTourState = TourState.DOWNLOADED;
        }

        // The state area is made visible on every call, which undoes an earlier DOWNLOADED hide on
        // a reused view.
        layoutState.setVisibility(View.VISIBLE);
        long bytesToDownload;

        switch (tourState) {
            case PURCHASE_NEEDED:
                String price = IAPManager.shared.getPrice(tourInAppPurchaseSku);
                this.txtState.setText(price);
                this.imgState.setImageResource(R.drawable.tour_item_buy);
                break;
            case FAILURE:
                // tour can still be null after a failed load. getAssetsBytesToDownload then
                // returns 0, and the label shows 0 with the KB unit.
                bytesToDownload = getAssetsBytesToDownload(tour);
                this.txtState.setText(bytesToString(bytesToDownload));
                this.imgState.setImageResource(R.drawable.tour_item_download);
                break;
            case UPDATE_NEEDED:
            case PARTIAL_UPDATE_NEEDED:
            case PAUSED:
                bytesToDownload = getAssetsBytesToDownload(tour);
                this.txtState.setText(bytesToString(bytesToDownload));
                this.imgState.setImageResource(R.drawable.tour_item_download);
                break;
            case QRCODE_LOCKED:
            case DOWNLOADED:
                // With the state area hidden, only the row click remains, and it opens the tour.
                layoutState.setVisibility(View.GONE);
                break;
            case DOWNLOADING:
                // The label starts at 0%, and onDownloadingAllAssets overwrites it as progress
                // arrives.
                txtState.setText("0%");
                this.imgState.setImageResource(R.drawable.tour_item_download);
                break;
            case LOADING:
                this.imgState.setImageResource(R.drawable.tour_item_download);
                break;
            default:
        }
    }


    // ----- TOUR UTILS ---

    private void downloadOrLoadTour() {
        // The force_offline flag means the network is never used. A tour that is not saved is
        // marked DOWNLOADED, so it shows no state button.
        if (getResources().getBoolean(R.bool.force_offline)) {
            if (dataPersistence.isTourSaved(tourRef.getId())) {
                loadTourOffline();
            } else {
                updateTourState(TourState.DOWNLOADED);
            }
            return;
        }

        String tourLocalDate = dataPersistence.getTourLastModified(tourRef.getId());
        // Up to date means the remote last-modified string equals the stored one and the tour file
        // exists. A null getLastModified would throw here.
        if (tourRef.getLastModified().equals(tourLocalDate) && dataPersistence.isTourSaved(tourRef.getId())) {
            // tour exist and is up to date. load it
            loadTourOffline();
        } else {
            // tour not exist or must be updated
            Server server = ServerManager.getInstance().getCheckedServer();
            if (server != null) {
                String tourUrl = server.getUri() + tourRef.getPath();
                dataDownload.downloadTour(getContext(), tourUrl, dataPersistence, new DownloadHandler() {
                    @Override
                    public void onDownloadedTour(Tour tour) {
                        onTourLoaded(tour);
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        //download failed, try to load tour offline
                        if (dataPersistence.isTourSaved(tourRef.getId())) {
                            loadTourOffline();
                        } else {
                            updateTourState(TourState.FAILURE);
                        }

                    }
                });
            } else {
                //checked server not found
                updateTourState(TourState.FAILURE);
            }

        }
    }

    private void loadTourOffline() {
        LOG.debug("loadTourOffline " + tourRef.getId());
        // Loading from storage is asynchronous, and its result goes through the same onTourLoaded
        // path as a download.
        dataPersistence.getTourById(tourRef.getId(), new PersistenceHandler() {
            @Override
            public void onSuccessLoadTour(Tour tour) {
                onTourLoaded(tour);
            }

            @Override
            public void onFailure(Throwable throwable) {
                updateTourState(TourState.FAILURE);
            }
        });
    }

    private void onTourLoaded(Tour tour) {
        if (tour == null) {
            updateTourState(TourState.FAILURE);
            return;
        }

        //we load another tour
        if (!tour.getId().equals(tourRef.getId()))
            return;

        this.tour = tour;

        // The presenter derives the state, such as DOWNLOADED or UPDATE_NEEDED, from what
        // persistence already holds for this tour.
        updateTourState(tourPresenter.getTourDownloadState(dataPersistence, tour));
    }

    /**
     * Launches tour assets downloading, checking the servers again first if no checked
     * server is available.
     */
    private void downloadAssets() {
        // A download click before the tour object has loaded is ignored.
        if (tour == null)
            return;

        mServer = ServerManager.getInstance().getCheckedServer();
        if (mServer == null) {
            // try to check servers again
            if (Connection.isInternetConnected(getContext())) {
                // Servers are checked again only when connected. Offline with no checked server,
                // nothing happens and the state is left as it is.
                ServerManager.getInstance().checkServers(getContext(), new ServerHandler() {
                    @Override
                    public void onCheckedServers(Server server) {
                        mServer = server;
                        // The callback may deliver a null server. launchDownloadAssetsTour handles
                        // that by setting PARTIAL_UPDATE_NEEDED.
                        launchDownloadAssetsTour(tour);
                    }
                });
            }
        } else {
            launchDownloadAssetsTour(tour);
        }
    }

    /**
     * Launches tour assets downloading
     *
     * @param tour The tour to download assets from.
     */
    private void launchDownloadAssetsTour(Tour tour) {
        // check server
        if (mServer == null) {
            LOG.debug("Server is null");
            // The error dialog appears only when the connection is missing. The state reset below
            // happens in either case.
            if (!Connection.isInternetConnected(getContext())) {
                LOG.debug("No Internet Connection");
                String title = TranslationManager.getInstance().getTranslationForDefaultLocale(getContext(), "ui_error");
                String message = TranslationManager.getInstance().getTranslationForDefaultLocale(getContext(), "loading_internet_problem");
                displayError(title, message);
            }
            updateTourState(TourState.PARTIAL_UPDATE_NEEDED);
            return;
        }

        // The download process is chosen in this order: the tour's own property, then the theme's
        // property, then "Complete".
        String defaultDownloadProcess = "Complete"; //default value is "Complete"
        if (ThemeManager.getInstance().getPropertyString("theme_download_process") != null) {
            defaultDownloadProcess = ThemeManager.getInstance().getPropertyString("theme_download_process");
        }

        String themeDownloadProcess = defaultDownloadProcess;


        // The chosen process is set on the DownloadManager singleton just before each launch, so
        // it applies to the download started right after it.
        if (TourMLManager.getInstance().getProperty(tour, "tour_download_process") != null) {
            themeDownloadProcess = TourMLManager.getInstance().getProperty(tour, "tour_download_process");
        }

        // sets download process
        DownloadManager.getInstance().setDownloadProcess(themeDownloadProcess);

        // launch assets downloading
        DownloadManager.getInstance().downloadTourAssets(getContext(), tour, dataPersistence,
                tourAssetsDownloadHandler);
    }

    /**
     * Displays an alert dialog for an error
     *
     * @param title   The alert dialog title
     * @param message The alert dialog message
     */
    private void displayError(String title, String message) {
        // AlertDialog.Builder needs a themed Activity context to show the dialog.
        new AlertDialog.Builder(getContext())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(getContext().getString(R.string.ui_ok), null)
                .show();
    }

    private void startNextActivity() {
        // Opens the tour by id. It needs updateView to have run first, since tourRef is null
        // before then.
        tourPresenter.startTourActivity(getContext(), tourRef.getId());
    }


    // ----- UTILS ---
    private long getAssetsBytesToDownload(Tour tour) {
        // The total is the sum of the declared file sizes of every source not yet saved locally,
        // skipping null assets and null source lists.
        long bytes = 0;
        if (tour != null && tour.getAssetList() != null) {
            for (Asset asset : tour.getAssetList()) {
                if (asset != null && asset.getSourceList() != null) {
                    for (Source source : asset.getSourceList()) {
                        if (!dataPersistence.isSourceSaved(source.getUri())) {
                            // The cast keeps the running total in long arithmetic, so large tours
                            // are not limited to int range.
                            bytes += (long) source.getFilesize();
                        }
                    }

                }
            }
        }
        return bytes;
    }

    private String bytesToString(long bytes) {
        // Sizes below 1 MiB are shown in KB with integer division. For example, 512000 becomes 500
        // KB, and anything under 1024 becomes 0 KB.
        if (bytes < 1024 * 1024) {
            bytes /= 1024;
            return bytes + " " + TranslationManager.getInstance().getTranslationForDefaultLocale(getContext(), "unit_file_kb");
        }

        if (bytes < 1024 * 1024 * 1024) {
            // 5,000,000 bytes is at least 1 MiB but below 1 GiB, so it shows as 4 MB, because 4.77
            // is truncated.
            bytes /= (1024 * 1024);
            return bytes + " " + TranslationManager.getInstance().getTranslationForDefaultLocale(getContext(), "unit_file_mb");
        }

        // 1024*1024*1024 is 1073741824, which still fits in an int. 3,000,000,000 bytes therefore
        // shows as 2 GB.
        bytes /= (1024 * 1024 * 1024);
        return bytes + " " + TranslationManager.getInstance().getTranslationForDefaultLocale(getContext(), "unit_file_gb");
    }
}
