package com.aldenor.orpheodroidui.stop.draganddrop;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.aldenor.orpheodroidui.AppStartTest;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.stop.StopActivity;
import com.aldenor.orpheodroidui.stop.StopActivityTest;
import com.aldenor.orpheodroidui.stop.draganddrop.adapter.AnswersAdapter;
import com.aldenor.orpheodroidui.stop.draganddrop.adapter.OptionsAdapter;
import com.aldenor.orpheodroidui.stop.draganddrop.view_model.DragLocalState;
import com.aldenor.orpheodroidui.stop.draganddrop.view_model.ImageAnswer;
import com.aldenor.orpheodroidui.stop.draganddrop.view_model.ImageOption;
import com.aldenor.orpheodroidui.tours.details.TourActivityTest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The matching game of the games tour: its images are dragged onto its targets. Robolectric runs no drag
 * gesture, so the drag's events are handed to the views' drag listeners as the system hands them.
 */
@RunWith(RobolectricTestRunner.class)
public class StopMatchingTest {

    @Rule
    public AppStartTest.SampleContent sampleContent = new AppStartTest.SampleContent();

    /**
     * Set by the test before any helper that reads it is called.
     */
    private RecyclerView answers;
    private RecyclerView targets;

    @Before
    public void audioLastsTenSeconds() {
        // the decoder is a device: the question's audio lasts ten seconds
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10_000, 0));
    }

    @Test
    public void rightDropStaysOnItsTargetWrongOneGoesBackAndAllFoundOpenTheAnswer() throws Exception {
        StopActivity stop = (StopActivity) StopActivityTest.opened(TourActivityTest.playedTour("The games"), "Tools and trades");
        answers = stop.findViewById(R.id.answersRecyclerView);
        targets = stop.findViewById(R.id.optionsRecyclerView);
        // Waits until all three images and both targets are laid out as cells.
        await(() -> answers.getChildCount() == 3 && targets.getChildCount() == 2);
        assertTrue(AppStartTest.texts(stop.getWindow().getDecorView()).contains("Give each craftsman his tool"));

        // the spoon on the smith: shown wrong, then sent back to the images
        drag(-1, 0);
        // Right after the drop the wrong image still sits on the target, to be shown as wrong.
        assertEquals(-1, target(0).getUserAnswer().getOptionIndex());
        // The image is then cleared from the target and shown again with the images.
        await(() -> target(0).getUserAnswer() == null && answer(-1).isShown());

        // the hammer on the smith stays there; the smith takes no other image
        drag(1, 0);
        await(() -> target(0).isRight() && !answer(1).isShown());
        // Target 0 is taken, so image 2 must stay among the images.
        drag(2, 0);
        assertEquals(1, target(0).getUserAnswer().getOptionIndex());
        assertTrue(answer(2).isShown());
        // No screen opens while a target is still empty.
        assertNull(shadowOf(stop).getNextStartedActivity());

        // the brush on the painter: all found, the answer opens
        drag(2, 1);
        Intent answer = shadowOf(stop).getNextStartedActivity();
        assertEquals("StopQuizzAnswerFragment", answer.getStringExtra(StopActivity.EXTRA_STOP_TYPE));
        assertTrue(answer.getBooleanExtra("VICTORY", false));
        // The game's screen finishes as the answer opens.
        assertTrue(stop.isFinishing());
        Activity end = AppStartTest.follow(null, answer, "StopActivity", new ArrayList<>());
        assertTrue(AppStartTest.texts(end.getWindow().getDecorView()).contains("Well done!"));
    }

    /** Holds the image of that index until its drag starts, then lets it go on the target at that position. */
    private void drag(int answerIndex, int targetPosition) throws Exception {
        View image = answer(answerIndex);
        long now = SystemClock.uptimeMillis();
        // A touch down is the only gesture sent; the image hides once its drag starts.
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        await(() -> !image.isShown());

        // the system tells every view of the window, then drops where the image is let go
        DragLocalState state = new DragLocalState(image, false, answerIndex);
        View window = targets.getRootView();
        int[] at = new int[2];
        // The drop point is one pixel inside the target's top-left corner, in window coordinates,
        // the same frame as the drag events.
        targets.getChildAt(targetPosition).getLocationInWindow(at);
        // Events go in the system's order: started to every view, then the drop, then ended.
        window.dispatchDragEvent(event(DragEvent.ACTION_DRAG_STARTED, state, 0, 0));
        window.dispatchDragEvent(event(DragEvent.ACTION_DROP, state, at[0] + 1, at[1] + 1));
        window.dispatchDragEvent(event(DragEvent.ACTION_DRAG_ENDED, state, 0, 0));
        // Runs the work the drop posted.
        ShadowLooper.idleMainLooper();
    }

    private static DragEvent event(int action, DragLocalState state, float x, float y) {
        return DragEventBuilder.newBuilder().setAction(action).setLocalState(state).setX(x).setY(y).build();
    }

    private View answer(int answerIndex) {
        List<ImageAnswer> images = ((AnswersAdapter) answers.getAdapter()).getOptions();
        for (int i = 0; i < answers.getChildCount(); i++) {
            View cell = answers.getChildAt(i);
            // Cells are matched through their adapter position, since the images' order on screen
            // need not follow their indexes.
            if (images.get(answers.getChildAdapterPosition(cell)).getOptionIndex() == answerIndex) {
                return cell;
            }
        }
        throw new AssertionError("no image " + answerIndex);
    }

    private ImageOption target(int position) {
        return ((OptionsAdapter) targets.getAdapter()).getOptions().get(position);
    }

    private void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of 50 ms looper time and 20 ms real sleep, about 10 s on the looper.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // Fails here once the rounds run out.
        assertTrue(condition.getAsBoolean());
    }
}
