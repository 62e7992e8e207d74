/*
 * Shows the popup raised when a tour stop is triggered and reports the visitor's answer by local
 * broadcast. newInstance packs the stop's keycode, display flag, title, id and thumbnail URI into
 * an Intent. onCreate reads them back, builds one of two layouts chosen by a boolean resource,
 * plays an alert sound and binds TriggeringService to register as an observer. Accepting sends
 * BROADCAST_TRIGGER_POPUP_FINISH with RESULT_OK and the stop id. Closing the popup, or an exit
 * event for the same stop from the service, sends it with RESULT_CANCELED. onDestroy releases the
 * player, unregisters and unbinds.
 */
package com.aldenor.orpheodroidui.triggering;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.StateSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager;
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidcontroller.managers.translation.TranslationManager;
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler;
import com.aldenor.orpheodroidcontroller.persistence.files.DataFilesPersistence;
import com.aldenor.orpheodroidmodel.SourceDB;
import com.aldenor.orpheodroidmodel.tourml.Asset;
import com.aldenor.orpheodroidmodel.tourml.AssetRef;
import com.aldenor.orpheodroidmodel.tourml.Property;
import com.aldenor.orpheodroidmodel.tourml.Source;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidmodel.tourml.Tour;
import com.aldenor.orpheodroidmodel.triggering.Trigger;
import com.aldenor.orpheodroidui.FontSize;
import com.aldenor.orpheodroidui.BrateriaTextView;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.triggering.observers.ITriggeringServiceObserver;
import com.aldenor.orpheodroidui.triggering.service.TriggeringService;
import com.aldenor.orpheodroidutils.Color;
import com.aldenor.orpheodroidutils.Connection;
import com.aldenor.orpheodroidutils.ImageFactory;

/**
 * Classe affichée lors du déclenchement d'un POI.
 *
 */

public class TriggerPopupActivity extends AppCompatActivity implements ITriggeringServiceObserver, ServiceConnection {

    /**
     * Action of the local broadcast sent when the popup closes. Receivers read EXTRA_RESULT, plus
     * EXTRA_STOP_ID, which is present on the accept path only.
     */
    public static final String BROADCAST_TRIGGER_POPUP_FINISH = "BROADCAST_TRIGGER_POPUP_FINISH";
    public static final String EXTRA_STOP_ID = "EXTRA_STOP_ID";
    public static final String EXTRA_RESULT = "EXTRA_RESULT";
    private static final String EXTRA_IMAGE_SOURCE_URI = "EXTRA_IMAGE_SOURCE_URI";
    private static final String EXTRA_KEYCODE = "EXTRA_KEYCODE";
    private static final String EXTRA_DISPLAY_KEYCODE = "EXTRA_DISPLAY_KEYCODE";
    private static final String EXTRA_STOP_TITLE = "EXTRA_STOP_TITLE";

    /**
     * Id of the stop this popup stands for, read from the launching Intent; exitTrigger compares
     * incoming triggers against it.
     */
    private String stopId;
    /**
     * Kept so onDestroy can stop and release the custom trigger sound. It stays null when the
     * ringtone fallback is used or no sound plays.
     */
    private MediaPlayer alertMediaPlayer;
    private DataFilesPersistence dataPersistence;
    private ImageView imgThumbnail;
    private TriggeringService.TriggeringBinder triggeringBinder;
    private static final String PROPERTY_KEY_POPUP_MESSAGE = "poi_triggering_popup_message";

