/*
 * Asks DownloadManager for the stop's asset, then looks up its stored source to get a local path,
 * and only then builds the player. Both steps call back asynchronously, so videoView stays null
 * until play() runs. The lifecycle methods and the stop hooks resume, pause and clear all act on
 * that single player and do nothing while it is null.
 */
package com.aldenor.orpheodroidui.stop.arvideo;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import androidx.annotation.NonNull;

import com.aldenor.orpheodroidcontroller.download.bg.DownloadAsset;
import com.aldenor.orpheodroidcontroller.download.bg.DownloadAssetHandler;
import com.aldenor.orpheodroidcontroller.download.bg.DownloadManager;
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler;
import com.aldenor.orpheodroidmodel.SourceDB;
import com.aldenor.orpheodroidmodel.tourml.Asset;
import com.aldenor.orpheodroidui.databinding.StopArvideoBinding;
import com.aldenor.orpheodroidui.databinding.StopArvideoFullscreenBinding;
import com.aldenor.orpheodroidui.stop.StopFragment;

/**
 * AR video stop: shows a progress bar while the stop's video (asset usage "video_media") is fetched,
 * then plays it full screen.
 */
public class StopARVideoFragment extends StopFragment {

    private StopArvideoBinding binding;
    private VideoView videoView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = StopArvideoBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Cleared so that a recreated view gets a new player, since play() returns early while one
        // exists.
        videoView = null;

        Asset asset = TourMLManager.getInstance().getAsset(mTour, mStop, "video_media");
        // Nothing is downloaded here, so the player is never built and the progress bar is never
        // hidden.
        if (asset == null || dataPersistence == null) {
            return;
        }

        DownloadManager.getInstance().downloadAsset(view.getContext(), asset, dataPersistence, new DownloadAssetHandler() {
            @Override
            public void onDownloadedAsset(DownloadAsset dlAsset) {
                // Only the asset's first source is looked up; its stored record gives the local
                // file path.
                dataPersistence.getSourceByUri(dlAsset.getAsset().getSourceList().get(0).getUri(), new PersistenceHandler() {
                    @Override
                    public void onSuccessLoadSource(SourceDB source) {
                        play(source.getFilePath());
                    }
                });
            }
        });
    }

    private void play(String filePath) {
        // The download callback may arrive after the view is destroyed, or a second time; either
        // way no second player is added.
        if (videoView != null || getView() == null) {
            return;
        }
        // Inflating with the overlay as parent attaches the full-screen layout to it, and its
        // VideoView is kept for the lifecycle hooks.
        videoView = StopArvideoFullscreenBinding.inflate(getLayoutInflater(), binding.cameraOverlayLayout).arvideoSurfaceView;
        videoView.setOnPreparedListener(mediaPlayer -> {
            binding.stopArProgressbar.setVisibility(View.GONE);
            // Preparation can finish while the fragment is paused; in that case playback starts
            // from onResume instead.
            if (isResumed()) {
                videoView.start();
            }
        });
        videoView.setVideoPath(filePath);
    }

    @Override
    public void onResume() {
        super.onResume();
        resume();
    }

    @Override
    public void onPause() {
        pause();
        super.onPause();
    }

    @Override
    public void resume() {
        if (videoView != null) {
            videoView.start();
        }
    }

    @Override
    public void pause() {
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    public void clear() {
        if (videoView != null) {
            // The reference is kept after stopping, so play() will not build another player.
            videoView.stopPlayback();
        }
    }

    @Override
    public void refresh() {
    }

    @Override
    public int preferredScreenOrientation() {
        // Lets the sensor pick any of the four orientations unless the user has locked rotation.
        return ActivityInfo.SCREEN_ORIENTATION_FULL_USER;
    }
}
