/*
 * Opens tours, works out how much of a tour is stored on the device, downloads tours with their
 * assets, and loads tour pictures. The download chain runs fullDownloadTour, which finds a checked
 * server, then processTour, which loads the saved TourML when it is unchanged or downloads it
 * otherwise. It ends in dlTourAssets, which passes the assets to the DownloadManager singleton.
 * Every stage reports to an optional ITourHandler. The start methods resolve activity classes from
 * string resources and return quietly when a class does not resolve. The current application and
 * current tour are read from and written to the TourMLManager singleton.
 */
package com.aldenor.orpheodroidui.presenters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.aldenor.orpheodroidcontroller.ApplicationIntentFeatures;
import com.aldenor.orpheodroidcontroller.download.DownloadHandler;
import com.aldenor.orpheodroidcontroller.download.bg.DownloadAssetHandler;
import com.aldenor.orpheodroidcontroller.download.bg.DownloadManager;
import com.aldenor.orpheodroidcontroller.download.tourml.TourMLDownload;
import com.aldenor.orpheodroidcontroller.managers.server.ServerHandler;
import com.aldenor.orpheodroidcontroller.managers.server.ServerManager;
import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager;
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence;
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler;
import com.aldenor.orpheodroidcontroller.persistence.files.DataFilesPersistence;
import com.aldenor.orpheodroidmodel.TourState;
import com.aldenor.orpheodroidmodel.tourml.Asset;
import com.aldenor.orpheodroidmodel.tourml.AssetRef;
import com.aldenor.orpheodroidmodel.tourml.Source;
import com.aldenor.orpheodroidmodel.tourml.Tour;
import com.aldenor.orpheodroidmodel.tourml.extended.Application;
import com.aldenor.orpheodroidmodel.tourml.extended.Server;
import com.aldenor.orpheodroidmodel.tourml.extended.TourRef;
import com.aldenor.orpheodroidui.ActivityUtils;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.tours.dialog.TourDownloadDialog;
import com.aldenor.orpheodroidutils.ClassUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Objects;

/**
 * Présenter permettant de gérer les tours
 */
public class TourPresenter {