    public static Intent newInstance(Context context, Tour tour, Stop stop) {

        String keycode = null;
        Source thumbnail = null;
        boolean displayKeycode = false;

        // Recherche du keycode et d'une éventuelle image
        if (stop != null && stop.getPropertySet() != null && stop.getPropertySet().getList() != null) {
            // Each property is checked in turn, so with several keycode entries ("keycode" or
            // "poi_keycode", case ignored) the last one wins. Boolean.parseBoolean yields true
            // only for "true" in any case, so any other value of poi_display_keycode hides the
            // keycode.
            for (Property property : stop.getPropertySet().getList()) {

                if (property.getName().equalsIgnoreCase("keycode") || property.getName().equalsIgnoreCase("poi_keycode")) {
                    keycode = property.getProperty();
                }

                if (property.getName().equalsIgnoreCase("poi_display_keycode")) {
                    displayKeycode = Boolean.parseBoolean(property.getProperty());
                }
            }
        }

        if (tour.getAssetList() != null) {
            // Every asset is crossed with every asset reference of the stop. A reference whose
            // usage is poi_thumbnail, group_image or list_item_image and whose id matches the
            // asset selects that asset's first source, and a later match replaces an earlier one.
            for (Asset asset : tour.getAssetList()) {
                if (stop != null && stop.getAssetRefList() != null) {
                    for (AssetRef assetRef : stop.getAssetRefList()) {
                        // Recherche si un asset à la thumbnail
                        if ((assetRef.getUsage().equals("poi_thumbnail") || assetRef.getUsage().equals("group_image") || assetRef.getUsage().equals("list_item_image"))
                                && asset.getId().equals(assetRef.getId())) {
                            thumbnail = (Source) asset.getSourceList().get(0);
                        }
                    }
                }
            }
        }

        Intent intent = new Intent(context, TriggerPopupActivity.class);
        intent.putExtra(EXTRA_KEYCODE, keycode);
        intent.putExtra(EXTRA_DISPLAY_KEYCODE, displayKeycode);

        // Without a stop, the Intent carries no title or id, so stopId in the popup is null and
        // exitTrigger never closes it.
        if (stop != null) {
            intent.putExtra(EXTRA_STOP_TITLE, stop.getTitle());
            intent.putExtra(EXTRA_STOP_ID, stop.getId());
        }

        if (thumbnail != null) {
            intent.putExtra(EXTRA_IMAGE_SOURCE_URI, thumbnail.getUri());
        }

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme must be set before super.onCreate to affect the window; the old layout keeps
        // the activity's declared theme.
        if (!getResources().getBoolean(R.bool.trigger_popup_use_old_layout)) {
            setTheme(R.style.AppTheme);
        }
        super.onCreate(savedInstanceState);

        // Requesting the no-title feature must precede any setContentView, which happens in
        // initContentView below.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // Created before initContentView and playTriggerSound, which both load files through it.
        dataPersistence = new DataFilesPersistence(this);

        stopId = getIntent().getStringExtra(EXTRA_STOP_ID);
        Tour currentTour = TourMLManager.getInstance().getCurrentTour();
        Stop stop = TourMLManager.getInstance().getStopById(currentTour, stopId);
        initContentView(stop);
        playTriggerSound(currentTour, stop);

        // Touches outside the window do not dismiss it; only the popup's own controls or an exit
        // event from the service close it.
        setFinishOnTouchOutside(false);

        // bind service
        Intent service = new Intent(this, TriggeringService.class);
        bindService(service, this, Context.BIND_AUTO_CREATE);
    }

    /**
     * Cancel path: broadcasts RESULT_CANCELED without a stop id, then finishes. It is used by the
     * close or cancel button and by exitTrigger.
     */
    private void cancelPopup() {
        Intent stopTriggerBroadcastReceiver = new Intent(BROADCAST_TRIGGER_POPUP_FINISH);
        stopTriggerBroadcastReceiver.putExtra(EXTRA_RESULT, Activity.RESULT_CANCELED);
        LocalBroadcastManager.getInstance(this).sendBroadcast(stopTriggerBroadcastReceiver);

        finish();
    }

