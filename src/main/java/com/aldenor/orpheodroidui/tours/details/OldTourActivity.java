/*
 * Shows one tour's details: its title, a duration or distance banner, a top image sized to half
 * the drawer height, and a gallery of up to ten images in two rows of five. initActivity first
 * runs the inherited setup and then fills these views; the tour, image list, persistence and
 * drawer it uses are inherited. Tour images are resolved through the persistence layer and
 * collected into a list, which initGalleryView lays out. onResume and onConfigurationChanged hide
 * the gallery in landscape and resize the top image after the next layout.
 */
package com.aldenor.orpheodroidui.tours.details;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager;
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidcontroller.managers.translation.TranslationManager;
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler;
import com.aldenor.orpheodroidmodel.SourceDB;
import com.aldenor.orpheodroidmodel.tourml.extended.Application;
import com.aldenor.orpheodroidui.FontSize;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.presenters.TourPresenter;
import com.aldenor.orpheodroidutils.ImageFactory;
import com.aldenor.orpheodroidutils.StringFormat;
import com.aldenor.orpheodroidutils.slideshow.Image;

import java.util.ArrayList;
import java.util.List;

public class OldTourActivity extends BaseTourActivity
{

    /**
     * Fraction of the drawer height given to the top image; for example, 0.5 of a 1600 px drawer
     * gives an 800 px image.
     */
    protected static float TOP_IMAGE_WEIGHT = 0.5f;

    private ImageView tourImage;

    private LinearLayout galleryLayoutRow1;

