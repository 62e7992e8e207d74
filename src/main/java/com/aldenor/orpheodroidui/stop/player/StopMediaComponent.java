/*
 * Ties a MediaController's controls to an IMediaPlayerController that subclasses create. init
 * stores the fragment, lets the subclass build the controls and starts its download. When the
 * download callback fires, onAssetDownloaded runs on the main thread and builds a new player only
 * while attached. attach and detach add and remove this object as a SyncManager listener, and each
 * update for the shown stop leads to checkSync, which seeks the player when it drifts from the
 * received time code. The MediaPlayerControl methods forward to the player and report 0 or do
 * nothing when there is no player.
 */
package com.aldenor.orpheodroidui.stop.player;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence;
import com.aldenor.orpheodroidui.stop.StopFragment;
import com.aldenor.orpheodroidui.stop.player.controller.IMediaPlayerController;
import com.aldenor.orpheodroidui.triggering.manager.SyncManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Base of the media components of the stops: binds a MediaController (the controls) to an
 * IMediaPlayerController (the player) and keeps the player in sync with the SyncManager.
 */
public abstract class StopMediaComponent implements MediaController.MediaPlayerControl,
        MediaController.OnProgressChangedListener, IMediaPlayerController.OnPreparedListener,
        IMediaPlayerController.OnCompletionListener, SyncManager.SyncListener {

    protected static final Logger LOG = LoggerFactory.getLogger(StopMediaComponent.class);

    /**
     * Drift in milliseconds tolerated before checkSync seeks.
     */
    private static final long SYNC_TOLERANCE_MS = 1000;

    protected final IDataPersistence dataPersistence;
    protected StopFragment stopFragment;
    protected MediaController mediaController;
    protected IMediaPlayerController mediaPlayerController;
    protected String mDescription;

    private MediaController.OnProgressChangedListener progressChangedListener;
    private boolean attached = false;
    /**
     * Posting to this handler runs the download and sync callbacks on the main thread, whatever
     * thread they arrive on.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public StopMediaComponent(IDataPersistence dataPersistence) {
        this.dataPersistence = dataPersistence;
    }

    public void init(StopFragment fragment, ViewGroup anchorView) {
        stopFragment = fragment;
        initMediaController(anchorView, fragment);
        downloadAsset(() -> {
            handler.post(this::onAssetDownloaded);
            // The Kotlin function type must return Unit.
            return Unit.INSTANCE;
        });
    }

    protected abstract void initMediaController(ViewGroup anchorView, StopFragment stopFragment);

    protected abstract void initMediaPlayerController();

    protected abstract void downloadAsset(Function0<Unit> onDownloaded);

    private void onAssetDownloaded() {
        // If detached when the download ends, no player is built, and a later attach does not
        // build one.
        if (!attached) {
            return;
        }
        // Releases any previous player so that a second download does not leave two alive.
        if (mediaPlayerController != null) {
            mediaPlayerController.release();
            mediaPlayerController = null;
        }
        initMediaPlayerController();
    }

    public void attach() {
        attached = true;
        SyncManager.getInstance().addListener(this);
    }

    public void detach() {
        attached = false;
        SyncManager.getInstance().removeListener(this);
    }

    public void pause() {
        if (mediaPlayerController != null) {
            mediaPlayerController.pause();
        }
        if (mediaController != null) {
            mediaController.updateStates();
        }
    }

    public void resume() {
        start();
    }

    public void start() {
        if (mediaPlayerController != null) {
            mediaPlayerController.start();
        }
        if (mediaController != null) {
            mediaController.updateStates();
        }
    }

    /**
     * After stop, start and resume do nothing until onAssetDownloaded creates a player again.
     */
    public void stop() {
        if (mediaPlayerController != null) {
            mediaPlayerController.release();
            mediaPlayerController = null;
        }
        if (mediaController != null) {
            mediaController.updateStates();
        }
    }

    public boolean isPlaying() {
        return mediaPlayerController != null && mediaPlayerController.isPlaying();
    }

    public int getDuration() {
        return mediaPlayerController == null ? 0 : (int) mediaPlayerController.getDuration();
    }

    public int getCurrentPosition() {
        return mediaPlayerController == null ? 0 : (int) mediaPlayerController.getCurrentPosition();
    }

    public void seekTo(int pos) {
        if (mediaPlayerController != null) {
            mediaPlayerController.seekTo(pos);
        }
    }

    /**
     * Buffering is never reported.
     */
    public int getBufferPercentage() {
        return 0;
    }

    public boolean hasDescription() {
        return mDescription != null && !mDescription.isEmpty();
    }

    public String getDescription() {
        return mDescription;
    }

    public MediaController getMediaController() {
        return mediaController;
    }

    public IMediaPlayerController getMediaPlayerController() {
        return mediaPlayerController;
    }

    public void switchControlsVisibility() {
        if (mediaController == null) {
            return;
        }
        if (mediaController.isShowing()) {
            mediaController.hide();
        } else {
            mediaController.show();
        }
    }

    public void showMediaController() {
        if (mediaController != null) {
            mediaController.show();
        }
    }

    public void hideMediaController() {
        if (mediaController != null) {
            mediaController.hide();
        }
    }

    /**
     * This object, not the given listener, is registered on the controller and forwards the
     * progress; with no controller yet, the listener is only stored.
     */
    public void setProgressChangedListener(MediaController.OnProgressChangedListener listener) {
        progressChangedListener = listener;
        if (mediaController != null) {
            mediaController.setOnProgressChangedListener(this);
        }
    }

    @Override
    public void onProgressChanged(long progress) {
        if (progressChangedListener != null) {
            progressChangedListener.onProgressChanged(progress);
        }
    }

    @Override
    public void onMediaCompletion() {
        if (mediaController != null) {
            mediaController.updateStates();
        }
        Activity activity = stopFragment == null ? null : stopFragment.getActivity();
        // Closing needs all three: shouldCloseOnCompletion, a live activity and the
        // EXTRA_STOP_IS_INTRO extra set to true in its intent.
        if (shouldCloseOnCompletion() && activity != null
                && activity.getIntent().getBooleanExtra("EXTRA_STOP_IS_INTRO", false)) {
            stopFragment.finishActivity();
        }
    }

    /**
     * Subclasses return false to keep the stop open when playback completes.
     */
    protected boolean shouldCloseOnCompletion() {
        return true;
    }

    /**
     * Moves the player to the position received by the triggering (infrared or UART synchro) for this stop.
     */
    public void checkSync() {
        if (mediaPlayerController == null || stopFragment == null || stopFragment.mStop == null) {
            return;
        }
        SyncManager.SyncData data = SyncManager.getInstance().get(stopFragment.mStop.getId());
        if (data == null) {
            return;
        }
        // Expected position is the received time code plus the time since it was stamped, so
        // timestamp must come from System.currentTimeMillis. timeCode 5000 stamped 2000 ms ago
        // gives 7000: a player at 6500 is left alone, while one at 5500 is moved to 7000.
        long position = data.timeCode + System.currentTimeMillis() - data.timestamp;
        if (Math.abs(mediaPlayerController.getCurrentPosition() - position) > SYNC_TOLERANCE_MS) {
            mediaPlayerController.seekTo(position);
        }
    }

    @Override
    public void onSyncUpdated(String stopId, SyncManager.SyncData data) {
        handler.post(() -> {
            // The stop id is compared when the posted task runs, so an update for another stop is
            // ignored.
            if (stopFragment != null && stopFragment.mStop != null && stopFragment.mStop.getId().equals(stopId)) {
                checkSync();
            }
        });
    }
}
