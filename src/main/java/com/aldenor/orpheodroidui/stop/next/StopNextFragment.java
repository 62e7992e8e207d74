/*
 * Shows the screen that leads from the current stop to a next stop: it finds the next stop from a
 * property of the current stop, then styles a description, an optional image and a next button
 * from more stop properties. A tap on the button, or on the image when the tour has no chaining,
 * opens that next stop. onViewCreated fixes the order: the views are looked up first, and loadStop
 * fills nextStop before setupDescriptionAndNext uses it to label or hide the button. Every lookup
 * goes through the shared TourMLManager singleton using mStop and mTour from the parent fragment.
 */
package com.aldenor.orpheodroidui.stop.next;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidmodel.tourml.Asset;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidui.FontSize;
import com.aldenor.orpheodroidui.BrateriaTextView;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.presenters.AssetPresenter;
import com.aldenor.orpheodroidui.scenarios.ScenarioManager;
import com.aldenor.orpheodroidui.stop.StopFactory;
import com.aldenor.orpheodroidui.stop.StopFragment;

/**
 * The fragment that is displayed when a POI has a next POI
 */
public class StopNextFragment extends StopFragment {

    /**
     * Property keys read from the current stop: PROP_REF holds the id of the stop to open next,
     * and the others control this screen's image, text, colors, back button and image scaling.
     */
    protected static final String PROP_REF = "poi_ref";
    protected static final String PROP_IMAGE = "poi_next_image";
    protected static final String PROP_TEXT = "poi_next_text";
    protected static final String PROP_HIDE_BACK_BUTTON = "poi_next_hide_back_button";
    protected static final String PROP_TEXT_COLOR = "poi_next_fg_color";
    protected static final String PROP_BG_COLOR = "poi_next_bg_color";
    protected static final String PROP_BTN_BG_COLOR = "poi_next_button_bg_color";
    protected static final String PROP_BTN_TXT_COLOR = "poi_next_button_text_color";
    protected static final String PROP_SCALING_TYPE = "poi_next_scaling_type";
    /**
     * Filled by loadStop from PROP_REF and left null when the property is absent; then the next
     * button is hidden and openNext does nothing.
     */
    protected Stop nextStop;
    protected ImageView image;
    protected BrateriaTextView descriptionView;

    @Override
    public int preferredScreenOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_FULL_USER;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.stop_next, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both views are looked up before the setup calls, because setupDescriptionAndNext uses
        // descriptionView and setupImage uses image without a null check.
        this.descriptionView = (BrateriaTextView) view.findViewById(R.id.stop_next_text);
        this.image = (ImageView) view.findViewById(R.id.stop_next_image);

        // loadStop must run first, because setupDescriptionAndNext reads nextStop to set or hide
        // the next button.
        loadStop();
        setupActionBar();
        setupDescriptionAndNext();
        setupImage();
    }

    /**
     * Does nothing unless a next stop was found and the fragment is still attached to an activity;
     * StopFactory builds the intent that shows it.
     */
    protected void openNext() {
        if ((nextStop != null) && (getActivity() != null)) {
            Intent intent = StopFactory.stopActivityIntent(getActivity(), nextStop);
            startActivity(intent);
        }
    }

    @Override
    public void refresh() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void clear() {
    }

    /**
     * Two lookups: first the id string stored on mStop under PROP_REF, then the stop with that id
     * within mTour.
     */
    protected void loadStop() {
        String nextPoiId = TourMLManager.getInstance().getProperty(mStop, PROP_REF);
        if (nextPoiId != null) {
            nextStop = TourMLManager.getInstance().getStopById(this.mTour, nextPoiId);
        }
    }

    protected void setupImage() {
        // Manage clicks
        if (!ScenarioManager.hasChaining(mTour)) {
            // When the tour has chaining, the image gets no click listener and only the next
            // button opens the next stop.
            image.setOnClickListener(v -> openNext());
        }

        // Scaling type
        String scalingType = TourMLManager.getInstance().getProperty(mStop, PROP_SCALING_TYPE);
        // Only the value "crop", in any letter case, gives CENTER_CROP; a missing or different
        // value falls back to FIT_CENTER.
        if ((scalingType != null) && scalingType.equalsIgnoreCase("crop")) {
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }

        // Image
        Asset asset = TourMLManager.getInstance().getAsset(this.mTour, this.mStop, PROP_IMAGE);
        // Loading needs both an asset and dataPersistence; if either is missing, the image view is
        // taken out of the layout.
        if ((asset != null) && (dataPersistence != null)) {
            AssetPresenter.INSTANCE.loadBitmapInto(image.getContext(), dataPersistence, asset, image);
            image.setVisibility(View.VISIBLE);
        } else {
            image.setVisibility(View.GONE);  // Hide image view
            if (descriptionView != null) { // Make description take the whole free space
                LinearLayout.LayoutParams descParams = (LinearLayout.LayoutParams) descriptionView.getLayoutParams();
                // Weight 1 lets the description fill the space the image would have used; the cast
                // requires the description's parent to be a LinearLayout.
                descParams.weight = 1;
            }
        }
    }

    protected void setupActionBar() {
        // Without a listener there is no action bar to reach, so the back button is left as it is.
        if (stopActivityListener == null) return;

        // Setup the ActionBar
        if (TourMLManager.getInstance().isProperty(mStop, PROP_HIDE_BACK_BUTTON)) {
            stopActivityListener.getBrateriaActionBar().displayBack(false);
        }
    }

    protected void setupDescriptionAndNext() {
        descriptionView.setTextSize(FontSize.body1);
        // Display description
        String text = TourMLManager.getInstance().getProperty(mStop, PROP_TEXT);
        if (text != null) {
            // The property text is parsed as HTML, so its markup is shown as styled text.
            descriptionView.setText(Html.fromHtml(text));
        } else {
            descriptionView.setVisibility(View.GONE);
        }

        // Display next button
        TextView next = (TextView) getView().findViewById(R.id.stop_next_next);
        // The size is given in pixels from FontSize.button, while the description above takes a
        // FontSize value directly.
        next.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontSize.button.getSize());
        next.setOnClickListener(v -> openNext());

        // Background color
        Integer bgColor = TourMLManager.getInstance().getColorProperty(mStop, PROP_BG_COLOR);
        if (bgColor != null) {
            ViewGroup root = (ViewGroup) getView().findViewById(R.id.stop_next_root_layout);
            root.setBackgroundColor(bgColor);
        }

        // Button background color
        Integer btnBgColor = TourMLManager.getInstance().getColorProperty(mStop, PROP_BTN_BG_COLOR);
        // The button background falls back to the screen background: with only PROP_BG_COLOR set,
        // the root and the button are both tinted with it, and with neither set the button keeps
        // its default look.
        if ((btnBgColor == null) && (bgColor != null)) btnBgColor = bgColor;
        if (btnBgColor != null) {
            ViewCompat.setBackgroundTintList(next, ColorStateList.valueOf(btnBgColor));
        }

        // Description text color
        Integer textColor = TourMLManager.getInstance().getColorProperty(mStop, PROP_TEXT_COLOR);
        if (textColor != null) {
            descriptionView.setTextColor(textColor);
        }

        // Button text color
        Integer btnTextColor = TourMLManager.getInstance().getColorProperty(mStop, PROP_BTN_TXT_COLOR);
        if (btnTextColor != null) {
            next.setTextColor(btnTextColor);
        }

        // Set next POI title as button text
        if (this.nextStop != null) {
            // The button's label is the next stop's title.
            next.setText(this.nextStop.getTitle());
        } else {
            next.setVisibility(View.GONE);
        }
    }
}