    /**
     * @param stop
     */
    private void initContentView(Stop stop) {
        // Both layouts must provide the title, description, content and thumbnail ids looked up
        // below, since those views are fetched after either branch.
        ViewGroup contentLayout;
        if (getResources().getBoolean(R.bool.trigger_popup_use_old_layout)) {
            setContentView(R.layout.activity_trigger_popup_old);
            initOldUI();
        } else {
            setContentView(R.layout.activity_trigger_popup);
            initNewUI();
        }

        BrateriaTextView txtTitle = findViewById(R.id.popup_triggering_txt_title);
        txtTitle.setTextSize(FontSize.H6);

        BrateriaTextView txtDescription = findViewById(R.id.popup_triggering_txt_description);
        txtDescription.setTextSize(FontSize.H6);

        // A non-empty poi_triggering_popup_message property on the stop replaces the default text:
        // the title is blanked and the message fills the description.
        String popupMessage = TourMLManager.getInstance().getProperty(stop, PROPERTY_KEY_POPUP_MESSAGE);
        if (popupMessage != null && !popupMessage.isEmpty()) {

            txtTitle.setText("");
            txtDescription.setText(popupMessage);
        } else {

            txtTitle.setText(TranslationManager.getInstance().getTranslationForDefaultLocale(this, "triggering_popup_title"));

            final String keycode = getIntent().getStringExtra(EXTRA_KEYCODE);
            final boolean displayKeycode = getIntent().getBooleanExtra(EXTRA_DISPLAY_KEYCODE, false);
            final String title = getIntent().getStringExtra(EXTRA_STOP_TITLE);

            // The keycode is prefixed when present and either the app-wide
            // title_display_keycode_before_title flag or the stop's own display flag is set. For
            // keycode "12" and title "Chapel", the description reads "12 - Chapel". With no
            // keycode shown and no title, the description keeps its layout text.
            if (keycode != null && getResources().getBoolean(R.bool.title_display_keycode_before_title)) {
                txtDescription.setText(keycode + " - " + title);
            } else if (keycode != null && displayKeycode) {
                txtDescription.setText(keycode + " - " + title);
            } else if (title != null) {
                txtDescription.setText(title);
            }
        }

        // Text color changes only when the theme defines theme_popup_text_color, but the content
        // background always gets a color, black by default.
        Integer popUpTextColor = ThemeManager.getInstance().getProperty("theme_popup_text_color");
        if (popUpTextColor != null) {
            txtDescription.setTextColor(popUpTextColor);
            txtTitle.setTextColor(popUpTextColor);
        }

        contentLayout = findViewById(R.id.popup_triggering_layout_content);
        int contentLayoutBgColor = ThemeManager.getInstance().getColor("theme_popup_bg_color", android.graphics.Color.BLACK);
        contentLayout.setBackgroundColor(contentLayoutBgColor);

        imgThumbnail = findViewById(R.id.popup_triggering_img_thumbnail);
        // Hidden by default and shown as soon as a URI exists, before the asynchronous load
        // finishes; the bitmap is set only if decoding the stored file succeeds.
        imgThumbnail.setVisibility(View.GONE);
        final String sourceUri = getIntent().getStringExtra(EXTRA_IMAGE_SOURCE_URI);
        if (sourceUri != null) {
            imgThumbnail.setVisibility(View.VISIBLE);
            dataPersistence.getSourceByUri(sourceUri, new PersistenceHandler() {
                @Override
                public void onSuccessLoadSource(SourceDB source) {
                    Bitmap bitmap = ImageFactory.createBitmapFromFilePath(TriggerPopupActivity.this, source.getFilePath());
                    if (bitmap != null) {
                        imgThumbnail.setImageBitmap(bitmap);
                    }
                }
            });
        }
    }

