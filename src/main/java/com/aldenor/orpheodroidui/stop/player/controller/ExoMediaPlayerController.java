/*
 * Adapts an ExoPlayer instance to the IMediaPlayerController contract, so callers can drive
 * playback, seeking, audio language and SubRip subtitles the same way as with the other backends.
 * The constructor builds the player around a track selector that prefers English audio, binds it
 * to the given SurfaceView and registers this object for player and video events. A setDataSource
 * overload builds and prepares a media source, while prepare() only arms a one-shot ready callback
 * that onPlayerStateChanged fires on the next READY state. Video size, cue and first-frame events
 * are relayed to optional listeners, and release() tears the player down so the null-guarded
 * methods return early.
 */
package com.aldenor.orpheodroidui.stop.player.controller;

import android.content.Context;
import android.net.Uri;
import android.view.SurfaceView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

public class ExoMediaPlayerController implements IMediaPlayerController, Player.EventListener, VideoListener, TextOutput {

    private        OnCompletionListener           completionListener;
    private        SubtitlesListener              subtitlesListener;
    private        OnPreparedListener             preparedListener;
    private        VideoSizeChangedListener       videoSizeChangedListener;
    /**
     * Public with no setter, so callers assign it directly; onRenderedFirstFrame reads it on each
     * first-frame event.
     */
    public         FirstFrameRenderedListener     firstFrameRenderedListener;
    private        SimpleExoPlayer                mediaPlayer;
    /**
     * Makes the prepared callback fire once per prepare() call, even though READY is reported
     * again after every seek or buffering stall.
     */
    private        boolean                        isMediaPlayerPrepared;
    /**
     * Cached from the last onVideoSizeChanged and stays 0 until the first video size arrives.
     */
    private        int                            currentVideoHeight=0;
    private        int                            currentVideoWidth=0;
    /**
     * Held weakly so the controller does not keep the view's Context alive; the file-based
     * setDataSource returns silently once it has been cleared.
     */
    private final  WeakReference<Context>         contextWeakReference;
    /**
     * Kept as a field so selectTrack can rebuild from the current parameters instead of replacing
     * them.
     */
    private final  DefaultTrackSelector           trackSelector             = new DefaultTrackSelector();

    public ExoMediaPlayerController(SurfaceView surfaceView) {
        // Starts from the selector's current parameters and changes only the preferred audio
        // language.
        DefaultTrackSelector.ParametersBuilder parameters = trackSelector.buildUponParameters().setPreferredAudioLanguage("en");
        trackSelector.setParameters(parameters);
        mediaPlayer = ExoPlayerFactory.newSimpleInstance(surfaceView.getContext(), trackSelector);
        mediaPlayer.setVideoSurfaceView(surfaceView);
        mediaPlayer.addVideoListener(this);
        mediaPlayer.addListener(this);
        contextWeakReference = new WeakReference<>(surfaceView.getContext());

    }

    @Override
    public boolean isPlaying() {
        // Reports the play-when-ready intent, so it stays true while buffering and after the media
        // ends, until pause() is called.
        return mediaPlayer == null ? false : mediaPlayer.getPlayWhenReady();
    }

    @Override
    public void pause() {
        if (mediaPlayer == null) return;
        mediaPlayer.setPlayWhenReady(false);
    }

    @Override
    public void start() {
        if (mediaPlayer == null) return;
        // At STATE_ENDED, setting play-when-ready alone would not restart playback, so the player
        // first seeks to C.TIME_UNSET, the default position of the current window.
        if (mediaPlayer.getPlaybackState() == Player.STATE_ENDED) mediaPlayer.seekTo(C.TIME_UNSET);
        mediaPlayer.setPlayWhenReady(true);
    }

    @Override
    public void stop() {
        if (mediaPlayer == null) return;
        mediaPlayer.stop();
    }

    @Override
    public long getCurrentPosition() {
        return mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return mediaPlayer == null ? 0 : mediaPlayer.getDuration();
    }

    @Override
    public int getVideoHeight() {
        return currentVideoHeight;
    }

    @Override
    public int getVideoWidth() {
        return currentVideoWidth;
    }

    @Override
    public void seekTo(long msec) {
        if (mediaPlayer == null) return;
        mediaPlayer.seekTo(msec);
    }

    @Override
    public void prepare(OnPreparedListener onPreparedListener) {
        // Only clears the one-shot flag and stores the callback; preparation itself starts in
        // setDataSource, and the callback fires on the first READY state reached after this call.
        this.isMediaPlayerPrepared = false;
        this.preparedListener      = onPreparedListener;
    }

    @Override
    public void resetMediaPlayer() {

    }

    @Override
    public void release() {
        if(mediaPlayer != null) {
            // Stopping with reset clears the media source and position before the player's
            // resources are freed.
            mediaPlayer.stop(true);
            mediaPlayer.release();
        }

        // With the player nulled, every null-guarded method returns early from here on.
        mediaPlayer             = null;
        completionListener      = null;
        subtitlesListener       = null;
        preparedListener        = null;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener onCompletionListener) {
        completionListener = onCompletionListener;
    }

    @Override
    public void setSubtitlesListener(SubtitlesListener subtitlesListener) {
        this.subtitlesListener = subtitlesListener;
        // Registering this object as the text output is what makes onCues start receiving subtitle
        // cues.
        this.mediaPlayer.addTextOutput(this);
    }

