/*
 * Shows the result screen after a quiz answer: a banner message, an HTML answer text, an optional
 * image and optional audio, all read from stop properties whose keys depend on a prefix argument
 * and on whether the answer was right. onViewCreated drives the setup: it themes the views, fills
 * the texts, looks up the audio asset and starts its download, passes the chaining stop to the
 * scenario and, on first creation only, adds the configured points to the tour score. When the
 * download ends, playback starts on the UI thread if the fragment is still active and the audio
 * path is known. Playback position and playing state are saved across recreation and restored by
 * seeking.
 */
package com.aldenor.orpheodroidui.stop.quizz;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.text.HtmlCompat;

import com.aldenor.orpheodroidcontroller.download.bg.DownloadAsset;
import com.aldenor.orpheodroidcontroller.download.bg.DownloadAssetHandler;
import com.aldenor.orpheodroidcontroller.download.bg.DownloadManager;
import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager;
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler;
import com.aldenor.orpheodroidmodel.SourceDB;
import com.aldenor.orpheodroidmodel.tourml.Asset;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidui.FontSize;
import com.aldenor.orpheodroidui.BrateriaTextView;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.presenters.AssetPresenter;
import com.aldenor.orpheodroidui.scenarios.ScenarioManager;
import com.aldenor.orpheodroidui.stop.StopFactory;
import com.aldenor.orpheodroidui.stop.StopFragment;
import com.aldenor.orpheodroidutils.BetterLinkMovementMethod;

import org.jetbrains.annotations.NotNull;

/**
 * Quiz answer screen
 */
public class StopQuizzAnswerFragment extends StopFragment {

    private static final String LOG_TAG = StopQuizzAnswerFragment.class.getSimpleName();
    /**
     * Argument key for the property-key prefix read by getPropKey; when absent, "quizz" is used.
     */
    public static final String EXTRA_PREFIX = "PREFIX";
    /**
     * Argument key for the outcome; when absent, or with no arguments at all, isVictory treats the
     * answer as right.
     */
    public static final String EXTRA_VICTORY = "VICTORY";

    // Attributes
    protected BrateriaTextView txtAnswer;
    protected BrateriaTextView txtMessage;
    protected ImageView image;
    /**
     * Player position in milliseconds saved with the instance state; -1 means none, so playAudio
     * starts from the beginning.
     */
    protected int previousPosition = -1;
    /**
     * True by default so audio starts on first load; pause() updates it, and it is restored from
     * saved state.
     */
    protected boolean isPlaying = true;
    /**
     * Created only in playAudio, so it stays null until the download has completed; released in
     * onDestroy.
     */
    protected MediaPlayer mp;
    /**
     * Local path of the downloaded audio, filled by the persistence lookup after the download.
     */
    protected String audioFilePath;
    protected Asset audio = null;

