/*
 * Downloads an application or a tour description through TourMLApi. First it rewrites the URL so
 * that a known server address is swapped for the server ServerManager has checked. The parsed
 * result is saved through IDataPersistence and then reported to the DownloadHandler. Tour URLs
 * also get a versionID query parameter from ThemeManager when one is set and the URL has none.
 */
package com.aldenor.orpheodroidcontroller.download.tourml;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.aldenor.orpheodroidcontroller.download.DownloadHandler;
import com.aldenor.orpheodroidcontroller.download.IDataDownload;
import com.aldenor.orpheodroidcontroller.managers.server.ServerManager;
import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager;
import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence;
import com.aldenor.orpheodroidmodel.tourml.Tour;
import com.aldenor.orpheodroidmodel.tourml.extended.Application;

public class TourMLDownload implements IDataDownload {

    private static final String TAG = TourMLDownload.class.getSimpleName();

    @Override
    public void downloadApplication(final Context context, String url, final IDataPersistence dataPersistence, final DownloadHandler handler) {
        Log.d(TAG, "downloadApplication");

        // Each download gets its own TourMLApi, so its handler field is not overwritten by another
        // download; only the request queue is shared.
        TourMLApi tourMLApi = new TourMLApi(context);

        if (ServerManager.getInstance().getCheckedServer() != null && url != null) {
            // The first known URI found in the url is replaced by the checked server's URI. With
            // known URIs A and B, a url containing B gets B swapped for the checked URI, while A,
            // being absent, leaves the url unchanged and the loop goes on.
            String[] knownServerURIs = dataPersistence.getServerURIs();

            for (String s : knownServerURIs) {
                String newUrl = url.replace(s, ServerManager.getInstance().getCheckedServer().getUri());

                // If the checked URI equals the known one, the string does not change and the
                // search moves to the next URI. String.replace swaps every occurrence, not only
                // the first.
                if (!newUrl.equals(url)) {
                    // url replaced, no need to continue
                    url = newUrl;
                    break;
                }
            }
        }

        tourMLApi.getApplication(url, new TourMLApiHandler() {

            @Override
            public void onGetApplication(final Application application) {
                Log.d(TAG, "onGetApplication");

                // A null application is neither saved nor reported, so in that case the handler
                // gets no callback.
                if (application != null) {

                    // The application is persisted before the handler is told it has arrived.
                    dataPersistence.saveApplication(application, null);
                    handler.onDownloadedApplication(application);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                Log.d(TAG, "onFailureDownload onGetApplication");
                handler.onFailure(throwable);
            }
        });
    }

    @Override
    public void downloadTour(final Context context, String url, final IDataPersistence dataPersistence, final DownloadHandler handler) {
        TourMLApi tourMLApi = new TourMLApi(context);

        // if the version ID is set, add download url parameter
        if (!TextUtils.isEmpty(ThemeManager.getInstance().getCmsPublicationId())
                && !url.contains("versionID")) {
            // With publication id 42, a url ending in "tour.xml" becomes "tour.xml?versionID=42".
            // Any url that already contains "versionID" is left as it is.
            url += "?versionID=" + ThemeManager.getInstance().getCmsPublicationId();
        }

        // The rewrite runs after the versionID is added, so the query string is kept when the
        // server part is swapped.
        if (ServerManager.getInstance().getCheckedServer() != null && url != null) {
            String[] knownServerURIs = dataPersistence.getServerURIs();

            for (String s : knownServerURIs) {
                String newUrl = url.replace(s, ServerManager.getInstance().getCheckedServer().getUri());

                if (!newUrl.equals(url)) {
                    // url replaced, no need to continue
                    url = newUrl;
                    break;
                }
            }
        }

        tourMLApi.getTour(url, new TourMLApiHandler() {
            @Override
            public void onGetTour(final Tour tour) {
                if (tour != null) {
                    dataPersistence.saveTour(tour, null);
                    // The tour's last-modified value is saved under its id, next to the tour
                    // itself.
                    dataPersistence.saveTourLastModified(tour.getId(), tour.getLastModified());
                    handler.onDownloadedTour(tour);
                } else {
                    // Unlike the application path, a null tour is reported as a failure carrying
                    // an Error.
                    handler.onFailure(new Error("Tour is null"));
                    Log.w(TAG, "tour is null");
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                handler.onFailure(throwable);
            }
        });
    }
}
