/*
 * Themed dialog with a title, a message, and OK and cancel buttons. hideCancelButton, setOKText
 * and setCancelText only store values that onCreate applies. Dialog runs onCreate on the first
 * show, so these setters must be called before the first show(String, String,
 * IPopupButtonListener). That call fills the texts and wires both buttons to dismiss the dialog
 * and then notify the optional listener. Colours come from ThemeManager keys, falling back to a
 * resource colour or white.
 */
package com.aldenor.orpheodroidui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager;
import com.aldenor.orpheodroidcontroller.persistence.files.DataFilesPersistence;
import com.aldenor.orpheodroidutils.Color;

public class Popup extends Dialog {

    private static final String THEME_KEY_BG_COLOR = "theme_popup_bg_color";
    private static final String THEME_KEY_TEXT_COLOR = "theme_popup_text_color";
    private static final String THEME_KEY_BUTTON_COLOR = "theme_popup_buttons_color";

    protected LinearLayout layoutContent;
    protected TextView title, cancel, message, ok;
    private boolean hideCancel = false;
    private String cancelText = null;
    private String okText = null;
    protected ImageView image;
    protected LinearLayout titleLine, buttonsHorizontalLine, buttonsVerticalLine;
    protected DataFilesPersistence dataPersistence;

    public Popup(Context context) {
        super(context);
    }

    public void hideCancelButton() {
        hideCancel = true;
    }

    public void setOKText(String text) {
        okText = text;
    }

    public void setCancelText(String text) {
        cancelText = text;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView, since requesting a window feature after content is added
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup);
        dataPersistence = new DataFilesPersistence(getContext());
        // Full-height window with a transparent background, so only the layout's own panel is
        // painted.
        if (getWindow() != null) {
            WindowManager.LayoutParams wmlp = getWindow().getAttributes();
            wmlp.height = WindowManager.LayoutParams.MATCH_PARENT;
            getWindow().setAttributes(wmlp);
            getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }
        // Back cancels the dialog but touches outside do not; cancelling with back calls no
        // listener method.
        setCancelable(true);
        setCanceledOnTouchOutside(false);

        layoutContent = (LinearLayout) findViewById(R.id.popup_layout_content);
        title = (TextView) findViewById(R.id.popup_title);
        message = (TextView) findViewById(R.id.popup_message);
        cancel = (TextView) findViewById(R.id.popup_cancel);
        ok = (TextView) findViewById(R.id.popup_ok);
        image = (ImageView) findViewById(R.id.popup_image);
        titleLine = (LinearLayout) findViewById(R.id.popup_title_line);
        buttonsHorizontalLine = (LinearLayout) findViewById(R.id.popup_buttons_horizontal_line);
        buttonsVerticalLine = (LinearLayout) findViewById(R.id.popup_buttons_vertical_line);

        int colorBGPopup = ThemeManager.getInstance().getColor(THEME_KEY_BG_COLOR, getContext().getResources().getColor(R.color.popup_bg_color));
        // The button colour falls back to the same resource as the background, so without theme
        // values the buttons match the panel.
        int colorButtonsPopup = ThemeManager.getInstance().getColor(THEME_KEY_BUTTON_COLOR, getContext().getResources().getColor(R.color.popup_bg_color));

        layoutContent.setBackgroundColor(colorBGPopup);

        // Pressed, focused and selected backgrounds use this colour, altered by a factor of 0.8.
        int colorButtonPopupD = Color.alterColor(colorButtonsPopup, 0.8F);
        StateListDrawable bgOk = new StateListDrawable();
        bgOk.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(colorButtonPopupD));
        bgOk.addState(new int[]{android.R.attr.state_focused}, new ColorDrawable(colorButtonPopupD));
        bgOk.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(colorButtonPopupD));
        // StateListDrawable uses the first matching entry, so the empty state set must come last
        // as the default.
        bgOk.addState(new int[]{}, new ColorDrawable(colorButtonsPopup));
        ok.setBackground(bgOk);
        StateListDrawable bgCancel = new StateListDrawable();
        bgCancel.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(colorButtonPopupD));
        bgCancel.addState(new int[]{android.R.attr.state_focused}, new ColorDrawable(colorButtonPopupD));
        bgCancel.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(colorButtonPopupD));
        bgCancel.addState(new int[]{}, new ColorDrawable(colorButtonsPopup));
        cancel.setBackground(bgCancel);

        // Button labels, texts and all separator lines share one colour, white unless the theme
        // sets it.
        int colorTextPopup = ThemeManager.getInstance().getColor(THEME_KEY_TEXT_COLOR, android.graphics.Color.WHITE);
        ok.setTextColor(colorTextPopup);
        cancel.setTextColor(colorTextPopup);
        message.setTextColor(colorTextPopup);
        title.setTextColor(colorTextPopup);
        titleLine.setBackgroundColor(colorTextPopup);
        buttonsHorizontalLine.setBackgroundColor(colorTextPopup);
        buttonsVerticalLine.setBackgroundColor(colorTextPopup);

        // The vertical separator between the buttons is hidden along with cancel.
        if (hideCancel) {
            cancel.setVisibility(View.GONE);
            buttonsVerticalLine.setVisibility(View.GONE);
        }
        if (null != cancelText) {
            cancel.setText(cancelText);
        }
        if (null != okText) {
            ok.setText(okText);
        }
        // The image is always hidden here; subclasses can show it through the protected field.
        image.setVisibility(View.GONE);
    }

    /**
     * On the first call, super.show runs onCreate, which binds the views used below; a failure to
     * show is only printed. A null title hides both the title and its separator line. Each click
     * dismisses first, then calls the listener if one was given.
     */
    public void show(String titleStr, String messageStr, IPopupButtonListener listener) {
        try {
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (titleStr != null) {
            this.title.setText(titleStr);
        } else {
            this.title.setVisibility(View.GONE);
            titleLine.setVisibility(View.GONE);
        }
        this.message.setText(messageStr);
        this.ok.setOnClickListener(view -> {
            dismiss();
            if (null != listener) {
                listener.onOk();
            }
        });
        this.cancel.setOnClickListener(view -> {
            dismiss();
            if (null != listener) {
                listener.onCancel();
            }
        });
    }

    /**
     * Button callbacks; only clicks trigger them, not cancelling with back.
     */
    public interface IPopupButtonListener {

        void onOk();

        void onCancel();

    }

}
