/*
 * Holds the loading screen until the application has loaded and a minimum display time from
 * resources has passed. The timer posted in onCreate sets one flag and the startNextActivity
 * override sets the other. customStartActivity, called from both places, hands over to the base
 * class once both flags are set. First, tours marked as preloaded, and optionally the theme's
 * intro tour, are fully downloaded through TourPresenter. checkAndStartNextActivity is then called
 * once every selected tour has either succeeded or failed.
 */
package com.aldenor.orpheodroidui.loading;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AlertDialog;

import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager;
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidcontroller.managers.translation.TranslationManager;
import com.aldenor.orpheodroidmodel.tourml.Tour;
import com.aldenor.orpheodroidmodel.tourml.extended.Application;
import com.aldenor.orpheodroidmodel.tourml.extended.Server;
import com.aldenor.orpheodroidmodel.tourml.extended.TourRef;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.presenters.TourPresenter;

import java.util.ArrayList;
import java.util.List;

public class LoadingActivity extends BaseLoadingActivity {

    private boolean isApplicationLoaded = false;
    private boolean isMinimumTimeElapsed = false;
    /**
     * Keeps the next activity from being started twice.
     */
    private boolean isNextActivityStarted = false;
    private List<TourRef> toursToDownload;

    /**
     * Number of selected tours whose download has ended, whether it succeeded or failed.
     */
    private int nbTourDownloaded = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int msMinimumDuration = getResources().getInteger(R.integer.loading_minimum_duration_ms);
        // A Handler created in onCreate uses the main thread's looper, so the timer runs its code
        // there.
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            isMinimumTimeElapsed = true;
            customStartActivity();
        }, msMinimumDuration);
    }

    @Override
    protected void onApplicationAssetsDownloaded(boolean isSuccess, Server server, Application application) {
        dlPreloadedTours(server, application);
    }

    @Override
    protected void startNextActivity() {
        isApplicationLoaded = true;
        customStartActivity();
    }

    /**
     * Synchronized so the flag check and the setting of isNextActivityStarted happen together. The
     * first call after both flags are true starts the activity, and every later call returns
     * early.
     */
    private synchronized void customStartActivity() {
        if (isNextActivityStarted) return;

        if (isApplicationLoaded && isMinimumTimeElapsed) {
            isNextActivityStarted = true;
            super.startNextActivity();
        }
    }

    private void dlPreloadedTours(Server server, Application application) {
        boolean shouldDlIntroTour = getResources().getBoolean(R.bool.preload_intro_tours);
        TourPresenter tourPresenter = new TourPresenter();
        nbTourDownloaded = 0;
        toursToDownload = new ArrayList<>();
        if (application != null && application.getTourRefList() != null) {
            for (TourRef tourRef : application.getTourRefList()) {
                // A tour is selected when its reference is marked as preloaded, or when its
                // tour_download_process property equals "preloaded", ignoring case.
                String downloadProcess = TourMLManager.getInstance().getProperty(tourRef, "tour_download_process", "");
                boolean isPreloaded = tourRef.isPreloaded() || downloadProcess.equalsIgnoreCase("preloaded");
                boolean isIntroTour = false;
                if (shouldDlIntroTour) {
                    // Intro tour: only when preload_intro_tours is true, the tour whose tour_index
                    // equals the theme's theme_intro_tour_index is selected. If the theme has no
                    // such index, no tour is selected this way.
                    Integer introTourIndex = ThemeManager.getInstance().getProperty("theme_intro_tour_index");
                    if (introTourIndex != null) {
                        isIntroTour = introTourIndex.equals(TourMLManager.getInstance().getIntProperty(tourRef, "tour_index"));
                    }
                }
                if (!isPreloaded && !isIntroTour) {
                    continue;
                }
                toursToDownload.add(tourRef);
            }
        }
        // With nothing to download, the check runs right away and the loop below does nothing.
        if (toursToDownload.isEmpty()) {
            checkAndStartNextActivity(application);
        }
        for (TourRef tourRef : toursToDownload) {
            tourPresenter.fullDownloadTour(this, server, tourRef, new TourPresenter.TourHandler() {
                // A flag for each tour, so that tour is counted once even if it gets more than one
                // callback.
                private boolean counted;

                private void countTour() {
                    if (counted) {
                        return;
                    }
                    counted = true;
                    nbTourDownloaded++;
                    // Example: with three tours, one failing and two succeeding, the third to end
                    // brings the count to 3 and triggers the check.
                    if (nbTourDownloaded >= toursToDownload.size()) {
                        checkAndStartNextActivity(application);
                    }
                }

                @Override
                public void onDownloadTour(Tour tour) {
                    countTour();
                }

                @Override
                public void onDownloadFailed(String message) {
                    // The AlertDialog is shown through runOnUiThread. A null message is replaced
                    // by the translated internet-problem text.
                    runOnUiThread(() -> {
                        Context context = LoadingActivity.this;
                        String title = TranslationManager.getInstance().getTranslationForDefaultLocale(context, "tour_fail_download");
                        String dialogMessage = message;
                        if (dialogMessage == null) {
                            dialogMessage = TranslationManager.getInstance().getTranslationForDefaultLocale(context, "loading_internet_problem");
                        }

                        new AlertDialog.Builder(LoadingActivity.this)
                                .setTitle(title)
                                .setMessage(dialogMessage)
                                .setPositiveButton(context.getString(R.string.ui_ok), null)
                                .show();
                    });
                    // A failed tour still counts, so a failure does not stop the loading flow.
                    countTour();
                }
            });
        }
    }
}
