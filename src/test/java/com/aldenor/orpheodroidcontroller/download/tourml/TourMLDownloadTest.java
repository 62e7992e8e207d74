/*
 * Serves files from the test resources' tourml folder over a local HTTP server. The tests download
 * an application document and a tour document through TourMLDownload into a temporary data folder,
 * then read each back by id through DataFilesPersistence. Each round trip is checked twice: the
 * downloaded and reloaded objects must serialize to the same Gson JSON, and selected nested values
 * must match the resource files. A missing document must reach onFailure and leave nothing saved.
 */
package com.aldenor.orpheodroidcontroller.download.tourml;

import android.content.Context;
import android.content.Intent;

import com.aldenor.orpheodroidcontroller.ApplicationIntentFeatures;
import com.aldenor.orpheodroidcontroller.download.DownloadHandler;
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler;
import com.aldenor.orpheodroidcontroller.persistence.files.DataFilesPersistence;
import com.aldenor.orpheodroidmodel.tourml.Tour;
import com.aldenor.orpheodroidmodel.tourml.extended.Application;
import com.aldenor.orpheodroidmodel.tourml.extended.ApplicationMetadata;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * TourML documents served over HTTP are read by TourMLDownload, saved by DataFilesPersistence
 * and read back from it with the same content.
 */
@RunWith(RobolectricTestRunner.class)
public class TourMLDownloadTest {

    @Rule
    public TemporaryFolder dataDir = new TemporaryFolder();

