/*
 * Contract for the menu host: it extends the stop-activity contract with closing the last pop-up
 * fragment, checking which fragment is current, and opening a stop.
 */
package com.aldenor.orpheodroidui.menu;

import androidx.fragment.app.Fragment;

import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidmodel.tourml.Tour;
import com.aldenor.orpheodroidui.stop.IStopActivity;

public interface IMenuActivity extends IStopActivity {
    void closeLastPopUpFragment();
    boolean isCurrentFragment(Fragment currentFragment);
    boolean openStop(Tour tour, Stop stop, boolean isFromStartNav, boolean isFromStartTour);
}
