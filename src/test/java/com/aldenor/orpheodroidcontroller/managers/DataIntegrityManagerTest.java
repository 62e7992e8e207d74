/*
 * Builds a cached data folder that the integrity check should accept, then removes one media file
 * and expects the check to fail once. The application and one tour are saved through
 * DataFilesPersistence, and every source of their assets is both recorded and written as a
 * one-byte file under assets. A DataIntegrityManager reports each failure through a callback that
 * counts into an AtomicInteger.
 */
package com.aldenor.orpheodroidcontroller.managers;

import android.content.Context;
import android.content.Intent;

import com.aldenor.orpheodroidcontroller.ApplicationIntentFeatures;
import com.aldenor.orpheodroidcontroller.TourMLFiles;
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler;
import com.aldenor.orpheodroidcontroller.persistence.files.DataFilesPersistence;
import com.aldenor.orpheodroidmodel.SourceDB;
import com.aldenor.orpheodroidmodel.tourml.Asset;
import com.aldenor.orpheodroidmodel.tourml.Source;
import com.aldenor.orpheodroidmodel.tourml.Tour;
import com.aldenor.orpheodroidmodel.tourml.extended.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;

/**
 * The touch1 check of the cached data: it passes while every file is there, and fails once, when one is missing.
 */
@RunWith(RobolectricTestRunner.class)
public class DataIntegrityManagerTest {

    @Rule
    public TemporaryFolder dataDir = new TemporaryFolder();

    @Test
    public void cachedDataPassesUntilOneOfItsFilesIsMissing() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Done before DataFilesPersistence is created, so the DATA_DIR extra sends everything
        // saved below into the temporary folder, which starts empty on each run.
        ApplicationIntentFeatures.instance.initWith(new Intent().putExtra("DATA_DIR", dataDir.getRoot().getPath()), context);
        DataFilesPersistence persistence = new DataFilesPersistence(context);
        Application application = TourMLFiles.read(Application.class, "application.xml");
        // The second tour reference is removed before the application is saved, so the saved copy
        // and both checks see the same shortened list.
        application.getTourRefList().remove(1);
        Tour tour = TourMLFiles.read(Tour.class, "tour.xml");
        persistence.saveApplication(application, new PersistenceHandler() {
        });
        persistence.saveTour(tour, new PersistenceHandler() {
        });
        persistence.saveTourLastModified(tour.getId(), tour.getLastModified());
        List<Asset> assets = new ArrayList<>(application.getAssetList());
        assets.addAll(tour.getAssetList());
        // Files.write does not create parent folders, so the assets folder has to exist before the
        // loop writes into it.
        new File(dataDir.getRoot(), "assets").mkdirs();
        for (Asset asset : assets) {
            for (Source source : asset.getSourceList()) {
                String name = source.getUri().substring(source.getUri().lastIndexOf('/') + 1);
                persistence.saveSource(new SourceDB(source.getUri(), name, null, 1), new PersistenceHandler() {
                });
                Files.write(new File(dataDir.getRoot(), "assets/" + name).toPath(), new byte[1]);
            }
        }

        AtomicInteger failures = new AtomicInteger();
        // Each failure callback bumps the counter, so its value is the number of failed checks so
        // far.
        DataIntegrityManager manager = new DataIntegrityManager(context, failures::incrementAndGet);
        manager.checkDataIntegrity(application);
        assertEquals(0, failures.get());

        // Deleting one recorded media file makes the second check fail, and the count going from 0
        // to exactly 1 shows that it is reported once.
        new File(dataDir.getRoot(), "assets/entree.jpg").delete();
        manager.checkDataIntegrity(application);
        assertEquals(1, failures.get());
    }
}
