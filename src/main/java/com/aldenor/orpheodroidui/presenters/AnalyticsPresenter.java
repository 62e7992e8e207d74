/*
 * Declares an empty constructor and a static getId that takes a Stop; its body returns null.
 */
package com.aldenor.orpheodroidui.presenters;

import com.aldenor.orpheodroidmodel.tourml.Stop;

public class AnalyticsPresenter {


    public AnalyticsPresenter() {

    }

    public static String getId(Stop stop) {
        return null;
    }
}
