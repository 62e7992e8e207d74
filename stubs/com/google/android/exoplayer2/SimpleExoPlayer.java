// Stand-in for ExoPlayer 2.11 (not served by any registry): hands the playing on to android.media.MediaPlayer
// and plays side-loaded SubRip subtitles to the TextOutputs.
package com.google.android.exoplayer2;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.video.VideoListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer {

    private static final String TAG = "SimpleExoPlayer";

    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    private final TrackSelector trackSelector;
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private final List<VideoListener> videoListeners = new CopyOnWriteArrayList<>();
    private final List<TextOutput> textOutputs = new CopyOnWriteArrayList<>();
    private final List<Subtitle> subtitles = new ArrayList<>();
    private final Runnable updateCues = this::updateCues;
    private List<Cue> currentCues = Collections.emptyList();
    private int playbackState = Player.STATE_IDLE;
    private boolean playWhenReady;
    private boolean prepared;
    private boolean released;
    private long pendingSeekMs;

    SimpleExoPlayer(TrackSelector trackSelector) {
        this.trackSelector = trackSelector;
        trackSelector.init(this::selectAudioTrack);
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            selectAudioTrack();
            if (pendingSeekMs > 0) mp.seekTo((int) pendingSeekMs);
            if (playWhenReady) mp.start();
            setPlaybackState(Player.STATE_READY);
        });
        mediaPlayer.setOnCompletionListener(mp -> setPlaybackState(Player.STATE_ENDED));
        // Errors are only logged and drop the state to idle; ExoPlayer would also report them to
        // listeners through onPlayerError.
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            Log.e(TAG, "MediaPlayer error " + what + "/" + extra);
            prepared = false;
            setPlaybackState(Player.STATE_IDLE);
            return true;
        });
        mediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> {
            // Rotation and pixel ratio are fixed at 0 and 1 here, where ExoPlayer passes the
            // stream's values.
            for (VideoListener listener : videoListeners) listener.onVideoSizeChanged(width, height, 0, 1f);
        });
        mediaPlayer.setOnInfoListener((mp, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                for (VideoListener listener : videoListeners) listener.onRenderedFirstFrame();
            }
            return false;
        });
    }

    public void setVideoSurfaceView(SurfaceView surfaceView) {
        SurfaceHolder holder = surfaceView.getHolder();
        holder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                if (!released) mediaPlayer.setDisplay(surfaceHolder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                if (!released) mediaPlayer.setDisplay(null);
            }
        });
        if (holder.getSurface() != null && holder.getSurface().isValid()) mediaPlayer.setDisplay(holder);
    }

    public void addVideoListener(VideoListener listener) {
        videoListeners.add(listener);
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void addTextOutput(TextOutput output) {
        textOutputs.add(output);
    }

    /**
     * resetState is ignored here; in ExoPlayer it resets the timeline, manifest and track
     * selections.
     */
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        mediaPlayer.reset();
        prepared = false;
        subtitles.clear();
        if (resetPosition) pendingSeekMs = 0;
        try {
            open(mediaSource);
            mediaPlayer.prepareAsync();
            setPlaybackState(Player.STATE_BUFFERING);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Cannot prepare the media", e);
            setPlaybackState(Player.STATE_IDLE);
        }
        updateCues();
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) return;
        this.playWhenReady = playWhenReady;
        if (playbackState == Player.STATE_READY) {
            if (playWhenReady) mediaPlayer.start();
            else if (mediaPlayer.isPlaying()) mediaPlayer.pause();
        }
        notifyStateChanged();
        updateCues();
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public void seekTo(long positionMs) {
        long position = Math.max(positionMs, 0);
        if (!prepared) {
            pendingSeekMs = position;
            return;
        }
        mediaPlayer.seekTo((int) position);
        if (playbackState == Player.STATE_ENDED) {
            if (playWhenReady) mediaPlayer.start();
            setPlaybackState(Player.STATE_READY);
        }
        updateCues();
    }

    public long getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : pendingSeekMs;
    }

    public long getDuration() {
        int duration = prepared ? mediaPlayer.getDuration() : -1;
        return duration < 0 ? C.TIME_UNSET : duration;
    }

    public void stop() {
        stop(false);
    }

    public void stop(boolean reset) {
        pendingSeekMs = reset ? 0 : getCurrentPosition();
        mediaPlayer.reset();
        prepared = false;
        if (reset) subtitles.clear();
        setPlaybackState(Player.STATE_IDLE);
        updateCues();
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        released = true;
        prepared = false;
        playbackState = Player.STATE_IDLE;
        mediaPlayer.release();
    }

    private void open(MediaSource mediaSource) throws IOException {
        if (mediaSource instanceof MergingMediaSource) {
            for (MediaSource source : ((MergingMediaSource) mediaSource).mediaSources) open(source);
        } else if (mediaSource instanceof ExtractorMediaSource) {
            ExtractorMediaSource source = (ExtractorMediaSource) mediaSource;
            source.dataSourceFactory.setDataSource(mediaPlayer, source.uri);
        } else if (mediaSource instanceof SingleSampleMediaSource) {
            SingleSampleMediaSource source = (SingleSampleMediaSource) mediaSource;
            // Only SubRip samples are read; other subtitle formats that ExoPlayer can render are
            // skipped without notice.
            if (!MimeTypes.APPLICATION_SUBRIP.equals(source.format.sampleMimeType)) return;
            try (InputStream in = source.dataSourceFactory.open(source.uri)) {
                readSubRip(in);
            } catch (IOException | RuntimeException e) {
                Log.e(TAG, "Cannot read the subtitles " + source.uri, e);
            }
        }
    }

    private void readSubRip(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        long start = 0;
        long end = 0;
        StringBuilder text = null;
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.replace("\uFEFF", "").trim();
            int arrow = line.indexOf("-->");
            if (arrow >= 0) {
                start = parseSubRipTime(line.substring(0, arrow));
                end = parseSubRipTime(line.substring(arrow + 3));
                text = new StringBuilder();
            } else if (line.isEmpty()) {
                if (text != null) subtitles.add(new Subtitle(start, end, text.toString()));
                text = null;
            } else if (text != null) {
                if (text.length() > 0) text.append('\n');
                text.append(line.replaceAll("<[^>]*>", ""));
            }
        }
        if (text != null) subtitles.add(new Subtitle(start, end, text.toString()));
    }

    private static long parseSubRipTime(String time) {
        String[] parts = time.trim().split("\\s+")[0].replace(',', '.').split(":");
        return Math.round((Long.parseLong(parts[0]) * 3600 + Long.parseLong(parts[1]) * 60
                + Double.parseDouble(parts[2])) * 1000);
    }

    private void updateCues() {
        handler.removeCallbacks(updateCues);
        List<Cue> cues = new ArrayList<>();
        if (prepared) {
            long position = mediaPlayer.getCurrentPosition();
            for (Subtitle subtitle : subtitles) {
                if (position >= subtitle.startMs && position < subtitle.endMs) cues.add(subtitle.cue);
            }
        }
        if (!cues.equals(currentCues)) {
            currentCues = cues;
            for (TextOutput output : textOutputs) output.onCues(cues);
        }
        // Cues are refreshed by polling every 100 ms while playing, so a change can show up to
        // that late, whereas ExoPlayer updates cues as part of playback.
        if (prepared && !subtitles.isEmpty() && mediaPlayer.isPlaying()) handler.postDelayed(updateCues, 100);
    }

    private void selectAudioTrack() {
        if (!prepared || !(trackSelector instanceof DefaultTrackSelector)) return;
        String language = ((DefaultTrackSelector) trackSelector).getPreferredAudioLanguage();
        if (language == null || language.isEmpty()) return;
        try {
            String wanted = new Locale(language).getISO3Language();
            MediaPlayer.TrackInfo[] tracks = mediaPlayer.getTrackInfo();
            for (int i = 0; i < tracks.length; i++) {
                if (tracks[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO
                        && wanted.equalsIgnoreCase(new Locale(tracks[i].getLanguage()).getISO3Language())) {
                    mediaPlayer.selectTrack(i);
                    return;
                }
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "Cannot select the audio track for " + language, e);
        }
    }

    private void setPlaybackState(int playbackState) {
        if (this.playbackState == playbackState) return;
        this.playbackState = playbackState;
        notifyStateChanged();
        updateCues();
    }

    private void notifyStateChanged() {
        for (Player.EventListener listener : listeners) listener.onPlayerStateChanged(playWhenReady, playbackState);
    }

    private static final class Subtitle {

        final long startMs;
        final long endMs;
        final Cue cue;

        Subtitle(long startMs, long endMs, String text) {
            this.startMs = startMs;
            this.endMs = endMs;
            this.cue = new Cue(text);
        }
    }
}
