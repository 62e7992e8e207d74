/*
 * Shows a swipeable slideshow of tutorial images, with a translated legend for each slide.
 * initActivity loads the application record and collects an image URI for each asset ref whose
 * usage is "image" in every config. It also applies the two tuto colour properties. Each URI is
 * then resolved to a stored source file and decoded into the bitmap list that the pager adapter
 * shows. A page-change listener swaps the legend for each slide, and it is called by hand for
 * slide 0.
 */
package com.aldenor.orpheodroidui.usermanual;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.aldenor.orpheodroidcontroller.AppId;
import com.aldenor.orpheodroidcontroller.managers.translation.TranslationManager;
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler;
import com.aldenor.orpheodroidcontroller.persistence.files.DataFilesPersistence;
import com.aldenor.orpheodroidmodel.SourceDB;
import com.aldenor.orpheodroidmodel.tourml.Asset;
import com.aldenor.orpheodroidmodel.tourml.AssetRef;
import com.aldenor.orpheodroidmodel.tourml.Property;
import com.aldenor.orpheodroidmodel.tourml.Source;
import com.aldenor.orpheodroidmodel.tourml.extended.Application;
import com.aldenor.orpheodroidmodel.tourml.extended.Config;
import com.aldenor.orpheodroidui.FontSize;
import com.aldenor.orpheodroidui.BrateriaTextView;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.navigation.NavigationViewActivity;
import com.aldenor.orpheodroidutils.ImageFactory;
import com.aldenor.orpheodroidutils.slideshow.Image;
import com.aldenor.orpheodroidutils.slideshow.ImagePagerAdapter;
import com.aldenor.orpheodroidutils.slideshow.ImageViewPager;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

/**
 * User manual activity
 */
public class UserManualActivity extends NavigationViewActivity {

    /**
     * Root layout of the screen; its background is overwritten when a config carries a
     * tuto_bg_color property.
     */
    private RelativeLayout layout_2;

    /**
     * Kept in a field so the runnable posted at the end of initActivity can call it for the first
     * slide.
     */
    private ViewPager.OnPageChangeListener onPageChangeListener;
    /**
     * Filled only inside the application handler below; the bitmap loop and the indicator check
     * both read it after getApplicationById returns.
     */
    private List<Image> mImages;
    private BrateriaTextView mTextView;
    
    DataFilesPersistence dataPersistence;

