/*
 * Plays a 360-degree video stop in a VrVideoView, with StopVideo360Component owning playback and
 * the media controller, and a text view showing subtitles timed to playback. The playback position
 * and the play/pause flag survive recreation: onCreate restores them, onSaveInstanceState writes
 * them, and onStart hands them to the component. onViewCreated builds the component and reads stop
 * properties through TourMLManager (screen orientation, VR button, subtitle file and size), so it
 * must run before onStart. While started, the fragment receives progress in milliseconds and
 * converts it to seconds to pick the subtitle to show.
 */
package com.aldenor.orpheodroidui.stop.video360;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.vr.sdk.widgets.video.VrVideoView;
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidui.FontSize;
import com.aldenor.orpheodroidui.BrateriaTextView;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.stop.StopFragment;
import com.aldenor.orpheodroidui.stop.player.MediaController;
import com.aldenor.orpheodroidui.stop.player.controller.IMediaPlayerController;

public class StopVideo360Fragment extends StopFragment
    implements MediaController.OnProgressChangedListener {

    protected StopVideo360Component stopVideo360Component = null;

    private VrVideoView videoWidgetView;

    private BrateriaTextView txtSubtitles;
    private VideoSubtitles videoSubtitles;

    private static final String STATE_IS_PLAYING = "STATE_IS_PLAYING";
    private static final String STATE_PROGRESS_TIME = "progressTime";

    /**
     * Defaults to true so a new stop starts playing; in this class it changes only when restored
     * from a saved bundle.
     */
    private boolean isPlaying = true;
    /**
     * Last known position in milliseconds; it stays 0 on first creation, so playback starts from
     * the beginning.
     */
    private long previousPosition = 0;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each key is checked separately, so a bundle missing one of them leaves that field at its
        // default.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(STATE_PROGRESS_TIME)) {
                previousPosition = savedInstanceState.getLong(STATE_PROGRESS_TIME);
            }
            if (savedInstanceState.containsKey(STATE_IS_PLAYING)) {
                isPlaying = savedInstanceState.getBoolean(STATE_IS_PLAYING);
            }
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.stop_video_360, container, false);

        txtSubtitles = (BrateriaTextView) view.findViewById(R.id.video_text_subtitles);
        // Default size, replaced in onViewCreated when the stop defines video_srt_font_size.
        txtSubtitles.setTextSize(FontSize.H5);

        return view;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ViewGroup videoControlContainer =
            (ViewGroup) view.findViewById(R.id.stop_video_360_controls_container);

        // dataPersistence and mStop are inherited, since neither is declared here; the component
        // needs the controls container before the media controller is used below.
        stopVideo360Component = new StopVideo360Component(dataPersistence);
        stopVideo360Component.init(this, videoControlContainer);

        initScreenOrientation();

        // This flag only decides whether the Cardboard stereo-mode button is offered.
        boolean displayVR =
            TourMLManager.getInstance().isProperty(mStop, "video_360_display_vr");

        videoWidgetView = (VrVideoView) view.findViewById(R.id.video_view);
        // Hide the VR Info button
        videoWidgetView.setInfoButtonEnabled(false);
        // Hide fullscreen button
        videoWidgetView.setFullscreenButtonEnabled(false);
        // Hide the "Cardboard" stereo mode switch button if displayVR is false
        videoWidgetView.setStereoModeButtonEnabled(displayVR);
        // Display the video header title bar with the mediacontroller
        if (getActivity() instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            // When the resource flag is set, the controller gets the action bar so the two hide
            // together; an exception from enabling hide-on-scroll is only printed, so view setup
            // still finishes.
            if (getResources().getBoolean(R.bool.player_video_hide_title_bar_with_mediacontroller)) {
                stopVideo360Component.getMediaController().setActionBar(actionBar);
                // Hide the actionbar when scroll down the content
                try {
                    actionBar.setHideOnContentScrollEnabled(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                actionBar.setHideOnContentScrollEnabled(false);
            }
        }

        // Hide Media Controller at start
        stopVideo360Component.hideMediaController();

        // Subtitles are parsed only when the stop names an SRT source; otherwise videoSubtitles
        // stays null and updateSubtitle keeps the text hidden.
        String srtFile = TourMLManager.getInstance().getProperty(mStop, "video_srt");
        if (!TextUtils.isEmpty(srtFile)) {
            videoSubtitles = new VideoSubtitles(srtFile);
        }

        Integer srtFontSize =
            TourMLManager.getInstance().getIntProperty(mStop, "video_srt_font_size");
        if (srtFontSize != null) {
            // The SP unit is given explicitly, so a property value of 18 yields 18sp.
            txtSubtitles.setTextSize(TypedValue.COMPLEX_UNIT_SP, srtFontSize);
        }
    }

    private void initScreenOrientation() {
        if (getActivity() == null) {
            return;
        }

        String orientation =
            TourMLManager.getInstance().getProperty(mStop, "video_360_screen_orientation");

        // A missing property or "Landscape" in any case locks landscape, and "Portrait" locks
        // portrait; any other value leaves the activity's requested orientation unchanged.
        if (orientation == null || orientation.equalsIgnoreCase("Landscape")) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (orientation.equalsIgnoreCase("Portrait")) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Reads the live position when a player exists; otherwise the restored value is saved
        // again, so the position survives several recreations before playback starts.
        IMediaPlayerController mediaPlayerController = stopVideo360Component.getMediaPlayerController();
        if (mediaPlayerController != null) {
            previousPosition = mediaPlayerController.getCurrentPosition();
        }
        outState.putLong(STATE_PROGRESS_TIME, previousPosition);
        outState.putBoolean(STATE_IS_PLAYING, isPlaying);
    }

    @Override public void onStart() {
        super.onStart();

        // The component is attached before its state is restored with the video view, the restored
        // flag and the position; progress callbacks are registered last.
        stopVideo360Component.attach();

        stopVideo360Component.resumeState(videoWidgetView, isPlaying, previousPosition);

        stopVideo360Component.setProgressChangedListener(this);
    }

    @Override public void onStop() {
        super.onStop();
        // The steps of onStart run here in reverse order: the listener is cleared first, then the
        // component is detached.
        stopVideo360Component.setProgressChangedListener(null);
        stopVideo360Component.detach();
    }

    @Override public void onResume() {
        super.onResume();
        // Rendering restarts on every resume, and a screen_view event is logged with the screen
        // name and the class's simple name.
        videoWidgetView.resumeRendering();

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME,
            getResources().getString(R.string.analytics_screen_poi_video360));
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, this.getClass().getSimpleName());
        FirebaseAnalytics.getInstance(getContext()).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    @Override public void onDestroyView() {
        // The component is stopped before the superclass tears down the view.
        stopVideo360Component.stop();
        super.onDestroyView();
    }

    /**
     * This value is reported as the preferred orientation, while initScreenOrientation separately
     * requests a fixed one on the activity.
     */
    @Override public int preferredScreenOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_FULL_USER;
    }

    @Override public void refresh() {

    }

    @Override public void pause() {
        stopVideo360Component.pause();
    }

    @Override public void resume() {
        stopVideo360Component.resume();
    }

    @Override public void clear() {
        // Stops playback the same way onDestroyView does.
        stopVideo360Component.stop();
    }

    // Subtitles
    // ---------------------------------------------------------------------------------------------

    protected void updateSubtitle(Double seconds) {
        if (videoSubtitles == null) {
            // INVISIBLE rather than GONE, so the subtitle view keeps its layout space.
            txtSubtitles.setVisibility(View.INVISIBLE);
            return;
        }

        VideoSubtitles.Group group = videoSubtitles.search(seconds);

        // A null group is treated as no subtitle at this time, and the text is hidden.
        if (group == null) {
            txtSubtitles.setVisibility(View.INVISIBLE);
        } else {
            // Newlines become <br> before HTML parsing, which would otherwise fold them into
            // spaces; the cast expects fromHtml to return a SpannableStringBuilder.
            SpannableStringBuilder subtitledText = (SpannableStringBuilder) Html.fromHtml(
                group.getText().replaceAll("\n", "<br>")
            );

            // An alpha of 204 out of 255 gives 80% opaque black, and the span runs from 0 to the
            // length so every line is covered.
            BackgroundColorSpan fcs = new BackgroundColorSpan(Color.argb(204, 0, 0, 0));
            subtitledText.setSpan(fcs, 0, subtitledText.length(), 0);

            txtSubtitles.setText(subtitledText);
            txtSubtitles.setVisibility(View.VISIBLE);
        }
    }

    @Override public void onProgressChanged(long progressMs) {
        // Dividing by 1000.0 keeps the fraction: 12345 ms becomes 12.345 seconds, where integer
        // division would give 12.
        updateSubtitle(progressMs/1000.0);
    }
}