    private LinearLayout galleryLayoutRow2;

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.activity_old_tour);
    }

    @Override
    protected void initActivity(Application appTourML, Bundle savedInstanceState)
    {
        // Runs first; the inherited tour and views used below are read only after it returns.
        super.initActivity(appTourML, savedInstanceState);

        actionBar.setTitle(mTourRef.getTitle());

        tourImage = (ImageView) findViewById(R.id.tour_image);
        galleryLayoutRow1 = (LinearLayout) findViewById(R.id.tour_gallery_row1);
        galleryLayoutRow2 = (LinearLayout) findViewById(R.id.tour_gallery_row2);

        int defaultColor = getResources().getColor(R.color.old_tour_state_text);
        // One theme colour tints both the state text and its icon.
        int navBarFgColor = ThemeManager.getInstance().getColor("theme_tour_state_btn_fg_color", defaultColor);
        txtState.setTextColor(navBarFgColor);
        stateImage.setColorFilter(navBarFgColor);

        int minutes = 0;

        String duration = TourMLManager.getInstance().getProperty(mTourRef, "tour_duration");

        // Duration takes precedence over distance. A non-numeric duration still shows, as 0
        // minutes, after the translated label.
        if (duration != null && !duration.isEmpty())
        {
            try
            {
                minutes = Integer.parseInt(duration);
            }
            catch (NumberFormatException e)
            {
                // an invalid duration is shown as 0
            }
            String durationString = StringFormat.getDurationString(minutes,
                    TranslationManager.getInstance().getTranslationForDefaultLocale(this, "unit_time_min"),
                    TranslationManager.getInstance().getTranslationForDefaultLocale(this, "unit_time_hour"));
            String durationText = TranslationManager.getInstance().getTranslationForDefaultLocale(this, "tour_duration");

            durationText += durationString;

            txtDuration.setText(durationText);
        }
        else
        {
            String distance = TourMLManager.getInstance().getProperty(mTourRef, "tour_distance");

            if (distance != null && !distance.isEmpty())
            {
                // A distance is shown as given, with " km" appended, for example "12.5 km".
                txtDuration.setText(String.format("%s km", distance));
            }
        }

        LinearLayout bandeau = (LinearLayout) findViewById(R.id.bandeau);

        // The banner is hidden when neither a duration nor a distance was written, and is
        // otherwise coloured by tour_color if that is set.
        if (txtDuration.getText().length() == 0)
        {
            bandeau.setVisibility(View.GONE);
        }
        else
        {
            Integer color = TourMLManager.getInstance().getColorProperty(mTourRef, "tour_color");
            if (color != null)
                bandeau.setBackgroundColor(color);
        }

        TourPresenter presenter = new TourPresenter();
        presenter.updateTourImage(this, dataPersistence, mTourRef, tourImage);

        final List<Bitmap> bitmaps = new ArrayList<>();
        for (Image image : mImages)
        {
            dataPersistence.getSourceByUri(image.uri, new PersistenceHandler()
            {
                @Override
                public void onSuccessLoadSource(SourceDB source)
                {
                    if (source == null)
                    {
                        return;
                    }

                    Bitmap bitmap = ImageFactory.createBitmapFromFilePath(OldTourActivity.this, source.getFilePath());
                    if (bitmap != null)
                    {
                        bitmaps.add(bitmap);
                    }
                }
            });
        }
        // The gallery is built only if the tour has images, from the bitmaps that the callbacks
        // have added by this point.
        if (mImages.size() > 0)
            initGalleryView(bitmaps);

        txtState.setTextSize(FontSize.H6);
        txtDuration.setTextSize(FontSize.subtitle1);
    }

    protected void initGalleryView(List<Bitmap> bitmaps)
    {
        this.galleryLayoutRow1.removeAllViews();
        this.galleryLayoutRow2.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(this);
        // Always fills whole rows. Up to 5 bitmaps use one row of 5 cells, and more use 10 cells;
        // bitmaps past the tenth are not shown.
        int count = bitmaps.size() <= 5 ? 5 : 10;

        int margin = (int) getResources().getDimension(R.dimen.tour_gallery_item_margin);
        for (int i = 0; i < count; i++)
        {
            LinearLayout rowParent;

            if (i < 5)
            {
                rowParent = galleryLayoutRow1;
            }
            else
            {
                rowParent = galleryLayoutRow2;
            }

            View child;
            // Empty views pad the unused cells so each image keeps one fifth of the row. For
            // example, 7 bitmaps give row 2 two images and three blanks.
            if (i >= bitmaps.size())
            {
                child = new View(this);
            }
            else
            {
                Bitmap bitmap = bitmaps.get(i);

                ImageView item = (ImageView) inflater.inflate(R.layout.tour_image_item, rowParent, false);
                item.setImageBitmap(bitmap);

                child = item;
            }

            // Zero width with weight 1 shares the row width equally. Half margins on each side add
            // up to one full margin between neighbours.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            params.setMargins(margin / 2, margin, margin / 2, 0);

            rowParent.addView(child, params);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        updateGalleryVisibility();

        // Sizing waits for the drawer's next layout, when its height is known, and then removes
        // itself.
        mDrawerLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                mDrawerLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                updateTourImageSize();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        updateGalleryVisibility();

        // The size before the change is recorded so the listener below can tell when the new
        // layout has arrived.
        final int oldHeight = mDrawerLayout.getHeight();
        final int oldWidth = mDrawerLayout.getWidth();

        mDrawerLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // The listener stays attached, resizing on every layout pass, until both the
                // height and the width differ from the recorded ones, as after a rotation.
                if (mDrawerLayout.getHeight() != oldHeight && mDrawerLayout.getWidth() != oldWidth)
                    mDrawerLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                updateTourImageSize();
            }
        });
    }

    private void updateTourImageSize()
    {
        ViewGroup.LayoutParams viewParams = tourImage.getLayoutParams();
        viewParams.height = (int) (mDrawerLayout.getHeight() * TOP_IMAGE_WEIGHT);
        tourImage.setLayoutParams(viewParams);
    }

    private void updateGalleryVisibility()
    {
        int orientation = getResources().getConfiguration().orientation;
        // The gallery rows are hidden in landscape and shown in any other orientation.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            galleryLayoutRow1.setVisibility(View.GONE);
            galleryLayoutRow2.setVisibility(View.GONE);
        }
        else
        {
            galleryLayoutRow1.setVisibility(View.VISIBLE);
            galleryLayoutRow2.setVisibility(View.VISIBLE);
        }
    }
}
