/*
 * Adapts android.media.MediaPlayer to the IMediaPlayerController contract and follows the
 * platform's order of calls: a setDataSource overload, then prepare(), which starts asynchronous
 * preparation, then start. One player is created with the object and reused; resetMediaPlayer
 * returns it to idle so that a new source can be set, while release() frees it. Subtitle files are
 * added as SubRip timed-text sources, and a flag asks onPrepared to select the first text track
 * before the prepared callback runs. Timed text is then forwarded to the subtitles listener.
 */
package com.aldenor.orpheodroidui.stop.player.controller;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Locale;

public class MediaPlayerController implements IMediaPlayerController, MediaPlayer.OnPreparedListener {

    private OnCompletionListener    completionListener;
    private SubtitlesListener       subtitlesListener;
    private OnPreparedListener      preparedListener;
    private final MediaPlayer       mediaPlayer = new MediaPlayer();
    /**
     * Set when a subtitle source is added and used once in onPrepared, which selects the text
     * track after preparation.
     */
    private boolean                 selectTextTrackOnPrepared;


    public MediaPlayerController(SurfaceView surfaceView) {
        // This takes effect through the display holder set below, so with a null view it has
        // nothing to keep awake.
        mediaPlayer.setScreenOnWhilePlaying(true);
        if (surfaceView != null) {
            mediaPlayer.setDisplay(surfaceView.getHolder());
        }
        // Returning true marks every error as handled, so the platform does not follow an error
        // with a completion callback.
        mediaPlayer.setOnErrorListener((mp, what, extra) -> true);
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer == null ? false : mediaPlayer.isPlaying();
    }

    @Override
    public void pause() {
        if (mediaPlayer == null) return;
        mediaPlayer.pause();
    }

    @Override
    public void start() {
        if (mediaPlayer == null) return;
        mediaPlayer.start();
    }

    @Override
    public void stop() {
        if (mediaPlayer == null) return;
        mediaPlayer.stop();
    }

