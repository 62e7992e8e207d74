/*
 * Puts the bag screen inside a stop fragment. It creates one BagView and fills it from the
 * fragment's tour and stop on each resume.
 */
package com.aldenor.orpheodroidui.scenarios.bag;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aldenor.orpheodroidui.stop.StopFragment;

/**
 * Bag menu fragment
 */
public class BagMenuFragment extends StopFragment {
    public static final String TYPE = "bag";

    private BagView bagView;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The view is created here, so refresh would fail if called before onCreateView.
        bagView = new BagView(inflater.getContext());
        return bagView;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void refresh() {
        // mTour and mStop come from StopFragment and must be set before the fragment resumes.
        bagView.setStop(mTour, mStop);
    }

    /**
     * Pause, resume and clear do nothing because the bag view has no playback or other running
     * state.
     */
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
        // The bag lets the device rotate freely, following the user's rotation settings.
        return ActivityInfo.SCREEN_ORIENTATION_FULL_USER;
    }
}
