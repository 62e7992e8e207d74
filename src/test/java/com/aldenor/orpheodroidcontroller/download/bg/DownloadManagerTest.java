/*
 * A local HTTP server answers .png paths with three bytes, .zip paths with a two-entry archive and
 * any other path with a short text body, and it returns 404 for any path containing missing.
 * ApplicationIntentFeatures is pointed at a temporary data folder and the server's base URL is
 * saved as the server list. Each test then downloads assets through the DownloadManager singleton
 * and checks the files and source records under that folder.
 */
package com.aldenor.orpheodroidcontroller.download.bg;

import android.content.Context;
import android.content.Intent;

import com.aldenor.orpheodroidcontroller.ApplicationIntentFeatures;
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler;
import com.aldenor.orpheodroidcontroller.persistence.files.DataFilesPersistence;
import com.aldenor.orpheodroidmodel.SourceDB;
import com.aldenor.orpheodroidmodel.tourml.Asset;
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
import org.simpleframework.xml.core.Persister;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The asset download engine: sources land in the data folder's assets, zips are unpacked (never
 * outside their folder), downloaded sources are recorded, and a failed download is reported.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    @Rule
    public TemporaryFolder dataDir = new TemporaryFolder();

    private HttpServer server;
    private String base;
    private Context context;
    private DataFilesPersistence persistence;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = path.endsWith(".png") ? new byte[]{1, 2, 3} : path.endsWith(".zip") ? zip() : "not found".getBytes();
            // The status depends only on the path, so media/missing.png gets a 404 even though its
            // body is the three png bytes.
            exchange.sendResponseHeaders(path.contains("missing") ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        context = RuntimeEnvironment.getApplication();
        // The DATA_DIR extra points the app's data folder at the temporary folder, so assets, zips
        // and records land there and are removed after each test.
        ApplicationIntentFeatures.instance.initWith(new Intent().putExtra("DATA_DIR", dataDir.getRoot().getPath()), context);
        persistence = new DataFilesPersistence(context);
        persistence.saveServerURIs(new String[]{base});
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Both downloads must report success. The png is expected at assets/statue.png with its three
     * bytes, with a source record whose file path points at it, and the zip's pages/index.html is
     * expected under zips/pack.
     */
    @Test
    public void sourcesLandInTheAssetsAndZipsAreUnpackedInsideTheirFolder() throws Exception {
        assertEquals("downloaded", download("image", "image/png", "media/statue.png"));
        assertEquals("downloaded", download("pack", "application/zip", "media/pack.zip"));

        assertEquals(3, new File(dataDir.getRoot(), "assets/statue.png").length());
        AtomicReference<SourceDB> saved = new AtomicReference<>();
        // The assertion right after this call expects the handler to have run before
        // getSourceByUri returns.
        persistence.getSourceByUri(base + "media/statue.png", new PersistenceHandler() {
            @Override
            public void onSuccessLoadSource(SourceDB source) {
                saved.set(source);
            }
        });
        assertEquals(new File(dataDir.getRoot(), "assets/statue.png").getPath(), saved.get().getFilePath());

        assertTrue(new File(dataDir.getRoot(), "zips/pack/pages/index.html").exists());
        // The entry ../../evil.txt, resolved from zips/pack, would land at the data folder's root;
        // the test expects that file not to be written there.
        assertFalse("a ../ entry stays out", new File(dataDir.getRoot(), "evil.txt").exists());
    }

    /**
     * A 404 download must reach onFailureDownloadTask, and no source record may be kept for its
     * URI.
     */
    @Test
    public void failedDownloadIsReportedAndNotRecorded() throws Exception {
        assertTrue(download("gone", "image/png", "media/missing.png").startsWith("failed"));
        assertFalse(persistence.isSourceSaved(base + "media/missing.png"));
    }

    /** Downloads one asset as the screens do and waits for the engine's answer. */
    private String download(String id, String format, String path) throws Exception {
        // The asset is parsed from a TourML fragment with the Asset class's XML mapping, which
        // gives one source with the given format and a URI on the local server.
        Asset asset = new Persister().read(Asset.class, "<tourml:Asset xmlns:tourml=\"http://tapintomuseums.org/TourML\" tourml:id=\"" + id
                + "\"><tourml:Source tourml:format=\"" + format + "\" tourml:lastModified=\"2026-12-01\" tourml:uri=\"" + base + path + "\"/></tourml:Asset>", false);
        List<String> answers = new ArrayList<>();
        DownloadManager.getInstance().downloadAsset(context, asset, persistence, new DownloadAssetHandler() {
            @Override
            public void onDownloadedAllAssets() {
                answers.add("downloaded");
            }

            @Override
            public void onFailureDownloadTask(String taskId, Throwable error) {
                answers.add("failed " + error);
            }
        });
        // Callbacks may be posted to the main looper, so each 20 ms pass idles it; after 250
        // passes, about five seconds, the helper returns no answer.
        for (int i = 0; i < 250 && answers.isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return answers.isEmpty() ? "no answer" : answers.get(0);
    }

    private static byte[] zip() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the stream in try-with-resources writes the end of the archive before
        // toByteArray reads the bytes.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("pages/index.html"));
            zip.write("<p>Hall</p>".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("../../evil.txt"));
            zip.write("evil".getBytes(StandardCharsets.UTF_8));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }
}
