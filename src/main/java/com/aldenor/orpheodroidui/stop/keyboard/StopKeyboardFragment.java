/*
 * A numeric keypad screen where the visitor types a code that is matched against the stops of the
 * current tour. onCreateView binds the views and onViewCreated styles them, then wires the erase,
 * OK and key listeners. Each color is taken from a stop property first, then from a theme value,
 * then from a fixed default. The text in txtDisplay is the only input state: keys append to it and
 * erase trims it. Pressing OK clears it and hands the number to playCode, which either opens the
 * matching stop or shows the invalid-code dialog.
 */
package com.aldenor.orpheodroidui.stop.keyboard;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.ImageViewCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager;
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidcontroller.managers.translation.TranslationManager;
import com.aldenor.orpheodroidmodel.tourml.Asset;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidui.FontSize;
import com.aldenor.orpheodroidui.BrateriaApplication;
import com.aldenor.orpheodroidui.BrateriaTextView;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.managers.AnalyticsManager;
import com.aldenor.orpheodroidui.managers.VisioguideManager;
import com.aldenor.orpheodroidui.menu.IMenuActivity;
import com.aldenor.orpheodroidui.presenters.AssetPresenter;
import com.aldenor.orpheodroidui.stop.StopFragment;
import com.aldenor.orpheodroidui.stop.StopLauncher;
import com.aldenor.orpheodroidutils.ResourceUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Relies on the inherited fields mStop, mTour and dataPersistence being set before the view is
 * created, since styling, lookup and background loading read them.
 */
public class StopKeyboardFragment extends StopFragment {

    protected Logger LOG = LoggerFactory.getLogger(StopKeyboardFragment.class);

    /**
     * Root container kept so refresh can request a new layout pass on it.
     */
    protected ViewGroup mLayout = null;

    protected KeyboardView keyboardView;

    protected BrateriaTextView txtDisplay;


    /**
     * Container around the typed code, given its own background color in onViewCreated.
     */
    protected RelativeLayout codeLayout;

    // =================== Fragment overrides

    @Override
    public void pause() {

    }

    /**
     * Like pause, resume and clear do nothing on this screen.
     */
    @Override
    public void resume() {

    }

    @Override
    public void clear() {

    }