    @Override
    public void resetMediaPlayer() {
        if (mediaPlayer == null) return;
        mediaPlayer.reset();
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
    public void seekTo(long msec) {
        if (mediaPlayer == null) return;
        // Narrowed to int, the millisecond type of the platform call; positions above
        // Integer.MAX_VALUE ms, about 24.8 days, would wrap.
        mediaPlayer.seekTo((int) msec);
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener onCompletionListener) {
        completionListener = onCompletionListener;

        if (mediaPlayer != null) {
            // The lambda reads the field when it runs, so it always calls the current listener.
            mediaPlayer.setOnCompletionListener(mp -> {
                if (completionListener == null) return;
                completionListener.onMediaCompletion();
            });
        }
    }

    @Override
    public void setSubtitlesListener(SubtitlesListener subtitlesListener) {
        this.subtitlesListener = subtitlesListener;
    }

    @Override
    public void prepare(OnPreparedListener onPreparedListener) {
        this.preparedListener = onPreparedListener;
        // Registered before prepareAsync so that onPrepared cannot be missed; an
        // IllegalStateException, e.g. when no data source was set, is only logged, and the
        // callback then never fires.
        mediaPlayer.setOnPreparedListener(this);

        try {
            this.mediaPlayer.prepareAsync();
        } catch (IllegalStateException e) {
            Log.e("MediaPlayerController", "Error preparing media", e);
        }
    }

    @Override
    public void release() {
        // Resetting first takes the player out of any playing or prepared state before it is
        // released.
        mediaPlayer.reset();
        mediaPlayer.release();
    }

    @Override
    public void selectTrack(Locale lang) {
        // Track languages are three-letter ISO 639 codes, so the locale is converted to the same
        // form, e.g. Locale.ENGLISH gives "eng".
        String langCode = lang.getISO3Language();
        MediaPlayer.TrackInfo[] trackInfo = mediaPlayer.getTrackInfo();
        if (trackInfo == null) return;
        // Counts positions in the track array, because MediaPlayer.selectTrack takes that index;
        // the first track whose language matches is selected, and with no match the tracks stay
        // unchanged.
        int selectedTrackIndex = 0;

        for(MediaPlayer.TrackInfo currentTrackInfo: trackInfo) {
            if(currentTrackInfo.getLanguage().equalsIgnoreCase(langCode)) {
                try {
                    mediaPlayer.selectTrack(selectedTrackIndex);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            selectedTrackIndex++;
        }
    }

    @Override
    public int getVideoHeight() {
        return mediaPlayer == null ? 0 : mediaPlayer.getVideoHeight();
    }

    @Override
    public int getVideoWidth() {
        return mediaPlayer == null ? 0 :mediaPlayer.getVideoWidth();
    }

    @Override
    public void setDataSource(String dataResourceUrl, File subtitleFile) {
        try {
            mediaPlayer.setDataSource(dataResourceUrl);
            if (subtitleFile != null) {
                setSubtitles(subtitleFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setDataSource(File videoResource, File subtitleFile) {
        try {
            FileInputStream input = new FileInputStream(videoResource);
            // The platform does not take ownership of the descriptor, so the stream can be closed
            // as soon as setDataSource returns.
            mediaPlayer.setDataSource(input.getFD());
            input.close();
            if (subtitleFile != null) {
                setSubtitles(subtitleFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setDataSource(Context context, int resourceRawId, File subtitleFile) {
        if(context == null || mediaPlayer == null) return;
        try {
            AssetFileDescriptor afd = context.getResources().openRawResourceFd(resourceRawId);
            if (afd == null) {
                return;
            }
            // Raw resources share one descriptor inside the package, so the offset and length mark
            // out this resource within it.
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
        } catch (IOException | IllegalArgumentException | SecurityException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setOnVideoSizeChanged(IMediaPlayerController.VideoSizeChangedListener onVideoSizeChangedListener) {
        if(onVideoSizeChangedListener != null) {
            // The current size is pushed at once, 0 by 0 before the size is known, and later
            // changes come through the platform listener; a null listener is ignored.
            onVideoSizeChangedListener.onVideoSizeChanged(getVideoWidth(), getVideoHeight());
            mediaPlayer.setOnVideoSizeChangedListener((mp, width, height) ->
                    onVideoSizeChangedListener.onVideoSizeChanged(width, height));
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        if (selectTextTrackOnPrepared) {
            selectTextTrackOnPrepared = false;
            try {
                // -1 means there is no timed-text track, in which case nothing is selected and the
                // prepared callback still runs.
                int textTrackIndex = findTrackIndexFor(mediaPlayer.getTrackInfo());
                if (textTrackIndex >= 0) {
                    mediaPlayer.selectTrack(textTrackIndex);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(preparedListener == null) return;
        preparedListener.onMediaPlayerPrepared();
    }

    private int findTrackIndexFor(MediaPlayer.TrackInfo[] infos) {
        for (int i = 0; i < infos.length; ++i) {
            // Returns the first timed-text track, so when several subtitle files were added only
            // the earliest one is chosen.
            if (infos[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT)
                return i;
        }
        return -1;
    }

    private void setSubtitles(File subtitlesFile) {
        if (subtitlesFile == null) return;

        try {
            // Adds the file as an extra SubRip text track without selecting it; onPrepared selects
            // it because of the flag set next.
            mediaPlayer.addTimedTextSource(subtitlesFile.getAbsolutePath(), MediaPlayer.MEDIA_MIMETYPE_TEXT_SUBRIP);
            selectTextTrackOnPrepared = true;

            mediaPlayer.setOnTimedTextListener((mp, text) -> {
                if (subtitlesListener == null) return;
                // A null text or a null payload is forwarded as null.
                if(text != null && text.getText() != null) {
                    subtitlesListener.onSubtitlesChanged(text.getText());
                } else {
                    subtitlesListener.onSubtitlesChanged(null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
