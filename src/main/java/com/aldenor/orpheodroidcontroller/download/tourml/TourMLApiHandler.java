/*
 * Callback base with empty methods, so a caller overrides only what it needs. TourMLApi calls
 * onGetApplication, onGetTour, onGetTourSet and onFailure.
 */
package com.aldenor.orpheodroidcontroller.download.tourml;

import com.aldenor.orpheodroidmodel.tourml.Tour;
import com.aldenor.orpheodroidmodel.tourml.TourSet;
import com.aldenor.orpheodroidmodel.tourml.extended.Application;

import java.util.List;

public class TourMLApiHandler {
    public void onGetApplication(Application application) { }
    public void onGetTour(Tour tour) { }
    public void onGetTours(List<Tour> tours) { }
    public void onGetTourSet(TourSet toursSet) { }
    public void onFailure(Throwable throwable) { }
}
