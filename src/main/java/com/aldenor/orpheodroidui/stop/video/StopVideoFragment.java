/*
 * Plays a stop's video on a SurfaceView through a StopVideoComponent, which this fragment creates
 * in onViewCreated and drives through its lifecycle. onStart registers this fragment as listener
 * for video size, subtitles and player readiness, attaches the component and resumes from the
 * saved position and play state; onStop records the position, stops and detaches it, and removes
 * the listeners. The position and play flag survive recreation through the saved-instance bundle.
 * When the video size is known, the surface is resized to fit the screen and the subtitles are
 * lifted above the media controller if the letterbox band is too small.
 */
package com.aldenor.orpheodroidui.stop.video;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.Dimension;
import androidx.annotation.Nullable;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager;
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidui.FontSize;
import com.aldenor.orpheodroidui.BrateriaTextView;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.navigation.IBrateriaActionBar;
import com.aldenor.orpheodroidui.presenters.AssetPresenter;
import com.aldenor.orpheodroidui.stop.StopFragment;
import com.aldenor.orpheodroidui.stop.player.MediaController;
import com.aldenor.orpheodroidui.stop.player.controller.IMediaPlayerController;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StopVideoFragment extends StopFragment
        implements SurfaceHolder.Callback, IMediaPlayerController.SubtitlesListener, IMediaPlayerController.VideoSizeChangedListener, IMediaPlayerController.OnPreparedListener {
    private final Logger LOG = LoggerFactory.getLogger(StopVideoFragment.class);

    /**
     * Stays -1 until a position is read from the player in onStop or onSaveInstanceState, or
     * restored in onCreate.
     */
    protected long mPreviousPosition = -1;
    /**
     * Defaults to true, so a first start asks the component to play; pause() overwrites it with
     * the component's actual state.
     */
    protected boolean isPlaying = true;

    protected RelativeLayout controlsContainer;
    protected RelativeLayout mLayout;
    protected ImageView mBackground;
    protected ProgressBar mProgressBar;
    protected SurfaceView mSurfaceView;
    protected BrateriaTextView txtSubtitles;

    /**
     * Null until initVideoComponent runs in onViewCreated; onStart, onStop, key handling and the
     * pause hooks all dereference it.
     */
    protected StopVideoComponent stopVideoComponent = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each key is restored only if present, so a bundle from another source leaves the
        // defaults in place.
        if(savedInstanceState != null) {
            if(savedInstanceState.containsKey("PreviousPosition"))
                mPreviousPosition = savedInstanceState.getLong("PreviousPosition");
            if(savedInstanceState.containsKey("IsPlaying"))
                isPlaying = savedInstanceState.getBoolean("IsPlaying");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.stop_video, container, false);

        mLayout = (RelativeLayout) v.findViewById(R.id.stop_video_root_layout);
        controlsContainer = (RelativeLayout) v.findViewById(R.id.stop_video_layout_controls_container);
        mBackground = v.findViewById(R.id.stop_video_background_imageview);
        mProgressBar = (ProgressBar) v.findViewById(R.id.stop_video_progressbar);
        txtSubtitles = (BrateriaTextView) v.findViewById(R.id.stop_video_subtitles);

        mSurfaceView = v.findViewById(R.id.stop_video_surface);

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

       // Runs first because the component is built on mLayout, bound in onCreateView, and every
       // later step here expects it to exist.
       initVideoComponent();

        mLayout.setBackgroundColor(ThemeManager.getInstance().getColor("theme_player_video_bg_color", Color.WHITE));
        // Tapping anywhere on the layout toggles the media controls.
        mLayout.setOnClickListener(v -> stopVideoComponent.switchControlsVisibility());

        String videoBgImg = ThemeManager.getInstance().getAssetUri("theme_player_video_bg_image");
        if (videoBgImg != null) {
            AssetPresenter.INSTANCE.loadBitmapInto(dataPersistence, videoBgImg, mBackground);
        }

        // A stop-specific font size is taken as SP units; without it the shared H5 size applies.
        Integer fontSize = TourMLManager.getInstance().getIntProperty(mStop, "video_srt_font_size");
        if (fontSize != null) {
            txtSubtitles.setTextSize(Dimension.SP, fontSize);
        }
        else {
            txtSubtitles.setTextSize(FontSize.H5);
        }

        // Hide the title bar if specified in the resources
        IBrateriaActionBar brateriaActionBar = getBrateriaActionBar();
        if(brateriaActionBar != null) {
            if(getResources().getBoolean(R.bool.player_video_hide_title_bar_with_mediacontroller)) {
                try {
                    brateriaActionBar.getActionBar().setHideOnContentScrollEnabled(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                brateriaActionBar.getActionBar().setHideOnContentScrollEnabled(false);
            }
        }

        mSurfaceView.getHolder().addCallback(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            stopVideoComponent.switchControlsVisibility();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The live player position is preferred over the last stored one when a controller exists.
        IMediaPlayerController mediaPlayerController = stopVideoComponent.getMediaPlayerController();

        if (mediaPlayerController != null) {
            mPreviousPosition = mediaPlayerController.getCurrentPosition();
        }

        outState.putLong("PreviousPosition", mPreviousPosition);
        outState.putBoolean("IsPlaying", isPlaying);
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Listeners are set before attach and resumeState so the size, subtitle and ready
        // callbacks are not missed.
        stopVideoComponent.setVideoSizeChangedListener(this);
        stopVideoComponent.setSubtitlesListener(this);
        stopVideoComponent.setPlayerPreparedListener(this);
        stopVideoComponent.attach();
        // surfaceCreated repeats this call, so resuming works whichever of the two happens last.
        stopVideoComponent.resumeState(this.mSurfaceView, this.isPlaying, this.mPreviousPosition);

        mLayout.setKeepScreenOn(true);
    }

    @Override
    public void onStop() {
        // The position is read before clear() stops the player, so a restart can resume where
        // playback left off.
        IMediaPlayerController mediaPlayerController = stopVideoComponent.getMediaPlayerController();

        if (mediaPlayerController != null) {
            mPreviousPosition = mediaPlayerController.getCurrentPosition();
        }

        clear();
        stopVideoComponent.detach();
        stopVideoComponent.setVideoSizeChangedListener(null);
        stopVideoComponent.setSubtitlesListener(null);
        stopVideoComponent.setPlayerPreparedListener(null);

        mLayout.setKeepScreenOn(false);

        // The superclass call comes last, after the component is detached and the listeners
        // removed.
        super.onStop();
    }

	@Override
    public void onPause() {
        // pause() records the play state before pausing so a later resume knows whether to
        // continue.
        pause();
        super.onPause();
	}
	
	@Override
    public void onResume() {
        super.onResume();
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, getResources().getString(R.string.analytics_screen_poi_video));
        params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, getClass().getSimpleName());

        FirebaseAnalytics.getInstance(getContext()).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
	}

	@Override
	public int preferredScreenOrientation() {
        // Falls back to the manager's current stop when this fragment has none, so orientation can
        // be decided before the stop is set.
        Stop stop = mStop;
        if (stop == null)
        {
            stop = TourMLManager.getInstance().getCurrentStop();
        }
		// Landscape unless the stop asks for portrait
		String orientation = TourMLManager.getInstance().getProperty(stop, "video_screen_orientation");
		if (orientation != null) {
			if (orientation.equalsIgnoreCase("Landscape")) {
				return ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;
			}
			else if (orientation.equalsIgnoreCase("Portrait")) {
				return ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT;
			}
		}

		// Any missing or unrecognised value means landscape; only "Portrait", in any case, gives
		// portrait.
		return ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;
	}

    @Override
    public void clear() {
        stopVideoComponent.stop();
    }
    
    @Override
    public void refresh() {}

    @Override
    public void pause() {
        // Read before pausing, so the flag reflects whether the video was playing when this call
        // came, not the paused state that follows.
        isPlaying = stopVideoComponent.isPlaying();
        stopVideoComponent.pause();
    }

    @Override
    public void resume() {
        stopVideoComponent.resume();
    }

    @Override
    public void onSubtitlesChanged(String subtitles) {
        if(subtitles != null) {
            Spanned result = Html.fromHtml(subtitles);
            SpannableStringBuilder sb = (SpannableStringBuilder)result;
            // Alpha 204 of 255 is a black background at 80% opacity behind the whole subtitle
            // text; a null subtitle hides the view but keeps its space.
            sb.setSpan(new BackgroundColorSpan(Color.argb(204, 0, 0, 0)), 0, sb.length(), 0);

            txtSubtitles.setText(sb);
            txtSubtitles.setVisibility(View.VISIBLE);
        } else {
            txtSubtitles.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onVideoSizeChanged(int videoWidth, int videoHeight) {
        // Get the action bar height
        IBrateriaActionBar brateriaActionBar = getBrateriaActionBar();
        int actionBarHeight = 0;
        if(brateriaActionBar != null) {
            actionBarHeight = brateriaActionBar.getActionBar().getHeight();
        }

        // Aspect ratio of the video
        float videoProportion = (float) videoWidth / (float) videoHeight;
        // Get the size of the screen, minus the action bar when it stays visible
        int screenWidth;
        int screenHeight;
        // The action bar height is taken off the usable height only when the hide-title-bar
        // resource is false, since the bar then stays on screen.
        boolean autoHide = !getResources().getBoolean(R.bool.player_video_hide_title_bar_with_mediacontroller);
        Point point = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(point);
        screenWidth = point.x;
        screenHeight = point.y - (actionBarHeight * (autoHide ? 1 : 0));
        float screenProportion = (float) screenWidth / (float) screenHeight;

        // Resize the video
        ViewGroup.LayoutParams lp = mSurfaceView.getLayoutParams();
        String scalingType = TourMLManager.getInstance().getProperty(mStop, "video_scaling_type");
        // Width is fitted when the video is relatively wider than the screen, or always under the
        // "fill" scaling type; otherwise height is fitted. Example: a 1080x1920 screen with a 168
        // px bar gives 1080x1752 (0.616); a 1920x1080 video (1.778) becomes 1080x607. On a
        // 2340x1080 screen (2.167) it becomes 1920x1080.
        if (videoProportion > screenProportion || (scalingType != null && scalingType.equalsIgnoreCase("fill"))) {
            lp.width = screenWidth;
            lp.height = (int) ((float) screenWidth / videoProportion);
        } else {
            lp.width = (int) (videoProportion * (float) screenHeight);
            lp.height = screenHeight;
        }
        mSurfaceView.setLayoutParams(lp);

        // Receives the same usable height used for sizing, so the band computed there matches this
        // layout.
        updateSubtitleMargin(screenHeight);
    }

    /**
     * Waits for the media controller to be laid out, then sets the subtitle bottom margin so the
     * text stays clear of the controls.
     */
    protected void updateSubtitleMargin(final int screenHeight) {
        final View mediaController = stopVideoComponent.getMediaController();
        if (mediaController == null) {
            return;
        }
        mediaController.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // A height of zero means the controller has not been measured yet; the listener
                // stays registered and retries on the next layout pass.
                if(mediaController.getHeight() == 0) {
                    return;
                }
                // Removed once a real height is seen, so the margin is set only once per call.
                mediaController.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ViewGroup.LayoutParams params = mSurfaceView.getLayoutParams();
                int margin = (screenHeight - params.height) / 2;
                RelativeLayout.LayoutParams layoutParams;
                int marginBottom;
                // margin is the empty band below a centred video. Example: height 1752, video 607,
                // band 572, controller 200 gives margin 0; a full-height video with band 0 and
                // controller 150 lifts subtitles by 150.
                if(margin < mediaController.getHeight()) {
                    marginBottom = mediaController.getHeight() - margin;
                }else {
                    marginBottom = 0;
                }
                layoutParams = (RelativeLayout.LayoutParams) txtSubtitles.getLayoutParams();
                layoutParams.setMargins(0, 0, 0, marginBottom);
                txtSubtitles.setLayoutParams(layoutParams);
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
		LOG.debug("Surface created");
        // Restarts playback on the new surface with the stored play flag and position.
        stopVideoComponent.resumeState(this.mSurfaceView, this.isPlaying, this.mPreviousPosition);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
		LOG.debug("Surface CHANGED");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
		LOG.debug("Surface DESTROYED");
    }

    @Override
    public void onMediaPlayerPrepared() {
        // Hides the loading spinner once the player reports it is ready.
        mProgressBar.setVisibility(View.GONE);
    }

    protected void initVideoComponent() {
        // The component shares the fragment's data persistence and is given the root layout to
        // host its views.
        this.stopVideoComponent = new StopVideoComponent(this.dataPersistence);
        this.stopVideoComponent.init(this, mLayout);
        MediaController mediaController = stopVideoComponent.getMediaController();
        IBrateriaActionBar brateriaActionBar = getBrateriaActionBar();
        if(mediaController != null && brateriaActionBar != null) {
            mediaController.setActionBar(brateriaActionBar.getActionBar());
        }
        // Controls start hidden and are shown by a tap or the menu key.
        stopVideoComponent.hideMediaController();
    }

    private IBrateriaActionBar getBrateriaActionBar() {
        // Returns null when no stop activity listener is set or it has no action bar, so callers
        // must check before use.
        if(this.stopActivityListener != null && stopActivityListener.getBrateriaActionBar() != null) {
            return stopActivityListener.getBrateriaActionBar();
        } else {
            return null;
        }
    }
}
