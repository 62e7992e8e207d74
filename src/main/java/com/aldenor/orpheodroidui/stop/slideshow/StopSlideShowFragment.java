/*
 * Shows a stop's images as a swipeable pager, with a sliding description panel, optional indicator
 * bubbles, arrows, a skip button and an instruction image. onCreate reads the launch arguments,
 * onCreateView binds the views, and onViewCreated sets up theme, options and an empty adapter
 * through loadData, wires the listeners, then starts the asset download. Each downloaded image
 * asset is decoded into a bitmap and stored on the matching entry of the shared images list. After
 * each one, initSlideShow rebuilds the pager on the UI thread. Page changes update the
 * description, the arrow states and the zoom, and onDestroy recycles the decoded bitmaps.
 */
package com.aldenor.orpheodroidui.stop.slideshow;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.aldenor.orpheodroidcontroller.download.bg.DownloadAsset;
import com.aldenor.orpheodroidcontroller.download.bg.DownloadAssetHandler;
import com.aldenor.orpheodroidcontroller.download.bg.DownloadManager;
import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager;
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler;
import com.aldenor.orpheodroidmodel.SourceDB;
import com.aldenor.orpheodroidmodel.tourml.Property;
import com.aldenor.orpheodroidmodel.tourml.Source;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidui.FontSize;
import com.aldenor.orpheodroidui.BrateriaTextView;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.presenters.AssetPresenter;
import com.aldenor.orpheodroidui.stop.StopFactory;
import com.aldenor.orpheodroidui.stop.StopGalleryFragment;
import com.aldenor.orpheodroidui.stop.quizz.code.ColorUtils;
import com.aldenor.orpheodroidutils.ImageFactory;
import com.aldenor.orpheodroidutils.slideshow.Image;
import com.aldenor.orpheodroidutils.slideshow.ImagePagerAdapter;
import com.aldenor.orpheodroidutils.slideshow.ImageViewPager;
import com.sothree.slidinguppanel.ScrollableViewHelper;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StopSlideShowFragment extends StopGalleryFragment implements SlidingUpPanelLayout.PanelSlideListener {

    /**
     * Used only to trace page selections.
     */
    private final Logger LOG = LoggerFactory.getLogger(StopSlideShowFragment.class);

    /*
     * Properties
     */
    protected boolean shouldLockLegend = false;
    /**
     * Stop property; when true the legend is locked: the panel is forced collapsed and taps on a
     * slide no longer toggle it.
     */
    private static final String PROPERTY_GALLERY_LOCK_LEGEND = "gallery_lock_legend";
    /**
     * Stop property that hides the instruction image even when the one-item rule in
     * shouldDisplaySlideInstructionImage would show it.
     */
    private static final String PROPERTY_DISABLE_INSTRUCTION_IMAGE = "gallery_disable_slide_instruction_image";

    /*
     * Extras
     */
    public static final String EXTRA_POSITION = "position";
    /**
     * Argument key; when present, its value takes precedence over every stop property in the
     * scaling choice made by loadData.
     */
    public static final String EXTRA_OVERRIDE_IMAGE_SCALING_TYPE = "EXTRA_OVERRIDE_IMAGE_SCALING_TYPE";

    /*
     * UI
     */
    private ImageView mBackground;
    private ImageViewPager mViewPager;
    private CircleIndicator mIndicator;
    private Button btnSkip;
    private ViewGroup layoutSkipContainer;
    private ImageView imgInstructionSlideWithin;
    /*
     * Options
     */
    protected boolean displayBubbles = true;
    /**
     * Both defaults are overwritten in loadData, first by the theme and then by the stop's own
     * properties.
     */
    protected boolean displayArrows = false;

    /*
     * Modules
     */
    protected int startPosition = 0;
    /**
     * Stays null unless the launch arguments supply it.
     */
    protected String overrideImageScalingType;

    private ImageView arrowLeft;
    private ImageView arrowRight;

    /**
     * Created empty in loadData and filled with bitmaps by each initSlideShow call.
     */
    ImagePagerAdapter imagePagerAdapter;
    /**
     * initSlideShow runs once per downloaded image, so this flag limits the jump to startPosition
     * to the first run after loadData; without it every finished download would pull the user back
     * to the start page.
     */
    private boolean startPositionApplied = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them the pager starts at page 0 and the scaling falls
        // back to the stop properties.
        if (getArguments() != null) {
            overrideImageScalingType = getArguments().getString(EXTRA_OVERRIDE_IMAGE_SCALING_TYPE);
            startPosition = getArguments().getInt(EXTRA_POSITION, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        final View view = inflater.inflate(R.layout.stop_slideshow, container, false);

        mBackground = (ImageView) view.findViewById(R.id.stop_slideshow_background_imageview);
        mViewPager  = (ImageViewPager) view.findViewById(R.id.stop_slideshow_viewpager);
        mIndicator  = (CircleIndicator) view.findViewById(R.id.stop_slideshow_indicator);

        // These panel fields are not declared here, so they are inherited and shared with the
        // superclass's panel handling, including updateSlidingUpPanelState.
        slidingContentDescription = (BrateriaTextView) view.findViewById(R.id.stop_slideshow_sliding_content_textview);
        slidingContentDescription.setTextSize(FontSize.subtitle1);
        slidingUpPanelLayout = (SlidingUpPanelLayout) view.findViewById(R.id.stop_slideshow_sliding_panel);
        slidingContent = (RelativeLayout) view.findViewById(R.id.stop_slideshow_sliding_content);
        slidingContentImage = (ImageView) view.findViewById(R.id.stop_slideshow_sliding_content_image);
        slidingContentScrollView = (ScrollView) view.findViewById(R.id.stop_slideshow_sliding_content_scroll_view);

        arrowLeft = (ImageView) view.findViewById(R.id.stop_slideshow_arrow_left);
        arrowRight = (ImageView) view.findViewById(R.id.stop_slideshow_arrow_right);

        btnSkip = (Button) view.findViewById(R.id.stop_slideshow_btn_skip);
        layoutSkipContainer = (ViewGroup) view.findViewById(R.id.stop_slideshow_container_skip);

        imgInstructionSlideWithin = (ImageView) view.findViewById(R.id.stop_slideshow_img_instruction_slide_within);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Read before any panel or slide handler runs, since both updateSlidingUpPanelState and
        // onSlideClicked depend on it.
        shouldLockLegend = TourMLManager.getInstance().isProperty(mStop, StopSlideShowFragment.PROPERTY_GALLERY_LOCK_LEGEND);

        loadData();

        // Overlayed makes the panel draw over the pager instead of shrinking it; registering the
        // scroll view lets dragging inside the text scroll it rather than move the panel.
        slidingUpPanelLayout.setOverlayed(true);
        slidingUpPanelLayout.setScrollableView(slidingContentScrollView);
        slidingUpPanelLayout.setScrollableViewHelper(new ScrollableViewHelper());
        slidingUpPanelLayout.addPanelSlideListener(this);

        arrowLeft.setOnClickListener(v -> {
            // ViewPager clamps the index to the valid range, so pressing left on the first page
            // stays put; onSlideChanged also disables the arrow there.
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);

        });

        arrowRight.setOnClickListener(v -> {
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
        });

        // Only page selection matters here; scroll progress and state are ignored.
        ViewPager.OnPageChangeListener listennn = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position) {
                LOG.debug("onPageSelected position " + position);
                onSlideChanged(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) { }
        };

        mViewPager.addOnPageChangeListener(listennn);

        // ViewPager does not report the initial page as selected, so page 0 is set up by hand
        // before any bitmap has arrived.
        onSlideChanged(0);

        // The skip button appears only when the stop enables it; its colors come from the theme,
        // defaulting to black with white text, and its label comes from the stop.
        if (TourMLManager.getInstance().isProperty(mStop,"gallery_display_skip_button")) {
            ColorUtils.setBackgroundColor(btnSkip, ThemeManager.getInstance().getColor("theme_gallery_skip_btn_color", Color.BLACK));
            btnSkip.setTextColor(ThemeManager.getInstance().getColor("theme_gallery_skip_btn_txt_color", Color.WHITE));
            btnSkip.setText(TourMLManager.getInstance().getProperty(mStop,"gallery_skip_button_text"));
            btnSkip.setOnClickListener(v -> onSkipClicked());
        } else {
            btnSkip.setVisibility(View.GONE);
        }

        // Started last so that the adapter and listeners exist before any download callback can
        // call initSlideShow.
        downloadStopSlideShowAssets();
    }

    @Override
    public void clear() { }

    @Override
    public void pause() { }


    @Override
    public void onResume() {
        super.onResume();

        Bundle bundle = new Bundle();
        // Logs a screen-view event on every resume, not only on the first display.
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, getResources().getString(R.string.analytics_screen_poi_slideshow));
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, this.getClass().getSimpleName());
        FirebaseAnalytics.getInstance(getContext()).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);

    }

    @Override
    public void resume() {}

    @Override
    public void refresh() {}

    @Override
    public int preferredScreenOrientation() {
        // Follows the device sensor while respecting the user's rotation lock.
        return ActivityInfo.SCREEN_ORIENTATION_FULL_USER;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // images stays null if the view was never created; otherwise each decoded bitmap is
        // recycled to free its pixel memory at once.
        if (images != null) {
            for (Image item : images) {
                if (item.bitmap != null)
                    item.bitmap.recycle();
            }
        }
    }
    /**** Sliding ****/

    @Override
    public void onPanelSlide(View panel, float slideOffset) { }

    /**
     * The state is read from the layout rather than from newState; the arrow icon flips when
     * expanded, and collapsing scrolls the text back to the top so the next expansion starts at
     * the beginning. Other states leave both unchanged.
     */
    @Override
    public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
        // Update image state
        if (slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED)
            slidingContentImage.setRotation(180);
        else if (slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            slidingContentImage.setRotation(0);
            slidingContentScrollView.scrollTo(0, 0);
        }
    }

    @Override
    protected void updateSlidingUpPanelState(@Nullable SlidingUpPanelLayout.PanelState newState, boolean showButtonMore) {
        // With a locked legend, the collapsed height is set to the description's current measured
        // height so the whole text shows without expanding, and the "more" button is hidden;
        // before layout that height is 0.
        if (shouldLockLegend) {
            // Temporary force height
            slidingUpPanelLayout.setPanelHeight(slidingContentDescription.getHeight());
            super.updateSlidingUpPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED, false);
        } else
            super.updateSlidingUpPanelState(newState, showButtonMore);
    }

    /**** Logic ****/

    /**
     * Load back, description and init view pager
     */
    protected void loadData() {
        // Background
        String bgImageUrl = ThemeManager.getInstance().getAssetUri("theme_player_slideshow_bg_image");
        // The slideshow-specific background is preferred, and the generic gallery background is
        // the fallback.
        if (bgImageUrl == null) // Try fallback with theme_gallery_bg_image
            bgImageUrl = ThemeManager.getInstance().getAssetUri("theme_gallery_bg_image");
        // Without persistence no image is loaded, but the background color below is still applied.
        if (bgImageUrl != null && dataPersistence != null) {
            AssetPresenter.INSTANCE.loadBitmapInto(dataPersistence, bgImageUrl, mBackground);
        }

        // The theme property is expected to hold an Integer color; when it is null, the layout's
        // own backgrounds stay.
        Integer bgColorInteger = (Integer) ThemeManager.getInstance().getProperty("theme_gallery_image_description_bg_color");
        if (bgColorInteger != null) {
            slidingContent.setBackgroundColor(bgColorInteger);
            layoutSkipContainer.setBackgroundColor(bgColorInteger);
        }

        // A transparent default lets the background image show when the theme sets no color.
        mBackground.setBackgroundColor(ThemeManager.getInstance().getColor("theme_gallery_bg_color", Color.TRANSPARENT));

        if (ThemeManager.getInstance().getProperty("theme_gallery_image_description_text_color") != null) {
            slidingContentDescription.setTextColor((int) ThemeManager.getInstance().getProperty("theme_gallery_image_description_text_color"));
            slidingContentImage.setColorFilter((int) ThemeManager.getInstance().getProperty("theme_gallery_image_description_text_color"));
        }

        // Bubbles options
        displayBubbles = (boolean) ThemeManager.getInstance().isProperty("gallery_display_bubbles");
        // Stop properties override the theme by case-insensitive name; Boolean.parseBoolean turns
        // anything but "true" into false, so a theme value of true with a stop value of "yes" ends
        // up false.
        displayArrows = (boolean) ThemeManager.getInstance().isProperty("gallery_display_arrows");

        if (mStop != null) {
            if (mStop.getPropertySet() != null && mStop.getPropertySet().getList() != null) {
                for (Property property : mStop.getPropertySet().getList()) {
                    if (property.getName().equalsIgnoreCase("gallery_display_bubbles"))
                        displayBubbles = Boolean.parseBoolean(property.getProperty());
                    else if (property.getName().equalsIgnoreCase("gallery_display_arrows"))
                        displayArrows = Boolean.parseBoolean(property.getProperty());
                }
            }
        }

        // The Image entries start without bitmaps; downloadStopSlideShowAssets fills them in
        // later.
        images = TourMLManager.getInstance().getImages(mTour, mStop);

        // Starts with no bitmaps, and a tap on any slide goes to onSlideClicked.
        imagePagerAdapter = new ImagePagerAdapter(new ArrayList<>(), v -> onSlideClicked());

        // Precedence is the argument, then the stop's scaling type, then "crop" when the
        // fullscreen property is true, and otherwise "fit".
        String strImageScalingType = overrideImageScalingType;
        if (strImageScalingType == null) {
            if (TourMLManager.getInstance().getProperty(mStop, "gallery_image_scaling_type") != null)
                strImageScalingType = TourMLManager.getInstance().getProperty(mStop, "gallery_image_scaling_type");
            else if (TourMLManager.getInstance().getProperty(mStop, "gallery_display_image_fullscreen") != null && TourMLManager.getInstance().isProperty(mStop, "gallery_display_image_fullscreen"))
                strImageScalingType = "crop";
            else
                strImageScalingType = "fit";
        }
        imagePagerAdapter.setImageScalingType(strImageScalingType);

        mViewPager.setAdapter(imagePagerAdapter);
        // A new adapter was just set, so the next initSlideShow must apply startPosition again.
        startPositionApplied = false;
    }

    protected void downloadStopSlideShowAssets() {
        // The handler is called for each downloaded asset of the stop.
        DownloadManager.getInstance().downloadStopAssets(getContext(), mTour, mStop, dataPersistence, new DownloadAssetHandler() {
            @Override
            public void onDownloadedAsset(final DownloadAsset downloadAsset) {
                // Only assets used as images matter to the pager; others are ignored.
                if (!downloadAsset.getAssetRef().getUsage().equals("image")) return;

                // The first source's URI is used to find the locally stored file for the asset.
                if (downloadAsset.getAsset().getSourceList() != null && downloadAsset.getAsset().getSourceList().get(0) != null) {
                    dataPersistence.getSourceByUri(((Source) downloadAsset.getAsset().getSourceList().get(0)).getUri(), new PersistenceHandler() {
                        @Override
                        public void onSuccessLoadSource(SourceDB source) {
                            // The fragment may be detached by the time persistence answers; then
                            // the result is dropped.
                            final Activity activity = getActivity();
                            if (source == null || activity == null) return;

                            // The bitmap goes to every Image whose id matches the asset id; if
                            // decoding returns null, the slide stays blank and no rebuild happens.
                            Bitmap bitmap = ImageFactory.createBitmapFromFilePath(activity, source.getFilePath());
                            if (bitmap != null) {
                                for (Image image : images)
                                    if (image.id.equals(downloadAsset.getAsset().getId()))
                                        image.bitmap = bitmap;

                                // initSlideShow touches views, so it runs on the UI thread; with
                                // three images it runs three times, and only the first run applies
                                // startPosition.
                                activity.runOnUiThread(StopSlideShowFragment.this::initSlideShow);
                            }
                        }
                    });
                }
            }

            @Override
            public void onStartDownload() { }
        });
    }

    /**
     * Init the view pager with images
     */
    protected void initSlideShow() {
        // Null bitmaps for images not yet downloaded are kept, so the pager positions stay aligned
        // with the images list.
        List<Bitmap> imgs = new ArrayList<>();

        for (Image image : images) {
            imgs.add(image.bitmap);
        }

        imagePagerAdapter.setBitmaps(imgs);
        imagePagerAdapter.notifyDataSetChanged();

        // Bubbles need more than one image and the option enabled; INVISIBLE keeps their layout
        // space.
        if (images.size() > 1 && displayBubbles)
            mIndicator.setViewPager(mViewPager);
        else
            mIndicator.setVisibility(View.INVISIBLE);

        // Arrows follow the same rule: more than one image and the option enabled.
        if (images.size() > 1 && displayArrows) {
            arrowLeft.setVisibility(View.VISIBLE);
            arrowRight.setVisibility(View.VISIBLE);
        } else {
            arrowLeft.setVisibility(View.INVISIBLE);
            arrowRight.setVisibility(View.INVISIBLE);
        }

        // Applied here rather than in loadData because the pager has pages to move to only once
        // the adapter holds bitmaps.
        if (!startPositionApplied) {
            mViewPager.setCurrentItem(startPosition);
            startPositionApplied = true;
        }

        // Re-evaluated on each rebuild.
        if (shouldDisplaySlideInstructionImage())
            imgInstructionSlideWithin.setVisibility(View.VISIBLE);
        else
            imgInstructionSlideWithin.setVisibility(View.GONE);
    }

    /**
     * Called on each page selection and once for page 0 from onViewCreated.
     */
    protected void onSlideChanged(int pos) {
        updateDescription(pos);

        if (arrowLeft != null && arrowRight != null) {
            // With four images, position 3 disables only the right arrow; with a single image both
            // arrows are disabled.
            arrowLeft.setEnabled(pos != 0);
            arrowRight.setEnabled(pos != images.size() - 1);
        }

        if (imagePagerAdapter != null) {
            // Resets the zoom on the newly selected page.
            imagePagerAdapter.resetScaleImage(pos);
        }
    }

    /**
     * Called when a slide is clicked
     */
    protected void onSlideClicked() {
        // A locked legend ignores slide taps, so it stays shown.
        if (shouldLockLegend)
            return;
        // Each tap shows or hides the description; INVISIBLE keeps its layout space so the pager
        // does not shift.
        if (slidingContent.getVisibility() == View.INVISIBLE)
            slidingContent.setVisibility(View.VISIBLE);
        else
            slidingContent.setVisibility(View.INVISIBLE);
    }

    /**
     * Called when a skip is clicked
     */
    protected void onSkipClicked() {
        Stop stop = null;

        // An optional stop id to open on skip; if it is missing or matches no stop, the skip only
        // finishes this activity.
        String stopClose = TourMLManager.getInstance().getProperty(mStop, "gallery_open_poi_on_close");
        if(stopClose != null)
            stop = TourMLManager.getInstance().getStopById(mTour, stopClose);

        // The next stop is started before this activity finishes.
        if(stop != null && getActivity() != null)
            startActivity(StopFactory.stopActivityIntent(getActivity(), stop));

        finishActivity();
    }

    protected boolean shouldDisplaySlideInstructionImage() {
        // Example: with one image, the resource flag true and the property unset, the image is
        // shown; with two images it is hidden regardless of the other settings.
        boolean containsOneItem = images.size() == 1;
        boolean displayWhenOneItem = getResources().getBoolean(R.bool.gallery_display_instruction_when_one_item);
        boolean disabled = TourMLManager.getInstance().isProperty(mStop, PROPERTY_DISABLE_INSTRUCTION_IMAGE);
        return containsOneItem && displayWhenOneItem && !disabled;
    }

}
