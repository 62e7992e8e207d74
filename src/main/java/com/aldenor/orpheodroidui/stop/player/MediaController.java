/*
 * Audio player control bar: a FrameLayout that inflates the play, description, seek and time
 * controls, colors them from tour and theme properties, and drives a MediaPlayerControl given
 * through setMediaPlayer. A Handler on this view carries two messages: SHOW_PROGRESS refreshes the
 * seek bar and time labels and reschedules itself for the next whole second while playing, and
 * FADE_OUT hides the bar once the timeout passed to show runs out. Touch, trackball, key and
 * seek-bar events call show again to restart that timeout, while hide does nothing while the bar
 * is forced to stay visible. The seek bar uses a 0 to 1000 scale that is mapped onto the player's
 * duration.
 */
package com.aldenor.orpheodroidui.stop.player;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.widget.ImageViewCompat;

import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager;
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidui.FontSize;
import com.aldenor.orpheodroidui.BrateriaTextView;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidutils.ResourceUtils;

import java.util.Formatter;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class for the audio player controls.
 */
public class MediaController extends FrameLayout implements SeekBar.OnSeekBarChangeListener {

    protected final Logger LOG = LoggerFactory.getLogger(MediaController.class);

    /**
     * Default auto-hide delay in milliseconds; because it is static, a theme value read in any
     * constructor replaces it for every instance.
     */
    public static int mediaControlTimeout = 4000;
    private final int FADE_OUT = 1;
    private final int SHOW_PROGRESS = 2;
    /**
     * Player duration saved by onStartTrackingTouch and onProgressChanged; being a long, it makes
     * duration * progress use long math.
     */
    protected long duration;
    protected SeekBar mProgress;
    protected BrateriaTextView mEndTime;
    protected BrateriaTextView mCurrentTime;
    protected ProgressBar mProgressBar;
    protected ImageView mPlayButton;
    protected ImageView mDescriptionButton;
    /**
     * True while the user moves the seek bar; setProgress then returns 0 without touching the bar,
     * so the periodic refresh does not fight the drag.
     */
    protected boolean mDragging;
    protected OnProgressChangedListener onProgressChangedListener;
    protected boolean forceKeepDisplaying = false;
    protected ViewGroup mRoot;
    protected ActionBar actionBar;
    protected MediaPlayerControl mPlayer;
    /**
     * Created with no Looper argument, so it runs on the thread that builds the view, normally the
     * UI thread, and its messages may touch views.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int pos;
            switch (msg.what) {
                case FADE_OUT:
                    hide();
                    break;
                case SHOW_PROGRESS:
                    pos = setProgress();
                    // The refresh loop only continues while playing and not dragging; after a
                    // pause, a later show or updateStates starts it again.
                    if (!mDragging && (mPlayer != null) && mPlayer.isPlaying()) {
                        msg = obtainMessage(SHOW_PROGRESS);
                        // Aims at the next whole second of playback: at position 12345 ms the next
                        // update comes 655 ms later, so the shown seconds change in step with the
                        // audio.
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                    }
                    break;
            }
        }
    };
    protected int color;


    public MediaController(Context context) {
        super(context);
        // A theme value, when present, overrides the default timeout.
        Integer mcTimeout = ThemeManager.getInstance().getProperty("theme_player_mediacontroller_display_time");
        if (mcTimeout != null) mediaControlTimeout = mcTimeout;

        makeControllerView();
    }

    /**
     * Disable the media controller's behavior which tries to hide it
     * automatically.
     */
    public void forceKeepDisplaying() {
        // The flag is cleared first so it does not stop hide, then set again before show(0), which
        // shows the bar without scheduling a new FADE_OUT.
        forceKeepDisplaying = false;
        hide();
        forceKeepDisplaying = true;
        show(0);
    }

    /**
     * Set the MediaPlayerControl. It has access to most of the feature of the
     * audio player
     *
     * @param player The audio player
     */
    public void setMediaPlayer(MediaPlayerControl player) {
        // Sends an immediate refresh of progress, play/pause icon and description button for the
        // new player.
        mPlayer = player;
        updateStates();
    }

