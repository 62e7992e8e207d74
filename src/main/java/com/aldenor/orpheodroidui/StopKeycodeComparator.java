/*
 * Orders stops by their integer keycode property, read through TourMLManager, and places stops
 * without a keycode first.
 */
package com.aldenor.orpheodroidui;

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidmodel.tourml.Stop;

import java.util.Comparator;

public class StopKeycodeComparator implements Comparator<Stop>{
    @Override
    public int compare(Stop stop, Stop stop2) {
        Integer keycode1 = TourMLManager.getInstance().getIntProperty(stop, "keycode");
        Integer keycode2 = TourMLManager.getInstance().getIntProperty(stop2, "keycode");
        // Null sorts low: (null, 5) gives -1, (5, null) gives 1, and two nulls compare equal.
        if(keycode1 == null && keycode2 == null){
            return 0;
        } else if(keycode1 == null){
            return -1;
        } else if(keycode2 == null){
            return 1;
        } else {
            return keycode1.compareTo(keycode2);
        }
    }
}