    private void initNewUI() {
        TriggerPopupActivity self = this;
        // In this layout a tap anywhere on the content area counts as accepting, like the ok
        // button of the old layout.
        ViewGroup contentLayout = findViewById(R.id.popup_triggering_layout_content);
        contentLayout.setOnClickListener(self::onPlayStopClicked);

        // adapt close button to new theme colors
        Integer closeBtnBgColor = ThemeManager.getInstance().getProperty("theme_close_button_bg_color");
        // Missing theme colors fall back to a black button with a white icon.
        if (closeBtnBgColor == null) {
            // black
            closeBtnBgColor = android.graphics.Color.BLACK;
        }
        Integer closeBtnFgColor = ThemeManager.getInstance().getProperty("theme_close_button_fg_color");
        if (closeBtnFgColor == null) {
            closeBtnFgColor = android.graphics.Color.WHITE;
        }
        ImageView closeBtn = findViewById(R.id.popup_triggering_btn_close);
        closeBtn.setColorFilter(closeBtnFgColor);
        closeBtn.setOnClickListener((View v) -> cancelPopup());

        Drawable background = closeBtn.getBackground();
        // Only shape, gradient and plain color backgrounds are recolored; any other drawable type
        // keeps its layout color.
        if (background instanceof ShapeDrawable) {
            ((ShapeDrawable) background).getPaint().setColor(closeBtnBgColor);
        } else if (background instanceof GradientDrawable) {
            ((GradientDrawable) background).setColor(closeBtnBgColor);
        } else if (background instanceof ColorDrawable) {
            ((ColorDrawable) background).setColor(closeBtnBgColor);
        }

        // adapt player button to theme color
        ImageView playBtn = findViewById(R.id.popup_triggering_img_play);
        playBtn.setColorFilter(ThemeManager.getInstance()
                .getColor("theme_popup_play_button", getResources().getColor(R.color.popup_bg_color)));

        // Adapt background image
        ImageView imgBackground = findViewById(R.id.popup_triggering_img_background);

        // The background image is optional. It is loaded asynchronously from the stored source,
        // and a null source or an undecodable file leaves the view untouched.
        if (ThemeManager.getInstance().getAssetUri("theme_popup_bg_image") != null) {
            dataPersistence.getSourceByUri(ThemeManager.getInstance().getAssetUri("theme_popup_bg_image"), new PersistenceHandler() {

                @Override
                public void onSuccessLoadSource(SourceDB source) {
                    if (source == null)
                        return;
                    Bitmap bitmap = ImageFactory.createBitmapFromFilePath(TriggerPopupActivity.this, source.getFilePath());
                    if (bitmap != null) {
                        imgBackground.setImageBitmap(bitmap);
                    }
                }
            });
        }
    }

