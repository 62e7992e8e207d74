package com.aldenor.orpheodroidui.stop.card;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager;
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence;
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler;
import com.aldenor.orpheodroidmodel.SourceDB;
import com.aldenor.orpheodroidmodel.tourml.Asset;
import com.aldenor.orpheodroidmodel.tourml.Property;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidui.FontSize;
import com.aldenor.orpheodroidui.BrateriaApplication;
import com.aldenor.orpheodroidui.BrateriaTextView;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.presenters.AssetPresenter;
import com.aldenor.orpheodroidui.stop.StopFactory;
import com.aldenor.orpheodroidui.stop.StopLauncher;
import com.aldenor.orpheodroidui.stop.audio.StopAudioComponent;
import com.aldenor.orpheodroidui.stop.audio.StopAudioFragment;
import com.aldenor.orpheodroidui.stop.list.ListThumbnailFormat;
import com.aldenor.orpheodroidui.stop.list.viewholder.BaseItemViewHolder;
import com.aldenor.orpheodroidutils.StringFormat;
import com.aldenor.orpheodroidutils.slideshow.Image;
import com.aldenor.orpheodroidutils.slideshow.ImagePagerAdapter;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * {@link StopAudioFragment} showing a stop as a card.
 *
 */
public class StopCardFragment extends StopAudioFragment {
    /**
     * The root view of this frament.
     */
    protected View rootView;
    /**
     * The main scrollview of this fragment.
     */
    protected ScrollView scrollView;
    /**
     * The video asset of this poi.
     */
    private Asset assetVideo;
    /**
     * True once the video thumbnail has been inserted as the first gallery page.
     */
    private boolean videoThumbShown;
    /**
     * The layout that contains image gallery and video controller.
     */
    protected RelativeLayout stopAudioLayout;
    /**
     * The background image of the gallery.
     */
    protected ImageView imgGalleryBackground;
    /**
     * The tour color (if defined), null otherwise.
     */
    protected Integer tourColor;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        // The base call must run first, because it creates mViewPager, mIndicator, the arrows and
        // mLayout, which are moved to this layout later.
        super.onCreateView(inflater, container, savedInstanceState);

        final View rootView = inflater.inflate(R.layout.stop_card, container, false);

        // The field holds the inner root layout, not the view returned to the framework. Gallery
        // sizing and the layout listeners measure this inner view.
        this.rootView = rootView.findViewById(R.id.stop_card_root_layout);
        this.scrollView = rootView.findViewById(R.id.stop_card_scrollview);

        return rootView;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        // tourColor has to be read before the list assets are built, because createList falls back
        // on it for the list item background.
        tourColor = TourMLManager.getInstance().getColorProperty(mTour, "tour_color");

        scrollView.setScrollbarFadingEnabled(false);

        final LinearLayout stopScrollLayout = rootView.findViewById(R.id.stop_card_scroll_layout);

        // the ViewPager is already inflated in super.onCreateView (add images to the adapter).
        // images has been setted in super.onViewCreated
        if (imagePagerAdapter == null) {
            // Falls back to an empty adapter so the code below can set its options without null
            // checks.
            imagePagerAdapter = new ImagePagerAdapter(new ArrayList<>());
        }

        // find M&M and apply it to adapter
        final String galleryImageScalingType = TourMLManager.getInstance().getProperty(mStop,
                                                                                       "gallery_image_scaling_type");
        // If gallery_display_image_fullscreen is "true" in any letter case, scaling is forced to
        // "crop" whatever gallery_image_scaling_type says. For example, "fit" together with "TRUE"
        // gives "crop".
        String fullScreenPref = TourMLManager.getInstance()
                                             .getProperty(mStop, "gallery_display_image_fullscreen");
        // override the scaling type with "crop" if gallery_display_image_fullscreen is "true"
        final String overrideImageScalingType =
                fullScreenPref != null && fullScreenPref.toLowerCase().equals("true") ? "crop" : null;
        final String imageScalingType =
                overrideImageScalingType == null ? galleryImageScalingType : overrideImageScalingType;
        // When neither property is set, the adapter keeps its current scaling type.
        if (imageScalingType != null) {
            imagePagerAdapter.setImageScalingType(imageScalingType);
        }
        imagePagerAdapter.setOnSingleFlingListener(null); // stop should not be able to handle flings

