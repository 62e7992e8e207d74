/*
 * Shows a screen while the app switches language: it applies the requested locale to the app, then
 * opens a tour. With an explicit tour reference it loads that tour. Without one, it opens the tour
 * directly when exactly one visible tour exists for the locale, and otherwise hands off to the
 * home or next screen. Tour data is read on a background thread and the result returns through the
 * main-thread handler, with a 300 ms delay before each hand-off. A failure leaves the screen
 * showing an error message instead of progress.
 */
package com.aldenor.orpheodroidui.languages.uart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler;
import com.aldenor.orpheodroidcontroller.persistence.files.DataFilesPersistence;
import com.aldenor.orpheodroidmodel.tourml.Property;
import com.aldenor.orpheodroidmodel.tourml.Tour;
import com.aldenor.orpheodroidmodel.tourml.extended.Application;
import com.aldenor.orpheodroidmodel.tourml.extended.Language;
import com.aldenor.orpheodroidmodel.tourml.extended.TourRef;
import com.aldenor.orpheodroidui.ActivityUtils;
import com.aldenor.orpheodroidui.BrateriaApplication;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.presenters.TourPresenter;
import com.aldenor.orpheodroidutils.ClassUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Switches the app to another language and tries to restart the tour
 * immediately.
 */
public class UartLanguageSwitchActivity extends AppCompatActivity {
    private static final String LOG_TAG = "UartLanguageSwitchActivity";
    private static final String EXTRA_LOCALE = "LOCALE";
    private static final String EXTRA_TOUR_REF_ID = "TOUR_REF_ID";

