/*
 * Map fragment in which every marker is shown and can be clicked, whatever marker is passed.
 */
package com.aldenor.orpheodroidui.stop.map;

import com.aldenor.orpheodroidui.stop.map.tileview.StopMapFragment;

public class StopPoiMapFragment extends StopMapFragment {

    @Override
    protected boolean isMarkerVisible(Marker marker) {
        return true;
    }

    @Override
    protected boolean isMarkerClickable(Marker marker) {
        return true;
    }
}
