/*
 * Shows an audio stop as an image gallery above an audio player, keeps the playback position
 * across pauses and saved state, and moves the gallery to match timecodes in the audio.
 * onViewCreated builds the StopAudioComponent, reads theme and stop properties, loads the image
 * list, starts the asset downloads and binds the TriggeringService. Each downloaded image fills in
 * a bitmap and rebuilds the pager through updateViewPager. onResume restores the player state and
 * starts a polling thread that picks images by timecode, and onDestroy stops that thread, recycles
 * the bitmaps and unbinds. Any user interaction pushes restartSwitchImageTime forward, which
 * pauses automatic switching for four seconds.
 */
package com.aldenor.orpheodroidui.stop.audio;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.aldenor.orpheodroidcontroller.download.bg.DownloadAsset;
import com.aldenor.orpheodroidcontroller.download.bg.DownloadAssetHandler;
import com.aldenor.orpheodroidcontroller.download.bg.DownloadManager;
import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager;
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence;
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler;
import com.aldenor.orpheodroidmodel.SourceDB;
import com.aldenor.orpheodroidmodel.tourml.Source;
import com.aldenor.orpheodroidmodel.triggering.Trigger;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.presenters.AssetPresenter;
import com.aldenor.orpheodroidui.stop.StopFragment;
import com.aldenor.orpheodroidui.stop.player.MediaController;
import com.aldenor.orpheodroidui.stop.player.controller.IMediaPlayerController;
import com.aldenor.orpheodroidui.triggering.manager.IInfraredTriggeringManager;
import com.aldenor.orpheodroidui.triggering.observers.ITriggeringServiceObserver;
import com.aldenor.orpheodroidui.triggering.service.TriggeringService;
import com.aldenor.orpheodroidutils.ImageFactory;
import com.aldenor.orpheodroidutils.slideshow.Image;
import com.aldenor.orpheodroidutils.slideshow.ImagePagerAdapter;
import com.aldenor.orpheodroidutils.slideshow.ImageViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import me.relex.circleindicator.CircleIndicator;

public class StopAudioFragment extends StopFragment implements ServiceConnection, ViewPager.OnPageChangeListener, ITriggeringServiceObserver {

    /**
     * When this stop property is true, the instruction image is hidden even for a single-image
     * gallery (see shouldDisplaySlideInstructionImage).
     */
    private static final String PROPERTY_DISABLE_INSTRUCTION_IMAGE = "gallery_disable_slide_instruction_image";

    protected RelativeLayout mLayout;

    private ImageView mBackground;

    protected ImageViewPager mViewPager;
    protected ImagePagerAdapter imagePagerAdapter;
    protected ImageView arrowLeft;
    protected ImageView arrowRight;
    protected CircleIndicator mIndicator;

    protected ExpandableTextView descriptionView;

    private ImageView imgInstructionSlideWithin;

    /**
     * Stays -1 until storeCurrentPosition records a nonzero position or onCreate restores one;
     * onResume passes it to resumeState.
     */
    protected int mPreviousPosition = -1;
    /**
     * onCreate replaces this default with a resource value and then with any saved state.
     */
    protected boolean isPlaying = true;

    //Gestion du Slide show auto auto
    protected List<Image> images = new ArrayList<Image>();
    /**
     * The polling thread does nothing before this time. Interactions set it to now plus
     * pauseSwitchAuto; its initial value lets switching start at once.
     */
    private long restartSwitchImageTime = System.currentTimeMillis();
    private SwitchImageAuto switchImageAuto;
    /**
     * Set only when some image has a timecode; cleared in onDestroy so the polling loop ends.
     */
    protected boolean switchImageRunning = false;
    /**
     * Written by the polling thread and read by the UI runnable; -1 means no image timecode has
     * been reached yet.
     */
    private int imageToDisplay = -1;
    private boolean imageIsChanging = false;
    /**
     * Milliseconds that automatic switching stays paused after a touch, arrow click, drag or image
     * click.
     */
    private final long pauseSwitchAuto = 4000L;

    //Component de LA Stop audio concerné ...
    protected StopAudioComponent stopAudioComponent = null;