    /**
     * The route manager calls this with an application context, hence FLAG_ACTIVITY_NEW_TASK. A
     * null tourRefId means the tour is chosen from the locale's tour list.
     */
    public static void startActivity(Context context, String locale, @Nullable String tourRefId) {
        Intent intent = new Intent(context, UartLanguageSwitchActivity.class);
        intent.putExtra(EXTRA_LOCALE, locale);
        intent.putExtra(EXTRA_TOUR_REF_ID, tourRefId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Built on the thread that creates the activity, so it posts to the UI thread even when
     * startTour is called from the loader thread.
     */
    private final Handler handler = new Handler();
    /**
     * Set in onCreate. The later methods only run after the null check there has passed.
     */
    private Application application;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Log.d(LOG_TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.language_switch_activity);

        // Without a loaded application there is no language or tour list to search, so the screen
        // closes at once.
        application = TourMLManager.getInstance().getCurrentApplication();
        if (application == null) {
            Log.w(LOG_TAG, "Application not loaded");
            finish();
            return;
        }

        String locale = getIntent().getStringExtra(EXTRA_LOCALE);
        if (locale == null) {
            Log.w(LOG_TAG, "Locale is mandatory");
            finish();
            return;
        }
        TextView langTextView = findViewById(R.id.switch_language);
        // Shows the raw locale until loadLanguage replaces it with the language's display value.
        langTextView.setText(locale);

        // Looks up a drawable named after the locale, so "fr" looks for flag_fr. getIdentifier
        // returns 0 when none exists, and the layout's image is then kept.
        @SuppressLint("DiscouragedApi") int flagId = getResources().getIdentifier("flag_" + locale, "drawable", getPackageName());
        if (flagId != 0) {
            ImageView img = findViewById(R.id.switch_flag);
            img.setImageResource(flagId);
        }

        // An unknown locale stops here with an error and leaves the app's current language
        // unchanged.
        Language language = findLanguage(locale);
        if (language == null) {
            showError("No language found for '" + locale + "'");
        } else {
            loadLanguage(language);

            String tourRefId = getIntent().getStringExtra(EXTRA_TOUR_REF_ID);
            if (tourRefId == null) {
                List<TourRef> tourRefs = getLanguageTours(locale);
                Log.d(LOG_TAG, "Tour not provided => found " + tourRefs.size() + " tours for locale " + "'" + locale + "'");
                // Exactly one candidate tour is opened directly; zero or several tours lead to the
                // home or next screen instead.
                if (tourRefs.size() == 1) {
                    loadTour(tourRefs.get(0).getId());
                } else {
                    showToursScreen();
                }
            } else {
                Log.d(LOG_TAG, "Tour provided: " + tourRefId);
                loadTour(tourRefId);
            }
        }
    }

    /**
     * Matches the language code exactly and case-sensitively, returning the first hit, or null
     * when the application declares no such language.
     */
    private Language findLanguage(String locale) {
        Log.d(LOG_TAG, "loadLanguage(" + locale + ")");

        List<Language> languages = application.getApplicationMetadata().getLanguageList();
        for (Language language : languages) {
            if (language.getLang().equals(locale)) {
                return language;
            }
        }
        return null;
    }

    /**
     * Replaces the app-wide language and locale. The locale code is also stored in shared
     * preferences when languages_save_selection is true.
     */
    private void loadLanguage(Language language) {
        Log.d(LOG_TAG, "loadLanguage(" + language + ")");

        TextView langTextView = findViewById(R.id.switch_language);
        langTextView.setText(language.getValue());

        BrateriaApplication app = (BrateriaApplication) getApplicationContext();
        app.setLanguage(language);

        app.updateLocaleLanguage(language.getLang());
        if (getResources().getBoolean(R.bool.languages_save_selection)) {
            // save the selected language locale
            SharedPreferences settings = getSharedPreferences(BrateriaApplication.SHARED_PREF_FILE, MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("languages_locale", language.getLang());
            editor.apply();
        }
    }

    /**
     * Keeps the application's tour references, in list order, whose language equals the locale. It
     * drops any id listed in tours_skip_tour_ids and any tour whose tour_hide_from_default_list
     * property parses as true. Example: tours t1 (fr), t2 (fr, hidden) and t3 (en) give [t1] for
     * "fr".
     */
    private List<TourRef> getLanguageTours(String locale) {
        String[] skipTourIds = getResources().getStringArray(R.array.tours_skip_tour_ids);
        List<TourRef> res = new ArrayList<>();
        List<TourRef> preferredTourList = application.getTourRefList();
        for (TourRef tour : preferredTourList) {
            if (!tour.getLang().equals(locale)) {
                continue;
            }

            boolean keep = true;
            for (String skip : skipTourIds) {
                if (skip == null) continue;
                if (skip.equals(tour.getId())) {
                    keep = false;
                }
            }
            if (!keep) {
                continue;
            }
            // check in tour properties if it's in tour_hide_from_default_list list
            if (tour.getPropertySet() != null && tour.getPropertySet().getList() != null) {
                for (Property property : tour.getPropertySet().getList()) {
                    if (property.getName().equals("tour_hide_from_default_list")) {
                        //skip this tour
                        if (Boolean.parseBoolean(property.getProperty())) {
                            keep = false;
                        }
                    }
                }
            }
            if (!keep) {
                continue;
            }
            res.add(tour);
        }
        return res;
    }

    private void showToursScreen() {
        // Runs on the main thread after 300 ms. If the target class name cannot be resolved,
        // nothing starts and this screen stays open.
        handler.postDelayed(() -> {
            Application currentApplication = TourMLManager.getInstance().getCurrentApplication();
            // Home takes priority when the current application has one. Both paths clear the task
            // before the new screen starts.
            if(TourMLManager.getInstance().hasHome(currentApplication)) {
                // start home activity
                Class<?> next = ClassUtils.getClassFromClassName(getResources().getString(R.string.intent_home));
                if (next == null)
                    return;
                Intent intent = new Intent(this, next);
                ActivityUtils.startActivityClearTask(this, intent);

            } else {
                Class<?> nextActivityClass = ClassUtils.getClassFromClassName(getResources().getString(R.string.intent_languages_next_activity));
                if (nextActivityClass == null)
                    return;

                Intent intent = new Intent(this, nextActivityClass);
                ActivityUtils.startActivityClearTask(this, intent);
            }
        }, 300);
    }

    /**
     * Resolves the reference against the loaded application first, so a bad id fails at once with
     * an error. It then shows the tour title and reads the tour data off the UI thread.
     */
    private void loadTour(String tourRefId) {
        Log.d(LOG_TAG, "loadTour(" + tourRefId + ")");
        TourRef tourRef = TourMLManager.getInstance().getTourRef(application, tourRefId);
        if (tourRef == null) {
            showError("Tour not found: '" + tourRefId + "'");
        } else {
            TextView titleText = findViewById(R.id.switch_tour_title);
            titleText.setText(tourRef.getTitle());

            new Thread() {
                @Override
                public void run() {
                    new DataFilesPersistence(UartLanguageSwitchActivity.this).getTourById(tourRefId, new PersistenceHandler() {
                        @Override
                        public void onSuccessLoadTour(Tour tour) {
                            // The callback can arrive after the screen has been left, and starting
                            // a tour then would act on a finished activity.
                            if (isFinishing() || isDestroyed()) {
                                return;
                            }
                            startTour(tour);
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            if (isFinishing() || isDestroyed()) {
                                return;
                            }
                            // The callback may run on the loader thread, so the view update is
                            // moved back to the UI thread explicitly.
                            runOnUiThread(() -> showError("Tour data not available locally"));
                        }
                    });
                }
            }.start();
        }
    }

    /**
     * Hides the spinner and shows the message. The screen stays open so the message remains
     * visible.
     */
    private void showError(String msg) {
        View progressView = findViewById(R.id.switch_progress);
        progressView.setVisibility(View.GONE);

        TextView errorTextView = findViewById(R.id.switch_error_msg);
        errorTextView.setText(msg);
    }

    private void startTour(Tour tour) {
        // Start the tour after a short delay, then close this screen
        handler.postDelayed(() -> {
            TourPresenter tourPresenter = new TourPresenter();
            // Tours flagged tour_display_tour_details open their details screen first, and all
            // other tours start immediately.
            if (TourMLManager.getInstance().isProperty(tour, "tour_display_tour_details")) {
                Log.d(LOG_TAG, "startTour(" + tour + ") => startTourActivity");
                tourPresenter.startTourActivity(this, tour.getId());
            } else {
                Log.d(LOG_TAG, "startTour(" + tour + ") => startTourDirectly");
                tourPresenter.startTourDirectly(this, tour);
            }
            finish();
        }, 300);
    }
}
