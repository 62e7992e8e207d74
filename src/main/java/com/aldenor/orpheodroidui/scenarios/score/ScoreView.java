/*
 * Score page content for one tour and stop: an HTML description, a label, the formatted score, an
 * optional image and an optional button that opens the bag. The tour, the stop and the two button
 * colour overrides are fixed at construction. Each refresh re-runs every populate step in a fixed
 * order, reading stop properties and scenario state again. The constructor runs the first refresh,
 * and the owning activity or fragment calls refresh again on resume.
 */
package com.aldenor.orpheodroidui.scenarios.score;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.aldenor.orpheodroidcontroller.ApplicationIntentFeatures;
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidcontroller.persistence.files.DataFilesPersistence;
import com.aldenor.orpheodroidmodel.tourml.Asset;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidmodel.tourml.Tour;
import com.aldenor.orpheodroidui.FontSize;
import com.aldenor.orpheodroidui.BrateriaTextView;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.presenters.AssetPresenter;
import com.aldenor.orpheodroidui.scenarios.ScenarioManager;
import com.aldenor.orpheodroidui.scenarios.bag.BagActivity;

public class ScoreView extends FrameLayout {

    /**
     * One shared manager instance is kept for all property and asset lookups.
     */
    private final TourMLManager tourMLManager = TourMLManager.getInstance();

    private final WebView descriptionView;
    private final BrateriaTextView scoreView;
    private final BrateriaTextView scoreLabel;
    private final ImageView imageView;
    private final Button bagButton;
    private final Tour tour;
    private final Stop stop;
    /**
     * Null means the stop sets no colour for this part of the button, and styleButton then leaves
     * the chaining style in place.
     */
    private final Integer btnTextColor;
    private final Integer btnBgColor;

    public ScoreView(final Context context, final Tour tour, final Stop stop) {
        super(context);
        this.tour = tour;
        this.stop = stop;
        LayoutInflater.from(context).inflate(R.layout.stop_score, this, true);

        descriptionView = findViewById(R.id.score_description);
        scoreLabel = (BrateriaTextView) findViewById(R.id.score_label);
        scoreLabel.setTextSize(FontSize.body1);
        scoreView = (BrateriaTextView) findViewById(R.id.score_unit);
        scoreView.setTextSize(FontSize.H6);
        imageView = (ImageView) findViewById(R.id.score_image);
        bagButton = (Button) findViewById(R.id.score_bag);
        // Both colours are read once here, so a change to these properties shows only in a newly
        // built view.
        btnTextColor = tourMLManager.getColorProperty(stop, "score_btn_text_color");
        btnBgColor = tourMLManager.getColorProperty(stop, "score_btn_bg_color");

        // Populating in the constructor means the view has content before its owner first
        // refreshes it.
        refresh();
    }

    /**
     * Triggers a refresh, updating the view's content
     */
    public void refresh() {
        Log.d(getClass().getSimpleName(), "refresh()");
        populateDescription();
        populateLabel();
        populateValue();
        populateImage();
        populateBag();
    }

    // - Private methods

    private void populateDescription() {
        final String description = tourMLManager.getProperty(stop, "score_description");
        // When the description is null nothing is loaded, and the web view keeps whatever it
        // showed before.
        if (description != null) {
            // The base URL is the app data directory, so relative paths in the HTML resolve
            // against files stored there.
            descriptionView.loadDataWithBaseURL("file://" + ApplicationIntentFeatures.instance.getDataDir(), description, "text/html", "utf-8", null);
        }
    }

    private void populateLabel() {
        final String text = tourMLManager.getProperty(stop, "score_label");
        scoreLabel.setText(text);
        // An empty or missing label collapses its row instead of leaving blank space.
        scoreLabel.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    private void populateValue() {
        // Check context
        if (getContext() == null)
            return;

        // Compute and format score
        final int score = ScenarioManager.getScore(getContext(), tour.getId());
        // The score is stored per tour id, while the stop decides how it is formatted.
        scoreView.setText(ScenarioManager.formatScore(stop, score));
    }

    private void populateImage() {
        // Check context
        if (getContext() == null)
            return;

        final Asset asset = tourMLManager.getAsset(tour, stop, "score_image");
        // Visibility follows the asset on every refresh, so an image that was removed hides the
        // view again.
        imageView.setVisibility(asset != null ? VISIBLE : GONE);
        if (asset != null) {
            // Loading into imageView is left to AssetPresenter, which reads from the data files
            // store.
            AssetPresenter.INSTANCE
                    .loadBitmapInto(getContext(), new DataFilesPersistence(getContext()), asset, imageView);
        }
    }

    private void populateBag() {
        // Find bag in the tour (needed bag ID for the button's action)
        final Stop bag = ScenarioManager.findBagStop(tour);

        // Get button label
        final String label = tourMLManager.getProperty(stop, "score_bag");

        // The button needs both a bag stop in the tour as a target and a non-empty "score_bag"
        // label; if either is missing, it is hidden.
        if (bag == null || TextUtils.isEmpty(label)) {
            this.bagButton.setVisibility(GONE);
        } else {
            this.bagButton.setVisibility(VISIBLE);
            this.bagButton.setText(label);
            // The listener captures the bag found during this refresh, and each refresh replaces
            // it.
            this.bagButton.setOnClickListener(v -> BagActivity.startActivity(getContext(), bag.getId()));
            styleButton(this.bagButton);
        }
    }

    private void styleButton(final Button button) {
        // The shared chaining style goes on first, so the stop's own colours below override it.
        ScenarioManager.styleChainingButton(getContext(), tour, stop, button);

        if (btnTextColor != null) {
            button.setTextColor(btnTextColor);
            // The compound-drawable tint API exists only from Android 6.0 (API 23), so older
            // devices get the text colour alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                button.setCompoundDrawableTintList(ColorStateList.valueOf(btnTextColor));
            }
        }

        if (btnBgColor != null) {
            // From API 21 the background is tinted so its shape is kept; older versions replace
            // the background with a flat colour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                button.setBackgroundTintList(ColorStateList.valueOf(btnBgColor));
            } else {
                button.setBackgroundColor(btnBgColor);
            }
        }
    }
}
