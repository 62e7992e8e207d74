/*
 * Robolectric tests that answer each kind of quiz in the games tour: text, two right answers,
 * images, puzzle and code. In setUp, each audio file is given a fixed length and the tour is
 * played, and the resulting menu is kept. Each test opens a quiz stop from that menu and acts on
 * it by tapping, clicking, dragging or typing. answer() then lets the quiz's colour delay pass and
 * follows the activity that was started, and texts() reads that answer screen. score() reads the
 * tour's running score from ScenarioManager. The score builds up within a test, so its expected
 * values add up from one answer to the next.
 */
package com.aldenor.orpheodroidui.stop.quizz;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.aldenor.orpheodroidui.AppStartTest;
import com.aldenor.orpheodroidui.NavigationTest;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.menu.MenuActivity;
import com.aldenor.orpheodroidui.scenarios.ScenarioManager;
import com.aldenor.orpheodroidui.stop.StopActivity;
import com.aldenor.orpheodroidui.stop.StopActivityTest;
import com.aldenor.orpheodroidui.tours.details.TourActivityTest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The quizzes of the games tour, answered as a visitor does: the answer screen shows the message of a
 * right or a wrong answer, and the points of that answer go to the tour's score.
 */
@RunWith(RobolectricTestRunner.class)
public class StopQuizzTest {

    /**
     * Loads the sample content, from which the played tour and its quizzes come.
     */
    @Rule
    public AppStartTest.SampleContent sampleContent = new AppStartTest.SampleContent();

    /**
     * The menu of the played games tour; each test reopens quiz stops from it.
     */
    private MenuActivity menu;