    public void updateStates() {
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
        // Exceptions from the icon and description updates are printed and swallowed, so the
        // caller continues.
        try {
            updatePausePlay();
            updateDescription();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    protected void makeControllerView() {
        // With attachToRoot true, inflate returns this view, so mRoot is the controller itself and
        // the layout's children become its children.
        mRoot = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.mediacontroller, this, true);
        this.setId(R.id.mediacontroller_timelineLayout);
        initControllerView(mRoot);
    }

    protected void initControllerView(View v) {
        mProgressBar = (ProgressBar) v.findViewById(R.id.mediacontroller_progressbar);
        mPlayButton = (ImageView) v.findViewById(R.id.mediacontroller_playButton);
        mDescriptionButton = (ImageView) v.findViewById(R.id.mediacontroller_descriptionButton);
        mProgress = (SeekBar) v.findViewById(R.id.mediacontroller_timelineSeekBar);
        mEndTime = (BrateriaTextView) v.findViewById(R.id.mediacontroller_lengthTextView);
        mEndTime.setTextSize(FontSize.H6);
        mCurrentTime = (BrateriaTextView) v.findViewById(R.id.mediacontroller_currentTimeTextView);
        mCurrentTime.setTextSize(FontSize.H6);

        // Apply theme settings
        if (ThemeManager.getInstance().getProperty("theme_player_mediacontroller_bg_color") != null) {
            int themeColor = ThemeManager.getInstance().getProperty("theme_player_mediacontroller_bg_color");
            mRoot.setBackgroundColor(themeColor);
        }

        // A single foreground color tints the time labels, the spinner, both buttons and the seek
        // bar; getPlayerForegroundColor sets its priority.
        color = getPlayerForegroundColor();
        if (mEndTime != null) mEndTime.setTextColor(color);
        if (mCurrentTime != null) mCurrentTime.setTextColor(color);
        if (mProgressBar != null) {
            mProgressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }

        if (mDescriptionButton != null) {
            // The tint is a color state list built from the foreground color, and a
            // GradientDrawable background is filled with that same color.
            ColorStateList colorSelector = ResourceUtils.getSelectableColorStateList(color);
            ImageViewCompat.setImageTintList(mDescriptionButton, colorSelector);
            Drawable bg = mDescriptionButton.getBackground();
            if (bg instanceof GradientDrawable) {
                ((GradientDrawable) bg).setColor(color);
            }

        }

        if (mPlayButton != null) {
            ColorStateList colorSelector = ResourceUtils.getSelectableColorStateList(color);
            ImageViewCompat.setImageTintList(mPlayButton, colorSelector);
            Drawable bg = mPlayButton.getBackground();
            if (bg instanceof GradientDrawable) {
                ((GradientDrawable) bg).setColor(color);
            }
            mPlayButton.requestFocus();
            // A tap toggles playback and restarts the auto-hide timer.
            mPlayButton.setOnClickListener(b -> {
                doPauseResume();
                show(mediaControlTimeout);
            });
        }

        if (mProgress != null) {
            mProgress.setOnSeekBarChangeListener(this);
            // A max of 1000 makes progress a per-mille of the duration: setProgress maps position
            // onto this range and onProgressChanged maps it back.
            mProgress.setMax(1000);
            mProgress.setProgress(0);
            // The thumb is recolored only when its current drawable is a GradientDrawable; any
            // other type throws a ClassCastException, which is caught here.
            try {
                ((GradientDrawable) mProgress.getThumb().mutate().getCurrent()).setColor(color);
                this.setProgressBarColor(mProgress, color);
            } catch (Exception ex) { }

            try {
                ((GradientDrawable) mProgress.getThumb().mutate().getCurrent()).setColor(color);
            } catch (Exception ex) { }
            this.setProgressBarColor(mProgress, color);

            mHandler.sendEmptyMessage(SHOW_PROGRESS);
        }
    }

    /**
     * Priority: the tour's "tour_color" property when the resource flag allows it and it parses as
     * a decimal int, then the theme color, then white. For example "-1" parses, while "#FF0000"
     * throws and falls through to the theme.
     */
    private int getPlayerForegroundColor() {
        String tourColorStr = TourMLManager.getInstance().getProperty(TourMLManager.getInstance().getCurrentTour(), "tour_color");
        if ((tourColorStr != null) && getResources().getBoolean(R.bool.player_use_tour_color_for_mediacontroller_button_color)) {
            try {
                return Integer.parseInt(tourColorStr);
            } catch (Exception ex) { /* Ignore bad format */ }
        }

        if (ThemeManager.getInstance().getProperty("theme_player_mediacontroller_color") != null) {
            Integer customColor = ThemeManager.getInstance().getProperty("theme_player_mediacontroller_color");
            if (customColor != null) {
                return customColor;
            }
        }

        return Color.WHITE;
    }

    /**
     * Requires the progress drawable to be a LayerDrawable with a ClipDrawable under
     * R.id.progressshape; only that filled layer is tinted, and SRC_IN keeps its shape while
     * replacing its color.
     */
    protected void setProgressBarColor(ProgressBar progressBar, int newColor){
        LayerDrawable layerDrawable = (LayerDrawable) progressBar.getProgressDrawable();
        ClipDrawable progressdrawable = (ClipDrawable) layerDrawable.findDrawableByLayerId(R.id.progressshape);
        progressdrawable.setColorFilter(newColor, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Sets the anchor view for the popup view. This can be a SurfaceView or any
     * other view
     *
     * @param view The view to which to anchor the controller when it is visible.
     */
    public void setAnchorView(ViewGroup view) {
        // A view can have only one parent, so it is removed from any current one before being
        // added at full width and content height; the anchor is then raised above its siblings.
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        view.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.bringToFront();
    }

    /**
     * Show the controller on screen. It will go away automatically after
     * 'timeout' milliseconds of inactivity.
     */
    public void show() {
        show(mediaControlTimeout);
    }

    /**
     * Show the controller on screen. It will go away automatically after
     * 'timeout' milliseconds of inactivity.
     *
     * @param timeout The timeout in milliseconds
     */
    public void show(int timeout) {
        LOG.debug("Show media controller for " + timeout + " ms");
        // Progress and focus are reset only when the bar becomes visible; a bar that is already
        // visible just refreshes its state and timers.
        if (getVisibility() != View.VISIBLE) {
            setProgress();
            if (mPlayButton != null) {
                mPlayButton.requestFocus();
            }
            setVisibility(View.VISIBLE);
        }
        updateStates();
        mHandler.sendEmptyMessage(SHOW_PROGRESS);

        Message msg = mHandler.obtainMessage(FADE_OUT);
        // A zero timeout schedules no FADE_OUT and leaves any pending one in place; any other
        // value replaces the pending timer with one for timeout ms.
        if (timeout != 0) {
            mHandler.removeMessages(FADE_OUT);
            mHandler.sendMessageDelayed(msg, timeout);
        }
        if (this.actionBar != null) {
            actionBar.show();
        }
    }

    /**
     * Indicates whether we are in the process of showing the controller.
     *
     * @return True if the controller is showing, false otherwise.
     */
    public boolean isShowing() {
        return (getVisibility() == View.VISIBLE);
    }

    /**
     * Remove the controller from the screen.
     */
    public void hide() {
        LOG.debug("Hide media controller");

        // While forced to stay visible, neither the bar nor the action bar is hidden and pending
        // FADE_OUT messages stay queued.
        if (shouldForceKeepDisplaying()) return;

        mHandler.removeMessages(FADE_OUT);

        if (isShowing()) {
            setVisibility(View.GONE);
        }
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    public void setActionBar(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    /**
     * Returns the player position in ms, or 0 with no player or during a drag; the handler uses
     * this value to time the next refresh.
     */
    public int setProgress() {
        if ((mPlayer == null) || mDragging) {
            return 0;
        }

        int position = mPlayer.getCurrentPosition();

        if (onProgressChangedListener != null) {
            onProgressChangedListener.onProgressChanged(position);
        }

        try {
            int duration = mPlayer.getDuration();
            if (mProgress != null) {
                if (duration > 0) {
                    // use long to avoid overflow
                    long pos = 1000L * position / duration;
                    mProgress.setProgress((int) pos);
                }
                int percent = mPlayer.getBufferPercentage();
                // The buffer percent, 0 to 100, times 10 fits the bar's 0 to 1000 scale.
                mProgress.setSecondaryProgress(percent * 10);
            }

            if (mEndTime != null) {
                mEndTime.setText(stringForTime(duration));
            }
            if (mCurrentTime != null) {
                mCurrentTime.setText(stringForTime(position));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return position;
    }

    /**
     * Milliseconds are dropped and hours appear only when nonzero: 3725000 ms gives "1:02:05" and
     * 65000 ms gives "01:05". Digits follow the default locale.
     */
    public static String stringForTime(int timeMs) {
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        StringBuilder stringBuilder = new StringBuilder();
        Formatter formatter = new Formatter(stringBuilder, Locale.getDefault());
        stringBuilder.setLength(0);
        if (hours > 0) {
            return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return formatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    /**
     * Finds the button through mRoot rather than mPlayButton, and shows the pause icon only while
     * the player reports playing.
     */
    private void updatePausePlay() {
        if (mRoot == null) {
            return;
        }

        ImageView button = (ImageView) mRoot.findViewById(R.id.mediacontroller_playButton);
        if (button == null) {
            return;
        }

        button.setVisibility(View.VISIBLE);
        if ((mPlayer != null) && mPlayer.isPlaying()) {
            button.setImageResource(R.drawable.mediacontroller_pause_selector);
        } else {
            button.setImageResource(R.drawable.mediacontroller_play_selector);
        }
    }

    private void updateDescription() {
        if (mRoot == null) {
            return;
        }

        ImageView button = (ImageView) mRoot.findViewById(R.id.mediacontroller_descriptionButton);
        if (button == null) {
            return;
        }

        if (mPlayer.hasDescription()) {
            button.setVisibility(View.VISIBLE);
        } else {
            button.setVisibility(View.GONE);
        }
    }

    /**
     * Only toggles playback and the icon; the play button and media keys call show themselves to
     * restart the timer.
     */
    public void doPauseResume() {
        if (mPlayer == null) {
            return;
        }

        if (mPlayer.isPlaying()) {
            mPlayer.pause();
        } else {
            mPlayer.start();
        }
        updatePausePlay();
    }

    public void setOnProgressChangedListener(OnProgressChangedListener pPorgressChangedListener) {
        onProgressChangedListener = pPorgressChangedListener;
    }

    /**
     * A null listener hides the button and any other shows it, but each later updateStates sets
     * visibility again from the player's hasDescription.
     */
    public void setDescriptionListener(OnClickListener descriptionListener) {
        if (mDescriptionButton == null) {
            return;
        }

        mDescriptionButton.setOnClickListener(descriptionListener);

        if (descriptionListener == null) {
            mDescriptionButton.setVisibility(GONE);
        } else {
            mDescriptionButton.setVisibility(VISIBLE);
        }
    }

    public void setDescriptionResource(int res) {
        if (mDescriptionButton != null) {
            mDescriptionButton.setImageResource(res);
        }
    }

    public ImageView getPlayButton() {
        return mPlayButton;
    }

    public TextView getmEndTime() {
        return mEndTime;
    }

    public TextView getmCurrentTime() {
        return mCurrentTime;
    }

    public ProgressBar getProgressBar() {
        return mProgressBar;
    }

    public boolean shouldForceKeepDisplaying() {
        // Either the resource flag or the runtime flag keeps the bar up; forceKeepDisplaying can
        // clear only the runtime flag.
        return (getResources().getBoolean(R.bool.player_always_show_mediacontroller) || forceKeepDisplaying);
    }

    /**
     * Playback operations the controller calls; this class treats positions and durations as
     * milliseconds.
     */
    public interface MediaPlayerControl {
        void start();

        void pause();

        int getDuration();

        int getCurrentPosition();

        void seekTo(int i);

        boolean isPlaying();

        int getBufferPercentage();

        boolean hasDescription();
    }

    @Override
    public void onFinishInflate() {
        // The constructor has already set mRoot, so this repeats the view lookup, coloring and
        // listener setup after inflation finishes.
        if (mRoot != null)
            initControllerView(mRoot);
        super.onFinishInflate();
    }

    public interface OnProgressChangedListener {
        void onProgressChanged(long pProgress);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch restarts the auto-hide timer and is consumed.
        show(mediaControlTimeout);
        return true;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        // Trackball motion also restarts the timer, but the event is not consumed.
        show(mediaControlTimeout);
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Only the first key-down of headset hook, play/pause or space toggles playback, so a held
        // key does not toggle again.
        if (event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN
                && ((keyCode == KeyEvent.KEYCODE_HEADSETHOOK) || (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) || (keyCode == KeyEvent.KEYCODE_SPACE))) {
            doPauseResume();
            show(mediaControlTimeout);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
                updatePausePlay();
            }
            return true;
        } else if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) || (keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
            // don't show the controls for volume adjustment
            return super.dispatchKeyEvent(event);
        } else if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_MENU)) {
            // Back and menu hide the bar and are consumed here.
            hide();
            return true;
        }

        // Any other key restarts the timer and is then dispatched as usual.
        show(mediaControlTimeout);
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Disabling the parent does not disable its children, so the play button and seek bar are
        // set directly.
        if (mPlayButton != null) {
            mPlayButton.setEnabled(enabled);
        }
        if (mProgress != null) {
            mProgress.setEnabled(enabled);
        }
        super.setEnabled(enabled);
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
        if (mPlayer == null) {
            return;
        }

        duration = mPlayer.getDuration();
        // Only moves made by the user seek: progress 250 with a 240000 ms duration seeks to 60000
        // ms. Setting mDragging stops setProgress from overwriting the bar until
        // onStopTrackingTouch.
        if (fromuser) {
            // use long to avoid overflow
            long newposition = (duration * progress) / 1000L;
            mDragging = true;
            mPlayer.seekTo((int) newposition);
            if (mCurrentTime != null) {
                mCurrentTime.setText(stringForTime((int) newposition));
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
        // A one-hour timeout keeps the bar up during the drag; onStopTrackingTouch restores the
        // normal timeout.
        show(3600000);
        if (mPlayer != null) {
            duration = mPlayer.getDuration();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        // mDragging is cleared before setProgress so the bar syncs with the player's real
        // position, and show sends SHOW_PROGRESS to restart the refresh loop, which stopped during
        // the drag.
        mDragging = false;
        setProgress();
        updatePausePlay();
        show(mediaControlTimeout);
    }
}
