/*
 * Works out when a remote video starts, in local clock time, and plays the current stop's audio
 * aligned to it. On a background thread, doInBackground measures the offset between the local
 * clock and an NTP server over SNTP, then calls the start URL and turns the NTP start time it
 * answers into local time. On the main thread, onPostExecute finds the stop's audio file through
 * the persistence layer, and play seeks into it or delays it to match. These steps share the
 * processing flag and the main-thread handler; stopProcessing clears the flag that each later step
 * checks, drops pending posts and releases the player.
 */
package com.aldenor.orpheodroidui.stop.player.synchro;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence;
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler;
import com.aldenor.orpheodroidmodel.SourceDB;
import com.aldenor.orpheodroidmodel.tourml.Asset;
import com.aldenor.orpheodroidmodel.tourml.Tour;
import com.aldenor.orpheodroidui.stop.player.controller.IMediaPlayerController;
import com.aldenor.orpheodroidui.stop.player.controller.MediaPlayerController;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;

/**
 * Asks the NTP server for the time, calls the URL that starts the video, then plays the audio of the
 * current stop in sync with the video. The URL may answer the NTP time (ms) at which the video starts;
 * otherwise the video is considered started when the URL answers.
 */
public class RequestSynchroTaskThenPlay extends AsyncTask<Void, Void, Long> {

    private static final String TAG = "RequestSynchroTask";
    /**
     * Used as the connect and read timeout of the start URL and as the receive timeout of the NTP
     * socket, so it bounds each network wait.
     */
    private static final int TIMEOUT_MS = 5000;
    private static final int NTP_PORT = 123;
    /**
     * Seconds from the NTP epoch (1900) to the Unix epoch (1970), subtracted to turn NTP seconds
     * into Java's epoch.
     */
    private static final long NTP_EPOCH_OFFSET_S = 2208988800L;

    /**
     * Held weakly so the pending task does not keep a closed activity in memory; onPostExecute
     * gives up when it has been collected.
     */
    private final WeakReference<Activity> activityReference;
    private final IDataPersistence dataPersistence;
    private final Tour tour;
    private final String ntpServer;
    private final String urlStartVideo;
    /**
     * Not final: play creates a MediaPlayerController when none was given, and stopProcessing
     * releases and clears it.
     */
    private IMediaPlayerController mediaPlayerController;
    /**
     * Main-looper handler on which play runs and delayed starts wait, so stopProcessing can cancel
     * them all with one call.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Cleared by stopProcessing; onPostExecute, play and the delayed start each check it before
     * going on.
     */
    private volatile boolean processing = true;

    public RequestSynchroTaskThenPlay(Activity activity, IDataPersistence dataPersistence, Tour tour,
                                      String ntpServer, String urlStartVideo,
                                      IMediaPlayerController mediaPlayerController) {
        this.activityReference = new WeakReference<>(activity);
        this.dataPersistence = dataPersistence;
        this.tour = tour;
        this.ntpServer = ntpServer;
        this.urlStartVideo = urlStartVideo;
        this.mediaPlayerController = mediaPlayerController;
    }

    /**
     * @return the local time (ms) at which the video starts
     */
    @Override
    protected Long doInBackground(Void... voids) {
        // A failed NTP request leaves the offset at 0, so the local clock is then taken to match
        // the server.
        long offset = 0;
        try {
            offset = requestNtpOffset(ntpServer);
        } catch (IOException e) {
            Log.e(TAG, "NTP request failed", e);
        }

        // Stays null when the request fails; the parse below then throws and falls back.
        String response = null;
        try {
            response = requestUrl(urlStartVideo);
        } catch (IOException e) {
            Log.e(TAG, "Start video request failed", e);
        }

        // Converts the NTP time the URL answered to local time by removing the offset: an answer
        // of 1000500 with an offset of 200 gives 1000300. A null, blank or non-numeric answer
        // throws, and the video is then taken to start now.
        try {
            return Long.parseLong(response.trim()) - offset;
        } catch (Exception e) {
            return System.currentTimeMillis();
        }
    }

    @Override
    protected void onPostExecute(Long startTime) {
        // Runs on the main thread; the result is dropped if processing was stopped or the activity
        // is gone or closing.
        Activity activity = activityReference.get();
        if (!processing || activity == null || activity.isFinishing()) {
            return;
        }

        // Only the first source of the current stop's audio_media asset is played; with no asset
        // or no sources nothing plays.
        Asset asset = TourMLManager.getInstance().getAsset(tour, TourMLManager.getInstance().getCurrentStop(), "audio_media");
        if (asset == null || asset.getSourceList() == null || asset.getSourceList().isEmpty()) {
            return;
        }

        // The file path comes through an asynchronous persistence callback; posting to the main
        // handler runs play on the main thread whichever thread calls back, and lets
        // stopProcessing cancel it.
        dataPersistence.getSourceByUri(asset.getSourceList().get(0).getUri(), new PersistenceHandler() {
            @Override
            public void onSuccessLoadSource(SourceDB source) {
                handler.post(() -> play(source.getFilePath(), startTime));
            }
        });
    }