    @Override
    public void selectTrack(Locale lang) {
        if (this.mediaPlayer  == null) return;
        // A null locale becomes an empty code instead of throwing.
        String langCode = localeToLangCode(lang);

        // Building on the current parameters keeps the other selector settings, and the player
        // re-selects tracks with the new preferred audio language.
        DefaultTrackSelector.ParametersBuilder parametersBuilder = trackSelector.buildUponParameters().setPreferredAudioLanguage(langCode);
        trackSelector.setParameters(parametersBuilder);
    }

    public void setDataSource(String dataResourceUrl, File subtitleFile) {
        if (mediaPlayer == null) return;
        DefaultHttpDataSourceFactory httpDataSourceFactory = new DefaultHttpDataSourceFactory("ExoMediaPlayerController");
        MediaSource mediaSource = new ExtractorMediaSource.Factory(httpDataSourceFactory).createMediaSource(Uri.parse(dataResourceUrl));
        // resetPosition true starts the new media from its beginning, and resetState false keeps
        // the rest of the player's state.
        mediaPlayer.prepare(mediaSource, true, false);


    }

    @Override
    public void setDataSource(File videoResource, File subtitleFile) {
        Context context = contextWeakReference.get();
        if(context == null || mediaPlayer == null) return;
        // One factory reads both the video and the subtitle file locally, so both sources share
        // it.
        DefaultDataSourceFactory defaultDataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, "ExoMediaPlayerController"));
        MediaSource mediaSource = new ExtractorMediaSource.Factory(defaultDataSourceFactory).createMediaSource(Uri.fromFile(videoResource));

        //Attach subtitles if provided
        if (subtitleFile != null) {
            // No id or language and the default selection flag, so the track selector enables this
            // text track without being asked.
            Format subtitleFormat = Format.createTextSampleFormat(null, MimeTypes.APPLICATION_SUBRIP, C.SELECTION_FLAG_DEFAULT, null);
            SingleSampleMediaSource subtitleMediaSource = new SingleSampleMediaSource.Factory(defaultDataSourceFactory)
                    .createMediaSource(Uri.fromFile(subtitleFile), subtitleFormat, C.TIME_UNSET);
            // Merging plays the subtitle sample on the same timeline as the video's own tracks.
            MergingMediaSource ms = new MergingMediaSource(mediaSource, subtitleMediaSource);
            mediaPlayer.prepare(ms, true, false);

        } else {
            mediaPlayer.prepare(mediaSource, true, false);

        }


    }

    @Override
    public void setDataSource(Context context, int resourceRawId, File subtitleFile) {
        if(context == null || mediaPlayer == null) return;
        DefaultDataSourceFactory defaultDataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, "ExoMediaPlayerController"));
        // The raw resource is addressed through a URI built from its id and read by the same
        // default factory.
        MediaSource mediaSource = new ExtractorMediaSource.Factory(defaultDataSourceFactory).createMediaSource(RawResourceDataSource.buildRawResourceUri(resourceRawId));

        if (subtitleFile != null) {
            Format subtitleFormat = Format.createTextSampleFormat(null, MimeTypes.APPLICATION_SUBRIP, C.SELECTION_FLAG_DEFAULT, null);
            SingleSampleMediaSource subtitleMediaSource = new SingleSampleMediaSource.Factory(defaultDataSourceFactory)
                    .createMediaSource(Uri.fromFile(subtitleFile), subtitleFormat, C.TIME_UNSET);
            MergingMediaSource ms = new MergingMediaSource(mediaSource, subtitleMediaSource);
            mediaPlayer.prepare(ms, true, false);

        } else {
            mediaPlayer.prepare(mediaSource, true, false);

        }
    }

    @Override
    public void setOnVideoSizeChanged(VideoSizeChangedListener onVideoSizeChangedListener) {
        this.videoSizeChangedListener = onVideoSizeChangedListener;
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Completion is reported only when the end is reached with play-when-ready set; without a
        // completion listener, control falls through to the prepared check instead.
        if(completionListener != null && playbackState == Player.STATE_ENDED && playWhenReady) {
            completionListener.onMediaCompletion();
            mediaPlayer.seekTo(C.INDEX_UNSET);
        } else {
            // Example: prepare(), then setDataSource, then BUFFERING and READY fires the callback
            // once; a later seek that returns to READY does not fire it again until prepare() is
            // called.
            if(preparedListener != null && playbackState == Player.STATE_READY && !isMediaPlayerPrepared) {
                isMediaPlayerPrepared = true;
                preparedListener.onMediaPlayerPrepared();
            }
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // Stored before notifying, so a listener that calls getVideoWidth or getVideoHeight sees
        // the new size.
        currentVideoHeight = height;
        currentVideoWidth = width;
        if(videoSizeChangedListener != null) {
            videoSizeChangedListener.onVideoSizeChanged(width, height);
        }
    }

    @Override
    public void onCues(List<Cue> cues) {
        if(subtitlesListener == null) return;

        // Cue texts are joined with no separator, and an empty cue list sends an empty string.
        StringBuilder cuesText = new StringBuilder();
        for (Cue cue: cues) {
            cuesText.append(cue.text);
        }

        subtitlesListener.onSubtitlesChanged(cuesText.toString());
    }

    @Override
    public void onRenderedFirstFrame() {
        if(firstFrameRenderedListener != null) firstFrameRenderedListener.onFirstFrameRendered();
    }

    private String localeToLangCode(Locale lang) {
        if(lang == null) return "";
        // A three-letter ISO 639 code, e.g. Locale.FRENCH gives "fra".
        return lang.getISO3Language();
    }
}
