/*
 * Contract for a custom action bar built on the support ActionBar. It exposes the bar's title,
 * search, back, home and close views, and sets it up from an activity. It takes a separate click
 * listener for each control, plus a long-click listener for home. Boolean display methods toggle
 * individual controls and the title bar. It also covers foreground, background and transparent
 * colors, the title text, and an extra menu built from an application, parent tour and stop.
 */
package com.aldenor.orpheodroidui.navigation;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;

import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidmodel.tourml.Tour;
import com.aldenor.orpheodroidmodel.tourml.extended.Application;
import com.aldenor.orpheodroidui.BrateriaTextView;

public interface IBrateriaActionBar {

    ActionBar getActionBar();

    ImageView getTitleImageView();

    BrateriaTextView getTitleTextView();

    ImageView getSearchImageView();

    ImageView getBackImageView();

    ImageView getHomeImageView();

    ImageView getCloseImageView();

    /**
     * Receives both the hosting activity and the support ActionBar the custom views attach to.
     */
    void initActionBar(Activity activity, ActionBar actionBar);

    void updateTitleUi();

    void setOnClickMenuListener(View.OnClickListener onClickListener);

    void setOnKeyboardListener(final View.OnClickListener onClickListener);

    void setOnScoreListener(final View.OnClickListener onClickListener);

    void setOnRestartListener(final View.OnClickListener onClickListener);

    void setOnClickSearchListener(final View.OnClickListener onClickListener);

    void setOnClickScanListener(final View.OnClickListener onClickListener);

    void setOnLongClickHomeListener(View.OnLongClickListener onClickListener);

    void setOnClickHomeListener(View.OnClickListener onClickListener);

    void setOnClickBackListener(final View.OnClickListener onClickListener);

    void setOnClickCloseListener(final View.OnClickListener onClickListener);
    void clickHome();
    void goBack();
    void setForegroundColor(int foregroundColor);

    void setBackgroundColor(int backgroundColor);

    /**
     * Each display method takes a flag that shows or hides one control.
     */
    void displayBle(boolean display);
    void displayKeyboard(boolean display);
    void displayMenu(boolean display);
    void displayMenuPlus(boolean display);
    void displayHome(boolean display);
    void displayBack(boolean display);
    void displayClose(boolean display);
    void displaySound(boolean display);
    void displayRestart(boolean display);
    void displayScore(boolean display);
    void displaySearch(boolean display);
    void displayScan(boolean display);
    void displayTitleBar(boolean display);

    void disableDebugMode();

    /**
     * Set toolbar background to transparent color
     */
    void setTransparentBackground();
    /**
     * Uses the current application, the tour containing the stop, and the stop itself.
     */
    void initMenuPlus(final Application application, final Tour parentTour, final Stop stop);
    void setTitle(String title);
}