    private void initOldUI() {

        BrateriaTextView txtOk = findViewById(R.id.popup_ok);
        txtOk.setTextSize(FontSize.body1);
        txtOk.setText(TranslationManager.getInstance().getTranslationForDefaultLocale(this, "triggering_popup_ok"));
        txtOk.setOnClickListener(this::onPlayStopClicked);

        BrateriaTextView txtCancel = findViewById(R.id.popup_cancel);
        txtCancel.setTextSize(FontSize.body1);
        txtCancel.setText(TranslationManager.getInstance().getTranslationForDefaultLocale(this, "triggering_popup_cancel"));
        txtCancel.setOnClickListener(view -> cancelPopup());

        int bgColor = ThemeManager.getInstance().getColor("theme_popup_buttons_color", getResources().getColor(R.color.popup_bg_color));
        // Pressed, focused and selected states use this altered color; all other states use
        // bgColor.
        int bgHighLightColor = Color.alterColor(bgColor, 0.8f);

        StateListDrawable sld;
        // StateListDrawable uses the first matching entry, so WILD_CARD must come last or it would
        // hide the highlight states. A separate instance is built for each button because one
        // drawable tracks the state of a single view.
        sld = new StateListDrawable();
        sld.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(bgHighLightColor));
        sld.addState(new int[]{android.R.attr.state_focused}, new ColorDrawable(bgHighLightColor));
        sld.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(bgHighLightColor));
        sld.addState(StateSet.WILD_CARD, new ColorDrawable(bgColor));
        txtOk.setBackground(sld);

        sld = new StateListDrawable();
        sld.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(bgHighLightColor));
        sld.addState(new int[]{android.R.attr.state_focused}, new ColorDrawable(bgHighLightColor));
        sld.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(bgHighLightColor));
        sld.addState(StateSet.WILD_CARD, new ColorDrawable(bgColor));
        txtCancel.setBackground(sld);

        // The same foreground color is shared by both button labels and the three divider lines.
        int fgColor = ThemeManager.getInstance().getColor("theme_popup_text_color", android.graphics.Color.WHITE);
        txtOk.setTextColor(fgColor);
        txtCancel.setTextColor(fgColor);

        View titleLine = findViewById(R.id.popup_title_line);
        titleLine.setBackgroundColor(fgColor);
        View horizontalLine = findViewById(R.id.popup_buttons_horizontal_line);
        horizontalLine.setBackgroundColor(fgColor);
        View verticalLine = findViewById(R.id.popup_buttons_vertical_line);
        verticalLine.setBackgroundColor(fgColor);
    }

    /**
     * @param stop
     */
    private void playTriggerSound(Tour tour, Stop stop) {

        // When Connection.isAirplaneModeOn returns true, the popup stays silent.
        if (Connection.isAirplaneModeOn(this)) {
            return;
        }

        // A stop-specific poi_triggering_audio source is played through MediaPlayer once its local
        // file path is resolved; otherwise the default notification ringtone plays.
        Source triggerAudioSource = TourMLManager.getInstance().getSource(tour, stop, "poi_triggering_audio");

        if (triggerAudioSource != null) {
            dataPersistence.getSourceByUri(triggerAudioSource.getUri(), new PersistenceHandler() {

                @Override
                public void onSuccessLoadSource(SourceDB source) {

                    String sourceFilePath = source.getFilePath();

                    try {
                        // prepare() is synchronous, so start() runs only after the file is loaded;
                        // any failure is logged and leaves the popup silent.
                        alertMediaPlayer = new MediaPlayer();
                        alertMediaPlayer.setDataSource(sourceFilePath);
                        alertMediaPlayer.prepare();
                        alertMediaPlayer.start();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } else {
            try {
                Ringtone r = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                r.play();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @param view
     */
    private void onPlayStopClicked(View view) {

        // Accept path: broadcasts RESULT_OK with the stop id so receivers can tell which stop was
        // accepted, then closes.
        Intent stopTriggerBroadcastReceiver;
        stopTriggerBroadcastReceiver = new Intent(BROADCAST_TRIGGER_POPUP_FINISH);
        stopTriggerBroadcastReceiver.putExtra(EXTRA_STOP_ID, stopId);
        stopTriggerBroadcastReceiver.putExtra(EXTRA_RESULT, Activity.RESULT_OK);

        LocalBroadcastManager.getInstance(this).sendBroadcast(stopTriggerBroadcastReceiver);

        this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops and frees the custom sound if one was started. The observer is removed before
        // unbinding so the service no longer calls into a destroyed activity.
        if (alertMediaPlayer != null) {
            alertMediaPlayer.stop();
            alertMediaPlayer.release();
        }
        if (triggeringBinder != null) {
            triggeringBinder.unRegisterObserver(this);
        }
        // Unbinding can throw when the connection is no longer registered; the exception is
        // ignored.
        try {
            unbindService(this);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder service) {

        // Registering here is what makes exitTrigger calls reach this popup; until the binder
        // arrives, no service events are received.
        this.triggeringBinder = (TriggeringService.TriggeringBinder) service;
        if (this.triggeringBinder == null) {
            return;
        }

        this.triggeringBinder.registerObserver(this);
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        this.triggeringBinder = null;
    }

    /**
     * Returns false for every trigger and does nothing; the popup acts only on exit events.
     */
    @Override
    public boolean triggerStop(Trigger trigger) {
        return false;
    }

    @Override
    public void exitTrigger(Trigger trigger) {

        // An exit for a different stop is ignored. An exit for this popup's stop closes it as a
        // cancel, so the broadcast carries RESULT_CANCELED.
        if (!trigger.stop.getId().equals(stopId)) {
            return;
        }

        cancelPopup();
    }
}
