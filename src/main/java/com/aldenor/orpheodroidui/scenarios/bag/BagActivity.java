/*
 * Shows the bag screen for one stop. startActivity puts the stop id into the launching intent, and
 * initActivity builds one BagView as the content. Each onResume logs a screen-view analytics
 * event, then refresh reads the current tour again, looks up the stop named by that id, and passes
 * both to the action bar title and the view.
 */
package com.aldenor.orpheodroidui.scenarios.bag;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidmodel.tourml.Tour;
import com.aldenor.orpheodroidmodel.tourml.extended.Application;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.navigation.NavigationViewActivity;

public class BagActivity extends NavigationViewActivity {

    /**
     * Intent extra key that carries the stop id from startActivity to refresh.
     */
    private static final String EXTRA_STOP_ID = "STOP_ID";

    private BagView bagView;

    public static void startActivity(final Context context, final String stopId) {
        final Intent intent = new Intent(context, BagActivity.class);
        intent.putExtra(BagActivity.EXTRA_STOP_ID, stopId);
        context.startActivity(intent);
    }

    @Override
    protected void initActivity(final Application application, final Bundle savedInstanceState) {
        // Created once here and reused by every refresh, so refresh needs initActivity to have run
        // first.
        bagView = new BagView(this);
        setContentView(bagView);
        actionBar.displayBack(true);

        setupScoreAction();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Firebase analytics hit
        final Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, this.getResources().getString(R.string.analytics_screen_bag));
        params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, this.getClass().getSimpleName());
        FirebaseAnalytics.getInstance(this).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);

        // Repopulating on every resume lets the bag contents change while the user is away and
        // still show up when they return.
        refresh();
    }

    private void refresh() {
        final Tour tour = TourMLManager.getInstance().getCurrentTour();
        final Stop stop = TourMLManager.getInstance().getStopById(tour, getIntent().getStringExtra(EXTRA_STOP_ID));
        getBrateriaActionBar().setTitle(stop.getTitle());
        bagView.setStop(tour, stop);
    }
}
