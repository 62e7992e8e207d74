/*
 * Tests the games tour's survey stop: Send with no choice shows a toast, records nothing and keeps
 * the stop open, while Send after a choice records one analytics event and opens the next stop.
 * Events are counted before sending, so the new one is found by its index whatever the tour logged
 * while opening.
 */
package com.aldenor.orpheodroidui.stop.survey;

import android.os.Bundle;
import android.util.Pair;

import com.aldenor.orpheodroidui.AppStartTest;
import com.aldenor.orpheodroidui.NavigationTest;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.stop.StopActivity;
import com.aldenor.orpheodroidui.stop.StopActivityTest;
import com.aldenor.orpheodroidui.stop.StopFragment;
import com.aldenor.orpheodroidui.tours.details.TourActivityTest;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The survey of the games tour: the chosen rate is recorded in the app's analytics events (kept on the
 * device here), then its next stop opens.
 */
@RunWith(RobolectricTestRunner.class)
public class StopSurveyTest {

    @Rule
    public AppStartTest.SampleContent sampleContent = new AppStartTest.SampleContent();

    @Test
    public void sendAsksForAnAnswerThenRecordsTheChosenRateAndOpensTheNextStop() throws Exception {
        StopActivity survey = (StopActivity) StopActivityTest.opened(TourActivityTest.playedTour("The games"), "Your opinion");
        assertTrue(AppStartTest.texts(survey.getWindow().getDecorView()).containsAll(List.of("How did you like the workshop?", "Bad", "Fair", "Good", "Excellent", "Send")));
        assertTrue(survey.findViewById(R.id.stop_survey_img).isShown());
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(survey);
        // Events already logged while the tour and stop opened are counted here, so the survey's
        // own event is the one at this index.
        int recorded = analytics.getLoggedEvents().size();

        NavigationTest.tap(survey, "Send");
        // Without a chosen rate, Send only shows the toast: no event is recorded and the stop
        // stays open.
        assertEquals("Please choose an answer.", ShadowToast.getTextOfLatestToast());
        assertEquals(recorded, analytics.getLoggedEvents().size());
        assertFalse(survey.isFinishing());

        NavigationTest.tap(survey, "Good");
        NavigationTest.tap(survey, "Send");
        Pair<String, Bundle> answer = analytics.getLoggedEvents().get(recorded);
        assertEquals("survey_answer", answer.first);
        // Good, the third of Bad, Fair, Good, Excellent, is recorded as "2.0", so the rate counts
        // from 0; the tour id and the stop's keycode 21 go with it.
        assertEquals(List.of("2.0", "tour-5-en", "21"), List.of(answer.second.getString("answer"), answer.second.getString("tour_id"), answer.second.getString("keycode")));
        assertTrue(survey.isFinishing());
        // The next stop is named to the started activity by its id in the ARG_STOP_ID extra.
        assertEquals("tour-5-en-match-interactive", shadowOf(survey).getNextStartedActivity().getStringExtra(StopFragment.ARG_STOP_ID));
    }
}