    private void play(String filePath, long startTime) {
        if (!processing) {
            return;
        }
        // Without a controller from the constructor, one is made here on first use.
        if (mediaPlayerController == null) {
            mediaPlayerController = new MediaPlayerController(null);
        }
        mediaPlayerController.setDataSource(new File(filePath), null);
        // The position is computed only once preparation is done, so loading time does not shift
        // the sync. It is how far into the audio the video already is: a video started 1500 ms ago
        // gives a seek to 1500, and one starting in 2000 ms gives -2000 and a start delayed by
        // 2000 ms.
        mediaPlayerController.prepare(() -> {
            long position = System.currentTimeMillis() - startTime;
            if (position >= 0) {
                mediaPlayerController.seekTo(position);
                mediaPlayerController.start();
            } else {
                handler.postDelayed(() -> {
                    if (processing) mediaPlayerController.start();
                }, -position);
            }
        });
    }

    public void stopProcessing() {
        processing = false;
        // Removes every post from this handler, both pending play calls and delayed starts.
        handler.removeCallbacksAndMessages(null);
        if (mediaPlayerController != null) {
            mediaPlayerController.release();
            mediaPlayerController = null;
        }
    }

    private static String requestUrl(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
            StringBuilder builder = new StringBuilder();
            String line;
            // Lines are joined without separators, so a number split over lines is read back as
            // one.
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            return builder.toString();
        } finally {
            // Disconnects whether reading succeeds or throws.
            connection.disconnect();
        }
    }

    /**
     * SNTP request (RFC 4330).
     *
     * @param server the NTP server's host, and its port after a colon when it is not the NTP port
     * @return the NTP time minus the local time, in ms
     */
    private static long requestNtpOffset(String server) throws IOException {
        // Splits an optional port at the last colon: "host:1234" gives port 1234, and a bare host
        // uses port 123.
        int colon = server.lastIndexOf(':');
        String host = colon < 0 ? server : server.substring(0, colon);
        int port = colon < 0 ? NTP_PORT : Integer.parseInt(server.substring(colon + 1));
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(TIMEOUT_MS);
            // 48 bytes is the size of an SNTP packet; every field but the first byte stays zero in
            // the request, and the reply is read back into the same buffer.
            byte[] buffer = new byte[48];
            buffer[0] = 0x1B; // version 3, client mode
            // The local send and receive times bracket the exchange for the offset formula below.
            long requestTime = System.currentTimeMillis();
            socket.send(new DatagramPacket(buffer, buffer.length, InetAddress.getByName(host), port));
            socket.receive(new DatagramPacket(buffer, buffer.length));
            long responseTime = System.currentTimeMillis();
            // Bytes 32 and 40 hold the server's receive and transmit timestamps.
            long receiveTime = readTimestamp(buffer, 32);
            long transmitTime = readTimestamp(buffer, 40);
            // Averages the two one-way differences so that the network delay cancels out when it
            // is the same both ways: sent at 1000, received by the server at 1150, sent back at
            // 1160 and received at 1100 gives (150 + 60) / 2 = 105 ms.
            return ((receiveTime - requestTime) + (transmitTime - responseTime)) / 2;
        }
    }

    private static long readTimestamp(byte[] buffer, int offset) {
        long seconds = readUnsigned32(buffer, offset);
        long fraction = readUnsigned32(buffer, offset + 4);
        // Seconds since 1900 become ms since 1970, and the 32-bit fraction is scaled to ms: a
        // fraction of 0x80000000 adds 500.
        return (seconds - NTP_EPOCH_OFFSET_S) * 1000 + (fraction * 1000L) / 0x100000000L;
    }

    private static long readUnsigned32(byte[] buffer, int offset) {
        // Masking each byte with 0xFF stops sign extension, so timestamps with the top bit set
        // stay positive in the long.
        return ((buffer[offset] & 0xFFL) << 24) | ((buffer[offset + 1] & 0xFFL) << 16)
                | ((buffer[offset + 2] & 0xFFL) << 8) | (buffer[offset + 3] & 0xFFL);
    }
}