    private HttpServer server;
    private Context context;
    private DataFilesPersistence persistence;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Points the app's data folder at the temporary folder, so saved documents go there and
        // are removed after each test.
        ApplicationIntentFeatures.instance.initWith(new Intent().putExtra("DATA_DIR", dataDir.getRoot().getPath()), context);
        persistence = new DataFilesPersistence(context);

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The request path is looked up under /tourml on the test classpath, so
            // /application.xml serves that resource; an unknown path gets a 404 with a short text
            // body.
            InputStream file = getClass().getResourceAsStream("/tourml" + exchange.getRequestURI().getPath());
            byte[] body = file == null ? "not found".getBytes() : file.readAllBytes();
            exchange.sendResponseHeaders(file == null ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void applicationIsReadSavedAndReadBack() {
        // The cast holds because a successful application download hands the parsed Application to
        // onDownloadedApplication; a failure would store a Throwable instead, and the cast would
        // throw.
        Application downloaded = (Application) download(false, "/application.xml");

        AtomicReference<Application> saved = new AtomicReference<>();
        // The comparison right after this call expects the handler to have run before
        // getApplicationById returns.
        persistence.getApplicationById("app-demo", new PersistenceHandler() {
            @Override
            public void onSuccessLoadApplication(Application app) {
                saved.set(app);
            }
        });
        Application application = saved.get();
        // Serializing both objects with Gson compares every field at once, so a field dropped or
        // altered by saving and loading breaks the test even where no spot check below looks.
        assertEquals(new Gson().toJson(downloaded), new Gson().toJson(application));

        assertEquals("app-demo", application.getId());
        // The spot checks reach into nested lists: languages, translations, servers, the first
        // config's property set and asset refs, the home and menu blocks, the tour refs and the
        // asset sources.
        ApplicationMetadata metadata = application.getApplicationMetadata();
        assertEquals("fr", metadata.getLanguageList().get(0).getLang());
        assertEquals("Français", metadata.getLanguageList().get(0).getValue());
        assertEquals("http://localhost/flags/en.png", metadata.getLanguageList().get(1).getUri());
        assertEquals(3, metadata.getTranslationList().size());
        assertEquals("ui_yes", metadata.getTranslationList().get(1).getName());
        assertEquals("Yes", metadata.getTranslationList().get(1).getValue());
        assertEquals("http://127.0.0.1:8080/", metadata.getServerList().get(0).getUri());
        assertEquals("Theme_Color_Primary", metadata.getConfigList().get(0).getPropertySet().getList().get(0).getName());
        assertEquals("-16776961", metadata.getConfigList().get(0).getPropertySet().getList().get(0).getProperty());
        assertEquals(2, metadata.getHome().getBlocks().size());
        assertEquals("theme_logo", metadata.getConfigList().get(0).getAssetRefList().get(0).getUsage());
        assertEquals(1, metadata.getMenu().getBlocks().size());
        assertEquals("tours/tour-fr-1.xml", application.getTourRefList().get(0).getPath());
        assertTrue(application.getTourRefList().get(0).isPreloaded());
        assertEquals("http://localhost/media/home.png", application.getAssetList().get(1).getSourceList().get(0).getUri());
    }

    @Test
    public void tourIsReadSavedAndReadBack() {
        // The tour round trip mirrors the application one and reads the tour back by id tour-fr-1.
        Tour downloaded = (Tour) download(true, "/tour.xml");

        AtomicReference<Tour> saved = new AtomicReference<>();
        persistence.getTourById("tour-fr-1", new PersistenceHandler() {
            @Override
            public void onSuccessLoadTour(Tour t) {
                saved.set(t);
            }
        });
        Tour tour = saved.get();
        assertEquals(new Gson().toJson(downloaded), new Gson().toJson(tour));

        assertEquals("tour-fr-1", tour.getId());
        assertEquals("fr", tour.getLang());
        assertEquals("Collections", tour.getGATitle());
        assertEquals("stop-1", tour.getTourMetaData().getRootStopRef().getId());
        assertEquals("tour_image", tour.getTourMetaData().getAppResourceList().get(0).getUsage());
        // These spot checks cover stops, their views, asset refs and properties, asset source
        // sizes and connections.
        assertEquals(3, tour.getStopList().size());
        assertEquals("Poi AUDIO", tour.getStopList().get(0).getView());
        assertEquals("audio-1", tour.getStopList().get(0).getAssetRefList().get(0).getId());
        assertEquals("12", tour.getStopList().get(0).getPropertySet().getList().get(0).getProperty());
        assertEquals(2048, tour.getAssetList().get(0).getSourceList().get(0).getFilesize());
        assertEquals("stop-3", tour.getConnectionList().get(1).getDestId());
        // The tour's last-modified value is also expected to be stored and readable by tour id.
        assertEquals("2026-11-30T09:00:00", persistence.getTourLastModified("tour-fr-1"));
    }

    @Test
    public void missingDocumentIsReportedAndNothingSaved() {
        // This file is absent from the resources, so the server answers 404.
        Object result = download(false, "/missing.xml");

        assertTrue(result instanceof Throwable);
        // Nothing may be saved under the id that the application document would have had.
        assertFalse(persistence.isApplicationSaved("app-demo"));
    }

    /** Downloads a document as the loading screen does and waits for the handler's answer. */
    private Object download(boolean tour, String path) {
        // All three callbacks write into one reference, so the caller gets back the application,
        // the tour or the error.
        AtomicReference<Object> result = new AtomicReference<>();
        DownloadHandler handler = new DownloadHandler() {
            @Override
            public void onDownloadedApplication(Application application) {
                result.set(application);
            }

            @Override
            public void onDownloadedTour(Tour tour) {
                result.set(tour);
            }

            @Override
            public void onFailure(Throwable error) {
                result.set(error);
            }
        };
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
        if (tour) {
            new TourMLDownload().downloadTour(context, url, persistence, handler);
        } else {
            new TourMLDownload().downloadApplication(context, url, persistence, handler);
        }
        // Each pass idles the main looper so that posted callbacks run, then sleeps 20 ms; the
        // loop gives up after 500 passes, about ten seconds.
        for (int i = 0; i < 500 && result.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Fails with this message when no callback arrived, rather than returning null to the
        // caller's cast.
        assertNotNull("no answer from the download", result.get());
        return result.get();
    }
}