    // Boolean used to find out if activity is visible or not
    protected boolean isActivityActive = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved keys exist only if a player existed when the state was saved.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("PreviousPosition")) {
                previousPosition = savedInstanceState.getInt("PreviousPosition");
            }
            if (savedInstanceState.containsKey("PreviousPosition")) {
                isPlaying = savedInstanceState.getBoolean("IsPlaying");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.stop_quizz_answer, container, false);
        txtMessage = view.findViewById(R.id.stop_quizz_answer_message);
        txtAnswer = view.findViewById(R.id.stop_quizz_answer_text);
        image = view.findViewById(R.id.stop_quizz_answer_image);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        isActivityActive = true;

        // Color

        // Background
        int color = ThemeManager.getInstance().getColor("theme_quizz_bg_color", 0);
        // 0 is the fallback for a missing theme color, so the layout's own background stays when
        // none is set.
        if (color != 0) {
            view.setBackgroundColor(color);
        }

        // Content
        color = ThemeManager.getInstance().getColor("theme_quizz_txt_color", Color.BLACK);
        txtAnswer.setTextColor(color);
        txtAnswer.setTextSize(FontSize.body1);

        // Message
        color = ThemeManager.getInstance().getColor("theme_quizz_color_banner_txt", Color.WHITE);
        txtMessage.setTextColor(color);
        txtMessage.setTextSize(FontSize.H5);

        // The banner background follows the outcome: the right-answer color for a win, the
        // wrong-answer color otherwise; without a themed value the layout default stays.
        if(isVictory() && ThemeManager.getInstance().getProperty("theme_quizz_color_banner_right_answer") != null){
            txtMessage.setBackgroundColor(ThemeManager.getInstance().getProperty("theme_quizz_color_banner_right_answer"));
        }else if(!isVictory() && ThemeManager.getInstance().getProperty("theme_quizz_color_banner_wrong_answer") != null){
            txtMessage.setBackgroundColor(ThemeManager.getInstance().getProperty("theme_quizz_color_banner_wrong_answer"));
        }


        // Set Text
        String content = TourMLManager.getInstance().getProperty(mStop, getPropKey("text"));
        // A missing text property shows as an empty answer, which later also makes the image take
        // the full width.
        if (content == null) {
            content = "";
        }
        txtAnswer.setText(HtmlCompat.fromHtml(content, HtmlCompat.FROM_HTML_MODE_LEGACY));

        // Create text view movement method for external and internal links
        BetterLinkMovementMethod method = BetterLinkMovementMethod.newInstance();
        // Every link tap is routed to onLinkClicked, which opens it in an in-app stop activity;
        // returning true marks the tap as handled.
        method.setOnLinkClickListener((textView, url) -> {
            onLinkClicked(url);
            return true;
        });
        // Auto-linking runs only when the HTML produced no URL spans, so plain web addresses,
        // emails and phone numbers still become clickable.
        if (txtAnswer.getUrls().length == 0) {
            Linkify.addLinks(txtAnswer, Linkify.ALL);
        }
        txtAnswer.setMovementMethod(method);

        // Set message
        content = TourMLManager.getInstance().getProperty(mStop, getPropKey("message"));
        txtMessage.setText(content);

        // Set Audio
        audio = TourMLManager.getInstance().getAsset(mTour, mStop, getPropKey("audio"));

        // Set Image
        loadImage();

        // The download runs asynchronously; playback begins from its completion handler, not here.
        downloadAssetAudio();

        // Trigger chaining stop
        Stop chainingStop = getChainingStop();
        // The next stop is passed to the scenario as visited as soon as the answer is shown.
        if (chainingStop != null && mTour != null) {
            ScenarioManager.visitStop(view.getContext(), mTour, chainingStop);
        }

        // After a rotation savedInstanceState is non-null, so the points are not added a second
        // time.
        if (savedInstanceState == null) updateScore();

        // Sizing is posted because the view has no measured size yet. With text present, the image
        // gets at most half of the longer side: a 1080x1920 portrait view caps its height at 960,
        // a 1920x1080 landscape view caps its width at 960. Without text the image spans the full
        // width.
        if(getView() != null && !TextUtils.isEmpty(txtAnswer.getText())){
            getView().post(() -> {

                if(getView().getWidth() > getView().getHeight()){
                    final int imageWith = (int)((float)getView().getWidth() / 2f);
                    image.setMaxWidth(imageWith);
                }else {
                    final int imageHeight = (int) ((float) getView().getHeight() / 2f);
                    image.setMaxHeight(imageHeight);
                }
            });
        }else{
            image.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared so a download finishing after destruction does not start playback.
        isActivityActive = false;
        if (mp != null) {
            mp.release();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isActivityActive = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        isActivityActive = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        isActivityActive = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        isActivityActive = false;
    }

    @Override
    public void onSaveInstanceState(@NotNull Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            if (mp != null) {
                // Position and state are written only while a player exists; before the download
                // completes nothing audio-related is saved.
                previousPosition = mp.getCurrentPosition();
                outState.putInt("PreviousPosition", previousPosition);
                outState.putBoolean("IsPlaying", mp.isPlaying());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int preferredScreenOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_FULL_USER;
    }

    @Override
    public void refresh() {

    }

    @Override
    public void clear() {

    }

    @Override
    public void pause() {
        if (mp != null) {
            // Remembered so resume() restarts only audio that was playing when paused.
            isPlaying = mp.isPlaying();
            if (isPlaying) mp.pause();
        }
    }

    @Override
    public void resume() {
        // Restarts only if audio was playing at pause time and the player is not already running.
        if (mp != null && isPlaying && !mp.isPlaying()) {
            mp.start();
        }
    }

    @Override
    public Stop getChainingStop() {
        // A "next" property for this outcome, such as quizz_answer_next, overrides the inherited
        // chaining stop; when set, the lookup result is returned even if it is null.
        String nextUid = TourMLManager.getInstance().getProperty(mStop, getPropKey("next"));
        if (nextUid != null) {
            return TourMLManager.getInstance().getStopById(mTour, nextUid);
        }

        return super.getChainingStop();
    }

    private void onLinkClicked(String url) {
        // Opens the link inside the app as an HTML stop activity for the current stop, with
        // internal navigation on and accessibility off.
        Intent intent = StopFactory.stopActivityIntent(getActivity(), mStop, "Poi HTML");
        intent.putExtra("ARG_ENABLE_ACCESSIBILITY", false);
        //Get the HTML link clicked
        intent.putExtra("ARG_URL", url);
        intent.putExtra("ARG_TITLE", mStop.getTitle());
        intent.putExtra("ARG_ENABLE_INTERNAL_NAVIGATION", true);
        startActivity(intent);
    }

    protected boolean isVictory() {
        if (getArguments() == null) {
            return true;
        }
        return getArguments().getBoolean(EXTRA_VICTORY, true);
    }

    protected String getPropKey(String key) {
        // Example: with no prefix argument and a wrong answer, getPropKey("text") gives
        // "quizz_lose_text"; with prefix "final" and a win it gives "final_answer_text". Arguments
        // must be set here, as getArguments() is read without a null check.
        String prefix = getArguments().getString(EXTRA_PREFIX, "quizz");
        String middle = isVictory() ? "_answer_" : "_lose_";
        return prefix + middle + key;
    }

    private void updateScore() {
        Log.d(LOG_TAG, "updateScore()");
        String propKey = getPropKey("points");
        String pointsText = TourMLManager.getInstance().getProperty(mStop, propKey);
        // The property must be a plain integer: "10" adds 10, "-5" adds -5. A non-numeric value is
        // logged and ignored; with no tour nothing is added.
        if (pointsText != null && mTour != null) {
            try {
                int pointsValue = Integer.parseInt(pointsText);
                ScenarioManager.addToScore(getContext(), mTour, pointsValue);
            } catch (NumberFormatException e) {
                Log.w(LOG_TAG, "updateScore: failed to parse points '" + pointsText + "'", e);
            }
        } else {
            Log.d(LOG_TAG, "updateScore: no score defined in " + propKey);
        }
    }

    private void downloadAssetAudio() {
        if (audio != null) {
            DownloadManager.getInstance().downloadAsset(getContext(), audio, dataPersistence, new DownloadAssetHandler() {
                @Override
                public void onStartDownload() {
                    Log.d(getClass().getSimpleName(), "DOWNLOAD Started in quizz ANSWER activity");
                }

                @Override
                public void onDownloadedAsset(DownloadAsset downloadAsset) {
                    Log.d(getClass().getSimpleName(), "Complete audio asset downlaod");
                    // The file path is looked up from the first source of the asset.
                    dataPersistence.getSourceByUri(audio.getSourceList().get(0).getUri(), new PersistenceHandler() {
                        @Override
                        public void onSuccessLoadSource(SourceDB sourceDB) {
                            audioFilePath = sourceDB.getFilePath();
                        }
                    });
                    // The fragment may already be detached when the download ends
                    Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    // MediaPlayer setup runs on the UI thread and only while the fragment is
                    // between start/resume and pause/stop, so a download finishing in the
                    // background stays silent.
                    activity.runOnUiThread(() -> {
                        if(isActivityActive) {
                            playAudio();
                        }
                    });
                }
            });
        } else {
            Log.d(getClass().getSimpleName(), "Audio is null");
        }
    }

    private void playAudio() {
        // Without a path nothing is created and mp keeps its previous value.
        if (audioFilePath != null) {
            try {
                mp = new MediaPlayer();
                mp.setDataSource(audioFilePath);
                // Synchronous prepare of the local file; any failure is printed and playback is
                // skipped.
                mp.prepare();
                // After recreation, seeks to the saved position; the restored isPlaying decides
                // whether it plays or stays paused there.
                if (previousPosition != -1) {
                    mp.seekTo(previousPosition);
                }
                if (isPlaying)
                    mp.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    protected void loadImage() {
        Asset asset = TourMLManager.getInstance().getAsset(mTour, mStop, getPropKey("image"));

        // The image is hidden when this outcome has no image asset or there is no persistence to
        // load it from.
        if (asset != null && dataPersistence != null) {

            AssetPresenter.INSTANCE.loadBitmapInto(image.getContext(), dataPersistence, asset, image);
        } else {
            image.setVisibility(View.GONE);
        }
    }
}
