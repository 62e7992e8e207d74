/*
 * Pager adapter that builds one StopFragment per tab stop through MenuTabFactory when it is
 * constructed, then serves those fragments by position; the fragment list stays the same for the
 * adapter's lifetime.
 */
package com.aldenor.orpheodroidui.menu;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidui.menu.tab.MenuTabFactory;
import com.aldenor.orpheodroidui.stop.StopFragment;

import java.util.List;

public class MenuPagerAdapter extends FragmentPagerAdapter {

    private final List<Stop> tabStops;
    private final List<StopFragment> fragments;

    MenuPagerAdapter(FragmentManager fm, Activity activity, List<Stop> tabStops) {
        super(fm);
        this.tabStops = tabStops;
        // Stops for which the factory yields no fragment are dropped, so getCount can be smaller
        // than tabStops.size().
        fragments = MenuTabFactory.getTabsFragment(activity, tabStops);
    }

    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public float getPageWidth(int position) {
        return super.getPageWidth(position);
    }

    public List<StopFragment> getFragments() {
        return fragments;
    }

    public Stop getTabStop(int position){
        // Positions past the end of the stop list return null instead of throwing.
        if (position >= tabStops.size()){
            return null;
        } else {
            return tabStops.get(position);
        }
    }
}