    @Override
    protected void initActivity(Application application, Bundle bundle) {

        // Set the activity layout
        setContentView(R.layout.user_manual);
        //Initialize ActionBar 
        actionBar.displayHome(false);
        actionBar.displayBack(true);
        actionBar.setTitle(TranslationManager.getInstance().getTranslationForDefaultLocale(this, "user_manual_title"));

        layout_2 = (RelativeLayout) findViewById(R.id.user_manual_root_layout);
        
        ImageViewPager viewPager = (ImageViewPager) findViewById(R.id.user_manual_viewpager);
        CircleIndicator circleIndicator = (CircleIndicator) findViewById(R.id.user_manual_indicator);
        mTextView = (BrateriaTextView) findViewById(R.id.user_manual_textview);
        mTextView.setTextSize(FontSize.body1);

        onPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                try {
                    // The legend key is built from the page index, so page 2 looks up
                    // "user_manual_slide_2"; each slide needs its own translation entry.
                    String callLegend = "" + TranslationManager.getInstance().getTranslationForDefaultLocale(UserManualActivity.this, "user_manual_slide_" + position);
                    // An empty legend hides the text view completely (GONE, not INVISIBLE), so the
                    // pager area can grow; any other text makes it visible again.
                    if (!callLegend.equals("")) {
                        if (mTextView.getVisibility() != View.VISIBLE) {
                            mTextView.setVisibility(View.VISIBLE);
                        }
                        // The legend is parsed as HTML, so translations may carry simple markup
                        // such as bold or line breaks.
                        mTextView.setText(Html.fromHtml(callLegend));
                    }
                    else {
                        mTextView.setVisibility(View.GONE);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        viewPager.addOnPageChangeListener(onPageChangeListener);

        dataPersistence = new DataFilesPersistence(this);
        PersistenceHandler applicationPersistenceHandler = new PersistenceHandler() {
            @Override
            public void onSuccessLoadApplication(Application application) {
                mImages = new ArrayList<>();
                if (application != null
                        && application.getApplicationMetadata() != null
                        && application.getApplicationMetadata().getConfigList() != null) {
                    for (Config config : application.getApplicationMetadata().getConfigList()) {
                        if (config.getAssetRefList() != null) {
                            for (AssetRef assetRef : config.getAssetRefList()) {
                                // Only asset refs whose usage is exactly "image" (case-sensitive)
                                // become slides; the asset list is scanned by id for each such
                                // ref.
                                if (assetRef.getUsage().equals("image")) {
                                    for (Asset asset : application.getAssetList()) {
                                        if (assetRef.getId().equals(asset.getId())) {
                                            // Only the first source of a matching asset is used
                                            // for its slide URI.
                                            if (asset.getSourceList() != null && asset.getSourceList().get(0) != null) {
                                                System.out.println("image tuto : " + ((Source) asset.getSourceList().get(0)).getUri());
                                                Image image = new Image();
                                                image.uri = ((Source) asset.getSourceList().get(0)).getUri();
                                                mImages.add(image);
                                            }
                                        }
                                    }

                                }
                            }
                        }
                        if (config.getPropertySet() != null && config.getPropertySet().getList() != null) {
                            for (Property property : config.getPropertySet().getList()) {
                                if (property.getName().equalsIgnoreCase("tuto_bg_color")) {
                                    // The value is parsed as a decimal int and used directly as a
                                    // packed ARGB colour; a value such as "#FFFFFF" would throw
                                    // NumberFormatException, which nothing here catches.
                                    layout_2.setBackgroundColor(Integer.parseInt(property.getProperty()));
                                }
                                if (property.getName().equalsIgnoreCase("tuto_legend_bg_color")) {
                                    mTextView.setBackgroundColor(Integer.parseInt(property.getProperty()));
                                }
                            }
                        }
                    }
                }
            }
        };
        dataPersistence.getApplicationById(AppId.getApplicationID(UserManualActivity.this), applicationPersistenceHandler);

        // Then instantiates ImagePagerAdapter, send it to the ViewPager.
        final List<Bitmap> bitmaps = new ArrayList<Bitmap>();
        // Iterates over the URIs gathered by the application handler, so that handler must have
        // filled mImages before this line runs.
        for (Image image : mImages) {
            Log.d(getClass().getSimpleName(), "image.uri " + image.uri);
            
                // Load the source of each image and decode its bitmap
                PersistenceHandler sourcePersistenceHandler = new PersistenceHandler() {
                    @Override
                    public void onSuccessLoadSource(SourceDB source) {
                        if (source != null) {
                            // The bitmap is decoded from the local file path stored for the
                            // source, not from the URI itself; a null source or a failed decode
                            // simply leaves that image out.
                            Bitmap bitmap = ImageFactory.createBitmapFromFilePath(UserManualActivity.this, source.getFilePath());
                            if (bitmap != null) {
                                bitmaps.add(bitmap);
                            }
                        }
                    }
                };
                dataPersistence.getSourceByUri(image.uri, sourcePersistenceHandler);
        }

        // Pages follow the order in which the source handlers added bitmaps, and skipped images
        // mean there can be fewer pages than entries in mImages.
        viewPager.setAdapter(new ImagePagerAdapter(bitmaps));

        Log.d(getClass().getSimpleName(), "images.size() " + mImages.size());
        // With zero or one image there is nothing to page through, so the dots are hidden but
        // still keep their layout space.
        if (mImages.size() <= 1) {
            circleIndicator.setVisibility(View.INVISIBLE);
        }

        circleIndicator.setViewPager(viewPager);
        // onPageSelected does not fire for the page shown first, so slide 0's legend is set by
        // hand once the pager has been posted to the UI thread.
        viewPager.post(() -> onPageChangeListener.onPageSelected(0));
    }
}
