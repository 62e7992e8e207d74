/*
 * Downloads a queue of assets on an AsyncTask worker thread, fetching each asset's sources over
 * HTTP into local files and unzipping those whose format mentions zip. doInBackground keeps
 * peeking the head of the InfoDownload queue and hands it to downloadAsset, which walks its
 * sources through downloadSource and removes the asset from the queue only when every source
 * succeeded. A ThreadControl is shared between UI-thread calls (pause, resume, stop,
 * cancelDownload) and the worker, which checks it between sources and after each chunk read. Every
 * callback site calls both handler and globalHandler directly, so setGlobalHandler is expected
 * before the task runs.
 */
package com.aldenor.orpheodroidcontroller.download.bg;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.aldenor.orpheodroidcontroller.R;
import com.aldenor.orpheodroidcontroller.download.tourml.ThreadControl;
import com.aldenor.orpheodroidcontroller.managers.server.ServerManager;
import com.aldenor.orpheodroidcontroller.managers.translation.TranslationManager;
import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence;
import com.aldenor.orpheodroidmodel.SourceDB;
import com.aldenor.orpheodroidmodel.tourml.Source;
import com.aldenor.orpheodroidutils.Connection;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class DownloadAssetsTask extends AsyncTask<String, Integer, Object> {

    private static final String TAG = DownloadAssetsTask.class.getSimpleName();

    /**
     * Minimum gap in milliseconds between two onDownloadingAsset callbacks while bytes stream in.
     */
    private static final int TIME_BETWEEN_PROGRESS_DISPLAY_BY_UI = 1000;

    /**
     * Holds the application context rather than the caller's; get() is read on the worker thread
     * for connectivity checks, translations and the resource flag.
     */
    private final WeakReference<Context> applicationContext;

    /**
     * Only reported by isPause; the actual blocking of the worker is done through tControl.
     */
    private boolean pause = false;
    private boolean cancel = false;

    private IDataPersistence dataPersistence;
    private String destinationAssetsPath;
    private String destinationZipsPath;
    private DownloadAssetHandler handler;

    /**
     * Receives the same callbacks as handler and is assigned separately via setGlobalHandler.
     */
    private DownloadAssetHandler globalHandler;

    /**
     * Set only when downloadSource hits an IOException; onPostExecute forwards it to both
     * handlers.
     */
    private Exception error;

    private String taskId;
    // -- specific thread control
    private ThreadControl tControl;

    /**
     * Starts at construction time, so the first progress callback fires no earlier than one second
     * after the task is created.
     */
    private long lastTimeUIRefreshed = System.currentTimeMillis();

    // a flag to check if the connection problem was already reported
    private boolean internetConnectionProblemAnnouncedOnce = false;

    // download vars
    private int buf = 1024;
    /**
     * Stream fields shared across downloadSource calls and closed in its finally block; reads and
     * skips use a 1024-byte buf.
     */
    private InputStream input = null;
    private OutputStream output = null;

    // list of downloads
    private InfoDownload infoDownload;


    /**
     * Constructor
     *
     * @param context              Context
     * @param destinationAssetsPath Destination path
     * @param destinationZipsPath   Destination path
     * @param dataPersistence      To keep downloaded sources in db
     */
    public DownloadAssetsTask(Context context, String destinationAssetsPath, String destinationZipsPath,
                              IDataPersistence dataPersistence, DownloadAssetHandler handler, String taskId,
                              InfoDownload infoDownload){

        Log.d(TAG, "Create DownloadAssetsTask");
        // The raw WeakReference keeps the task from holding the context strongly.
        this.applicationContext = new WeakReference(context.getApplicationContext());
        this.tControl = new ThreadControl();
        this.dataPersistence = dataPersistence;
        this.handler = handler;
        this.destinationAssetsPath = destinationAssetsPath;
        this.destinationZipsPath = destinationZipsPath;
        this.taskId = taskId;
        this.infoDownload = infoDownload;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        Log.d(TAG, "onPreExecute: " + taskId);

        // Both target folders are created up front so later FileOutputStream and unzip calls find
        // their parent directories.
        File dir = new File(destinationAssetsPath+"/");
        if (!dir.exists()) {
            dir.mkdirs();
        }

        dir = new File(destinationZipsPath+"/");
        if (!dir.exists()) {
            dir.mkdirs();
        }

    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected Object doInBackground(String... params) {

        Log.d(TAG, "doInBackground: " + taskId);

        // only one error for all assets downloads !!
        internetConnectionProblemAnnouncedOnce = false;

        long t1 = System.currentTimeMillis();

        // The asset is peeked, not polled: it stays at the head until downloadAsset removes it, so
        // an offline pause retries the same asset on the next pass.
        while (!infoDownload.getAssetsToDownload().isEmpty() && !cancel) {
            DownloadAsset downloadAsset = (DownloadAsset) infoDownload.getAssetsToDownload().peek();
            try {
                long t2 = System.currentTimeMillis();
                downloadAsset(applicationContext.get(), downloadAsset);

                Log.d(TAG, "Time to DL one asset : " + (System.currentTimeMillis() - t2) + " ms for task " + taskId);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Returns false on cancel and null otherwise; onPostExecute ignores this value and reacts
        // only to error.
        if (cancel) {
            Log.d(TAG, "Task canceled after " + (System.currentTimeMillis() - t1) + " ms for task " + taskId);
            return false;
        } else {
            Log.d(TAG, "Time to DL all assets : " + (System.currentTimeMillis() - t1) + " ms for task " + taskId);
        }

        return null;
    }

    /**
     * We are on the UI Thread here.
     * We are in PostExecute method of AsyncTask.
     */
    @Override
    protected void onPostExecute(Object object) {
        super.onPostExecute(object);
        Log.d(TAG, "onPostExecute: " + taskId);
        // A failing source sets cancel and stops the loop, so an IOException reaches the handlers
        // here once the worker ends.
        if (error != null) {
            handler.onFailureDownloadTask(taskId, error);
            globalHandler.onFailureDownloadTask(taskId, error);
        }

    }

    /**
     * Download all sources of an asset.
     */
    private void downloadAsset(Context context, DownloadAsset asset) throws InterruptedException {

        // An asset without a source list counts as done at once and leaves the queue.
        if (asset.getAsset().getSourceList() == null) {
            handler.onDownloadedAsset(asset);
            globalHandler.onDownloadedAsset(asset);
            infoDownload.getAssetsToDownload().remove(asset);
            return;
        }

        if (tControl.isCancelled()){
            cancel = true;
            return;
        }

        // wait a bit and retry later if we are offline
        if (!Connection.isInternetConnected(context)){
            try {
                // The connection problem is announced once per doInBackground run; later offline
                // passes just sleep.
                if (!internetConnectionProblemAnnouncedOnce) {
                    handler.onFailureDownloadTask(taskId, new Throwable(TranslationManager.getInstance().getTranslationForDefaultLocale(context, "loading_internet_problem")));
                    globalHandler.onFailureDownloadTask(taskId, new Throwable(TranslationManager.getInstance().getTranslationForDefaultLocale(context, "loading_internet_problem")));
                    internetConnectionProblemAnnouncedOnce = true;
                }
                // After this five-second wait the method returns without removing the asset, so
                // the outer loop peeks it again and rechecks connectivity.
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return;
        }

        boolean downloadSuccess = true;
        String uriPath;
        String filename;
        SourceDB source;

        for (Source sourceToAdd : asset.getAsset().getSourceList()) {

            if (tControl.isCancelled()) {
                cancel = true;
                return;
            }


            tControl.waitIfPaused();
            // Sources already recorded in persistence are skipped, so a resumed asset downloads
            // only what is still missing.
            if (dataPersistence.isSourceSaved(sourceToAdd.getUri())) {
                // source already downloaded!
                continue;
            }

            uriPath = sourceToAdd.getUri();

            filename = uriPath.substring(uriPath.lastIndexOf('/') + 1);

            source = new SourceDB(uriPath, filename, destinationAssetsPath + "/" + filename, sourceToAdd.getFilesize());
            boolean res = downloadSource(sourceToAdd, filename, asset);

            // A failed source does not stop the loop, so the remaining sources are still tried;
            // only successful ones are persisted.
            if (!res) {
                downloadSuccess = false;
            }else {
                dataPersistence.saveSource(source, null);
            }

        }

        // On any failed source or a cancel the asset stays queued and cancel ends the outer loop.
        if (downloadSuccess && !tControl.isCancelled()) {
            handler.onDownloadedAsset(asset);
            globalHandler.onDownloadedAsset(asset);
            infoDownload.getAssetsToDownload().remove(asset);
        } else {
            cancel = true;
        }
    }

    /**
     * Download a source.
     */
    private boolean downloadSource(Source source, String filename, DownloadAsset asset ) {

        boolean isZip = false;
        // Declared size used as the denominator for percent progress.
        long sizeFile = source.getFilesize();
        byte data[] = new byte[buf];

        String pathDest = destinationAssetsPath + "/" + filename;

        // check if the source must be downloaded from the checked server
        String uriSource = source.getUri();

        // When a checked server is set, the first known server URI found inside the source URI is
        // replaced by the checked server's URI and the search stops there.
        if (ServerManager.getInstance().getCheckedServer() != null && uriSource != null) {

            String[] serverNamesToReplace = dataPersistence.getServerURIs();

            for (String curServer : serverNamesToReplace) {
                String newUri = uriSource.replace(curServer, ServerManager.getInstance().getCheckedServer().getUri());
                if (!newUri.equals(uriSource)) {
                    uriSource = newUri;
                    break;
                }
            }
        }

        // State switches to DOWNLOADING before the connection opens, and switches to PAUSED only
        // on a mid-stream cancel.
        asset.setState(DLState.DOWNLOADING);
        Log.d(TAG, "source uri = " + uriSource + " PRIORITY = " + asset.getPriority());

        // check if we have to unzip the source
        if (source.getFormat().contains("zip")) {
            isZip = true;
        }

        try {
            // download the file
            URL url = new URL(uriSource);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

            // A boolean resource selects between the Apache HttpClient path, with 20 s connect and
            // read timeouts and a required 200 status, and plain HttpURLConnection.
            if (applicationContext.get().getResources().getBoolean(R.bool.download_manager_use_old)) {
                // first method using org.apache.http classes
                BasicHttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
                HttpConnectionParams.setSoTimeout(httpParameters, 20000);
                HttpClient httpclient = new DefaultHttpClient(httpParameters);
                HttpGet get = new HttpGet(uriSource);
                HttpResponse response = httpclient.execute(get);
                HttpEntity entity = response.getEntity();
                if (entity != null && response.getStatusLine().getStatusCode() == 200) {
                    input = new BufferedInputStream(entity.getContent());
                    output = new FileOutputStream(pathDest);
                } else {
                    throw new IOException("Unexpected server response for " + uriSource);
                }
            } else {
                // we use java.net.HttpURLConnection
                input = new BufferedInputStream(urlConnection.getInputStream());
                // The destination file is truncated and rewritten from byte zero on every attempt.
                output = new FileOutputStream(pathDest);
            }

            long total = 0;
            int count;


            // writing to file
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
                total += count;

                // Percent of the declared size, e.g. 512000 bytes of 1024000 gives 50.
                asset.setProgress((int) (((float)total / (float)sizeFile) * 100));
                asset.setDownloadedBytes(total);
                long curTime = System.currentTimeMillis();
                // Throttles UI callbacks to at most one per second, e.g. chunks at 200 ms
                // intervals report about every fifth chunk.
                if (curTime >= (lastTimeUIRefreshed + TIME_BETWEEN_PROGRESS_DISPLAY_BY_UI)) {
                    handler.onDownloadingAsset(asset);
                    globalHandler.onDownloadingAsset(asset);
                    lastTimeUIRefreshed = curTime;
                }

                // Blocks here while paused, so a pause takes effect after the current chunk is
                // written.
                tControl.waitIfPaused();

                // A cancel seen mid-stream marks the asset PAUSED and stops without unzipping.
                if (tControl.isCancelled()) {
                    asset.setState(DLState.PAUSED);
                    cancel = true;
                    return false;
                }

            }
            urlConnection.disconnect();

        } catch (IOException e) {
            e.printStackTrace();
            this.error = e;
            return false;
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Both streams are closed whether the copy finished, failed or was cancelled.
            try {
                if (output != null) {
                    output.close();
                }
                if (input != null) {
                    input.close();
                }
            } catch (IOException ignored) {
            }
        }

        // Unzip the file into destination dir
        boolean ok = true;
        if (isZip){
            // Extracts into a folder under destinationZipsPath named after the file minus ".zip",
            // e.g. "pack.zip" gives destinationZipsPath + "pack/".
            ok = unzipPack(destinationZipsPath + filename.replace(".zip", "") + "/", destinationAssetsPath + filename);
            Log.d(TAG, "Extract success = " + ok);
        }

        // A cancel set from another thread during the copy still turns a completed copy into a
        // failure.
        return !cancel && ok;
    }

    /**
     * Skip all data until we reach the bufOffset
     *
     * @param bufOffset Size to skip
     * @param bis       inputstream
     */
    private void skipBytesAlreadyDownloaded(int bufOffset, BufferedInputStream bis) {
        // Skips in buf-sized steps and then the remainder, e.g. 2500 with buf 1024 skips 1024,
        // 1024, then 452.
        if (bufOffset > 0) {
            for (int i = 0; i < bufOffset; i += buf) {
                if ((bufOffset - i) < buf) {
                    skipBytes((bufOffset - i), bis);
                    return;
                } else {
                    skipBytes(buf, bis);
                }
            }
        } else {
            return;
        }
    }

    /**
     * Skip bytes from an offset of an inputsream
     *
     * @param bufOffset the offset
     * @param in        the inputstream
     */
    private void skipBytes(long bufOffset, BufferedInputStream in) {
        try {
            // InputStream.skip may skip fewer bytes than asked, so the shortfall is retried
            // recursively.
            long bytesSkipped = in.skip(bufOffset);
            if (bytesSkipped != bufOffset) {
                skipBytes(bufOffset - bytesSkipped, in);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unzip a zip file
     *
     * @param destExtractPack destination folder
     * @param pathZip         path of the zip file
     */
    private boolean unzipPack(String destExtractPack, String pathZip) {

        File dir = new File(destExtractPack);
        // Only the last folder is created here, so its parent must exist already.
        dir.mkdir();
        try {
            InputStream is = new FileInputStream(pathZip);
            byte[] buffer = new byte[16384];
            ZipInputStream zis = new ZipInputStream(is);
            // entries must stay inside the extraction folder
            String destCanonicalPath = dir.getCanonicalPath() + File.separator;
            // Entries whose canonical path does not start with the extraction folder's canonical
            // path are passed over without writing anything.
            ZipEntry ze = zis.getNextEntry();
            while (ze != null) {
                if (!ze.isDirectory()) {
                    String filename = ze.getName();
                    String canonicalPath = new File(destExtractPack + filename).getCanonicalPath();
                    if (!canonicalPath.startsWith(destCanonicalPath)) {
                        ze = zis.getNextEntry();
                        continue;
                    }
                    // Splits the canonical path at its last slash into parent folder and file
                    // name, so nested folders are created even when no directory entry precedes
                    // the file.
                    filename = canonicalPath.substring(canonicalPath.lastIndexOf("/") + 1);
                    String aDir = canonicalPath.substring(0, canonicalPath.lastIndexOf("/"));
                    File newFile = new File(aDir);
                    newFile.mkdirs();
                    // create all non exists folders
                    // else you will hit FileNotFoundException for compressed folder
                    newFile = new File(aDir, filename);
                    newFile.createNewFile();
                    FileOutputStream fos = new FileOutputStream(newFile);
                    Log.d(getClass().getSimpleName(), "Unzipping: " + newFile.getCanonicalPath());
                    int len = 0;
                    while ((len = zis.read(buffer)) > 0) {
                        fos.write(buffer, 0, len);
                    }
                    fos.close();
                } else {
                    // Directory entries are created with mkdir, which needs the parent to exist;
                    // files create their own parents above.
                    File newFile = new File(destExtractPack + ze.getName());
                    newFile.mkdir();
                }
                ze = zis.getNextEntry();
            }

            is.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Cancel a download
     */
    public void cancelDownload() {
        Log.d(TAG, "cancelDownload: " + taskId);
        // Unlike stop, this also sets cancel at once and notifies both handlers, which are called
        // on the caller's thread.
        this.tControl.cancel();
        this.cancel = true;
        handler.onCancelDownloadTask(taskId);
        globalHandler.onCancelDownloadTask(taskId);
    }

    /**
     * Reflects only the last pause or resume call, not whether the worker is actually blocked.
     */
    public boolean isPause() {
        return pause;
    }

    public void pause() {
        Log.d(TAG, "pause download: " + taskId);
        pause = true;
        tControl.pause();
    }

    public void stop() {
        // Only marks tControl cancelled; the worker notices at its next check and sets cancel
        // itself, and no cancel callback is sent.
        this.tControl.cancel();
    }

    public void resume() {
        Log.d(TAG, "resume download: " + taskId);
        // Clears the flag and lets tControl release a worker blocked in waitIfPaused.
        pause = false;
        tControl.resume();
    }

    public InfoDownload getInfoDownload() {
        return infoDownload;
    }

    public DownloadAssetHandler getDownloadAssetHandler() {
        return handler;
    }

    public void setDownloadAssetHandler(DownloadAssetHandler handler) {
        this.handler = handler;
    }

    public void setGlobalHandler(DownloadAssetHandler globalHandler) {
        this.globalHandler = globalHandler;
    }
}
