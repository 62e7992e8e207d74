/*
 * Tab header view holding an icon and a caption inflated from menu_tab. Callers configure it with
 * one of the setupTabIcon overloads and with setupTabText, which store active and inactive
 * versions of the icon and text color, then call setTabSelected to switch between them. Icons are
 * tinted with the theme's tab text color for the active state and with the theme's inactive color
 * for the inactive state.
 */
package com.aldenor.orpheodroidui.menu.tab;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager;
import com.aldenor.orpheodroidcontroller.persistence.files.DataFilesPersistence;
import com.aldenor.orpheodroidmodel.tourml.Asset;
import com.aldenor.orpheodroidui.FontSize;
import com.aldenor.orpheodroidui.BrateriaTextView;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.presenters.AssetPresenter;
import com.aldenor.orpheodroidutils.ImageFactory;

public class MenuTabView extends FrameLayout {

    private ImageView imgIcon;
    private BrateriaTextView txtTitle;

    /**
     * Both bitmaps stay null until a setupTabIcon call succeeds; until then, setTabSelected keeps
     * whatever image is already shown.
     */
    private Bitmap activeIcon;
    private Bitmap inactiveIcon;

    /**
     * These defaults apply if setupTabText is never called.
     */
    private int activeTextColor = Color.WHITE;
    private int inactiveTextColor = Color.GRAY;

    public MenuTabView(Context context) {
        super(context);
        init();
    }

    public MenuTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MenuTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(
                R.layout.menu_tab,
                this,
                true
        );

        // These ids must exist in menu_tab; otherwise the fields are null and the setTextSize call
        // below fails.
        imgIcon = findViewById(R.id.tabsIcon);
        txtTitle = findViewById(R.id.tabsText);

        txtTitle.setTextSize(FontSize.caption);
    }

    public void setupTabIcon(int defaultIcon) {
        Bitmap bitmap = ImageFactory.drawableToBitmap(getContext(), defaultIcon);
        // A resource that cannot be converted leaves the view and both stored icons unchanged.
        if(bitmap == null)
            return;

        int themeTabsTextColor = ThemeManager.getInstance().getColor("theme_tabs_text_color", Color.WHITE);
        int themeTabsInactiveColor = ThemeManager.getInstance().getColor("theme_tabs_inactive_color", Color.GRAY);

        activeIcon = ImageFactory.toColorScale(bitmap, themeTabsTextColor);
        inactiveIcon = ImageFactory.toColorScale(bitmap, themeTabsInactiveColor);

        // Tabs start out showing the inactive icon until setTabSelected(true) is called.
        imgIcon.setImageBitmap(inactiveIcon);
    }

    public void setupTabIcon(final Asset activeImageAsset, final Asset inactiveImageAsset) {
        int themeTabsTextColor = ThemeManager.getInstance().getColor("theme_tabs_text_color", Color.WHITE);
        int themeTabsInactiveColor = ThemeManager.getInstance().getColor("theme_tabs_inactive_color", Color.GRAY);

        // Icons are set inside the load callback rather than when this method returns; whenever
        // the callback completes, it shows the inactive icon regardless of the current selection.
        AssetPresenter.INSTANCE.loadBitmap(new DataFilesPersistence(getContext()), getContext(), activeImageAsset, bitmap -> {
            activeIcon = ImageFactory.toColorScale(bitmap, themeTabsTextColor);

            // Without a separate inactive asset, the active image is tinted with the inactive
            // color instead.
            if (inactiveImageAsset != null) {
                AssetPresenter.INSTANCE.loadBitmap(new DataFilesPersistence(getContext()), getContext(), inactiveImageAsset, bitmap2 -> {
                    // A failed second load leaves the inactive icon unset, while the active one is
                    // already stored.
                    if (bitmap2 == null) return;
                    inactiveIcon = ImageFactory.toColorScale(bitmap2, themeTabsInactiveColor);

                    imgIcon.setImageBitmap(inactiveIcon);
                });
            } else {
                inactiveIcon = ImageFactory.toColorScale(bitmap, themeTabsInactiveColor);

                imgIcon.setImageBitmap(inactiveIcon);
            }
        });

    }

    public void setupTabText(String title, int activeTextColor, int inactiveTextColor) {
        this.activeTextColor = activeTextColor;
        this.inactiveTextColor = inactiveTextColor;

        // A null or empty title hides the caption and enlarges the icon to tab_icon_large_size;
        // otherwise the icon uses tab_icon_normal_size.
        if(title == null || title.isEmpty()){
            ViewGroup.LayoutParams layoutParams = imgIcon.getLayoutParams();
            layoutParams.height = getResources().getDimensionPixelSize(R.dimen.tab_icon_large_size);
            layoutParams.width = getResources().getDimensionPixelSize(R.dimen.tab_icon_large_size);
            imgIcon.setLayoutParams(layoutParams);

            txtTitle.setVisibility(View.GONE);
        } else {
            ViewGroup.LayoutParams layoutParams = imgIcon.getLayoutParams();
            layoutParams.height = getResources().getDimensionPixelSize(R.dimen.tab_icon_normal_size);
            layoutParams.width = getResources().getDimensionPixelSize(R.dimen.tab_icon_normal_size);
            imgIcon.setLayoutParams(layoutParams);

            txtTitle.setText(title);
        }
    }

    public void setTabSelected(boolean selected) {
        Bitmap icon = selected ? activeIcon : inactiveIcon;
        int textColor = selected ? activeTextColor : inactiveTextColor;

        txtTitle.setTextColor(textColor);
        // The text color always updates, but the icon changes only when the matching bitmap
        // exists.
        if (icon != null) imgIcon.setImageBitmap(icon);
    }
}
