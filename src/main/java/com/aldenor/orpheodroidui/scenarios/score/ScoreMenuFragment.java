/*
 * Fragment version of the score page. It builds a ScoreView from the fragment's tour and stop. On
 * resume it logs the same analytics screen as ScoreActivity, updates the action bar, and refreshes
 * the score.
 */
package com.aldenor.orpheodroidui.scenarios.score;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.stop.StopFragment;

/**
 * Score menu fragment
 */
public class ScoreMenuFragment extends StopFragment {

    public final static String TYPE = "score";

    private ScoreView scoreView;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // mTour and mStop must already be set when the view is created, because ScoreView keeps
        // them and populates itself right away.
        scoreView = new ScoreView(inflater.getContext(), mTour, mStop);
        return scoreView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Firebase analytics hit
        final Bundle params = new Bundle();
        // Uses the same screen name string as ScoreActivity, so both containers report the same
        // score screen in analytics.
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, this.getResources().getString(R.string.analytics_screen_score));
        params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, this.getClass().getSimpleName());
        FirebaseAnalytics.getInstance(getContext()).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);

        refresh();
    }

    @Override
    public void refresh() {
        Log.d(getClass().getSimpleName(), "refresh()");

        // The action bar is updated before the view content on every refresh.
        updateActionBar();
        scoreView.refresh();
    }

    /**
     * Clear only logs; the view holds nothing that needs releasing here.
     */
    @Override
    public void clear() {
        Log.d(getClass().getSimpleName(), "clear()");
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public int preferredScreenOrientation() {
        // Unlike ScoreActivity on phones, the fragment allows every orientation the user permits.
        return ActivityInfo.SCREEN_ORIENTATION_FULL_USER;
    }
}
