/*
 * Downloads every tour an application lists, then each tour's media assets, and moves on only once
 * all of them are ready. After the base class reports the application assets,
 * onApplicationAssetsDownloaded starts downloadTours, which either fetches a tour from the server
 * or reads the saved copy. Both paths hand the tour to downloadTourAssets. Each tour whose assets
 * are complete, or that has nothing left to fetch, raises a shared counter.
 * checkAndStartNextActivity passes control to the base class only when that counter equals the
 * number of tour references. A download failure reports a translated error through onError.
 */
package com.aldenor.orpheodroidui.loading;

import android.text.TextUtils;

import com.aldenor.orpheodroidcontroller.download.DownloadHandler;
import com.aldenor.orpheodroidcontroller.download.bg.DownloadAssetHandler;
import com.aldenor.orpheodroidcontroller.download.bg.DownloadManager;
import com.aldenor.orpheodroidcontroller.managers.server.ServerManager;
import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager;
import com.aldenor.orpheodroidcontroller.managers.translation.TranslationManager;
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler;
import com.aldenor.orpheodroidmodel.tourml.Asset;
import com.aldenor.orpheodroidmodel.tourml.Source;
import com.aldenor.orpheodroidmodel.tourml.Tour;
import com.aldenor.orpheodroidmodel.tourml.extended.Application;
import com.aldenor.orpheodroidmodel.tourml.extended.Server;
import com.aldenor.orpheodroidmodel.tourml.extended.TourRef;

public class FullLoadingActivity extends BaseLoadingActivity {

    /**
     * Number of tours whose assets are complete; it is compared with the tour reference count, so
     * each tour must raise it exactly once.
     */
    private int nbToursDownloaded = 0;

    /**
     * Returns at once when no server is given. Tours already stored locally are read back instead
     * of being fetched again.
     */
    private void downloadTours(final Application application, final Server server) {
        if (server == null) {
            return;
        }
        for (TourRef tourRef : application.getTourRefList()) {
            if (!dataPersistence.isTourSaved(tourRef.getId())) {
                // The tour URL is the server base plus the tour's relative path. When the theme
                // sets a CMS publication id, that id is appended as a versionID query.
                String tourUrl = server.getUri() + tourRef.getPath();
                if (!TextUtils.isEmpty(ThemeManager.getInstance().getCmsPublicationId())) {
                    tourUrl += "?versionID=" + ThemeManager.getInstance().getCmsPublicationId();
                }

                // Points the URL at the server that ServerManager has checked: the first stored
                // server URI found in the URL is replaced by the checked server's URI, so a URL
                // starting with stored URI A ends up starting with checked URI B, and the
                // remaining URIs are skipped once a change is made.
                String[] serversURIs = dataPersistence.getServerURIs();
                for (String serverURI : serversURIs) {
                    String newTourURI = tourUrl.replace(serverURI, ServerManager.getInstance().getCheckedServer().getUri());
                    if (!newTourURI.equals(tourUrl)) {
                        tourUrl = newTourURI;
                        break;
                    }
                }

                // A downloaded tour goes on to its assets; a failed download shows the translated
                // app-download-failed message under the internet-problem title.
                dataDownload.downloadTour(FullLoadingActivity.this, tourUrl, dataPersistence, new DownloadHandler() {
                    @Override
                    public void onDownloadedTour(Tour mTour) {
                        downloadTourAssets(application, mTour);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        String message = TranslationManager.getInstance().getTranslationForDefaultLocale(getApplicationContext(), "loading_download_app_failed");
                        String title = TranslationManager.getInstance().getTranslationForDefaultLocale(FullLoadingActivity.this, "loading_internet_problem");
                        onError(message, title);
                    }
                });
            } else {
                if (dataPersistence.isTourSaved(tourRef.getId())) {
                    dataPersistence.getTourById(tourRef.getId(), new PersistenceHandler() {
                        @Override
                        public void onSuccessLoadTour(Tour tour) {
                            downloadTourAssets(application, tour);
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                        }
                    });
                } else {
                    String message = TranslationManager.getInstance().getTranslationForDefaultLocale(getApplicationContext(), "loading_download_app_failed");
                    String title = TranslationManager.getInstance().getTranslationForDefaultLocale(this, "loading_internet_problem");
                    onError(message, title);
                }
            }
        }
    }

    /**
     * Download assets of a tour
     *
     * @param tour tour to download
     */
    private void downloadTourAssets(final Application application, Tour tour) {
        // A null tour is handled as a failed download.
        if (tour == null) {
            String message = TranslationManager.getInstance().getTranslationForDefaultLocale(getApplicationContext(), "loading_download_app_failed");
            String title = TranslationManager.getInstance().getTranslationForDefaultLocale(this, "loading_internet_problem");
            onError(message, title);
            return;
        }

        // A tour with no asset list counts as complete straight away.
        if (tour.getAssetList() == null) {
            nbToursDownloaded++;
            checkAndStartNextActivity(application);
            return;
        } else {
            // Becomes false if any source of any asset is not saved yet. Assets with a null or
            // empty source list are ignored. For example, with two assets where one source is
            // missing, the flag is false and the download below runs.
            boolean isAllAssetSaved = true;

            for (Asset asset : tour.getAssetList()) {
                if (asset.getSourceList() != null && asset.getSourceList().size() > 0) {
                    for (Source source : asset.getSourceList()) {
                        if (!dataPersistence.isSourceSaved(source.getUri())) {
                            isAllAssetSaved = false;
                        }
                    }
                }
            }

            if (isAllAssetSaved) {
                nbToursDownloaded++;
                checkAndStartNextActivity(application);
                return;
            }
        }

        // Reached only when at least one source is missing. The counter rises only when
        // DownloadManager reports that all assets are done.
        DownloadManager.getInstance().downloadTourAssets(this, tour, dataPersistence, new DownloadAssetHandler() {
            @Override
            public void onDownloadedAllAssets() {
                nbToursDownloaded++;
                checkAndStartNextActivity(application);
            }

            @Override
            public void onStartDownload() {
            }

            @Override
            public void onFailureDownloadTask(String s, Throwable throwable) {
                String message = TranslationManager.getInstance().getTranslationForDefaultLocale(getApplicationContext(), "loading_download_app_failed");
                String title = TranslationManager.getInstance().getTranslationForDefaultLocale(FullLoadingActivity.this, "loading_internet_problem");
                onError(message, title);
            }

            @Override
            public void onCancelDownloadTask(String s) {
            }
        });

    }

    /**
     * Example: with three tour references, the first two completions do nothing, and the third
     * brings the count to 3, which hands over to the base class.
     */
    @Override
    protected void checkAndStartNextActivity(Application application) {
        if (nbToursDownloaded == application.getTourRefList().size()) {
            super.checkAndStartNextActivity(application);
        }
    }

    /**
     * If the application assets failed, no tours are fetched and an error is shown instead.
     */
    @Override
    protected void onApplicationAssetsDownloaded(boolean success, Server server, Application application) {
        if (success) {
            this.downloadTours(application, server);
        } else {
            String message = TranslationManager.getInstance().getTranslationForDefaultLocale(FullLoadingActivity.this, "loading_download_app_failed");
            String title = TranslationManager.getInstance().getTranslationForDefaultLocale(FullLoadingActivity.this, "loading_internet_problem");
            onError(message, title);
        }
    }

}