    @Before
    public void playTheGames() throws Exception {
        // the decoder is a device: each audio file lasts ten seconds
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10_000, 0));
        menu = TourActivityTest.playedTour("The games");
    }

    @Test
    public void textsQuizPlaysItsQuestionThenAWrongAnswerLosesAndTheRightOneWinsWithTheirPoints() throws Exception {
        StopActivity quiz = (StopActivity) StopActivityTest.opened(menu, "The founder");
        assertTrue(AppStartTest.texts(quiz.findViewById(R.id.stop_content)).contains("Who founded the museum?"));
        // The question's audio is already playing as soon as the quiz opens.
        assertTrue(((StopQuizzFragment) fragment(quiz)).stopAudioComponent.isPlaying());

        NavigationTest.tap(quiz, "A sailor");
        assertEquals(List.of("Wrong!", "It was the banker Jean Aldo."), texts(answer(quiz)));
        // The wrong answer's points are 1. The right answer's 10 then bring the running score to
        // 11.
        assertEquals(1, score());

        // Opened again from the menu, because the first quiz finished when its answer screen
        // replaced it.
        quiz = (StopActivity) StopActivityTest.opened(menu, "The founder");
        NavigationTest.tap(quiz, "A banker");
        StopActivity answer = answer(quiz);
        assertEquals(List.of("Right!", "The banker Jean Aldo founded it in 1850."), texts(answer));
        assertEquals(11, score());
        // the right answer's image shows and its audio plays
        StopQuizzAnswerFragment screen = (StopQuizzAnswerFragment) fragment(answer);
        // Polled rather than asserted once, because the player may not exist or play until loading
        // has run.
        awaited(() -> screen.mp != null && screen.mp.isPlaying());
        assertTrue(screen.image.isShown());
        // a trigger popup pauses the players, and plays them on once declined
        answer.sendBroadcast(new Intent(StopActivity.BROADCAST_ACTION_STOP).putExtra("BROADCAST_ACTION_STOP_PAUSE", true));
        // Runs the main looper so the registered receiver gets the broadcast before the player is
        // checked.
        ShadowLooper.idleMainLooper();
        assertFalse(screen.mp.isPlaying());
        answer.sendBroadcast(new Intent(StopActivity.BROADCAST_ACTION_STOP).putExtra("BROADCAST_ACTION_STOP_RESUME", true));
        ShadowLooper.idleMainLooper();
        assertTrue(screen.mp.isPlaying());
        // turned, the answer screen is made anew: its points count once
        answer.recreate();
        ShadowLooper.idleMainLooper();
        // Still 11, not 21: the recreated answer screen must not add its points a second time.
        assertEquals(11, score());
    }

    @Test
    public void quizWithTwoRightAnswersWaitsForTheSecondOne() throws Exception {
        StopActivity quiz = (StopActivity) StopActivityTest.opened(menu, "The builders");

        NavigationTest.tap(quiz, "A mason");
        // Null shows that the first right answer opens no answer screen on its own.
        assertNull(answer(quiz));
        NavigationTest.tap(quiz, "A carpenter");
        assertEquals(List.of("Right!"), texts(answer(quiz)));
    }

    @Test
    public void imagesQuizWithoutLossStaysOnAWrongImageAndWinsOnTheRightOne() throws Exception {
        StopActivity quiz = (StopActivity) StopActivityTest.opened(menu, "The coat of arms");
        awaited(() -> quiz.findViewById(R.id.stop_quizz_images_image4).hasOnClickListeners()); // the images are loaded

        // The first image is wrong; this quiz neither leaves nor counts points, so the score stays
        // 0.
        quiz.findViewById(R.id.stop_quizz_images_image1).performClick();
        assertNull(answer(quiz));
        assertEquals(0, score());

        quiz.findViewById(R.id.stop_quizz_images_image2).performClick();
        assertEquals(List.of("Well seen!", "The blue shield bears the founder's key."), texts(answer(quiz)));
        // The right image adds 5, on top of the 0 from the wrong one.
        assertEquals(5, score());
    }

    @Test
    public void puzzleLosesOnAPieceDroppedInTheWrongPlaceAndWinsWhenEachPieceIsInItsOwn() throws Exception {
        StopActivity quiz = (StopActivity) StopActivityTest.opened(menu, "The broken vase");
        // Piece 0 dropped on place 1 is wrong, and that alone ends the puzzle as lost with 0
        // points.
        dropped(quiz, 0, 1);
        assertEquals(List.of("The vase broke again", "Each piece has its own place."), texts(answer(quiz)));
        assertEquals(0, score());

        quiz = (StopActivity) StopActivityTest.opened(menu, "The broken vase");
        // Each piece from 0 to 3 goes to its own place, and only then does the puzzle win its 20.
        for (int piece = 0; piece < 4; piece++) {
            dropped(quiz, piece, piece);
        }
        assertEquals(List.of("The vase is whole again"), texts(answer(quiz)));
        assertEquals(20, score());
    }

    @Test
    public void codeQuizAcceptsOnlyItsCode() throws Exception {
        StopActivity quiz = (StopActivity) StopActivityTest.opened(menu, "The chest");
        View open = quiz.findViewById(R.id.stop_quizz_code_validate);
        // The validate button is disabled while nothing has been typed.
        assertFalse(open.isEnabled());

        typed(quiz, "ROSA");
        open.performClick();
        assertNull(answer(quiz));
        // A wrong code empties the field, which disables the button again.
        assertFalse("the field is cleared", open.isEnabled());

        typed(quiz, "ROSE");
        open.performClick();
        assertEquals(List.of("The chest opens", "It holds the founder's letters."), texts(answer(quiz)));
        // The right code adds 15.
        assertEquals(15, score());
    }

    /** Once the quiz's colour has shown, the answer screen that it opens in its place, or null if it opens none. */
    private static StopActivity answer(Activity quiz) throws Exception {
        // Waits 1300 ms of looper time, enough for the colour to show before the answer screen is
        // started.
        ShadowLooper.idleMainLooper(1300, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(quiz).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        // An answer screen replaces the quiz, so the quiz must be finishing.
        assertTrue(quiz.isFinishing());
        return (StopActivity) AppStartTest.follow(null, next, "StopActivity", new ArrayList<>());
    }

    /** The message and the text of an answer screen. */
    private static List<String> texts(StopActivity answer) {
        List<String> texts = new ArrayList<>();
        for (String text : AppStartTest.texts(answer.findViewById(R.id.stop_content))) {
            // Trimmed so that padding spaces or line breaks in the views do not affect the
            // comparison.
            texts.add(text.trim());
        }
        return texts;
    }

    /** Lets the main looper and the downloads run until the condition holds. */
    private static void awaited(BooleanSupplier condition) throws InterruptedException {
        // Up to 100 rounds of 20 ms of looper time plus a 20 ms sleep, about two seconds. If the
        // condition never holds, the assertion fails.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Drags the puzzle's piece of that position onto the place of the other one. */
    private static void dropped(Activity quiz, int piece, int place) throws InterruptedException {
        ViewGroup places = quiz.findViewById(R.id.stop_quizz_puzzle_drop_layout);
        awaited(() -> places.getChildCount() > 0 && places.getWidth() > 0); // the pieces are loaded and laid out
        // Finds the piece by its integer tag, which equals its position.
        View dragged = quiz.findViewById(R.id.stop_quizz_puzzle_drag_layout).findViewWithTag(piece);
        // the places are laid out column by column, two rows in a column
        ViewGroup column = (ViewGroup) places.getChildAt(place / 2);
        // The target is the first child of the cell. For example, place 3 maps to column 3 / 2 = 1
        // and row 3 % 2 = 1.
        View target = ((ViewGroup) column.getChildAt(place % 2)).getChildAt(0);
        int[] from = centre(dragged);
        int[] to = centre(target);
        // All three events share one down time, and their event times step 50 ms apart, as one
        // gesture would.
        long now = SystemClock.uptimeMillis();
        dragged.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from[0], from[1], 0));
        // A move of 50 px up comes between the press and the release at the target's centre, so
        // the gesture holds a move as a drag does.
        dragged.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, from[0], from[1] - 50, 0));
        dragged.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, to[0], to[1], 0));
    }

    private static int[] centre(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Screen coordinates of the view's centre: its top-left corner plus half its width and
        // half its height.
        return new int[]{location[0] + view.getWidth() / 2, location[1] + view.getHeight() / 2};
    }

    /** Taps the keys of the code quiz's keyboard. */
    private static void typed(Activity quiz, String code) {
        ViewGroup keyboard = quiz.findViewById(R.id.stop_quizz_code_keyboard);
        // For each character, every key whose label equals it is clicked. A character that has no
        // key is skipped silently.
        for (char key : code.toCharArray()) {
            for (int i = 0; i < keyboard.getChildCount(); i++) {
                if (((TextView) keyboard.getChildAt(i)).getText().toString().equals(Character.toString(key))) {
                    keyboard.getChildAt(i).performClick();
                }
            }
        }
    }

    private static Fragment fragment(StopActivity stop) {
        // The stop's current fragment is the one placed in its content container.
        return stop.getSupportFragmentManager().findFragmentById(R.id.stop_content);
    }

    private static int score() {
        // Reads the score kept for the tour with the key "tour-5-en", the games tour that these
        // tests play.
        return ScenarioManager.getScore(RuntimeEnvironment.getApplication(), "tour-5-en");
    }
}
