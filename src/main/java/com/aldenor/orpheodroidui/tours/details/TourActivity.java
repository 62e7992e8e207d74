/*
 * Builds the tour details screen on top of BaseTourActivity. onCreate can put the action bar in
 * overlay mode and recolor it. initActivity then fills in the title, the duration or distance, the
 * state button colors and the image gallery from theme and tour properties. Gallery images come
 * from mImages, whose uris are swapped for local file paths through dataPersistence before they
 * reach the adapter. Each page change goes to onPageSelected, which shows that image's
 * description. The gallery and overlay heights are set once after the first layout pass, as
 * fractions of the root view size.
 */
package com.aldenor.orpheodroidui.tours.details;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.viewpager2.widget.ViewPager2;

import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager;
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidcontroller.managers.translation.TranslationManager;
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler;
import com.aldenor.orpheodroidmodel.SourceDB;
import com.aldenor.orpheodroidmodel.tourml.extended.Application;
import com.aldenor.orpheodroidui.FontSize;
import com.aldenor.orpheodroidui.BrateriaTextView;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.presenters.AssetPresenter;
import com.aldenor.orpheodroidui.scenarios.ScenarioManager;
import com.aldenor.orpheodroidutils.ResourceUtils;
import com.aldenor.orpheodroidutils.StringFormat;
import com.aldenor.orpheodroidutils.slideshow.Image;
import com.aldenor.orpheodroidutils.ui.DispatchScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Default Tour Activity implementation.
 * display a gallery of images showed if there is some images in the tour and a title
 */
public class TourActivity extends BaseTourActivity {

    /**
     * Share of the root view height given to both the gallery pager and its overlay; a 2000 px
     * root gives 1200 px. It is static and not final, so a change applies to every instance.
     */
    protected static float GALLERY_HEIGHT_PERCENTAGE = 0.6f;
    /**
     * Share of the root view width used as the state text's maximum width; a 1080 px root caps it
     * at 756 px.
     */
    protected static float BUTTON_STATE_MAX_WIDTH_PERCENTAGE = 0.7f;

    /**
     * Theme flag; when set, the action bar overlays the content with a transparent background and
     * initActivity pads navigationView down by navBarHeight.
     */
    private static final String THEME_TRANSPARENT_NAVBAR = "theme_tour_transparent_navbar";
    /**
     * Theme color key for the action bar foreground in transparent mode; it wins over
     * theme_nav_bar_text_color and the title_text resource.
     */
    private static final String THEME_TRANSPARENT_NAVBAR_FG_COLOR = "theme_tour_transparent_navbar_txt_color";

    /**
     * These views are looked up in initActivity and are null before it runs.
     */
    protected ViewGroup rootView;
    protected ViewPager2 galleryViewPager;
    protected ViewGroup galleryOverlay;
    protected BrateriaTextView txtDescription;

