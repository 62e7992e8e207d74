/*
 * Builds the navigation drawer menu from the menu blocks of the current TourML application.
 * createMenu returns early when the application has no menu. Otherwise it creates a file-based
 * persistence and, if a font resource is set, one typeface span that all items share. It then
 * walks the blocks in order, keeps those shouldAddBlock accepts, and lets createMenuItem add each
 * one. Each item gets a translated, colored title, a click listener that runs the block and closes
 * the drawer, and optionally a tinted image icon. All the hooks are protected so subclasses can
 * change the filtering, the item layout or the block source.
 */
package com.aldenor.orpheodroidui.navigation;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidcontroller.managers.translation.TranslationManager;
import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence;
import com.aldenor.orpheodroidcontroller.persistence.files.DataFilesPersistence;
import com.aldenor.orpheodroidmodel.tourml.Asset;
import com.aldenor.orpheodroidmodel.tourml.extended.Application;
import com.aldenor.orpheodroidmodel.tourml.extended.Block;
import com.aldenor.orpheodroidmodel.tourml.extended.TourRef;
import com.aldenor.orpheodroidui.BrateriaApplication;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.presenters.AssetPresenter;
import com.aldenor.orpheodroidui.presenters.BlockPresenter;
import com.aldenor.orpheodroidutils.ui.CustomTypefaceSpan;

import java.util.Iterator;
import java.util.List;

/**
 * Default implementation of the {@link IMenuFactory}
 *
 */
public class MenuFactory implements IMenuFactory {
    /**
     * Set in createMenu before any item is built; createMenuItem passes it to the bitmap loader,
     * so items must be created through createMenu.
     */
    protected IDataPersistence dataPersistence;
    /**
     * Null when no font is configured or the font failed to load; titles then use the default
     * font.
     */
    protected CustomTypefaceSpan customTypefaceSpan;

    @Override
    public void createMenu(Menu menu, final DrawerLayout drawerLayout) {
        final Application application = TourMLManager.getInstance().getCurrentApplication();

        // Nothing is added and neither field is touched when there is no menu.
        if (!TourMLManager.getInstance().hasMenu(application)) {
            return;
        }

        this.dataPersistence = new DataFilesPersistence(drawerLayout.getContext());

        /**
         * First check if the font variable is empty
         * If exist we must create the custom font form asset
         * and apply the same font family for all menu item
         */
        String font = drawerLayout.getContext().getString(R.string.default_asset_font_name);
        if (!TextUtils.isEmpty(font)) {
            try {
                // Looks up the font under "fonts/" in the assets; a missing font is only logged,
                // and the menu is still built.
                Typeface typeface =  Typeface.createFromAsset(drawerLayout.getContext().getAssets(), "fonts/" + font);
                customTypefaceSpan = new CustomTypefaceSpan("",typeface);
            } catch (Exception e) {
                Log.w("MenuFactory", "No font 'fonts/"+font+"' found in project assets");
            }
        }

        // Blocks are added in list order, so the menu order follows the metadata.
        Iterator<Block> iterator = this.getBlocks().iterator();
        while (iterator.hasNext()){
            Block block = iterator.next();
            if (shouldAddBlock(block, application, drawerLayout.getContext())){
                createMenuItem(menu,block, drawerLayout);
            }
        }
    }
    /**
     * Check if current block must be add in menu or not.
     *
     * @param block to check
     * @return boolean to say if block must be display or not
     */
    protected boolean shouldAddBlock(final Block block, final Application application, final Context context){
        // Requires the application context to be a BrateriaApplication; its language selects the
        // tour variant.
        BrateriaApplication brateriaApplication = ((BrateriaApplication)context.getApplicationContext());
        String language = brateriaApplication.getLanguage().getLang();

        // find type of block
        String action = TourMLManager.getInstance().getProperty(block, "action");

        // verify here if its a menu block for tours
        if (action != null && action.equalsIgnoreCase("TOURS")){
            final List<String> tourIds = TourMLManager.getInstance().getProperties(block, "tour_ref");

            for (String tourId: tourIds){
                TourRef tourRef = TourMLManager.getInstance().getTourRef(application, tourId + "-" + language);

                if (tourRef != null && TourMLManager.getInstance().isTourVisible(tourRef)){
                    return true;
                }
            }

            // No references, or no visible tour among them, hides the block.
            return false;
        }

        // in other case add block
        return true;
    }

    /**
     * Create a basic menu item
     */
    protected MenuItem createMenuItem(Menu menu,  final Block block, final DrawerLayout drawerLayout){

        final Context context = drawerLayout.getContext();

        // The title stays empty when the block has no translation key or the key has no
        // translation.
        SpannableStringBuilder title = new SpannableStringBuilder("");
        String translationKey = TourMLManager.getInstance().getProperty(block, "translation_key");
        if (translationKey != null) {
            String translate = TranslationManager
                    .getInstance()
                    .getTranslationForDefaultLocale(context, translationKey);

            if (translate != null) {
                title = new SpannableStringBuilder(translate);
            }
        }

        if (customTypefaceSpan != null) {
            // Spans the whole title; on an empty title the span has zero length.
            title.setSpan(customTypefaceSpan, 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Item id and order are NONE, so items appear in the order they are added.
        MenuItem item = menu.add(Menu.NONE, Menu.NONE, Menu.NONE, title);
        item.setTitle(title);

        final BlockPresenter blockPresenter = new BlockPresenter();
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                blockPresenter.clickBlock(context,block);
                drawerLayout.closeDrawers();

                // Returning false marks the click as not consumed, so normal menu item handling
                // still runs after the block action.
                return false;
            }
        });

        Integer colorText = TourMLManager.getInstance().getIntProperty(block, "color_text");
        // Falls back to the menu_text color resource when the block sets no text color.
        colorText = colorText == null ? ContextCompat.getColor(context, R.color.menu_text) : colorText;

        Integer colorBG = TourMLManager.getInstance().getIntProperty(block, "color_bg");
        // 0 is fully transparent ARGB, so blocks without color_bg show no background.
        colorBG = colorBG == null ? 0 : colorBG;

        title.setSpan(new BackgroundColorSpan(colorBG), 0, title.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        title.setSpan(new ForegroundColorSpan(colorText), 0, title.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        // An icon is attempted only when the block has asset refs and one of them resolves to an
        // "image" asset.
        if (block.getAssetRefList() != null){
            final Application application =  TourMLManager.getInstance().getCurrentApplication();
            Asset asset = TourMLManager
                    .getInstance()
                    .getAsset(
                            application,
                            block,
                            "image");
            if (asset != null) {
                final MenuItem finalItem = item;
                final Integer finalColorText = colorText;
                // The bitmap arrives through a callback; SRC_ATOP tints the icon with the text
                // color, and a null bitmap leaves the item without an icon.
                AssetPresenter.INSTANCE.loadBitmap(dataPersistence, context, asset, bitmap -> {
                    if (bitmap != null) {
                        BitmapDrawable assetMenu = new BitmapDrawable(context.getResources(), bitmap);
                        assetMenu.setColorFilter(finalColorText, PorterDuff.Mode.SRC_ATOP);

                        finalItem.setIcon(assetMenu);
                    }
                });
            }
        }

        return item;
    }

    /**
     * Get list of blocks to display
     *
     * @return list of blocks
     */
    protected List<Block> getBlocks(){
        // Dereferences the current application, its metadata and its menu without null checks;
        // createMenu's hasMenu test runs before this is called.
        return TourMLManager
                .getInstance()
                .getCurrentApplication()
                .getApplicationMetadata()
                .getMenu()
                .getBlocks();
    }
}
