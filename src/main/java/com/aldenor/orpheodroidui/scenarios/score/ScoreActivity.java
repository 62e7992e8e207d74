/*
 * Full-screen score page for a stop. The intent carries the stop id. initActivity finds the stop
 * in the current tour, builds a ScoreView for it, and sets up the action bar, which includes a
 * restart action for chained tours that have started. Each onResume logs an analytics screen view
 * and refreshes the view so the score is current.
 */
package com.aldenor.orpheodroidui.scenarios.score;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidmodel.tourml.Tour;
import com.aldenor.orpheodroidmodel.tourml.extended.Application;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.navigation.NavigationViewActivity;
import com.aldenor.orpheodroidui.scenarios.ScenarioManager;

public class ScoreActivity extends NavigationViewActivity {

    /**
     * Same key as BagActivity uses, but each class reads only its own intent.
     */
    private static final String EXTRA_STOP_ID = "STOP_ID";

    private ScoreView scoreView;

    /**
     * Besides the stop id, the intent gets a boolean "stack" extra set to true; callers can use
     * the returned intent directly instead of starting it through startActivity.
     */
    public static Intent createIntent(final Context context, final String stopId) {
        final Intent intent =  new Intent(context, ScoreActivity.class);
        intent.putExtra(EXTRA_STOP_ID, stopId);
        intent.putExtra("stack", true);

        return intent;
    }

    public static void startActivity(final Context context, final String stopId) {
        context.startActivity(createIntent(context, stopId));
    }

    @Override
    protected void initActivity(final Application application, final Bundle savedInstanceState) {
        // Get stop
        final Tour tour = TourMLManager.getInstance().getCurrentTour();
        // The stop is looked up once, at creation, so the title and ScoreView keep that stop for
        // the activity's whole life.
        final Stop stop = TourMLManager.getInstance().getStopById(tour, getIntent().getStringExtra(EXTRA_STOP_ID));

        // The ScoreView constructor already fills the content; onResume refreshes it again.
        scoreView = new ScoreView(this, tour, stop);
        setContentView(scoreView);

        // - Action bar
        getBrateriaActionBar().setTitle(stop.getTitle());
        getBrateriaActionBar().displayBack(true);

        // Restart is offered only when the tour chains stops and has already been started for this
        // tour id. Otherwise the action is hidden explicitly.
        if (ScenarioManager.hasChaining(tour) && ScenarioManager.isTourStarted(this, tour.getId())) {
            actionBar.setOnRestartListener(v -> ScenarioManager.confirmRestartTour(this, tour));
            actionBar.displayRestart(true);
        } else {
            actionBar.displayRestart(false);
        }

        // Phones are kept in portrait, allowing only the orientations the user permits; tablets
        // keep the default orientation.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Firebase analytics hit
        final Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, this.getResources().getString(R.string.analytics_screen_score));
        params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, this.getClass().getSimpleName());
        FirebaseAnalytics.getInstance(this).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);

        // Re-reading on resume lets a score that changed on another screen show up when the user
        // comes back.
        refresh();
    }

    private void refresh() {
        scoreView.refresh();
    }
}