    /**
     * Created only when the tour has images; otherwise it stays null.
     */
    protected TourGalleryAdapter galleryAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Need to request feature before to call super.onCreate () to avoid issue
        boolean hasTransparentNavbar = ThemeManager.getInstance().isProperty(THEME_TRANSPARENT_NAVBAR);
        // Overlay mode lets the content draw under the action bar, which the padding in
        // initActivity compensates for.
        if (hasTransparentNavbar)
            supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);
        if (hasTransparentNavbar) {
            actionBar.setTransparentBackground();
            int fgColor = getResources().getColor(R.color.title_text);
            // Foreground color precedence: the title_text resource, then theme_nav_bar_text_color
            // if set, then the transparent navbar color key, with the previous value as getColor's
            // fallback.
            if (ThemeManager.getInstance().getProperty("theme_nav_bar_text_color") != null)
                fgColor = ThemeManager.getInstance().getProperty("theme_nav_bar_text_color");
            fgColor = ThemeManager.getInstance().getColor(THEME_TRANSPARENT_NAVBAR_FG_COLOR, fgColor);
            actionBar.setForegroundColor(fgColor);
        }
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_tour);
    }

    @Override
    protected void initActivity(Application tourML, Bundle savedInstanceState) {
        super.initActivity(tourML, savedInstanceState);

        if (ThemeManager.getInstance().isProperty(THEME_TRANSPARENT_NAVBAR)) {
            // Keep the content below the transparent navigation bar
            int navBarHeight = getResources().getDimensionPixelSize(R.dimen.navBarHeight);
            navigationView.setPadding(0, navBarHeight, 0, 0);
        }

        String logoUri = ThemeManager.getInstance().getAssetUri("theme_actionbar_logo");
        // A theme logo replaces the text title with an image; without one, the translated
        // title_tour text is shown.
        if (!TextUtils.isEmpty(logoUri)) {
            actionBar.setTitle("");
            AssetPresenter.INSTANCE.loadBitmapInto(dataPersistence, logoUri, actionBar.getTitleImageView());
        } else
            actionBar.setTitle(TranslationManager.getInstance().getTranslationForDefaultLocale(this, "title_tour"));

        // Turns off the inherited circle progress flag for this screen.
        enableCircleProgress = false;

        rootView = findViewById(R.id.tour_view_container);
        galleryViewPager = findViewById(R.id.tour_gallery_viewpager);
        galleryOverlay = findViewById(R.id.tour_layout_gallery_overlay);

        // hook up the description
        txtDescription = findViewById(R.id.tour_txt_description);
        txtDescription.setTextSize(FontSize.caption);

        TextView label = findViewById(R.id.tour_item_action_restart_label);
        label.setText(TranslationManager.getInstance().getTranslationForDefaultLocale(this, "restart_button"));

        findViewById(R.id.tour_item_action_restart).setOnClickListener(view -> ScenarioManager.confirmRestartTour(TourActivity.this, mTour));

        DispatchScrollView scrollView = findViewById(R.id.tour_scroll_view);
        // Makes the gallery pager the view the scroll view dispatches touch events to, so swipes
        // over the gallery can reach it.
        scrollView.setViewToDispatchTouchEvent(galleryViewPager);

        final BrateriaTextView txtTitle = findViewById(R.id.tour_txt_title);
        txtTitle.setTextSize(FontSize.H6);
        txtTitle.setText(mTourRef.getTitle());

        String strDurationMinutes = TourMLManager.getInstance().getProperty(mTourRef, "tour_duration");
        // Duration takes precedence, and distance is used only when tour_duration is null or
        // empty. A non-numeric duration is silently formatted as 0 minutes; "90" is passed as 90
        // with the translated minute and hour units.
        if (strDurationMinutes != null && !strDurationMinutes.isEmpty()) {
            int durationMinutes = 0;
            try {
                durationMinutes = Integer.parseInt(strDurationMinutes);
            } catch (NumberFormatException e) {
            }
            String minuteString = TranslationManager.getInstance().getTranslationForDefaultLocale(this, "unit_time_min");
            String hourString = TranslationManager.getInstance().getTranslationForDefaultLocale(this, "unit_time_hour");
            // add the duration
            String strDuration = StringFormat.getDurationString(durationMinutes, minuteString, hourString);
            txtDuration.setText(strDuration);

        } else {
            String strDistance = TourMLManager.getInstance().getProperty(mTourRef, "tour_distance");
            if (strDistance != null && !strDistance.isEmpty()) {
                // The distance string is shown as given with " km" appended, so "4.5" becomes "4.5
                // km".
                txtDuration.setText(String.format("%s km", strDistance));
            }
        }

        View durationSeparator = findViewById(R.id.tour_duration_separator);

        // When neither property produced text, the separator next to the duration is hidden.
        if (txtDuration.getText().length() == 0) {
            durationSeparator.setVisibility(View.GONE);
        }

        // hook up the state bloc
        Integer c = TourMLManager.getInstance().getColorProperty(mTourRef,
                "tour_color");
        // Falls back to the tour_state_bg resource when the tour has no tour_color property.
        if (c == null)
            c = getResources().getColor(R.color.tour_state_bg);

        Drawable bg = blocStateLayout.getBackground();
        // Only a GradientDrawable background is tinted. On Lollipop and later it gets a selectable
        // ColorStateList built from c, so pressed states change color; older versions get a flat
        // color.
        if (bg instanceof GradientDrawable) {
            GradientDrawable shape = (GradientDrawable) bg;
            ColorStateList colorStateList = ResourceUtils.getSelectableColorStateList(c);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                shape.setColor(colorStateList);
            else
                shape.setColor(c);
        }

        BrateriaTextView tourDescription = findViewById(R.id.tour_description);
        // One background color is shared by the root view, the description and the title card.
        int bgc = ThemeManager.getInstance().getColor("theme_tour_details_bg_color", getResources().getColor(R.color.tour_bg));
        rootView.setBackgroundColor(bgc);
        tourDescription.setBackgroundColor(bgc);

        CardView tourCard = findViewById(R.id.tour_card_title);
        tourCard.setCardBackgroundColor(bgc);

        // The state foreground color also tints the state icon and the circle progress text, and
        // becomes the tour progress color.
        int txtState = ThemeManager.getInstance().getColor("theme_tour_state_btn_fg_color",
                getResources().getColor(R.color.tour_state_image_bg));
        this.txtState.setTextColor(txtState);
        stateImage.setColorFilter(txtState);
        circleProgress.setTextColor(txtState);
        tourProgressColor = txtState;

        // The gallery is set up before the sizing and the first description, so onPageSelected(0)
        // can show the first image's description without waiting for a page callback.
        initGalleryView();

        updateViewsSize();
        onPageSelected(0);

        int txtColor = ThemeManager.getInstance().getColor("theme_tour_text_color", Color.BLACK);
        txtDuration.setTextColor(txtColor);
        txtTitle.setTextColor(txtColor);
        durationSeparator.setBackgroundColor(txtColor);
        tourDescription.setTextColor(txtColor);

        this.txtState.setTextSize(FontSize.body1);
        txtDuration.setTextSize(FontSize.H6);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The restart action is visible only when ScenarioManager reports chaining for the tour
        // and the tour has been started. It is checked in onStart, so it updates each time the
        // screen becomes visible.
        boolean showRestart = false;
        if (ScenarioManager.hasChaining(mTour)) {
            showRestart = ScenarioManager.isTourStarted(this, mTour.getId());
        }
        findViewById(R.id.tour_item_action_restart).setVisibility(showRestart ? View.VISIBLE : View.GONE);
    }

    private void initGalleryView() {
        // With no images, no adapter is attached and the pager stays empty.
        if (mImages == null || mImages.isEmpty())
            return;

        // The adapter starts with an empty list, so no page is shown until the image paths are
        // resolved.
        galleryAdapter = new TourGalleryAdapter(new ArrayList<>());
        galleryViewPager.setAdapter(galleryAdapter);
        // Forwards to the activity's own onPageSelected, which has the same name.
        galleryViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                TourActivity.this.onPageSelected(position);
            }
        });

        // The uris array follows the order of mImages.
        String[] uris = new String[mImages.size()];
        for (int i = 0; i < mImages.size(); i++) {
            uris[i] = mImages.get(i).uri;
        }

        // Resolve the image uris to local file paths before showing them
        dataPersistence.getSourcesByUris(new PersistenceHandler() {
            @Override
            public void onSuccessLoadSources(List<SourceDB> sourceDBs) {
                // Matching is by substring: any image uri containing a source's file name is
                // rewritten to that source's file path. A uri ending in "/media/a.jpg" with file
                // name "a.jpg" becomes the stored path. Uris with no match keep their value, and
                // the Image objects in mImages are changed in place.
                for (SourceDB sourceDB : sourceDBs) {
                    for (Image image : mImages) {
                        if (image.uri.lastIndexOf(sourceDB.getFileName()) != -1)
                            image.uri = sourceDB.getFilePath();
                    }
                }
                onGalleryDataLoaded();
            }
        }, uris);
    }

    private void onGalleryDataLoaded() {
        // The adapter receives mImages itself, so the activity and the adapter share one list.
        galleryAdapter.setImages(mImages);
    }

    protected void updateViewsSize() {
        // The sizes depend on the root view's measured width and height, which are only known
        // after layout, so the work waits for the first global layout.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first so it runs once; the setLayoutParams calls
                // below trigger another layout pass that would otherwise call it again.
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                int galleryHeight = (int) (rootView.getHeight() * GALLERY_HEIGHT_PERCENTAGE);

                ViewGroup.LayoutParams params = galleryViewPager.getLayoutParams();
                params.height = galleryHeight;
                galleryViewPager.setLayoutParams(params);

                params = galleryOverlay.getLayoutParams();
                params.height = galleryHeight;
                galleryOverlay.setLayoutParams(params);

                int stateMaxWidth = (int) (rootView.getWidth() * BUTTON_STATE_MAX_WIDTH_PERCENTAGE);
                txtState.setMaxWidth(stateMaxWidth);
            }
        });
    }


    /**
     * Update the description of the pager
     *
     * @param position position of the item
     */
    public void onPageSelected(int position) {
        // Positions past the end of the list are ignored, such as position 0 when the list is
        // empty.
        if (position >= mImages.size()) {
            return;
        }
        Image img = mImages.get(position);
        // An image without a description hides the description view.
        if (img.description == null || img.description.isEmpty()) {
            txtDescription.setVisibility(View.GONE);
            return;
        }
        // change the description and show it. Drop <p> and replace </p> with <br/> for better format on the TextView
        img.description = img.description.replace("<p>", "");
        img.description = img.description.replace("</p>", "<br/>");
        txtDescription.setText(Html.fromHtml(img.description));
        txtDescription.setVisibility(View.VISIBLE);
    }
}
