/*
 * Callback for tour and application downloads whose methods do nothing, so subclasses override
 * only the ones they need.
 */
package com.aldenor.orpheodroidcontroller.download;

import com.aldenor.orpheodroidmodel.tourml.Tour;
import com.aldenor.orpheodroidmodel.tourml.extended.Application;

public class DownloadHandler {
    public void onDownloadedTour(Tour tour) {

    }

    public void onDownloadedApplication(Application application) {

    }

    public void onFailure(Throwable error) {

    }
}
