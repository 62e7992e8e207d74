/*
 * Checks that the drag-and-drop game's placements survive a save and restore, even when the
 * restored game lists its targets and answers in reverse order. Two adapters are filled with a
 * two-target game, and answer 1 is placed on target 0 and marked wrong. GameHelper then saves
 * their state into a Bundle, which goes through a Parcel and back. New adapters are filled with
 * the reversed game and the restored lists. The asserts trace the placement by index, not by
 * position: after the reverse, target 0 sits at position 1 and answer 1 at position 0.
 */
package com.aldenor.orpheodroidui.stop.draganddrop.adapter;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcel;

import com.aldenor.orpheodroidui.stop.draganddrop.model.AnswerImage;
import com.aldenor.orpheodroidui.stop.draganddrop.model.GameAsset;
import com.aldenor.orpheodroidui.stop.draganddrop.model.OptionRaw;
import com.aldenor.orpheodroidui.stop.draganddrop.model.TargetImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The matching game's state (which answer lies on which target, and whether it is right) is saved
 * with GameHelper in the fragment's bundle and restored by the adapters, even once reshuffled.
 */
@RunWith(RobolectricTestRunner.class)
public class GameHelperTest {

    @Test
    public void placedAnswersAreRestoredAfterAReshuffle() {
        OptionsAdapter options = new OptionsAdapter();
        AnswersAdapter answers = new AnswersAdapter();
        // Empty restore lists mean a fresh game with nothing placed.
        options.fill(game(false), new ArrayList<>(), new ArrayList<>());
        answers.fill(game(false), new ArrayList<>());
        // answer 1 is dropped on target 0 (wrong), answer 0 on target 1... and taken back
        options.getOptions().get(0).setUserAnswer(answers.getOptions().get(1));
        // A detached answer is one taken off the answers list and lying on a target.
        answers.getOptions().get(1).setDetached(true);
        // Records a wrong result for the target at position 0, the one that holds answer 1.
        options.setAnswerResult(false, 0);
        answers.answerReturned(0);

        // The two keys hold the targets' state and the indices of the detached answers.
        Bundle saved = new Bundle();
        saved.putParcelableArrayList("options", GameHelper.INSTANCE.getOptionsState(options.getOptions()));
        saved.putIntegerArrayList("answers", GameHelper.INSTANCE.getDetachedAnswers(answers.getOptions()));
        // Writing to a Parcel and reading it back forces real serialization, so the restore cannot
        // just reuse the saved objects.
        Parcel parcel = Parcel.obtain();
        saved.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle restored = Bundle.CREATOR.createFromParcel(parcel);
        // Without this class loader, the Bundle could not unmarshal the OptionRaw parcelables when
        // the list is read.
        restored.setClassLoader(OptionRaw.class.getClassLoader());

        OptionsAdapter restoredOptions = new OptionsAdapter();
        AnswersAdapter restoredAnswers = new AnswersAdapter();
        List<OptionRaw> raw = restored.getParcelableArrayList("options");
        // Both adapters take the same detached list, so the targets and the answers agree on which
        // answers are placed.
        restoredOptions.fill(game(true), raw, restored.getIntegerArrayList("answers"));
        restoredAnswers.fill(game(true), restored.getIntegerArrayList("answers"));

        // Position 1 now holds target 0, which still carries answer 1 and is still wrong.
        assertEquals(1, restoredOptions.getOptions().get(1).getUserAnswer().getOptionIndex());
        assertFalse(restoredOptions.getOptions().get(1).isRight());
        assertNull(restoredOptions.getOptions().get(0).getUserAnswer());
        // Position 0 now holds answer 1, so it stays detached.
        assertTrue(restoredAnswers.getOptions().get(0).getDetached());
        assertFalse(restoredAnswers.getOptions().get(1).getDetached());
    }

    /** Two targets and their two answers, in one order or the other. */
    private static GameAsset game(boolean reshuffled) {
        // One 1 x 1 bitmap serves every image, because only the indices are compared.
        Bitmap image = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        // The lists are copied into ArrayLists because List.of is immutable and
        // Collections.reverse needs a mutable list.
        List<TargetImage> targets = new ArrayList<>(List.of(new TargetImage(image, 0), new TargetImage(image, 1)));
        List<AnswerImage> answers = new ArrayList<>(List.of(new AnswerImage(image, image, 0), new AnswerImage(image, image, 1)));
        if (reshuffled) {
            java.util.Collections.reverse(targets);
            java.util.Collections.reverse(answers);
        }
        return new GameAsset(targets, answers);
    }
}
