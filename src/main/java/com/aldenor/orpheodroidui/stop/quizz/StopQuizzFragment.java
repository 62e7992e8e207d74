/*
 * Base screen for quiz stops. It loads the question text and the whitespace-separated list of
 * correct answer tags from stop properties, then tracks which correct answers have been found.
 * Answer views, whose tags are compared with that list, are passed to onAnswerViewClicked; each
 * click shows a green or red overlay, and 1300 ms later checkAllAnswers may open the answer screen
 * with a victory or defeat flag. checkingAnswer blocks further clicks while that check is pending.
 * Audio goes through a StopQuizzAudioComponent created in onViewCreated and driven by the
 * lifecycle callbacks, and the found answers, playback position and play state survive recreation
 * through the saved state.
 */
package com.aldenor.orpheodroidui.stop.quizz;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager;
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidui.BrateriaTextView;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.stop.StopFactory;
import com.aldenor.orpheodroidui.stop.StopFragment;

import org.jetbrains.annotations.NotNull;

import java.util.HashMap;

/**
 * View container of a stop definition
 */
public abstract class StopQuizzFragment extends StopFragment {
    private static final String SAVED_INSTANCE_PREVIOUS_POSITION = "PreviousPosition";
    private static final String SAVED_INSTANCE_IS_PLAYING = "IsPlaying";
    private static final String SAVED_INSTANCE_ANSWERS = "SAVED_INSTANCE_ANSWERS";

    /**
     * Overlay colors, themed in onViewCreated, with green and red as fallbacks.
     */
    protected int colorRightAnswer;
    protected int colorWrongAnswer;
    protected BrateriaTextView questionTextView;

    // Quiz properties
    protected String question;
    /**
     * Tags of the correct answers; null when the stop defines no index, and then no click is
     * checked.
     */
    protected String[] answersIndex;
    protected int previousPosition = -1;
    protected boolean isPlaying = true;
    protected StopQuizzAudioComponent stopAudioComponent = null;

    /**
     * Maps each correct answer tag found so far to true; only correct tags are put here, and the
     * map is saved and restored across recreation.
     */
    protected HashMap<String, Boolean> answers = new HashMap<>();

    /**
     * True from a click until its delayed check runs, so taps during the 1300 ms animation are
     * ignored.
     */
    protected boolean checkingAnswer = false;

    /**
     * Whether the latest click was wrong; a defeat needs it true.
     */
    private boolean wrongAnswerPicked = false;

