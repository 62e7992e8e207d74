/*
 * Shows a vertical, scrolling list with one BagItemView for each stop id that ScenarioManager
 * returns for the fragment's tour, in that order. refresh rebuilds the list from scratch on every
 * onResume, so coming back to the fragment picks up stops visited in the meantime. The pause,
 * resume and clear hooks do nothing.
 */
package com.aldenor.orpheodroidui.scenarios.timeline;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidui.scenarios.ScenarioManager;
import com.aldenor.orpheodroidui.scenarios.bag.BagItemView;
import com.aldenor.orpheodroidui.stop.StopFragment;

/**
 * Timeline menu fragment: the stops of the scenario visited so far, in the order of visit.
 */
public class TimelineMenuFragment extends StopFragment {
    private LinearLayout timelineLayout;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Built in code with no layout file; refresh uses this field, so it can only run after
        // onCreateView.
        timelineLayout = new LinearLayout(inflater.getContext());
        timelineLayout.setOrientation(LinearLayout.VERTICAL);

        ScrollView scrollView = new ScrollView(inflater.getContext());
        scrollView.addView(timelineLayout);
        return scrollView;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void refresh() {
        // Clears first so that each refresh replaces the rows instead of adding duplicates.
        timelineLayout.removeAllViews();

        for (String stopId : ScenarioManager.getVisistedStopIds(getContext(), mTour.getId())) {
            Stop stop = TourMLManager.getInstance().getStopById(mTour, stopId);
            // An id with no matching stop in the tour is skipped without a row.
            if (stop == null) {
                continue;
            }

            BagItemView itemView = new BagItemView(getContext(), null);
            itemView.setStop(mTour, stop);
            timelineLayout.addView(itemView);
        }
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void clear() {

    }

    @Override
    public int preferredScreenOrientation() {
        // Lets the screen turn to any orientation the sensor reports, while keeping to the user's
        // rotation lock.
        return ActivityInfo.SCREEN_ORIENTATION_FULL_USER;
    }
}
