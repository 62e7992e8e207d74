/*
 * An abstract code-entry screen: a digit keypad appends to a display, an erase key removes the
 * last character, and an OK control hands off to the subclass. initActivity sets the layout, wires
 * the KeyboardView listener and the click handlers, then styles every part from ThemeManager
 * colours, each with a fallback default. The background image is loaded asynchronously from
 * persistence only when the theme gives it a URI. Subclasses supply onPlayClicked and
 * initActionBar, and initActionBar is called last, after all views are styled.
 */
package com.aldenor.orpheodroidui.stop.keyboard;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.widget.ImageViewCompat;

import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager;
import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence;
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler;
import com.aldenor.orpheodroidcontroller.persistence.files.DataFilesPersistence;
import com.aldenor.orpheodroidmodel.SourceDB;
import com.aldenor.orpheodroidmodel.tourml.extended.Application;
import com.aldenor.orpheodroidui.FontSize;
import com.aldenor.orpheodroidui.BrateriaTextView;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.navigation.NavigationViewActivity;
import com.aldenor.orpheodroidutils.ImageFactory;
import com.aldenor.orpheodroidutils.ResourceUtils;

public abstract class KeyboardActivity extends NavigationViewActivity {

    /**
     * Holds the entered code. It is protected, so subclasses share it.
     */
    protected BrateriaTextView txtDisplay;

    @Override
    protected void initActivity(Application application, Bundle savedInstanceState) {
        // setContentView has to come first, or the findViewById calls below find nothing.
        setContentView(R.layout.stop_keyboard);

        txtDisplay = findViewById(R.id.stop_keyboard_layout_text);
        txtDisplay.setTextSize(FontSize.H3);

        RelativeLayout keyboardTextLayout = findViewById(R.id.stop_keyboard_layout_text_layout);

        KeyboardView keyboard = findViewById(R.id.stop_keyboard_view);
        keyboard.setOnKeyClickedListener(this::onKeyClicked);

        try {
            // The digit font is read from the app's assets. Any exception leaves the typeface
            // unchanged.
            Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/digit.ttf");
            txtDisplay.setTypeface(tf);
        } catch (Exception e) {
            // keep the default typeface if the font can't be loaded
        }

        ImageView txtErase = findViewById(R.id.stop_keyboard_layout_keycode_c);
        txtErase.setOnClickListener(this::onEraseClicked);

        findViewById(R.id.stop_keyboard_layout_container_ok).setOnClickListener(this::onPlayClicked);

        final ImageView backgroundImage = (ImageView) findViewById(R.id.stop_keyboard_background_imageview);
        IDataPersistence dataPersistence = new DataFilesPersistence(this);
        // The image is requested only when the theme defines the key, and it is set later in the
        // callback. A null source or a failed decode leaves the view as it was.
        if(ThemeManager.getInstance().getAssetUri("theme_keyboard_bg_image") != null)
            dataPersistence.getSourceByUri(ThemeManager.getInstance().getAssetUri("theme_keyboard_bg_image"), new PersistenceHandler() {
                @Override
                public void onSuccessLoadSource(SourceDB source) {

                    if(source == null)
                        return;
                    Bitmap bmp = ImageFactory.createBitmapFromFilePath(KeyboardActivity.this, source.getFilePath());
                    if(bmp != null){
                        backgroundImage.setImageBitmap(bmp);
                    }
                }
            });
        ViewGroup keyboardLayout =findViewById(R.id.stop_keyboard_layout);
        // Each theme colour lookup takes a key and falls back to the default given here, for
        // example white for the keyboard background.
        keyboardLayout.setBackgroundColor(ThemeManager.getInstance().getColor("theme_keyboard_bg_color", Color.WHITE));

        int textColor = ThemeManager.getInstance().getColor("theme_keyboard_code_color", Color.BLACK);

        txtDisplay.setTextColor(textColor);
        // The erase icon is tinted with the code text colour through a selectable colour state
        // list, so it matches the digits.
        ImageViewCompat.setImageTintList(txtErase, ResourceUtils.getSelectableColorStateList(textColor));

        keyboardTextLayout.setBackgroundColor(ThemeManager.getInstance().getColor("theme_keyboard_bg_color_code", Color.TRANSPARENT));

        View textOkKeyboardView = findViewById(R.id.stop_keyboard_layout_keycode_ok);
        textOkKeyboardView.setBackgroundColor(ThemeManager.getInstance().getColor("theme_keyboard_bg_color_ok_button", Color.TRANSPARENT));
        // The OK background is always themed, but its text size and colour are set only when the
        // view is a BrateriaTextView.
        if(textOkKeyboardView instanceof BrateriaTextView){
            int color = ThemeManager.getInstance().getColor("theme_keyboard_text_color_ok_button", Color.BLACK);
            ((BrateriaTextView) textOkKeyboardView).setTextSize(FontSize.H5);
            ((BrateriaTextView) textOkKeyboardView).setTextColor(color);
        }

        keyboard.setKeyTextColor(ThemeManager.getInstance().getColor("theme_keyboard_text_color_numbers", Color.BLACK));
        int strokeColor = ThemeManager.getInstance().getColor("theme_keyboard_stroke_bg_color_numbers", Color.TRANSPARENT);
        keyboard.setKeyBackgroundColor(ThemeManager.getInstance().getColor("theme_keyboard_bg_color_numbers", Color.TRANSPARENT), strokeColor);

        // Called after the layout is fully set up, so the subclass sees the finished views.
        initActionBar();
    }

    protected abstract void onPlayClicked(View view);
    protected abstract void initActionBar();

    /**
     * Removes one trailing character, so "123" becomes "12". An empty display is left unchanged.
     */
    private void onEraseClicked(View view) {
        String text = txtDisplay.getText().toString();
        if (!text.isEmpty()) {
            txtDisplay.setText(text.substring(0, text.length() - 1));
        }
    }

    private void onKeyClicked(String key) {
        String text = txtDisplay.getText().toString() + key;

        // Caps the code at 18 characters. With 18 shown, the next key would make 19, so it is
        // dropped and the display stays the same.
        if (text.length() < 19) {
            txtDisplay.setText(text);
        }
    }
}