    private boolean displayBubbles = true;
    private boolean displayArrows = false;
    /**
     * Non-null only between onServiceConnected and onServiceDisconnected.
     */
    private TriggeringService.TriggeringBinder triggeringBinder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isPlaying = getResources().getBoolean(R.bool.player_audio_auto_start);

        // These keys match the ones written in onSaveInstanceState, so a restored fragment resumes
        // at the same position and play state.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("PreviousPosition"))
                mPreviousPosition = savedInstanceState.getInt("PreviousPosition");
            if (savedInstanceState.containsKey("IsPlaying"))
                isPlaying = savedInstanceState.getBoolean("IsPlaying");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.stop_audio, container, false);

        mLayout = view.findViewById(R.id.stop_audio_root_layout);

        mBackground = view.findViewById(R.id.stop_audio_background_imageview);
        mViewPager = view.findViewById(R.id.stop_audio_viewpager);
        mIndicator = view.findViewById(R.id.stop_audio_indicator);

        arrowLeft = view.findViewById(R.id.stop_audio_arrow_letf);
        arrowRight = view.findViewById(R.id.stop_audio_arrow_right);

        descriptionView = view.findViewById(R.id.stop_audio_description);
        imgInstructionSlideWithin = view.findViewById(R.id.stop_audio_img_instruction_slide_within);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Built through an overridable factory before any listener that uses it is set.
        stopAudioComponent = makeAudioComponentInstance(dataPersistence);
        stopAudioComponent.init(this, mLayout);

        mLayout.setBackgroundColor(ThemeManager.getInstance().getColor("theme_player_audio_bg_color", Color.WHITE));

        // Only RelativeLayout params support addRule, so other layouts keep their own positioning.
        if (mViewPager.getLayoutParams() instanceof RelativeLayout.LayoutParams) {

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mViewPager.getLayoutParams();

            if (params != null) {
                Integer descriptionBackgroundColor = (Integer) ThemeManager.getInstance().getProperty("theme_gallery_image_description_bg_color");

                // A translucent description background (alpha below 255, e.g. 128) anchors the
                // pager above the media controller timeline. A missing or opaque color anchors it
                // above the description instead.
                if (descriptionBackgroundColor != null && Color.alpha(descriptionBackgroundColor) != 255) {
                    params.addRule(RelativeLayout.ABOVE, R.id.mediacontroller_timelineLayout);
                } else {
                    params.addRule(RelativeLayout.ABOVE, R.id.stop_audio_description);
                }
            }
        }

        mViewPager.setPageTransformer(true, new GalleryPageTransformer());

        // The theme property is cast to Integer, so it must hold an integer duration when present.
        Integer transitionDuration = (Integer) ThemeManager.getInstance().getProperty("theme_gallery_transition_duration");
        if (transitionDuration != null) {
            mViewPager.setScrollDuration(transitionDuration);
        }

        // Declare listeners
        mViewPager.addOnPageChangeListener(this);
        // Returning false lets the pager still handle the swipe; the touch only delays the next
        // automatic switch.
        mViewPager.setOnTouchListener((v, event) -> {
            restartSwitchImageTime = System.currentTimeMillis() + pauseSwitchAuto;
            return false;
        });

        // ViewPager clamps the index, so pressing left on the first page stays on page 0.
        arrowLeft.setOnClickListener(v -> {
            restartSwitchImageTime = System.currentTimeMillis() + pauseSwitchAuto;
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
        });

        arrowRight.setOnClickListener(v -> {
            restartSwitchImageTime = System.currentTimeMillis() + pauseSwitchAuto;
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
        });

        // The theme background image is loaded only when the theme defines one and persistence is
        // available.
        if (dataPersistence != null && ThemeManager.getInstance().getAssetUri("theme_player_audio_bg_image") != null) {
            AssetPresenter.INSTANCE.loadBitmapInto(dataPersistence, ThemeManager.getInstance().getAssetUri("theme_player_audio_bg_image"), mBackground);
        }

        mLayout.setOnClickListener(v -> {
            stopAudioComponent.switchControlsVisibility();
        });

        // Returning false leaves touch handling to the click listener above.
        mLayout.setOnTouchListener((v, event) -> false);

        if (ThemeManager.getInstance().getPropertyString("gallery_display_bubbles") != null) {
            displayBubbles = Boolean.parseBoolean(ThemeManager.getInstance().getPropertyString("gallery_display_bubbles"));
        }
        if (ThemeManager.getInstance().getPropertyString("gallery_display_arrows") != null) {
            displayArrows = Boolean.parseBoolean(ThemeManager.getInstance().getPropertyString("gallery_display_arrows"));
        }

        displayBubbles = TourMLManager.getInstance().isProperty(mStop, "gallery_display_bubbles");
        displayArrows = TourMLManager.getInstance().isProperty(mStop, "gallery_display_arrows");


        // Bitmaps in this list may still be empty here. The pager gets its adapter only when
        // updateViewPager runs after an image download.
        images = TourMLManager.getInstance().getImages(mTour, mStop);

        // Auto switching only runs when at least one image has a timecode
        for(Image image : images){
            // Any image with a timecode other than -1 enables automatic switching.
            if(image.timecode != -1){
                switchImageRunning = true;
                break;
            }
        }

        // Downloads start before the triggering service is bound; the connection later registers
        // this fragment as an observer in onServiceConnected.
        downloadStopAssets();

        // start trigger service
        view.getContext().bindService(new Intent(view.getContext(), TriggeringService.class), this, Context.BIND_AUTO_CREATE);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key toggles the player controls and consumes the event; other keys go to the
        // superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                stopAudioComponent.switchControlsVisibility();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        // The latest position is stored before writing the bundle. IsPlaying is true only if a
        // controller exists and is playing, and any failure just skips saving.
        try {
            IMediaPlayerController controller = stopAudioComponent.getMediaPlayerController();
            storeCurrentPosition();

            bundle.putInt("PreviousPosition", mPreviousPosition);
            bundle.putBoolean("IsPlaying", controller != null && controller.isPlaying());
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    @Override
    public void onPauseStop() {
        super.onPauseStop();

        // The position is read before stop() so the stored value reflects playback at the moment
        // of pausing.
        storeCurrentPosition();
        stopAudioComponent.stop();
    }

    private void storeCurrentPosition() {
        IMediaPlayerController controller = stopAudioComponent.getMediaPlayerController();
        int currentPosition = controller != null ? (int) controller.getCurrentPosition() : 0;

        // A zero reading, from no controller or playback at the start, keeps the earlier value;
        // e.g. 42000 stored earlier survives a later 0.
        if (currentPosition != 0) {
            mPreviousPosition = currentPosition;
        }
    }

    @Override
    public void onDestroy() {
        // The null check covers a fragment destroyed before onViewCreated ran.
        if (stopAudioComponent != null)
            stopAudioComponent.stop();

        try {
            // Clearing the flag ends the loop, and the interrupt wakes the thread from
            // Thread.sleep so it exits.
            switchImageRunning = false;
            if (switchImageAuto != null) {
                switchImageAuto.interrupt();
                switchImageAuto = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Bitmaps are recycled here because the pager adapter was built from these same bitmaps
        // and the fragment is going away.
        if (images != null) {
            for (Image image : images) {
                if (image.bitmap != null) {
                    image.bitmap.recycle();
                }
            }
        }

        // If the theme defines this duration, infrared triggering is paused for that long after
        // leaving the stop. This needs a connected binder and an infrared manager.
        if (ThemeManager.getInstance().getProperty("visio_infrared_disabled_during_ms_when_quit_a_stop") != null) {
            if(triggeringBinder != null) {
                IInfraredTriggeringManager infraredTriggeringManager = (IInfraredTriggeringManager) triggeringBinder.getTriggeringManager("MANAGER_TYPE_INFRARED");
                if (infraredTriggeringManager != null) {
                    infraredTriggeringManager.pauseInfraredTriggeringDuring(ThemeManager.getInstance().getProperty("visio_infrared_disabled_during_ms_when_quit_a_stop"));
                }
            }
         }
        // The observer is removed before unbinding so the service holds no reference to this
        // fragment.
        if(triggeringBinder != null) {
            triggeringBinder.unRegisterObserver(this);
        }
        try {
            // Failures are ignored; unbinding a connection that was never bound throws
            // IllegalArgumentException.
            getContext().unbindService(this);
        } catch (Exception e) {}
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restores the play flag and position from onCreate or from the last pause.
        stopAudioComponent.resumeState(isPlaying, mPreviousPosition);

        if (switchImageRunning) {
            // Any earlier thread is interrupted first, so only one polling thread runs after each
            // resume.
            if (switchImageAuto != null) {
                switchImageAuto.interrupt();
            }
            switchImageAuto = new SwitchImageAuto();
            switchImageAuto.start();
        }

        // Analytics
        Bundle bundle = new Bundle();

        // A screen-view analytics event is logged on every resume.
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, getResources().getString(R.string.analytics_screen_poi_audio));
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, getClass().getSimpleName());

        FirebaseAnalytics.getInstance(getContext()).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    @Override
    public void onStart() {
        super.onStart();

        // attach in onStart pairs with detach in onStop.
        stopAudioComponent.attach();
    }

    @Override
    public void onStop() {
        stopAudioComponent.detach();

        super.onStop();
    }

    /**
     * Polls about three times a second. While audio plays and no interaction pause is active, it
     * selects the last image in list order whose timecode has been reached; e.g. timecodes -1, 0,
     * 10000, 30000 at position 15000 select index 2.
     */
    private class SwitchImageAuto extends Thread {
        @Override
        public void run() {
            try {
                while (switchImageRunning) {
                    IMediaPlayerController mediaController = stopAudioComponent.getMediaPlayerController();

                    // Nothing happens while the audio is paused or no controller exists.
                    if (mediaController != null && mediaController.isPlaying()) {

                        try {
                            if (switchImageRunning && System.currentTimeMillis() > restartSwitchImageTime) {
                                imageToDisplay = -1;

                                int index = 0;
                                for (Image image : images) {
                                    if (image.timecode != -1 && mediaController.getCurrentPosition() >= image.timecode) {
                                        imageToDisplay = index;
                                    }
                                    index++;
                                }

                                // Pager changes must run on the UI thread, so the chosen index is
                                // handed over through imageToDisplay.
                                getActivity().runOnUiThread(() -> {

                                    try {
                                        // The page moves only when the target differs from the
                                        // current page and no change is already in progress.
                                        if (imageToDisplay != -1 && imageToDisplay != mViewPager.getCurrentItem() && !imageIsChanging) {
                                            imageIsChanging = true;

                                            if (imageToDisplay != -1 && imageToDisplay != mViewPager.getCurrentItem()) {
                                                mViewPager.setCurrentItem(imageToDisplay);
                                            }

                                            imageIsChanging = false;
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        imageIsChanging = false;
                                    }
                                });
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    // An interrupt during this sleep throws InterruptedException, which the outer
                    // catch takes, ending the thread.
                    Thread.sleep(333L);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void pause() {
        // pause, resume and clear all delegate to the audio component; clear stops playback.
        stopAudioComponent.pause();
    }

    @Override
    public void resume() {
        stopAudioComponent.resume();
    }

    @Override
    public void clear() {
        stopAudioComponent.stop();
    }

    @Override
    public int preferredScreenOrientation() {
        // Allows any rotation the user permits.
        return ActivityInfo.SCREEN_ORIENTATION_FULL_USER;
    }

    @Override
    public void refresh() {
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder iBinder) {
        // The binder is cast to TriggeringBinder, which requires the TriggeringService to run in
        // this process.
        triggeringBinder = ((TriggeringService.TriggeringBinder) iBinder);
        triggeringBinder.registerObserver(this);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        triggeringBinder = null;
    }

    /**
     * Subclasses can override this to supply their own component.
     */
    protected StopAudioComponent makeAudioComponentInstance(IDataPersistence dataPersistence) {
        return new StopAudioComponent(dataPersistence);
    }

    private void downloadStopAssets() {
        DownloadManager.getInstance().downloadStopAssets(getContext(), mTour, mStop, dataPersistence, new DownloadAssetHandler() {
            @Override
            public void onDownloadedAsset(final DownloadAsset dap) {
                // Only "image" and "audio_bg_image" assets are handled; other usages are ignored.
                if (dap.getAssetRef().getUsage().equals("image")) {
                    // Only the first source of the asset is used.
                    if(dap.getAsset().getSourceList() != null && dap.getAsset().getSourceList().get(0) != null) {
                        dataPersistence.getSourceByUri(((Source) dap.getAsset().getSourceList().get(0)).getUri(), new PersistenceHandler() {
                            @Override
                            public void onSuccessLoadSource(SourceDB sourceDB) {
                                // Each early return leaves the matching image without a bitmap, so
                                // its page stays empty.
                                if (sourceDB == null) return;
                                Activity activity = getActivity();
                                if (activity == null) return;

                                Bitmap bitmap = ImageFactory.createBitmapFromFilePath(activity, sourceDB.getFilePath());
                                if (bitmap == null) return;

                                // Every image whose id matches the asset gets the file path and
                                // bitmap, then the pager is rebuilt on the UI thread.
                                for (Image image : images) {
                                    if (image.id.equals(dap.getAsset().getId())) {
                                        image.uri = sourceDB.getFilePath();
                                        image.bitmap = bitmap;
                                    }
                                }
                                activity.runOnUiThread(StopAudioFragment.this::updateViewPager);
                            }
                        });
                    }
                } else if(dap.getAssetRef().getUsage().equals("audio_bg_image")) {
                    if(dap.getAsset().getSourceList() != null && dap.getAsset().getSourceList().get(0) != null) {
                        String uri = ((Source) dap.getAsset().getSourceList().get(0)).getUri();
                        AssetPresenter.INSTANCE.loadBitmapInto(dataPersistence, uri, mBackground);
                    }
                }
            }
        });
    }

    // ---------------------------------------- ViewPager ---------------------------------------------------------------//

    protected void updateViewPager() {
        // Empty bitmaps are added too, so pager positions match indexes in images. onPageSelected
        // and onImageClicked rely on this.
        List<Bitmap> bitmaps = new ArrayList<>();

        for (Image image : images) {
            bitmaps.add(image.bitmap);
        }

        // Rebuilding keeps the current page instead of jumping back to the first.
        int startItem = 0;

        if (mViewPager.getAdapter() != null) {
            startItem = mViewPager.getCurrentItem();
        }

        // The third listener is the drag callback; it delays automatic switching like a touch.
        imagePagerAdapter = new ImagePagerAdapter(bitmaps, this::onImageClicked, (id, leftToRight, percentageOffset) -> restartSwitchImageTime = System.currentTimeMillis() + pauseSwitchAuto);

        String imageScalingType = "fit";

        // An explicit gallery_image_scaling_type wins, then "crop" when fullscreen display is set
        // true, otherwise "fit".
        if (TourMLManager.getInstance().getProperty(mStop, "gallery_image_scaling_type") != null) {
            imageScalingType = TourMLManager.getInstance().getProperty(mStop, "gallery_image_scaling_type");
        } else if (TourMLManager.getInstance().getProperty(mStop, "gallery_display_image_fullscreen") != null && TourMLManager.getInstance().isProperty(mStop, "gallery_display_image_fullscreen")) {
            imageScalingType = "crop";
        }

        imagePagerAdapter.setImageScalingType(imageScalingType);

        mViewPager.setAdapter(imagePagerAdapter);
        mIndicator.setViewPager(mViewPager);
        mViewPager.setCurrentItem(startItem);

        // Zoom is turned off when a click opens the fullscreen viewer instead.
        if (shouldEnableFullscreenOnClick()) {
            imagePagerAdapter.setImageZoomable(false);
        }

        mViewPager.setOnClickListener(v -> onImageClicked(imagePagerAdapter.getViewAt(mViewPager.getCurrentItem())));

        updateArrowsAndBubblesVisibility();

        final int startItem2 = startItem;

        // Posted so it runs after the pager has taken the new adapter; it refreshes the
        // description and arrow states for the restored page.
        mViewPager.post(() -> onPageSelected(startItem2));

        if (shouldDisplaySlideInstructionImage()) {
            imgInstructionSlideWithin.setVisibility(View.VISIBLE);
        } else {
            imgInstructionSlideWithin.setVisibility(View.GONE);
        }

    }

    protected void updateArrowsAndBubblesVisibility() {
        // Bubbles and arrows need more than one image and the matching display flag.
        if (imagePagerAdapter.getCount() > 1 && displayBubbles) {
            mIndicator.setVisibility(View.VISIBLE);
        } else {
            mIndicator.setVisibility(View.GONE);
        }

        if (imagePagerAdapter.getCount() > 1 && displayArrows) {
            arrowLeft.setVisibility(View.VISIBLE);
            arrowRight.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the arrows' layout space, unlike the indicator, which uses GONE.
            arrowLeft.setVisibility(View.INVISIBLE);
            arrowRight.setVisibility(View.INVISIBLE);
        }
    }

    protected boolean shouldDisplaySlideInstructionImage() {
        // All three must hold: exactly one image, the resource setting on, and the stop property
        // not disabling it.
        boolean oneItem = imagePagerAdapter.getCount() == 1;
        boolean settingDisplayInstructionWhenOnlyOneItem = getResources().getBoolean(R.bool.gallery_display_instruction_when_one_item);
        boolean isPropertyDisabled = TourMLManager.getInstance().isProperty(mStop, PROPERTY_DISABLE_INSTRUCTION_IMAGE);

        return oneItem && settingDisplayInstructionWhenOnlyOneItem && !isPropertyDisabled;
    }

    protected void onImageClicked(View view) {
        restartSwitchImageTime = System.currentTimeMillis() + pauseSwitchAuto;
        stopAudioComponent.switchControlsVisibility();

        // The view tag must be an Integer index into images.
        if (shouldEnableFullscreenOnClick() && view.getTag() != null) {
            int position = (int) view.getTag();
            Image imageToDisplay = images.get(position);
            String imageDescription = formatImageDescription(imageToDisplay);

            // Start fullscreen intent
            Intent intent = new Intent(view.getContext(), FullscreenImageActivity.class);
            intent.putExtra("ExtraImagePath", imageToDisplay.uri);
            intent.putExtra("ExtraDescription", imageDescription);
            startActivity(intent);
        }
    }

    /**
     * True when no media controller exists or it forces keep-displaying, and the theme transition
     * is set to something other than "standard". For example, "fade" with no controller gives
     * true.
     */
    protected boolean shouldEnableFullscreenOnClick() {
        String transition = ThemeManager.getInstance().getPropertyString("theme_gallery_transition");
        MediaController mediaController = stopAudioComponent.getMediaController();

        boolean forceKeepDisplaying = mediaController == null || mediaController.shouldForceKeepDisplaying();
        boolean transitionIsDefined = !TextUtils.isEmpty(transition) && !Objects.equals(transition, "standard");

        return forceKeepDisplaying && transitionIsDefined;
    }

    protected String formatImageDescription(Image imageToDisplay) {
        if (!TextUtils.isEmpty(imageToDisplay.description)) {
            return imageToDisplay.description
                    .replaceAll("<p>", "")
                    .replaceAll("</p>", "");
        } else {
            String description = "";

            if (!TextUtils.isEmpty(imageToDisplay.title)) {
                description += "<b>" + imageToDisplay.title + "</b>";
            }

            if (!TextUtils.isEmpty(imageToDisplay.legend)) {
                if (!description.isEmpty()) {
                    description += "<br />";
                }

                description += "<i>" + imageToDisplay.legend + "</i>";
            }

            if (!TextUtils.isEmpty(imageToDisplay.copyright)) {
                if (!description.isEmpty()) {
                    description += "<br />";
                }

                description += imageToDisplay.copyright;
            }

            return description;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // position must be a valid index in images, which updateViewPager keeps aligned with the
        // adapter.
        Image image = images.get(position);
        String description = formatImageDescription(image);

        if (description.isEmpty()) {
            descriptionView.setVisibility(View.GONE);
        } else {
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(Html.fromHtml(description));
        }

        // The arrows are disabled at the first and last pages.
        arrowLeft.setEnabled(position != 0);
        arrowRight.setEnabled(position != imagePagerAdapter.getCount() - 1);

        // Resets the zoom of the newly selected image.
        imagePagerAdapter.resetScaleImage(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public boolean triggerStop(Trigger trigger){
        // Any trigger pauses the audio; false is returned to the caller.
        pause();
        return false;
    }
    @Override
    public void exitTrigger(Trigger trigger){
        //Nothing to do here
    }
}
