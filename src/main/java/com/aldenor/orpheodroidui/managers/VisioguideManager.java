/*
 * Reports whether the app runs as a visioguide, which is true when any of the four boolean
 * resources neo, touch1, touch2 or touchemm is true for the given context.
 */
package com.aldenor.orpheodroidui.managers;

import android.content.Context;

import com.aldenor.orpheodroidui.R;

public class VisioguideManager {
    public static boolean isVisioguide(Context context) {
        boolean isNeo = context.getResources().getBoolean(R.bool.neo);
        boolean isTouch1 = context.getResources().getBoolean(R.bool.touch1);
        boolean isTouch2 = context.getResources().getBoolean(R.bool.touch2);
        boolean isTouchEmm = context.getResources().getBoolean(R.bool.touchemm);

        return isNeo || isTouch1 || isTouch2 || isTouchEmm;
    }
}