        // initialize gallery background image view
        imgGalleryBackground = new ImageView(rootView.getContext());
        imgGalleryBackground.setLayoutParams(
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        imgGalleryBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imgGalleryBackground.setBackgroundColor(
                ThemeManager.getInstance().getColor("theme_gallery_bg_color", Color.TRANSPARENT));
        String uriBlurTheme = ThemeManager.getInstance().getAssetUri("theme_player_slideshow_bg_image");
        if (uriBlurTheme == null) {
            uriBlurTheme = ThemeManager.getInstance().getAssetUri("theme_gallery_bg_image");
        }
        if (uriBlurTheme != null) {
            PersistenceHandler handlerImg = new PersistenceHandler() {
                @Override
                public void onSuccessLoadSource(final SourceDB source) {
                    // A source that cannot be found is ignored, and the background keeps its theme
                    // color.
                    if (source == null) {
                        return;
                    }
                    Picasso.get().load(new File(source.getFilePath())).into(imgGalleryBackground);
                }
            };
            dataPersistence.getSourceByUri(uriBlurTheme, handlerImg);
        }

        stopAudioLayout = rootView.findViewById(R.id.stop_card_stop_audio_layout);

        // reparenting: remove some views that are currently under stop_audio_layout
        mLayout.removeView(mViewPager);
        mLayout.removeView(mIndicator);
        mLayout.removeView(arrowLeft);
        mLayout.removeView(arrowRight);

        // insert gallery module into the new one
        stopAudioLayout.addView(imgGalleryBackground);
        // The order of addView sets the drawing order. The background is added first so it lies
        // under the pager, the indicator and the arrows. Each view was removed from mLayout above
        // first, because a view that still has a parent cannot be added to another.
        stopAudioLayout.addView(mViewPager);
        stopAudioLayout.addView(mIndicator);
        stopAudioLayout.addView(arrowLeft);
        stopAudioLayout.addView(arrowRight);
        switchImageRunning = true;

        // video module
        assetVideo = TourMLManager.getInstance().getAsset(mTour, mStop, "video_media");
        if (assetVideo != null) {
            // try to find video thumnail asset
            final Asset assetVideoThumb = TourMLManager.getInstance().getAsset(mTour, mStop, "video_thumbnail");

            // The thumbnail loads in a callback, so the gallery may gain its video page after this
            // method returns.
            if (assetVideoThumb != null && dataPersistence != null) {
                AssetPresenter.INSTANCE.loadBitmap(dataPersistence, rootView.getContext(), assetVideoThumb, bitmap -> {
                    if (bitmap == null) {
                        return;
                    }
                    // add-it to bitmap list to display it in gallery
                    List<Bitmap> newBmp = imagePagerAdapter.getBitmaps();
                    // The thumbnail goes in at index 0 of both the bitmap list and images, so page
                    // indices keep matching between the two lists. Later code treats page 0 as the
                    // video only when videoThumbShown is true.
                    newBmp.add(0, bitmap);
                    images.add(0, new Image()); // the gallery's pages and images stay in step
                    videoThumbShown = true;
                    imagePagerAdapter.setBitmaps(newBmp);
                    imagePagerAdapter.notifyDataSetChanged();
                    // Setting the adapter again rebuilds the pager pages with the new first page.
                    // The indicator is then bound again so its dots count the added page.
                    mViewPager.setAdapter(imagePagerAdapter);
                    mIndicator.setViewPager(mViewPager);

                    updateArrowsAndBubblesVisibility();
                });
            }
        }

        final RelativeLayout audioLayout = rootView.findViewById(R.id.stop_card_mediacontroller);
        final com.aldenor.orpheodroidui.stop.player.MediaController mediaController =
                stopAudioComponent.getMediaController();
        // Without a media controller, the audio area takes no space at all.
        if (mediaController != null) {
            mediaController.setAnchorView(audioLayout);
            mediaController.forceKeepDisplaying();
        } else {
            audioLayout.setVisibility(View.GONE);
        }

        int mediaCount = images.size();
        // A video counts as media even before or without its thumbnail, so a stop with 0 images
        // and a video gets a count of 1 and keeps the gallery visible.
        mediaCount = mediaCount + (assetVideo == null ? 0 : 1);
        stopAudioLayout.setVisibility(mediaCount > 0 ? View.VISIBLE : View.GONE);

        imagePagerAdapter.setOnClickListener(v -> {
            int index = mViewPager.getCurrentItem();
            // Page 0 opens the video only after its thumbnail was inserted. Without the thumbnail,
            // page 0 is the first gallery image and opens the slideshow.
            if (assetVideo != null && videoThumbShown && index == 0) {
                // video item is here !
                // switch to video if clicked
                Intent intent = StopFactory.stopActivityIntent(getActivity(), mStop, "Poi VIDEO");
                startActivity(intent);

            } else {
                // switch to gallery if clicked
                String override = "fit".equalsIgnoreCase(imagePagerAdapter.getImageScalingType()) ? "crop" : "fit";
                Intent intent = StopFactory.stopActivityIntent(getActivity(), mStop, "Poi SLIDESHOW");
                intent.putExtra("position", index);
                intent.putExtra("EXTRA_OVERRIDE_IMAGE_SCALING_TYPE", override);
                intent.putExtra("stack", true);
                // Audio keeps playing while the slideshow is open.
                intent.putExtra("EXTRA_STOP_PAUSE_AUDIO", false);
                startActivity(intent);
            }
        });

        // indicator
        if (mIndicator != null) {
            mIndicator.setBackgroundColor(Color.TRANSPARENT);
        }

        final Integer cartelTextColor =
                TourMLManager.getInstance().getColorProperty(mStop, "cartel_text_color");
        // Cartel text defaults to black when the stop defines no color.
        final int drawableColor = cartelTextColor != null ? cartelTextColor : Color.BLACK;

        // cartel properties
        final LinearLayout cartelLayout = rootView.findViewById(R.id.stop_card_cartel);
        final BrateriaTextView cartelTitle = rootView.findViewById(R.id.stop_card_cartel_title);
        final BrateriaTextView cartelAuthor = rootView.findViewById(R.id.stop_card_cartel_author);
        final BrateriaTextView cartelAuthorInfos = rootView.findViewById(R.id.stop_card_cartel_author_infos);
        final BrateriaTextView cartelDate = rootView.findViewById(R.id.stop_card_cartel_date);
        final BrateriaTextView cartelTechniques = rootView.findViewById(R.id.stop_card_cartel_techniques);
        final BrateriaTextView cartelDimensions = rootView.findViewById(R.id.stop_card_cartel_dimensions);
        final BrateriaTextView cartelCopyright = rootView.findViewById(R.id.stop_card_cartel_copyright);

        // apply color and size to cartel
        cartelTitle.setTextColor(drawableColor);
        cartelAuthor.setTextColor(drawableColor);
        cartelAuthorInfos.setTextColor(drawableColor);
        cartelDate.setTextColor(drawableColor);
        cartelTechniques.setTextColor(drawableColor);
        cartelDimensions.setTextColor(drawableColor);
        cartelCopyright.setTextColor(drawableColor);
        cartelTitle.setTextSize(FontSize.H6);
        cartelAuthor.setTextSize(FontSize.H6);
        cartelAuthorInfos.setTextSize(FontSize.H6);
        cartelDate.setTextSize(FontSize.H6);
        cartelTechniques.setTextSize(FontSize.subtitle1);
        cartelDimensions.setTextSize(FontSize.subtitle2);
        cartelCopyright.setTextSize(FontSize.caption);

        //Set separators color
        final RelativeLayout cartelSeparator = rootView.findViewById(R.id.stop_card_cartel_separator);
        final RelativeLayout descriptionSeparator = rootView.findViewById(R.id.stop_card_description_separator);
        final RelativeLayout audioTranscriptionSeparator = rootView.findViewById(R.id.stop_card_audio_transcription_separator);
        // Without a tour color, the separators keep their layout color.
        if (tourColor != null) {
            cartelSeparator.setBackgroundColor(tourColor);
            descriptionSeparator.setBackgroundColor(tourColor);
            audioTranscriptionSeparator.setBackgroundColor(tourColor);
        }

        // get strings and apply it to widgets
        updateTextViewProperty(cartelTitle, "cartel_title");
        updateTextViewProperty(cartelAuthor, "cartel_author");
        updateTextViewProperty(cartelAuthorInfos, "cartel_author_infos");
        updateTextViewProperty(cartelDate, "cartel_date");
        updateTextViewProperty(cartelTechniques, "cartel_techniques");
        updateTextViewProperty(cartelDimensions, "cartel_dimensions");
        updateTextViewProperty(cartelCopyright, "cartel_copyright");

        // change background of main layout
        final Integer poiBgColor = TourMLManager.getInstance().getColorProperty(mStop, "poi_bg_color");
        if (poiBgColor != null) {
            scrollView.setBackgroundColor(poiBgColor);
        }

        final WebView descriptionTv = rootView.findViewById(R.id.stop_card_description);
        final String body = TourMLManager.getInstance().getProperty(mStop, "html");
        if (body == null) {
            descriptionTv.setVisibility(View.GONE);
        } else {
            String text = StringFormat.embbedHTMLString(body, (int) FontSize.body1.getSize(),
                                           getResources().getDimensionPixelSize(R.dimen.webviewPadding),
                                           rootView.getContext());
            // In debug mode the whole description is replaced by the font size text.
            if (BrateriaApplication.isDebugModeEnabled) {
                text = FontSize.body1.toString(); // ---> CSS DEBUG
            }

            descriptionTv.getSettings().setBuiltInZoomControls(false);
            // A transparent background lets the scroll view's poi_bg_color show through.
            descriptionTv.setBackgroundColor(0x00000000);
            // The base URL lets relative references in the HTML resolve to the app's asset folder.
            descriptionTv.loadDataWithBaseURL("file:///android_asset/", text, "text/html", "utf-8", null);
        }

        final WebView audioTranscription = rootView.findViewById(R.id.stop_card_audio_transcription);
        final String textTranscription = stopAudioComponent.getDescription();
        // The transcription block is hidden when the theme shows a transcription button in the
        // media controller, or when there is no transcription text.
        if (ThemeManager.getInstance()
                        .isProperty("theme_card_display_audiotranscription_button_in_mediacontroller")
            || TextUtils.isEmpty(textTranscription)) {
            audioTranscription.setVisibility(View.GONE);
        } else {
            audioTranscription.getSettings().setBuiltInZoomControls(false);
            audioTranscription.setBackgroundColor(0x00000000);
            audioTranscription.loadDataWithBaseURL("file:///android_asset/", textTranscription, "text/html", "utf-8", null);
        }

        List<Asset> listAssets = TourMLManager.getInstance().getAssets(mTour, mStop, "list");
        for (int i = 0; i < listAssets.size(); i++) {
            View list = createList(listAssets.get(i), i);
            stopScrollLayout.addView(list);
        }

        // get property
        List<String> properties = Arrays.asList("cartel_title", "cartel_author", "cartel_author_infos", "cartel_date",
                                                "cartel_techniques", "cartel_dimensions", "cartel_copyright");
        // A null result means none of the cartel properties gave a value, and the whole cartel
        // block is hidden.
        final String cartelText = TourMLManager.getInstance().getProperty(mStop, properties);

        if (cartelText == null) {
            cartelLayout.setVisibility(View.GONE);
        }

        //The description separator is always hidden
        descriptionSeparator.setVisibility(View.GONE);

        //Special case : if there is no cartel and no description anyway, hide the first separator (cartel-description)
        if(cartelText == null || ((descriptionTv.getVisibility() == View.GONE) && (audioTranscription.getVisibility() == View.GONE)))
            cartelSeparator.setVisibility(View.GONE);

        //If there is no transcription or no description, hide the second separator (description-transcription)
        if(audioTranscription.getVisibility() == View.GONE || descriptionTv.getVisibility() == View.GONE)
            audioTranscriptionSeparator.setVisibility(View.GONE);

        // Menu plus init
        if (stopActivityListener != null && stopActivityListener.getBrateriaActionBar() != null) {
            // The extra menu is set up only when a listener and its action bar both exist.
            stopActivityListener.getBrateriaActionBar().initMenuPlus(TourMLManager.getInstance().getCurrentApplication(), mTour, mStop);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // update the gallery height once the layout is done, so that view sizes are known
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on the first layout pass, so the height is computed
                // once per resume, when view sizes are known.
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                updateGalleryHeight();
            }
        });

        //Send Analytics log
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, getResources().getString(R.string.analytics_screen_poi_card));
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, this.getClass().getSimpleName());
        FirebaseAnalytics.getInstance(getContext()).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // force fragment view to be updated after rotation
        final int oldH = rootView.getHeight();
        final int oldW = rootView.getWidth();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener unregisters only once both height and width differ from the values
                // taken before the change. Until then it stays attached and resizes the gallery on
                // every layout pass, including the pass that removes it.
                if (rootView.getHeight() != oldH && rootView.getWidth() != oldW) {
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                updateGalleryHeight();
            }
        });
    }

    @Override
    protected StopAudioComponent makeAudioComponentInstance(final IDataPersistence dataPersistence) {
        // Gives the card layout its own audio component in place of the base one.
        return new StopCardAudioComponent(dataPersistence);
    }

    /**
     * Get text from the m&m and apply it to uitextview.
     *
     * @param tv           the textview to update.
     * @param propertyName the name of the property to get.
     */
    private void updateTextViewProperty(TextView tv, String propertyName) {
        String value = TourMLManager.getInstance().getProperty(mStop, propertyName);
        if (value == null) {
            tv.setVisibility(View.GONE);
        } else {
            // The value may contain markup, which Html.fromHtml renders. Setting VISIBLE again
            // undoes an earlier GONE when the view is updated.
            tv.setText(Html.fromHtml(value));
            tv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates a content for the list that corresponds to position i from the
     * list assets
     *
     * @param listAsset the {@link Asset} from which the list is built.
     * @param i index of this asset.
     * @return the list view.
     */
    protected LinearLayout createList(Asset listAsset, int i) {
        // The caller passes a zero-based index, and property keys are one-based. The first list
        // asset (i = 0) reads keys such as "card_list1_text_color".
        i++;
        LinearLayout view;
        List<Stop> stops = new ArrayList<>();
        String listTitle = null;
        // fill the list title
        for (Property property : listAsset.getPropertySet().getList()) {
            if (property.getName().equalsIgnoreCase("list_title")) {
                listTitle = property.getProperty();
            } else if (property.getName().equalsIgnoreCase("poi_ref")) {
                // A poi_ref whose id resolves to no stop is skipped, so the list can end up
                // shorter than its references, or empty.
                Stop stop = TourMLManager.getInstance().getStopById(mTour, property.getProperty());
                // we add the stop only if not null
                if (stop != null) {
                    stops.add(stop);
                }
            }
        }

        Integer textCol;
        // Text color lookup order is the stop's card_listN key, then the two theme keys, then
        // white.
        final Integer textColC = TourMLManager.getInstance().getColorProperty(mStop, "card_list"+ i +"_text_color");
        if(textColC != null) {
            textCol = textColC;
        } else if (ThemeManager.getInstance().getProperty("theme_list_item_text_color") != null) {
            textCol = ThemeManager.getInstance().getProperty("theme_list_item_text_color");
        } else if (ThemeManager.getInstance().getProperty("theme_listitem_text_color") != null) {
            textCol = ThemeManager.getInstance().getProperty("theme_listitem_text_color");
        } else {
            textCol = Color.WHITE;
        }

        Integer bgCol;
        final Integer bgColC = TourMLManager.getInstance().getColorProperty(mStop, "card_list"+ i +"_bg_color");
        if(bgColC != null) {
            bgCol = bgColC;
        } else if (ThemeManager.getInstance().getProperty("theme_list_item_bg_color") != null) {
            bgCol = ThemeManager.getInstance().getProperty("theme_list_item_bg_color");
        } else if(ThemeManager.getInstance().getProperty("theme_listitem_bg_color") != null) {
            bgCol = ThemeManager.getInstance().getProperty("theme_listitem_bg_color");
        } else {
            // With no stop or theme background, the list items take the tour color, or stay
            // transparent when no tour color exists.
            bgCol = tourColor != null ? tourColor : Color.TRANSPARENT;
        }

        Integer titleCol;
        final Integer titleColC = TourMLManager.getInstance().getColorProperty(mStop, "card_list"+ i +"_title_bg_color");
        if (titleColC != null) {
            titleCol = titleColC;
        } else {
            titleCol = Color.TRANSPARENT;
        }

        // try to get thumbnail format from theme
        final String propertyThemeThumbType = "theme_list_thumbnail_type";
        ListThumbnailFormat defaultThumbType = null;
        if (ThemeManager.getInstance().getPropertyString(propertyThemeThumbType) != null) {
            // The theme value must match a ListThumbnailFormat constant name exactly, case
            // included. Otherwise valueOf throws IllegalArgumentException.
            defaultThumbType = ListThumbnailFormat.valueOf(ThemeManager.getInstance().getPropertyString(propertyThemeThumbType));
        }

        // try to get thumbnail format from m&m
        final String propertyListThumbType = "card_list" + i + "_thumbnail_type";
        ListThumbnailFormat thumbType = null;
        final String listThumbStrType = TourMLManager.getInstance().getProperty(mStop, propertyListThumbType);
        // The stop's own per-list value takes precedence over the theme value. If both are absent,
        // thumbType stays null, and getListItemView then uses the full-thumbnail holder.
        if (listThumbStrType != null) {
            thumbType = ListThumbnailFormat.valueOf(listThumbStrType);
        } else {
            // get format from theme if not explicitly setted
            thumbType = defaultThumbType;
        }

        // init the layout
        view = (LinearLayout) getLayoutInflater().inflate(R.layout.stop_card_list, null, false);
        LinearLayout content = view.findViewById(R.id.stop_card_list_layout);

        // list title init
        BrateriaTextView title = view.findViewById(R.id.stop_card_list_title);
        title.setTextSize(FontSize.H6);
        title.setTextColor(textCol);

        // A null or empty title is hidden, and the title background color is applied only when the
        // title is shown.
        if (listTitle == null || listTitle.isEmpty()) {
            title.setVisibility(View.GONE);
        } else {
            title.setText(listTitle);
            title.setBackgroundColor(titleCol);
        }

        int stopSize = stops.size();
        // change view visibility if no stop
        if (stopSize <= 0) {
            view.setVisibility(View.GONE);
            return view;
        }

        // tell for each stop in the list to create a listUi
        for (int j = 0; j < stopSize; ++j) {

            Stop stop = stops.get(j);
            View item = getListItemView(stop, content, thumbType, bgCol, textCol);

            if (item != null) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                                                 LinearLayout.LayoutParams.WRAP_CONTENT);
                // The divider margin goes below every item except the one at the last index. With
                // 3 stops, only the first two get it.
                if (j < stopSize - 1) {
                    final float dp1 = getResources().getDimension(R.dimen.list_item_divider_height);
                    params.setMargins(0, 0, 0, (int) dp1);
                }
                content.addView(item, params);
            }
        }
        return view;
    }

    /**
     * Recalculate and update the height of ViewPager.
     */
    protected void updateGalleryHeight() {
        final boolean adjustGalleryIfOnlyOnePicture =
                getResources().getBoolean(R.bool.card_adjust_gallery_height_if_one_item);
        final int itemCount = imagePagerAdapter.getCount();
        final boolean onlyOnePicture = itemCount == 1;
        final String imageScalingType = imagePagerAdapter.getImageScalingType();
        final String notNullImageScalingType = imageScalingType == null ? "" : imageScalingType;
        // The image ratio is used only when there is exactly one page, the resource flag allows
        // it, and the scaling type is "fit". A null type counts as "" and so falls to the
        // percentage branch.
        if (onlyOnePicture && adjustGalleryIfOnlyOnePicture && notNullImageScalingType.equalsIgnoreCase(
                "fit")) {
            // compute gallery view image ratio
            Bitmap bmp = imagePagerAdapter.getBitmaps().get(0);
            // The height-to-width ratio of the single bitmap sets the gallery height. An 800 × 600
            // bitmap gives 0.75, so a 1080 px wide layout gets 810 px.
            float ratioY = bmp.getHeight();
            float ratioX = bmp.getWidth();
            float ratio = ratioY / ratioX;

            final ViewGroup.LayoutParams lp = stopAudioLayout.getLayoutParams();
            lp.height = (int) (ratio * stopAudioLayout.getWidth());
            stopAudioLayout.setLayoutParams(lp);
        } else {
            // use poi_card_gallery_height_ratio property
            final float ratio = getResources().getInteger(R.integer.poi_card_gallery_height_ratio) / 100f;
            final ViewGroup.LayoutParams lp = stopAudioLayout.getLayoutParams();
            lp.height = (int) (rootView.getHeight() * ratio);
            stopAudioLayout.setLayoutParams(lp);
        }
        // Scrolls back to the top after the gallery height changes.
        scrollView.scrollTo(0, 0);
    }

    /**
     * Method called for each stop of a list present in the tourml, the item view
     * should be built here.
     *
     * Override in a subclass if you want ot use a different viewholder type.
     *
     * @param stop the stop that should be showed as list item.
     * @param parent the parent list layout.
     * @param prefThumbType the prefered type of thumbnail defined for this list in the m&m
     * @param bgCol the background color of the cell for this value.
     * @param textCol the text color of the cell for this value.
     *
     * @return the item view for the given stop.
     */
    protected View getListItemView(final Stop stop, LinearLayout parent,
                                   ListThumbnailFormat prefThumbType,
                                   int bgCol,
                                   int textCol) {
        BaseItemViewHolder holder = null;

        // Only LeftAlign selects the left-aligned holder. Any other value, null included, gets the
        // full-thumbnail holder.
        if (prefThumbType == ListThumbnailFormat.LeftAlign) {
            holder = CardLeftAlignThumbnailViewHolder.instance(parent);
        } else {
            holder = CardFullThumbnailViewHolder.instance(parent);
        }

        holder.initWith(false, false, bgCol, textCol, prefThumbType);

        holder.updateUi(stop, dataPersistence);

        // Clicks go through onListItemClicked so that subclasses can change what a click does.
        holder.setOnClickListener((s) -> onListItemClicked(s));

        return holder.itemView;
    }


    /**
     * Open stop from the provided {@link Stop} and pause the audio if it was opened.
     *
     * @param stop the stop to open.
     */
    protected void onListItemClicked(final Stop stop) {
        // Audio pauses only when openStop reports that the stop was opened.
        if (StopLauncher.openStop(getActivity(), stop)) {
            stopAudioComponent.pause();
        }
    }

    @Override
    public int preferredScreenOrientation() {
        // Lets the screen follow the sensor within the user's rotation settings.
        return ActivityInfo.SCREEN_ORIENTATION_FULL_USER;
    }

}