    @Override
    public void onResume() {
        super.onResume();

        // Skips the screen-view event when the fragment is detached, because getResources needs an
        // attached context.
        if (getActivity()!=null) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, getResources().getString(R.string.analytics_screen_keyboard));
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, getClass().getSimpleName());
            // The analytics context comes from txtDisplay, so onCreateView must have bound it
            // before the first onResume.
            FirebaseAnalytics.getInstance(txtDisplay.getContext()).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only looks up and stores views; all styling waits for onViewCreated, once the fields
        // below are set.
        View view = inflater.inflate(R.layout.stop_keyboard, container, false);


        mLayout = view.findViewById(R.id.stop_keyboard_layout);


        txtDisplay = view.findViewById(R.id.stop_keyboard_layout_text);
        keyboardView = view.findViewById(R.id.stop_keyboard_view);

        codeLayout = view.findViewById(R.id.stop_keyboard_layout_text_layout);


        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Starts with an empty code, so a recreated view never shows a stale one.
        txtDisplay.setTextSize(FontSize.H3);
        txtDisplay.setText("");
        // Any failure to load the digit font leaves the default typeface and does not stop the
        // rest of the setup.
        try {
            Typeface myTypeface = Typeface.createFromAsset(view.getContext().getAssets(), "fonts/digit.ttf");
            txtDisplay.setTypeface(myTypeface);
        } catch (Exception e) {
            // keep the default typeface if the font cannot be loaded
        }

        ImageView btnErase = view.findViewById(R.id.stop_keyboard_layout_keycode_c);
        btnErase.setOnClickListener(this::onEraseClicked);

        View btnPlay = view.findViewById(R.id.stop_keyboard_layout_container_ok);
        btnPlay.setOnClickListener(this::onPlayClicked);

        // background image
        initBackgroundImage();
        // Fallback order: a stop-level color property wins; otherwise the theme key is used, with
        // white as the last default.
        Integer backColor = TourMLManager.getInstance().getColorProperty(mStop, "keyboard_bg_color");
        if (backColor == null) {
            backColor = ThemeManager.getInstance().getColor("theme_keyboard_bg_color", Color.WHITE);
        }
        view.findViewById(R.id.stop_keyboard_layout).setBackgroundColor(backColor);

        // Code text
        Integer codeColor = TourMLManager.getInstance().getColorProperty(mStop, "keyboard_code_color");
        if (codeColor == null) {
            codeColor = ThemeManager.getInstance().getColor("theme_keyboard_code_color", Color.BLACK);
        }
        txtDisplay.setTextColor(codeColor);

        // The erase icon is tinted from the code color, so it always matches the typed digits.
        ImageViewCompat.setImageTintList(btnErase, ResourceUtils.getSelectableColorStateList(codeColor));

        // Background code
        Integer codeBackColor = TourMLManager.getInstance().getColorProperty(mStop, "keyboard_bg_color_code");
        if (codeBackColor == null) {
            codeBackColor = ThemeManager.getInstance().getColor("theme_keyboard_bg_color_code", Color.TRANSPARENT);
        }
        codeLayout.setBackgroundColor(codeBackColor);


        // OK button
        Integer okBgColor = TourMLManager.getInstance().getColorProperty(mStop, "keyboard_bg_color_ok_button");
        if (okBgColor == null) {
            okBgColor = ThemeManager.getInstance().getColor("theme_keyboard_bg_color_ok_button", Color.TRANSPARENT);
        }
        View okButton = view.findViewById(R.id.stop_keyboard_layout_keycode_ok);
        okButton.setBackgroundColor(okBgColor);
        Integer okTextColor = TourMLManager.getInstance().getColorProperty(mStop, "keyboard_text_color_ok_button");
        if (okTextColor == null) {
            okTextColor = ThemeManager.getInstance().getColor("theme_keyboard_text_color_ok_button", Color.BLACK);
        }
        // Text color and size are applied only when the OK view is a BrateriaTextView; any other
        // view type only gets the background.
        if (okButton instanceof BrateriaTextView) {
            BrateriaTextView textView = (BrateriaTextView) okButton;
            textView.setTextColor(okTextColor);
            textView.setTextSize(FontSize.H5);
        }

        // instruction text
        BrateriaTextView descriptionTxt = view.findViewById(R.id.stop_keyboard_txt_description);
        // The instruction block is styled only when the stop does not set
        // keyboard_instruction_disabled; otherwise it keeps its layout defaults.
        if (!TourMLManager.getInstance().isProperty(mStop, "keyboard_instruction_disabled")) {
            descriptionTxt.setTextSize(FontSize.body1);
            // Instruction text
            String instructionTxt = TourMLManager.getInstance().getProperty(mStop, "keyboard_instruction_text");
            // An empty tour text falls back to the translated default; if that is empty too, the
            // description is neither filled nor made visible.
            if (TextUtils.isEmpty(instructionTxt)) {// no instruction from the tour
                instructionTxt = TranslationManager.getInstance().getTranslationForDefaultLocale(view.getContext(), "stop_keyboard_default_instruction");
            }
            if (!TextUtils.isEmpty(instructionTxt)) {
                descriptionTxt.setText(instructionTxt);
                descriptionTxt.setVisibility(View.VISIBLE);
                // check custom styling properties
                Integer instructionTxtColor = TourMLManager.getInstance().getColorProperty(mStop, "keyboard_instruction_text_color");
                // Without a custom color, the instruction keeps its layout color and takes no
                // theme value.
                if (instructionTxtColor != null) {
                    descriptionTxt.setTextColor(instructionTxtColor);
                }
            }
        }

        // =============== Keyboard

        keyboardView.setOnKeyClickedListener(this::onKeyClicked);

        // foreground color
        Integer keyTextColor = TourMLManager.getInstance().getColorProperty(mStop, "keyboard_text_color_numbers");
        if (keyTextColor == null) {
            keyTextColor = ThemeManager.getInstance().getColor("theme_keyboard_text_color_numbers", Color.BLACK);
        }

        keyboardView.setKeyTextColor(keyTextColor);

        // background color
        Integer keyBackColor = TourMLManager.getInstance().getColorProperty(mStop, "keyboard_bg_color_numbers");
        if (keyBackColor == null) {
            keyBackColor = ThemeManager.getInstance().getColor("theme_keyboard_bg_color_numbers", Color.TRANSPARENT);
        }

        // stroke color
        Integer keyStrokeColor = TourMLManager.getInstance().getColorProperty(mStop, "keyboard_stroke_bg_color_numbers");
        if (keyStrokeColor == null) {
            keyStrokeColor = ThemeManager.getInstance().getColor("theme_keyboard_stroke_bg_color_numbers", Color.TRANSPARENT);
        }
        // Fill and stroke are passed together, and both default to transparent when neither the
        // stop nor the theme sets them.
        keyboardView.setKeyBackgroundColor(keyBackColor, keyStrokeColor);

    }

    /**
     * Update the view.
     *
     */
    @Override
    public void refresh() {
        updateActionBar();
        if (super.isAdded()) {
            // The extra layout pass happens only when the boolean resource asks for it, and only
            // while the fragment is attached.
            if (super.getResources().getBoolean(R.bool.menu_force_fragments_redraw_layout)) {
                if (mLayout != null) {
                    // Posting with a zero delay defers requestLayout to the next message on the
                    // view's queue instead of running it inside refresh.
                    mLayout.postDelayed(() -> mLayout.requestLayout(),
                            0);
                }
            }
        }
    }




    @Override
    public int preferredScreenOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_FULL_USER;
    }

    /**
     * Init the background image.
     */
    protected void initBackgroundImage(){
        // Returns early when the fragment has no view, because the image view must be found inside
        // it.
        View view = getView();
        if (view == null) return;

        if (dataPersistence != null) {
            ImageView mBackgroundImageView = view.findViewById(R.id.stop_keyboard_background_imageview);

            // check for StopFragment specific image
            Asset asset = TourMLManager.getInstance().getAsset(mTour, mStop, "keyboard_bg_image");
            // A stop-specific asset takes priority; the theme image is tried only when the stop
            // has none, and nothing is loaded if neither exists.
            if (asset != null) {
                AssetPresenter.INSTANCE.loadBitmapInto(view.getContext(), dataPersistence, asset, mBackgroundImageView);
            } else {
                // check for default background image
                String imageUri = ThemeManager.getInstance().getAssetUri("theme_keyboard_bg_image");
                if (imageUri != null) {
                    AssetPresenter.INSTANCE.loadBitmapInto(dataPersistence, imageUri, mBackgroundImageView);
                }
            }
        }
    }




    /**
     * Open a stop.
     *
     * @param stop
     */
    protected void openStop(Stop stop) {
        // Detached fragments cannot open stops, so the call does nothing.
        if (getActivity() == null) {
            return;
        }

        // A menu activity opens the stop itself, passing false for both flags; any other host uses
        // StopLauncher.
        if (getActivity() instanceof IMenuActivity) {
            IMenuActivity menuActivity = (IMenuActivity) getActivity();
            menuActivity.openStop(mTour, stop, false, false);
        } else {
            // fallback to StopLauncher
            StopLauncher.openStop(getActivity(), stop, mTour);
        }
    }


    // ========================= KEYBOARD

    private void onEraseClicked(View v) {
        // Drops the last character, for example "1234" becomes "123"; an empty code is left as is.
        String textValue = txtDisplay.getText().toString();
        if (!textValue.isEmpty()) {
            txtDisplay.setText(textValue.substring(0,textValue.length()-1));
        }
    }

    /**
     * Appends the key's value and keeps the result only if it is at most 18 characters. At 18 the
     * press is ignored, because the result would be 19.
     */
    private void onKeyClicked(String keyValue) {
        // Append value
        String value = txtDisplay.getText().toString() + keyValue;
        // max length 18
        if (value.length() < 19) {
            txtDisplay.setText(value);
        }
    }

    /**
     * Reads the code and clears the display before any check, so every OK press starts the next
     * entry from empty, whether or not the code matched.
     */
    private void onPlayClicked(View v) {
        String code = txtDisplay.getText().toString();
        txtDisplay.setText("");
        if (code.length() > 0) {
            try {
                // Leading zeros are dropped by the parse, so "0042" becomes 42 and matches a stop
                // whose property is "42". Text that is not a number ends in the
                // NumberFormatException handler below, with no dialog.
                long codeValue = Long.parseLong(code);
                // check for secret code : 9999
                if (codeValue == 9999) {
                    // activate VisioGuides features
                    if (VisioguideManager.isVisioguide(v.getContext()) && getActivity()!=null) {
                        // The speaker toggle runs only on visioguide devices with an attached
                        // activity; on other devices this code does nothing and shows no error.
                        try {
                            // toggle speaker/headphone
                            LOG.debug("TOGGLE OUTPUT SOUND SPEAKER/HEADPHONE");
                            // The cast assumes the application object is a BrateriaApplication; if
                            // the cast or the toggle throws, the exception is printed and the
                            // toast is skipped.
                            BrateriaApplication myApplication = (BrateriaApplication) getActivity().getApplication();

                            myApplication.toggleForceSpeaker();

                            Toast.makeText(getContext(), "Toggle Force Speaker", Toast.LENGTH_SHORT).show();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } else {
                    // Any other number goes to the stop search. playCode runs inside this try, so
                    // a NumberFormatException raised there also lands in the catch below.
                    playCode(codeValue);
                }

            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Compares the code numerically with each stop's keycode_keyboard property and stops at the
     * first match in list order. Stops without the property are skipped.
     */
    private void playCode(long code) {
        // open corresponding poi if found, otherwise show message
        Stop foundStop = null;
        // loop through all stops in the tour to find if there is a stop for this code
        if (mTour != null && mTour.getStopList()!=null) {
            for (Stop stop : mTour.getStopList()) {
                String property = TourMLManager.getInstance().getProperty(stop, "keycode_keyboard");
                if (property != null) {
                    // The property is parsed too, so "007" on a stop equals a typed "7".
                    long stopCodeInt = Long.parseLong(property);
                    // check  code
                    if (stopCodeInt == code) {
                        foundStop = stop;
                        break;
                    }
                }
            }
        }

        // Neither opening a stop nor showing the dialog happens once the fragment is detached.
        if (getActivity()!=null) {
            if (foundStop != null) {
                // open stop screen
                openStop(foundStop);

                // send analytics
                String tag = getResources().getString(R.string.analytics_screen_keyboard);
                // The analytics event is sent after openStop is called and reuses the keyboard
                // screen name as its tag.
                AnalyticsManager.sendSelectPoi(txtDisplay.getContext(), mTour, foundStop, tag);
            } else {
                // show alert dialog
                onInvalidCode();
            }
        }
    }

    /**
     * Protected so that a subclass can replace the default feedback for a code that matches no
     * stop.
     */
    protected void onInvalidCode() {
        String title = TranslationManager.getInstance().getTranslationForDefaultLocale(getContext(), "stop_keyboard_invalid_title");
        String message = TranslationManager.getInstance().getTranslationForDefaultLocale(getContext(), "stop_keyboard_invalid_message");

        // Title and message come from the translation manager for the default locale, while the
        // button label comes from app resources; the OK button only dismisses the dialog.
        new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(getString(R.string.ui_ok), null)
                .show();

    }



}
