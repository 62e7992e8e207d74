/*
 * Gson-mapped favorites record read back from shared preferences: maps each tour id to the ids of
 * that tour's favorited stops.
 */
package com.aldenor.orpheodroidui.favorites;

import java.util.HashMap;
import java.util.List;

public class Favorites {

    /**
     * Map tourId -> [stopIds]
     */
    private HashMap<String, List<String>> stopsByTour = new HashMap<>();

    public Favorites(HashMap<String, List<String>> stopsByTour) {
        this.stopsByTour = stopsByTour;
    }

    public HashMap<String, List<String>> getStopsByTour() {
        return stopsByTour;
    }

    public void setStopsByTour(HashMap<String, List<String>> stopsByTour) {
        this.stopsByTour = stopsByTour;
    }
}
