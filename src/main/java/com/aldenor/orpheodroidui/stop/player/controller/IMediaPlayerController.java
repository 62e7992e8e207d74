/*
 * Defines the playback contract that the ExoPlayer, Android MediaPlayer and VR widget controllers
 * each implement, so a screen can swap backends. It covers transport control, timing, language and
 * subtitle choice, three ways to name the media, and callback registration through the nested
 * listener interfaces.
 */
package com.aldenor.orpheodroidui.stop.player.controller;

import android.content.Context;

import java.io.File;
import java.util.Locale;

public interface IMediaPlayerController {
    boolean isPlaying();
    void pause();
    void start();
    void stop();
    void resetMediaPlayer();
    long getCurrentPosition();
    long getDuration();
    void seekTo(long msec);
    /**
     * Registers the callback for when the media is ready; whether this call also starts
     * preparation depends on the implementation.
     */
    void prepare(OnPreparedListener onPreparedListener);
    void release();
    void setOnCompletionListener(OnCompletionListener onCompletionListener);
    void setSubtitlesListener(SubtitlesListener subtitlesListener);
    void selectTrack(Locale lang);
    int getVideoHeight();
    int getVideoWidth();
    void setDataSource(String dataResourceUrl, File subtitleFile);
    void setDataSource(File videoResource, File subtitleFile);
    void setDataSource(Context context, int resourceRawId, File subtitleFile);
    void setOnVideoSizeChanged(VideoSizeChangedListener onVideoSizeChangedListener);

    interface OnPreparedListener {
        void onMediaPlayerPrepared();
    }
    interface OnCompletionListener {
        void onMediaCompletion();
    }
    interface VideoSizeChangedListener {
        void onVideoSizeChanged(int width, int height);
    }
    interface SubtitlesListener {
        void onSubtitlesChanged(String subtitles);
    }

    /**
     * No method here registers it; ExoMediaPlayerController exposes it as a public field.
     */
    interface FirstFrameRenderedListener {
         void onFirstFrameRendered();
    }
}
