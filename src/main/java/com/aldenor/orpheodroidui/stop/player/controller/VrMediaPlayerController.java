/*
 * Adapts a Google VR VrVideoView widget to IMediaPlayerController. Transport calls go straight to
 * the view, while a local flag tracks the playing state because the view is never asked for it.
 * prepare() only stores the callback; loading starts in a setDataSource overload, and the inner
 * event listener reports load success, clicks and completion to the registered listeners. The
 * class also exposes a click listener, the mute state and the view itself, beyond what the
 * interface requires.
 */
package com.aldenor.orpheodroidui.stop.player.controller;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.vr.sdk.widgets.video.VrVideoEventListener;
import com.google.vr.sdk.widgets.video.VrVideoView;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class VrMediaPlayerController implements IMediaPlayerController  {

    /**
     * Changed only by start() and pause(), so it reflects the last of those calls rather than the
     * view's real state.
     */
    private boolean                    isPlaying;
    private boolean                    isMuted;
    private       OnCompletionListener onCompletionListener;
    private       OnPreparedListener   onPreparedListener;
    private       OnClickListener      onClickListener;
    private final VrVideoView          videoWidgetView;

    public VrMediaPlayerController(VrVideoView videoView) {
        this.videoWidgetView = videoView;
        videoView.setEventListener(new ActivityEventListener());
    }

    public interface OnClickListener {
        void onClick();
    }

    @Override
    public boolean isPlaying() {
        return videoWidgetView == null ? false : isPlaying;
    }

    @Override
    public void pause() {
        if(videoWidgetView == null) return;
        videoWidgetView.pauseVideo();
        isPlaying = false;
    }

    @Override
    public void start() {
        if(videoWidgetView == null) return;
        videoWidgetView.playVideo();
        isPlaying = true;
    }

    @Override
    public void stop() {
        // Pausing keeps the position, so a later start() resumes where playback stopped instead of
        // from the beginning.
        this.pause();
    }

    @Override
    public void resetMediaPlayer() {

    }

    @Override
    public long getCurrentPosition() {
        return videoWidgetView == null ? 0 : videoWidgetView.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return videoWidgetView == null ? 0 : videoWidgetView.getDuration();
    }

    @Override
    public int getVideoHeight() {
        // The widget's laid-out height in pixels, not the resolution of the decoded video.
        return videoWidgetView == null ? 0 : videoWidgetView.getHeight();
    }

    @Override
    public int getVideoWidth() {
        return videoWidgetView == null ? 0 : videoWidgetView.getWidth();
    }

    @Override
    public void seekTo(long msec) {
        if(videoWidgetView == null) return;
        videoWidgetView.seekTo(msec);
    }

    @Override
    public void prepare(OnPreparedListener onPreparedListener) {
        // Only stores the callback; ActivityEventListener.onLoadSuccess calls it once loadVideo
        // succeeds.
        this.onPreparedListener = onPreparedListener;
    }

    @Override
    public void release() {
        if(videoWidgetView == null) return;
        videoWidgetView.pauseRendering();
        videoWidgetView.shutdown();
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener onCompletionListener) {
        this.onCompletionListener = onCompletionListener;
    }

    @Override
    public void setSubtitlesListener(SubtitlesListener subtitlesListener) {

    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public void selectTrack(Locale lang) {

    }

    @Override
    public void setDataSource(String dataResourceUrl, File subtitleFile) {
        // The URL and file overloads both load with a new default Options object.
        setDataSource(Uri.parse(dataResourceUrl), new VrVideoView.Options());
    }

    @Override
    public void setDataSource(File videoResource, File subtitleFile) {
        setDataSource(Uri.fromFile(videoResource), new VrVideoView.Options());
    }

    @Override
    public void setDataSource(Context context, int resourceRawId, File subtitleFile) {

    }

    @Override
    public void setOnVideoSizeChanged(IMediaPlayerController.VideoSizeChangedListener onVideoSizeChangedListener) {

    }

    public void setDataSource(Uri uri, VrVideoView.Options videoOptions) {
        try {
            // An IOException is only printed, so no prepared callback follows; load failures
            // reported later by the widget arrive through onLoadError.
            videoWidgetView.loadVideo(uri, videoOptions);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private class ActivityEventListener extends VrVideoEventListener {

        /**
         * Fires on every successful load, so each new source triggers the prepared callback again.
         */
        @Override public void onLoadSuccess() {
            if(onPreparedListener == null) return;
            onPreparedListener.onMediaPlayerPrepared();
        }

        @Override public void onLoadError(String errorMessage) {
            Log.e("VrMediaPlayerController", "Error loading video: " + errorMessage);
        }

        @Override  public void onClick() {
            if(onClickListener == null) return;
            onClickListener.onClick();
        }

        @Override
        public void onNewFrame() {

        }

        @Override
        public void onCompletion() {
            // Rewinds before notifying, so the listener or a later start() plays from the
            // beginning.
            videoWidgetView.seekTo(0);
            if(onCompletionListener != null) onCompletionListener.onMediaCompletion();
        }
    }

    // Mutes or unmutes the video's audio.
    private void setIsMuted(boolean isMuted) {
        // Mute sets the volume to 0.0 and unmute to 1.0; the flag is stored first so that
        // isMuted() matches.
        this.isMuted = isMuted;
        videoWidgetView.setVolume(this.isMuted ? 0.0f : 1.0f);
    }

    public boolean isMuted() {
        return isMuted;
    }

    /**
     * Returns the same view passed to the constructor, so callers can adjust it directly.
     */
    public VrVideoView getVideoView() {
        return videoWidgetView;
    }
}