    /**
     * Posts the delayed answer checks; onDestroy drops any that are still pending.
     */
    protected final Handler answerHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState != null) {
            if (savedInstanceState.containsKey(SAVED_INSTANCE_PREVIOUS_POSITION)) {
                previousPosition = savedInstanceState.getInt(SAVED_INSTANCE_PREVIOUS_POSITION);
            }
            if (savedInstanceState.containsKey(SAVED_INSTANCE_IS_PLAYING)) {
                isPlaying = savedInstanceState.getBoolean(SAVED_INSTANCE_IS_PLAYING);
            }
            if(savedInstanceState.containsKey(SAVED_INSTANCE_ANSWERS)){
                answers = (HashMap<String, Boolean>) savedInstanceState.getSerializable(SAVED_INSTANCE_ANSWERS);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The component is created for each new view and attached to the root, so the root view
        // must be a ViewGroup.
        stopAudioComponent = new StopQuizzAudioComponent(dataPersistence);
        stopAudioComponent.init(this, (ViewGroup) view);

        // Background
        int color = ThemeManager.getInstance().getColor("theme_quizz_bg_color", 0);
        if (color != 0) {
            view.setBackgroundColor(color);
        }

        // Colors
        colorRightAnswer = ThemeManager.getInstance().getColor("theme_quizz_color_right_answer", Color.GREEN);
        colorWrongAnswer = ThemeManager.getInstance().getColor("theme_quizz_color_wrong_answer", Color.RED);

        // Get Question
        question = TourMLManager.getInstance().getProperty(mStop, "quizz_question_text");

        // Answer index
        String tmpAnswersIndex = TourMLManager.getInstance().getProperty(mStop, "quizz_answers_index");
        if (tmpAnswersIndex != null) {
            // Example: "2 5" gives the tags 2 and 5, and both must be found to win.
            answersIndex = tmpAnswersIndex.split("\\s");
        }
    }

    @Override
    public void pause() {
        if (stopAudioComponent != null) {
            stopAudioComponent.pause();
        }
    }

    @Override
    public void resume() {
        if(stopAudioComponent != null) {
            stopAudioComponent.resume();
        }
    }

    @Override
    public void onPauseStop() {
        super.onPauseStop();
        if(stopAudioComponent != null) {
            // The position is kept before stopping so that onResume can restart from it.
            previousPosition = stopAudioComponent.getCurrentPosition();
            stopAudioComponent.stop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this, a pending check could open the answer screen after the fragment is gone.
        answerHandler.removeCallbacksAndMessages(null);
        if(stopAudioComponent != null) {
            stopAudioComponent.stop();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if(stopAudioComponent != null) {
            stopAudioComponent.attach();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if(stopAudioComponent != null) {
            stopAudioComponent.detach();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (stopAudioComponent != null) {
            // Applies the restored or saved play state and position.
            stopAudioComponent.resumeState(isPlaying, previousPosition);
        }

        // FireBase Analytics
        Bundle bundle = new Bundle();
        // Logs a screen_view analytics event on every resume.
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, getResources().getString(R.string.analytics_screen_poi_quizz));
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, this.getClass().getSimpleName());
        FirebaseAnalytics.getInstance(getContext()).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);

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
        if(stopAudioComponent != null) {
            stopAudioComponent.stop();
        }
    }

    @Override
    public void onSaveInstanceState(@NotNull Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            if (stopAudioComponent != null && stopAudioComponent.getMediaPlayerController() != null) {
                // The position is narrowed to an int and stored under the key onCreate reads.
                previousPosition = (int) stopAudioComponent.getMediaPlayerController().getCurrentPosition();
                outState.putInt(SAVED_INSTANCE_PREVIOUS_POSITION, previousPosition);
                outState.putBoolean(SAVED_INSTANCE_IS_PLAYING, stopAudioComponent.isPlaying());
            }

            // Saving the answers lets a recreated quiz keep the answers already found.
            if(answers != null)
                outState.putSerializable(SAVED_INSTANCE_ANSWERS, answers);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Animate view to green color
     *
     * @param view view for quizz
     */
    protected void animateGreen(View view) {
        // Create the overlay layout
        final RelativeLayout relativeLayout = new RelativeLayout(view.getContext());
        // The overlay fills the clicked view's parent, which must be a ViewGroup.
        relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        relativeLayout.setBackgroundColor(colorRightAnswer);

        // Add the relative layout to parent with view on top of element
        ((ViewGroup) view.getParent()).addView(relativeLayout);


        // Check the answers after 1300ms
        answerHandler.postDelayed(() -> {
            // After the delay the outcome is checked and clicks are allowed again; this green
            // overlay stays in the parent.
            checkAllAnswers();
            checkingAnswer = false;
        }, 1300);
    }

    /**
     * Animate view to red color
     *
     * @param view view for quizz
     */
    protected void animateRed(final View view) {
        // Create the overlay layout
        final RelativeLayout relativeLayout = new RelativeLayout(view.getContext());
        relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        relativeLayout.setBackgroundColor(colorWrongAnswer);

        // Add the relative layout to parent with view on top of element
        ((ViewGroup) view.getParent()).addView(relativeLayout);


        // Remove the rl after 1300ms
        answerHandler.postDelayed(() -> {
            ((ViewGroup) view.getParent()).removeView(relativeLayout);
            // The red overlay is removed first, then the outcome is checked and clicks are allowed
            // again.
            checkAllAnswers();
            checkingAnswer = false;
        }, 1300);
    }

    /**
     * Check if all answers are validated
     */
    protected void checkAllAnswers() {
        if (answersIndex != null) {
            // Example: tags 2 and 5 with answers {2=true} give no victory. If the latest click was
            // wrong and a lose text exists, the defeat screen opens; otherwise the quiz goes on.
            boolean res = true;
            for (String key : answersIndex) {
                if (answers.get(key) == null || !answers.get(key)) {
                    res = false;
                }
            }
            // If victory
            if (res) {
                startAnswerActivity(true);
            } else if (isDefeatEnabled() && wrongAnswerPicked) {
                // If defeat
                startAnswerActivity(false);
            }
        }
    }

    protected void startAnswerActivity(boolean victory) {
        // Only the victory flag is added to the intent here.
        Intent intent = StopFactory.stopActivityIntent(getActivity(), mStop, StopQuizzAnswerFragment.class.getSimpleName());
        intent.putExtra(StopQuizzAnswerFragment.EXTRA_VICTORY, victory);
        finishActivity();
        startActivity(intent);
    }

    protected boolean isDefeatEnabled() {
        // A defeat is possible only when the stop has a quizz_lose_text property, the same key the
        // answer screen reads for its defeat text.
        return TourMLManager.getInstance().getProperty(mStop, "quizz_lose_text") != null;
    }

    protected void onAnswerViewClicked(View view) {

        if(checkingAnswer){
            return;
        }

        checkingAnswer = true;

        if(answersIndex == null)
            return;

        boolean correctAnswer = false;
        // A click is correct when the view's tag equals any listed answer, so every answer view
        // needs a non-null tag.
        for (String answer : answersIndex) {
            if (view.getTag().equals(answer)) {
                answers.put(answer, true);
                correctAnswer = true;
            }
        }

        // Only the latest click decides whether a defeat can trigger.
        wrongAnswerPicked = !correctAnswer;

        if (correctAnswer) {
            animateGreen(view);
        } else {
            animateRed(view);
        }
    }
}