    /**
     * Shows a tour picture by URL and caches it in the data directory under the last path segment;
     * for example, a URL ending in /img/a.png is cached as a.png. A null URL leaves the view
     * unchanged.
     */
    public void updateTourImage(final Context context, String imageUrl, final ImageView tourImage, int backgroundDrawableId) {
        if (imageUrl == null) {
            return;
        }

        // Two URLs with the same file name share one cache file, so whichever was stored first is
        // shown for both.
        final String filename = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
        File imageFile = new File(ApplicationIntentFeatures.instance.getDataDir() + "/" + filename);
        if (imageFile.exists()) {
            // We already downloaded the image. We show it.
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            bmOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // decodeFile returns null for an unreadable file, and setImageBitmap(null) then clears
            // the view.
            Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), bmOptions);
            tourImage.setImageBitmap(bitmap);
        } else {
            Target picassoImageTarget = new Target() {
                @Override
                public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                    tourImage.setImageBitmap(bitmap);

                    // Cache the downloaded image on disk
                    File imageFile = new File(ApplicationIntentFeatures.instance.getDataDir() + "/" + filename);
                    try {
                        // createNewFile returns false when the file already exists, and the stream
                        // then overwrites it. PNG is lossless, so the quality value 90 has no
                        // effect.
                        imageFile.createNewFile();
                        FileOutputStream fos = new FileOutputStream(imageFile);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
                        fos.close();
                    } catch (Exception e) {
                        // A failed write is only logged. The bitmap is already shown, and the next
                        // call downloads the image again.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            };

            // Picasso holds a Target only weakly, so this tag keeps it reachable until the load
            // ends; without it the callback may never run.
            tourImage.setTag(picassoImageTarget); // Keep a reference to the target on the view

            // We don't have the image yet, we download it using Picasso
            Picasso.get().load(imageUrl).placeholder(backgroundDrawableId).into(picassoImageTarget);
        }
    }

    /**
     * Takes the first asset ref whose usage equals "vignette", ignoring case, and loads that
     * asset. No ref list or no match leaves the view alone.
     */
    public void updateTourImage(final Context context, IDataPersistence persistence, TourRef tourRef, final ImageView imageView) {
        String assetId = null;
        if (tourRef.getAssetRefList() != null) {
            for (AssetRef assetRef : tourRef.getAssetRefList()) {
                if (assetRef.getUsage().equalsIgnoreCase("vignette")) {
                    assetId = assetRef.getId();
                    break;
                }
            }
        }
        if (assetId == null) {
            return;
        }

        // The asset is resolved by id in the current application, not in the TourRef.
        Asset imageAsset = TourMLManager.getInstance().getAsset(TourMLManager.getInstance().getCurrentApplication(), assetId);

        AssetPresenter assetPresenter = AssetPresenter.INSTANCE;
        assetPresenter.loadBitmapInto(context, persistence, imageAsset, imageView);
    }

    /**
     * All saved sources give DOWNLOADED, some give PARTIAL_UPDATE_NEEDED, and none give
     * UPDATE_NEEDED; for example, three sources with two saved give PARTIAL_UPDATE_NEEDED. Assets
     * that the tour's TourRef also lists, and assets without sources, are skipped. A tour without
     * an asset list, or with only skipped assets, counts as DOWNLOADED.
     */
    public TourState getTourDownloadState(IDataPersistence persistence, Tour tour) {
        // This initial value is replaced on every path below.
        TourState tourState = TourState.UPDATE_NEEDED;


        if (tour.getAssetList() != null) {
            boolean isAllDownloaded = true;
            boolean isDownloadFound = false;

            for (Asset asset : tour.getAssetList()) {
                if (asset.getSourceList() != null && asset.getSourceList().size() > 0) {
                    // isRefAsset looks the TourRef up again for each asset, so the cost grows with
                    // the number of assets times the number of ref entries.
                    if (!isRefAsset(asset, tour)) {
                        for (Source source : asset.getSourceList()) {
                            // One unsaved source clears isAllDownloaded, and one saved source sets
                            // isDownloadFound; both flags can change in the same tour.
                            boolean isSourceSaved = persistence.isSourceSaved(source.getUri());
                            if (!isSourceSaved) {
                                isAllDownloaded = false;
                            } else {
                                isDownloadFound = true;
                            }
                        }
                    }
                }
            }

            if (isAllDownloaded) {
                tourState = TourState.DOWNLOADED;
            } else if (isDownloadFound) {
                tourState = TourState.PARTIAL_UPDATE_NEEDED;
            } else {
                tourState = TourState.UPDATE_NEEDED;
            }
        } else {
            tourState = TourState.DOWNLOADED;
        }
        return tourState;
    }


    /**
     * True when the TourRef stored under the tour's id in the current application lists an asset
     * ref with the same id. A missing TourRef or ref list gives false, and Objects.equals accepts
     * null ids.
     */
    private boolean isRefAsset(Asset asset, Tour tour) {
        boolean isRefAsset = false;

        Application application = TourMLManager.getInstance().getCurrentApplication();
        TourRef tourRef = TourMLManager.getInstance().getTourRef(application, tour.getId());
        if (tourRef != null) {
            if (tourRef.getAssetRefList() != null) {
                List<AssetRef> assetRefList = tourRef.getAssetRefList();
                for (AssetRef assetRef : assetRefList) {
                    if (Objects.equals(assetRef.getId(), asset.getId())) {
                        isRefAsset = true;
                        break;
                    }
                }
            }
        }
        return isRefAsset;
    }

    /**
     * Passes unlocked=false and clearTask=false.
     */
    public void startTourActivity(Context context, String tourId) {
        startTour(context, tourId, false, false);
    }

    public void startTourActivity(Context context, String tourId, boolean unlocked, boolean clearTask) {
        startTour(context, tourId, unlocked, clearTask);
    }

    private void startTour(Context context, String tourId, boolean unlocked, boolean clearTask) {
        String tourActivityClassName;
        if (context.getResources().getBoolean(R.bool.tour_activity_use_old_design)) { // If customer use the old design we use the old tour activity
            tourActivityClassName = context.getResources().getString(R.string.intent_old_tour);
        } else {
            tourActivityClassName = context.getResources().getString(R.string.intent_tour);
        }

        // A class name that does not resolve aborts without any feedback to the user.
        Class tourActivityClass = ClassUtils.getClassFromClassName(tourActivityClassName);
        if (tourActivityClass == null) {
            return;
        }

        Intent tourIntent = new Intent(context, tourActivityClass);
        // BlockPresenter passes the language-suffixed tour ref id here.
        tourIntent.putExtra("tourRefId", tourId);
        tourIntent.putExtra("tourUnlocked", unlocked);

        // Clearing the task casts the context to Activity, so it must be one in that case.
        if (clearTask) {
            ActivityUtils.startActivityClearTask((Activity) context, tourIntent);
        } else {
            context.startActivity(tourIntent);
        }
    }

    /**
     * This overload only shows the download dialog. The Tour overloads below set the current tour
     * and open the menu activity.
     */
    public void startTourDirectly(final Context context, final TourRef tourRef) {
        TourDownloadDialog.show(context, tourRef);
    }

    public void startTourDirectly(final Context context, final Tour tour) {
        startTourDirectly(context, tour, false);
    }

    /**
     * cleaningPrevious adds SINGLE_TOP and CLEAR_TOP, so a menu instance already on the stack is
     * reused and the activities above it are closed.
     */
    public void startTourDirectly(final Context context, final Tour tour, boolean cleaningPrevious) {
        String menuActivityClassName = context.getResources().getString(R.string.intent_menu);

        Class menuActivityClass = ClassUtils.getClassFromClassName(menuActivityClassName);
        if (menuActivityClass == null) {
            return;
        }

        // Read before setCurrentTour replaces the current tour. The empty string is used when
        // there was no current tour and is sent as the restore extra.
        String previousTourId = TourMLManager.getInstance().getCurrentTour() != null ? TourMLManager.getInstance().getCurrentTour().getId() : "";

        TourMLManager.getInstance().setCurrentTour(tour, context);

        Intent menuIntent = new Intent(context, menuActivityClass);
        if (cleaningPrevious) {
            menuIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        menuIntent.putExtra("NavigationViewActivity.EXTRA_RESTORE_TOUR_ID", previousTourId);
        context.startActivity(menuIntent);

        Bundle params = new Bundle();
        params.putString(context.getResources().getString(R.string.analytics_parameter_tour_locale), tour.getLang());
        params.putString(context.getResources().getString(R.string.analytics_parameter_tour_title), tour.getGATitle());

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent(context.getResources().getString(R.string.analytics_event_select_tour), params);
    }

    /*
     * Interfaces & Handler
     * Use to make a callback after download a tour
     */

    public interface ITourHandler {
        /**
         * Called with the tour once the DownloadManager reports that all assets are done.
         */
        void onDownloadTour(Tour tour);

        /**
         * Receives the throwable's message, or a fixed text such as "tour is null" or "Download
         * canceled".
         */
        void onDownloadFailed(String msg);

        /**
         * Gets 0 at the start of fullDownloadTour, then the progress values reported by the
         * DownloadManager.
         */
        void onDownloadProgress(int progress);
    }

    /**
     * Empty implementation of all three callbacks, so a subclass overrides only the ones it needs.
     */
    public static class TourHandler implements ITourHandler {

        @Override
        public void onDownloadTour(Tour tour) {

        }

        @Override
        public void onDownloadFailed(String msg) {

        }

        @Override
        public void onDownloadProgress(int progress) {

        }
    }

    /**
     * A null server falls back to the last checked server. If there is none, the servers are
     * checked first, and processTour gets whatever checked server exists then, which may still be
     * null. A null handler is allowed at every stage.
     */
    public void fullDownloadTour(final Context context, Server server, final TourRef tourRef, final ITourHandler tourHandler) {
        if (tourHandler != null) {
            tourHandler.onDownloadProgress(0);
        }

        if (server == null) {
            server = ServerManager.getInstance().getCheckedServer();
        }

        if (server != null) {
            processTour(server, context, tourRef, tourHandler);
        } else {
            ServerManager.getInstance().checkServers(context, new ServerHandler() {
                @Override
                public void onCheckedServers(Server server) {
                    // The callback's server argument is ignored; the checked server is read again
                    // from ServerManager.
                    Server server_ = ServerManager.getInstance().getCheckedServer();
                    processTour(server_, context, tourRef, tourHandler);
                }
            });
        }
    }

    /**
     * A null server, or an unchanged last-modified stamp while force_offline is false, loads the
     * saved TourML instead of downloading it. With force_offline true and a server present, the
     * tour is downloaded even if it is unchanged.
     */
    private void processTour(Server server, final Context context, final TourRef tourRef, final ITourHandler tourHandler) {
        final IDataPersistence dataPersistence = new DataFilesPersistence(context);
        final TourMLDownload tourMLDownload = new TourMLDownload();

        // The stored stamp is compared as a string with the TourRef's lastModified, so that value
        // must not be null.
        String tDate = dataPersistence.getTourLastModified(tourRef.getId());

        if (server == null || (tourRef.getLastModified().equals(tDate) && !context.getResources().getBoolean(R.bool.force_offline))) {
            // Without a saved copy there is nothing to fall back on, so the handler gets a
            // failure.
            if (dataPersistence.isTourSaved(tourRef.getId())) {
                dataPersistence.getTourById(tourRef.getId(), new PersistenceHandler() {
                    @Override
                    public void onSuccessLoadTour(Tour tour) {
                        // A saved tour still goes through the asset download step.
                        dlTourAssets(context, tour, tourHandler);
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        if (tourHandler != null) {
                            tourHandler.onDownloadFailed(throwable.getMessage());
                        }
                    }
                });
            } else {
                Log.d(getClass().getSimpleName(), "server is null and no internet");
                if (tourHandler != null) {
                    tourHandler.onDownloadFailed("server is null and no internet");
                }
            }
        } else {
            // The URL is the server URI and the ref's path joined with no separator, so one of
            // them must carry the slash.
            final String tourMLUrl = server.getUri() + tourRef.getPath();

            tourMLDownload.downloadTour(context, tourMLUrl, dataPersistence, new DownloadHandler() {
                @Override
                public void onDownloadedTour(final Tour tour) {
                    dlTourAssets(context, tour, tourHandler);
                }

                @Override
                public void onFailure(Throwable throwable) {
                    if (tourHandler != null) {
                        tourHandler.onDownloadFailed(throwable.getMessage());
                    }
                }
            });
        }
    }

    /**
     * A null tour fails at once. The download process comes from the tour's tour_download_process
     * property, otherwise from the theme's theme_download_process, otherwise it is "Complete".
     */
    private void dlTourAssets(final Context context, final Tour tour, final ITourHandler tourHandler) {
        if (tour == null) {
            if (tourHandler != null) {
                tourHandler.onDownloadFailed("tour is null");
            }
            return;
        }

        IDataPersistence dataPersistence = new DataFilesPersistence(context);

        // Download process
        String defaultDownloadProcess = "Complete";
        if (ThemeManager.getInstance().getPropertyString("theme_download_process") != null) {
            defaultDownloadProcess = ThemeManager.getInstance().getPropertyString("theme_download_process");
        }

        String downloadProcess =
                TourMLManager.getInstance().getProperty(tour, "tour_download_process") != null
                        ? TourMLManager.getInstance().getProperty(tour, "tour_download_process") : defaultDownloadProcess;

        // Set on the shared DownloadManager before the download starts, so it applies to this
        // download.
        DownloadManager.getInstance().setDownloadProcess(downloadProcess);

        // download tour assets
        DownloadManager.getInstance().downloadTourAssets(context, tour, dataPersistence, new DownloadAssetHandler() {
            @Override
            public void onDownloadedAllAssets() {
                // Success is reported only after the DownloadManager signals that all assets are
                // done; the tour itself was parsed before this step.
                if (tourHandler != null) {
                    tourHandler.onDownloadTour(tour);
                }
            }

            @Override
            public void onDownloadingAllAssets(int progress, double nbDownloadedBytes, double nbTotalBytesToDownload) {
                if (tourHandler != null) {
                    tourHandler.onDownloadProgress(progress);
                }
            }

            @Override
            public void onStartDownload() {

            }

            @Override
            public void onFailureDownloadTask(String assetId, Throwable throwable) {
                // A failed asset task is reported to the handler as a download failure, and a
                // cancelled one as "Download canceled".
                Log.d(getClass().getSimpleName(), "onFailureDownloadTask");
                if (tourHandler != null) {
                    tourHandler.onDownloadFailed(throwable.getMessage());
                }
            }

            @Override
            public void onCancelDownloadTask(String assetId) {
                Log.d(getClass().getSimpleName(), "onCancelDownloadTask");
                if (tourHandler != null) {
                    tourHandler.onDownloadFailed("Download canceled");
                }
            }
        });
    }
}
