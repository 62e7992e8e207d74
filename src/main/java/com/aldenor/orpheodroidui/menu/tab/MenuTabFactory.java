/*
 * Static helpers for the menu tabs: one maps a stop's tab_type property to a tab icon drawable,
 * and the other turns a list of tab stops into their menu fragments through StopFactory.
 */
package com.aldenor.orpheodroidui.menu.tab;

import android.app.Activity;

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.stop.StopFactory;
import com.aldenor.orpheodroidui.stop.StopFragment;

import java.util.ArrayList;
import java.util.List;

public class MenuTabFactory {

    public static int getDefaultTabIcon(Stop tabStop) {
        final String tabType = TourMLManager.getInstance().getProperty(tabStop, "tab_type");
        int iconID = 0;
        // Stops without a tab_type fall back to the platform radio-button background, the same as
        // an unknown type.
        if (tabType == null) {
            return android.R.drawable.radiobutton_off_background;
        }

        // Type names compare case-insensitively, so Map and MAP both pick the map icon.
        if (tabType.equalsIgnoreCase("map") ||
                tabType.equalsIgnoreCase("mapbox") ||
                tabType.equalsIgnoreCase("mapnextgen")) {
            iconID = R.drawable.tab_map_on;
        } else if (tabType.equalsIgnoreCase("list")) {
            iconID = R.drawable.tab_list_on;
        } else if (tabType.equalsIgnoreCase("grid")) {
            // Grid tabs reuse the list icon.
            iconID = R.drawable.tab_list_on;
        } else if (tabType.equalsIgnoreCase("poi html") ||
                tabType.equalsIgnoreCase("poi url")) {
            iconID = R.drawable.tab_info_on;
        } else if (tabType.equalsIgnoreCase("keyboard")) {
            iconID = R.drawable.tab_keyboard_on;
        } else if (tabType.equalsIgnoreCase("qrcode_view") ||
                tabType.equalsIgnoreCase("qrcode")) {
            iconID = R.drawable.tab_qrcode_on;
        } else {
            iconID = android.R.drawable.radiobutton_off_background;
        }
        return iconID;
    }

    public static List<StopFragment> getTabsFragment(Activity activity, List<Stop> tabStops) {
        List<StopFragment> fragments = new ArrayList<>();

        // The output keeps the input order but skips stops for which StopFactory returns no
        // fragment, so the result can be shorter than tabStops and later entries move to lower
        // indexes.
        for (Stop tab : tabStops) {
            StopFragment fragment = StopFactory.menuFragment(activity, tab);
            if (fragment != null) {
                fragments.add(fragment);
            }
        }

        return fragments;
    }
}
