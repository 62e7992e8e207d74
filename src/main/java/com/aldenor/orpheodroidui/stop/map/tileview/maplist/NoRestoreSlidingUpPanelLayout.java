/*
 * A SlidingUpPanelLayout that deletes the "sliding_state" entry from a saved Bundle before
 * restoring. The superclass then restores everything except that entry.
 */
package com.aldenor.orpheodroidui.stop.map.tileview.maplist;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class NoRestoreSlidingUpPanelLayout extends SlidingUpPanelLayout {

    public NoRestoreSlidingUpPanelLayout(Context context) {
        super(context);
    }

    public NoRestoreSlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoRestoreSlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {

        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // The other keys in the bundle are kept and still passed to the superclass below.
            bundle.remove("sliding_state");
        }

        super.onRestoreInstanceState(state);
    }
}
