// Stand-in for the Google VR SDK video widget (not served by any registry): a plain FrameLayout with no 360° renderer;
// it reports the load result and tracks position, duration and play state.
package com.google.vr.sdk.widgets.video;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.IOException;

public class VrVideoView extends FrameLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable completion = this::complete;
    private VrVideoEventListener eventListener = new VrVideoEventListener();
    private long durationMs;
    private long positionMs;
    private long playStartMs;
    private boolean playing;

    public VrVideoView(Context context) {
        this(context, null);
    }

    public VrVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> eventListener.onClick());
    }

    public void setEventListener(VrVideoEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void setInfoButtonEnabled(boolean enabled) {
    }

    public void setFullscreenButtonEnabled(boolean enabled) {
    }

    public void setStereoModeButtonEnabled(boolean enabled) {
    }

    /**
     * Only the duration is read through MediaMetadataRetriever; nothing is decoded or rendered,
     * and the load result is posted to the main thread.
     */
    public void loadVideo(Uri uri, Options options) throws IOException {
        shutdown();
        positionMs = 0;
        durationMs = 0;
        String error = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(getContext(), uri);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (duration != null) durationMs = Long.parseLong(duration);
        } catch (RuntimeException e) {
            error = "Cannot load " + uri + ": " + e.getMessage();
        } finally {
            retriever.release();
        }
        String loadError = error;
        handler.post(() -> {
            if (loadError == null) eventListener.onLoadSuccess();
            else eventListener.onLoadError(loadError);
        });
    }

    public void playVideo() {
        if (playing) return;
        playing = true;
        playStartMs = SystemClock.uptimeMillis();
        scheduleCompletion();
    }

    public void pauseVideo() {
        if (!playing) return;
        positionMs = getCurrentPosition();
        playing = false;
        handler.removeCallbacks(completion);
    }

    public void seekTo(long positionMs) {
        this.positionMs = Math.max(0, durationMs > 0 ? Math.min(positionMs, durationMs) : positionMs);
        playStartMs = SystemClock.uptimeMillis();
        if (playing) scheduleCompletion();
    }

    public long getCurrentPosition() {
        if (!playing) return positionMs;
        // Position comes from the uptime clock since play or seek, not from decoded frames:
        // positionMs 1000 plus 2500 ms elapsed gives 3500, capped at durationMs.
        long position = positionMs + SystemClock.uptimeMillis() - playStartMs;
        return durationMs > 0 ? Math.min(position, durationMs) : position;
    }

    public long getDuration() {
        return durationMs;
    }

    /**
     * Volume is ignored here, while the SDK applies it to the audio.
     */
    public void setVolume(float volume) {
    }

    public void pauseRendering() {
    }

    public void resumeRendering() {
    }

    public void shutdown() {
        handler.removeCallbacksAndMessages(null);
        playing = false;
    }

    private void scheduleCompletion() {
        handler.removeCallbacks(completion);
        if (durationMs > 0) handler.postDelayed(completion, durationMs - getCurrentPosition());
    }

    private void complete() {
        positionMs = durationMs;
        playing = false;
        eventListener.onCompletion();
    }

    public static class Options {

        public static final int FORMAT_DEFAULT = 1;
        public static final int TYPE_MONO = 1;
        public static final int TYPE_STEREO_OVER_UNDER = 2;

        public int inputFormat = FORMAT_DEFAULT;
        public int inputType = TYPE_MONO;
    }
}
