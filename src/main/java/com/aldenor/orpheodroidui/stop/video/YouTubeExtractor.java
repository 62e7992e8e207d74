/*
 * Looks up a playable stream address for one video id and hands it to a listener. startExtracting
 * runs the lookup on a new thread. There, extractVideoUri posts a JSON request describing an
 * Android client to the player endpoint and picks the tallest progressive format that carries a
 * direct URL. The outcome, a success or any exception wrapped in an Error, is posted to the main
 * looper so the listener runs on the UI thread. Each call starts its own thread and request.
 */
package com.aldenor.orpheodroidui.stop.video;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Finds the URL of a progressive (audio + video) stream of a YouTube video through the YouTube player API,
 * then calls the listener on the main thread.
 */
public class YouTubeExtractor {

    private static final String PLAYER_URL = "https://www.youtube.com/youtubei/v1/player";
    private static final String CLIENT_NAME = "ANDROID";
    /**
     * The same version string is sent in the request body and in the User-Agent header.
     */
    private static final String CLIENT_VERSION = "19.09.37";
    private static final int TIMEOUT_MS = 10000;

    private final String videoId;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public YouTubeExtractor(String videoId) {
        this.videoId = videoId;
    }

    /**
     * Returns at once; exactly one of onSuccess or onFailure is posted, to run on the main thread.
     */
    public void startExtracting(final YouTubeExtractorListener listener) {
        new Thread(() -> {
            try {
                final Uri uri = extractVideoUri();
                handler.post(() -> listener.onSuccess(new YouTubeExtractorResult(uri)));
            } catch (Exception e) {
                final Error error = new Error("YouTube extraction failed for " + videoId, e);
                handler.post(() -> listener.onFailure(error));
            }
        }).start();
    }

    private Uri extractVideoUri() throws Exception {
        // The request body is {"videoId": ..., "context": {"client": {clientName, clientVersion,
        // androidSdkVersion}}}.
        JSONObject client = new JSONObject()
                .put("clientName", CLIENT_NAME)
                .put("clientVersion", CLIENT_VERSION)
                .put("androidSdkVersion", 30);
        JSONObject request = new JSONObject()
                .put("videoId", videoId)
                .put("context", new JSONObject().put("client", client));

        HttpURLConnection connection = (HttpURLConnection) new URL(PLAYER_URL).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("User-Agent", "com.google.android.youtube/" + CLIENT_VERSION + " (Linux; U; Android 11)");

        StringBuilder response = new StringBuilder();
        // The body is written before the input stream is read, and the connection is closed
        // whatever happens.
        try {
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
            }
        } finally {
            connection.disconnect();
        }

        // Progressive formats: keep the highest one that has a direct URL
        JSONArray formats = new JSONObject(response.toString()).getJSONObject("streamingData").getJSONArray("formats");
        String bestUrl = null;
        int bestHeight = -1;
        for (int i = 0; i < formats.length(); i++) {
            JSONObject format = formats.getJSONObject(i);
            // optInt gives 0 for a format without a height, so such a format still beats -1 when
            // it is the only one with a URL; the strict > keeps the first of equal heights.
            // Heights 360 and 720 pick the 720 one.
            if (format.has("url") && format.optInt("height") > bestHeight) {
                bestHeight = format.optInt("height");
                bestUrl = format.getString("url");
            }
        }
        // Reached when no format had a url field.
        if (bestUrl == null) {
            throw new IllegalStateException("No playable stream");
        }
        return Uri.parse(bestUrl);
    }

    public interface YouTubeExtractorListener {
        void onSuccess(YouTubeExtractorResult result);

        void onFailure(Error error);
    }

    public static class YouTubeExtractorResult {
        private final Uri videoUri;

        YouTubeExtractorResult(Uri videoUri) {
            this.videoUri = videoUri;
        }

        public Uri getVideoUri() {
            return videoUri;
        }
    }
}
