/*
 * Checks that an Application's downloaded content is present on the device and reports only
 * failures, through DataIntegrityCallback. checkDataIntegrity first checks the application record
 * and the sources of its assets. It then loads the referenced tours through a PersistenceHandler
 * and checks each tour the same way. Source file paths are looked up by URI with getSourcesByUris,
 * and each path must exist as a file. Several branches can detect a problem, so
 * onDataCheckedFailed uses the stopDataCheck flag to fire the callback at most once per run; no
 * success signal exists.
 */
package com.aldenor.orpheodroidcontroller.managers;

import android.content.Context;

import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence;
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler;
import com.aldenor.orpheodroidcontroller.persistence.files.DataFilesPersistence;
import com.aldenor.orpheodroidmodel.SourceDB;
import com.aldenor.orpheodroidmodel.tourml.Asset;
import com.aldenor.orpheodroidmodel.tourml.Source;
import com.aldenor.orpheodroidmodel.tourml.Tour;
import com.aldenor.orpheodroidmodel.tourml.extended.Application;
import com.aldenor.orpheodroidmodel.tourml.extended.TourRef;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DataIntegrityManager {

    /**
     * Created in the constructor as a DataFilesPersistence bound to the given Context; every
     * lookup in this class goes through it.
     */
    private IDataPersistence dataPersistence;
    private DataIntegrityCallback callback;
    /**
     * Set when the first failure is reported so that later failures in the same run are ignored;
     * reset at the start of each checkDataIntegrity call.
     */
    private boolean stopDataCheck = false;

    public interface DataIntegrityCallback {
        void onDataIntegrityFailed();
    }

    /**
     * The callback may be null, in which case failures are detected but reported to no one.
     */
    public DataIntegrityManager(Context context, DataIntegrityCallback callback) {
        this.dataPersistence = new DataFilesPersistence(context);
        this.callback = callback;
    }

    public void checkDataIntegrity(Application application) {
        // Reset first so that a manager reused for a new check can report again after an earlier
        // failure.
        stopDataCheck = false;

        if (application == null) {
            onDataCheckedFailed();
            return;
        }

        // The tour check runs even when the application check has already failed; the duplicate
        // report is absorbed by stopDataCheck.
        checkApplicationAssets(application);
        checkToursAssets(application.getTourRefList());
    }

    private void checkApplicationAssets(Application application) {
        // Check application files are downloaded
        if (dataPersistence.isApplicationSaved(application.getId()) == false) {
            onDataCheckedFailed();
            return;
        }

        // Get sources
        List<String> sourceIds = new ArrayList<>();
        // An asset whose sources are not saved fails the whole check at once. Otherwise each
        // source URI is collected for the file-existence lookup, and assets with a null source
        // list add nothing.
        for (Asset asset : application.getAssetList()) {
            if (dataPersistence.areSourcesSaved(asset) == false) {
                onDataCheckedFailed();
                return;
            }
            if (asset.getSourceList() != null) {
                for (Source source : asset.getSourceList()) {
                    sourceIds.add(source.getUri());
                }
            }
        }

        // Fetch sources files from DB
        checkSourcesAreDownloaded(sourceIds);
    }

    private void checkToursAssets(List<TourRef> tourRefList) {
        // Tour results come back through the handler, so a tour failure can be reported after this
        // method has returned.
        dataPersistence.getTours(tourRefList, new PersistenceHandler() {
            @Override
            public void onSuccessLoadTours(List<Tour> tours) {
                // For each fetched tour, check if it is downloaded
                for (Tour tour : tours) {
                    if (isTourDownloaded(tour) == false) {
                        onDataCheckedFailed();
                        // Stops at the first tour that is not downloaded, because the callback
                        // fires only once anyway.
                        break;
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                onDataCheckedFailed();
            }
        });
    }

    /**
     * Returns false for a null tour, a missing or empty last-modified value, unsaved tour files or
     * unsaved asset sources. A true result covers only these checks: the source files themselves
     * are verified by checkSourcesAreDownloaded, which reports through onDataCheckedFailed rather
     * than through this return value.
     */
    private boolean isTourDownloaded(Tour tour) {
        if (tour == null) {
            return false;
        }

        String lastModified = dataPersistence.getTourLastModified(tour.getId());
        if (lastModified == null || lastModified.isEmpty()) {
            return false;
        }

        // Check if files are downloaded
        if (dataPersistence.isTourSaved(tour.getId()) == false) {
            return false;
        }

        // Check if sources are downloaded
        if (tour.getAssetList() == null) {
            return true; // Tour does not have any sources but is still downloaded
        }

        // Get sources
        List<String> sourceIds = new ArrayList<>();
        for (Asset asset : tour.getAssetList()) {
            if (dataPersistence.areSourcesSaved(asset) == false) {
                return false;
            }
            if (asset.getSourceList() != null) {
                for (Source source : asset.getSourceList()) {
                    sourceIds.add(source.getUri());
                }
            }
        }
        // Fetch sources files from DB
        checkSourcesAreDownloaded(sourceIds);
        return true;
    }

    private void checkSourcesAreDownloaded(List<String> sourceIdList) {
        // Converts the URI list to the String[] that getSourcesByUris expects; two collected URIs
        // give an array of length 2, and an empty list gives an empty array.
        String[] sourceIds = Arrays.copyOf(sourceIdList.toArray(), sourceIdList.size(), String[].class);
        dataPersistence.getSourcesByUris(new PersistenceHandler() {
            @Override
            public void onSuccessLoadSources(List<SourceDB> sources) {
                super.onSuccessLoadSources(sources);
                // For each source, check if file exists
                if (areSourcesDownloaded(sources) == false) {
                    onDataCheckedFailed();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);
                onDataCheckedFailed();
            }
        }, sourceIds);
    }

    /**
     * Returns true when every returned source's file path exists on disk; an empty list passes.
     */
    private boolean areSourcesDownloaded(List<SourceDB> sourceDBList) {
        for (SourceDB sourceDB : sourceDBList) {
            File file = new File(sourceDB.getFilePath());
            if (file.exists() == false) {
                return false;
            }
        }
        return true;
    }

    /**
     * Synchronized so that handler callbacks and the direct checks cannot both pass the flag test
     * and fire the callback twice.
     */
    private synchronized void onDataCheckedFailed() {
        if (stopDataCheck) {
            return;
        }

        stopDataCheck = true;

        if (callback != null) {
            callback.onDataIntegrityFailed();
        }
    }
}
