/*
 * Home screen that lays out the current application's home blocks as a grid of tappable tiles.
 * initActivity sets up the navigation drawer, language, persistence and action bar, then passes
 * the home blocks to buildHomeLayout. buildHomeLayout filters them through shouldDisplayBlock,
 * chooses one or two columns and fills each cell through buildBlockLayout. Tapping a tile is
 * handed to BlockPresenter, and each resume logs a screen-view analytics event.
 */
package com.aldenor.orpheodroidui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager;
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidcontroller.managers.translation.TranslationManager;
import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence;
import com.aldenor.orpheodroidcontroller.persistence.files.DataFilesPersistence;
import com.aldenor.orpheodroidmodel.tourml.Asset;
import com.aldenor.orpheodroidmodel.tourml.extended.Application;
import com.aldenor.orpheodroidmodel.tourml.extended.Block;
import com.aldenor.orpheodroidmodel.tourml.extended.TourRef;
import com.aldenor.orpheodroidui.navigation.NavigationViewActivity;
import com.aldenor.orpheodroidui.presenters.AssetPresenter;
import com.aldenor.orpheodroidui.presenters.BlockPresenter;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends NavigationViewActivity {

    protected LayoutInflater mLayoutInflater;
    protected IDataPersistence dataPersistence;
    /**
     * Total vertical weight, split evenly across the rows that buildHomeLayout creates.
     */
    protected static float PARENT_LAYOUT_WEIGHT = 6f;
    /**
     * Language code used to build the per-language tour ids checked in shouldDisplayBlock.
     */
    protected String currentLanguage;
    protected Application app;
    protected BlockPresenter blockPresenter;

    @Override
    protected void initActivity(final Application app, Bundle savedInstanceState) {

        setContentView(R.layout.home);

        initNavigationView(R.id.navigation_view, R.id.drawer_layout);

        //Get Language
        BrateriaApplication brateriaApplication = (BrateriaApplication) getApplication();
        currentLanguage = brateriaApplication.getLanguage().getLang();

        mLayoutInflater = LayoutInflater.from(this);
        dataPersistence = new DataFilesPersistence(this);
        blockPresenter = new BlockPresenter();

        this.app = TourMLManager.getInstance().getCurrentApplication();

        initActionBar();

        LinearLayout homeLayout = findViewById(R.id.home_layout);

        // Any failure while building, such as missing metadata or an unparsable colour, is logged
        // and leaves the home layout partly or fully empty.
        try {
            buildHomeLayout(homeLayout, this.app.getApplicationMetadata().getHome().getBlocks());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, getResources().getString(R.string.analytics_screen_home));
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, this.getClass().getSimpleName());
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this);
        analytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    protected void buildHomeLayout(LinearLayout homeLayout, List<Block> blocks) {

        List<Block> blockList = new ArrayList<>();

        for (Block block : blocks) {

            if (!shouldDisplayBlock(block)) {
                continue;
            }
            blockList.add(block);
        }

        // Fewer than four visible blocks stack in one column; four or more use two. Example: five
        // blocks give two columns and ceil(5/2) = 3 rows of weight 6/3 = 2 each, and the last row
        // holds only block index 4 because index 5 fails the bounds check.
        int numColumns = blockList.size() < 4 ? 1 : 2;
        int numLines = (int) Math.ceil((float) blockList.size() / (float) numColumns);

        for (int i = 0; i < numLines; i++) {
            LinearLayout linearLayout = new LinearLayout(this);
            // A height of 0 together with a weight lets the rows share the parent's height in
            // proportion to their weights.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    0,
                    PARENT_LAYOUT_WEIGHT / numLines);
            linearLayout.setLayoutParams(layoutParams);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);

            homeLayout.addView(linearLayout);

            for (int j = 0; j < numColumns; j++) {
                int blockIndex =  i * numColumns + j;

                if (blockIndex < blockList.size()) {
                    Block block = blockList.get(blockIndex);
                    buildBlockLayout(linearLayout, block);
                }
            }
        }
    }

    /**
     * Inflates one tile into the row and styles it from the block's properties; a null block
     * yields an empty tile that still takes its place in the row.
     */
    protected void buildBlockLayout(LinearLayout linearLayout, final Block block) {

        LinearLayout blockLayout = (LinearLayout) mLayoutInflater.inflate(
                R.layout.home_block, linearLayout, false);

        ImageView blockImage = blockLayout.findViewById(R.id.block_image);
        BrateriaTextView blockTitle = blockLayout.findViewById(R.id.block_title);
        blockTitle.setTextSize(FontSize.body2);

        if (block != null) {
            //Background color
            String colorBg = TourMLManager.getInstance().getProperty(block, "color_bg");
            if (colorBg != null) {
                // Colours are parsed as decimal ints, for example "-16777216" for opaque black; a
                // non-numeric value throws NumberFormatException out of this method.
                blockLayout.setBackgroundColor(Integer.parseInt(colorBg));
            }

            //Title
            String title = TourMLManager.getInstance().getProperty(block, "translation_key");
            if (title != null) {
                blockTitle.setText(TranslationManager.getInstance().getTranslationForDefaultLocale(this, title));
            } else {
                // Without a translation key the title is removed from the tile's layout.
                blockTitle.setVisibility(View.GONE);
            }

            //Title text color
            String textColor = TourMLManager.getInstance().getProperty(block, "color_text");
            if (textColor != null) {
                blockTitle.setTextColor(Integer.parseInt(textColor));
            }

            //Image
            if (block.getAssetRefList() != null) {
                Asset asset = TourMLManager.getInstance().getAsset(app, block, "image");
                if (asset != null) {
                    AssetPresenter.INSTANCE.loadBitmapInto(this, dataPersistence, asset, blockImage);
                }
                else {
                    blockImage.setVisibility(View.INVISIBLE);
                }
            }

            blockLayout.setOnClickListener(v -> blockPresenter.clickBlock(HomeActivity.this, block));
        } else {
            blockTitle.setVisibility(View.GONE);
            blockImage.setVisibility(View.GONE);
        }

        linearLayout.addView(blockLayout);
    }

    /**
     * Blocks whose action is TOURS, in any letter case, are shown only if at least one referenced
     * tour exists, is visible and is not marked tour_hide_from_default_list "true". Each tour is
     * looked up as its uuid plus "-" plus the language, for example "abc-fr". A TOURS block with
     * no tour_ref entries is hidden, and every other block is shown.
     */
    protected boolean shouldDisplayBlock(Block block) {

        String action = TourMLManager.getInstance().getProperty(block, "action");
        if (action != null && action.equalsIgnoreCase("TOURS")) {
            List<String> tours = TourMLManager.getInstance().getProperties(block, "tour_ref");

            for (String tourUuid : tours) {
                TourRef tourRef = TourMLManager.getInstance().getTourRef(app, tourUuid + "-" + currentLanguage);
                boolean isTourHiddenFromDefaultList = TourMLManager.getInstance().getProperty(tourRef, "tour_hide_from_default_list", "false").equals("true");
                if (tourRef != null && TourMLManager.getInstance().isTourVisible(tourRef) && isTourHiddenFromDefaultList == false) {
                    return true;
                }
            }

            return false;

        } else {
            return true;
        }
    }

    /**
     * Hides the home button, and shows the scan button when no application_id translation or no
     * default server URI is configured, the same data BootActivity needs in order to skip
     * scanning.
     */
    protected void initActionBar() {

        actionBar.displayHome(false);
        TranslationManager translationManager = TranslationManager.getInstance();
        String uuid = translationManager.getTranslationForDefaultLocale(getApplicationContext(), "application_id");
        String[] serverURIs = getResources().getStringArray(R.array.default_server_uris);
        if (uuid == null || uuid.length() == 0 || serverURIs.length == 0) {
            actionBar.displayScan(true);
        }

        String logoCode = ThemeManager.getInstance().getAssetUri("theme_actionbar_logo");
        // A theme logo replaces the text title, and the title is cleared so only the image shows.
        if (!TextUtils.isEmpty(logoCode)) {
            actionBar.setTitle("");
            AssetPresenter.INSTANCE.loadBitmapInto(dataPersistence, logoCode, actionBar.getTitleImageView());
        } else {
            actionBar.setTitle(translationManager.getTranslationForDefaultLocale(getApplicationContext(), "home_title"));
        }
    }
}
