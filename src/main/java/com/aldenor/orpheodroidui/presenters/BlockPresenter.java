/*
 * Turns a tap on a menu block into navigation, and loads a block's picture. clickBlock reads the
 * block's "action" property through the TourMLManager singleton and starts the matching screen.
 * LANGUAGES and HOME start their screen through ActivityUtils.startActivityClearTask, FAVORITES
 * and TOUR_QRCODE start a plain activity, and TOURS opens either a tour list or one tour. The
 * languages, home and tour-list activity classes come from string resources and are resolved by
 * class name, so a name that does not resolve makes the tap do nothing. updateImageFromBlock hands
 * the block's "image" asset to the shared AssetPresenter.
 */
package com.aldenor.orpheodroidui.presenters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence;
import com.aldenor.orpheodroidcontroller.persistence.files.DataFilesPersistence;
import com.aldenor.orpheodroidmodel.tourml.Asset;
import com.aldenor.orpheodroidmodel.tourml.extended.Application;
import com.aldenor.orpheodroidmodel.tourml.extended.Block;
import com.aldenor.orpheodroidmodel.tourml.extended.TourRef;
import com.aldenor.orpheodroidui.ActivityUtils;
import com.aldenor.orpheodroidui.BrateriaApplication;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.favorites.FavoritesActivity;
import com.aldenor.orpheodroidui.tours.qrcode.TourQRCodeActivity;
import com.aldenor.orpheodroidutils.ClassUtils;

import java.util.List;

/**
 * Presenter permettant de gérer les block
 */

public class BlockPresenter {

    /**
     * Used only by the TOURS branch, to open either the tour activity or the download dialog for a
     * single tour.
     */
    private final TourPresenter tourPresenter = new TourPresenter();


    public BlockPresenter() {
    }

    /**
     * An unknown action falls through every branch with no effect. The LANGUAGES and HOME branches
     * cast the context to Activity, so there it must be an Activity or the cast throws.
     */
    public void clickBlock(Context context, Block block) {
        String blockAction = TourMLManager.getInstance().getProperty(block, "action");
        // A missing property becomes "NONE", which matches no branch, so the equals calls below
        // never see null.
        blockAction = (blockAction == null) ? "NONE" : blockAction;

        Application app = TourMLManager.getInstance().getCurrentApplication();
        // The language is appended to the tour ref below; for example, ref "t1" with language "fr"
        // is looked up as "t1-fr".
        String currentLang = ((BrateriaApplication) context.getApplicationContext()).getLanguage().getLang();

        if (blockAction.equals("LANGUAGES")) {
            String languagesActivityClassName = context.getResources().getString(R.string.intent_languages_click);
            Class languagesActivityClass = ClassUtils.getClassFromClassName(languagesActivityClassName);
            if (languagesActivityClass != null) {
                Intent languagesIntent = new Intent(context, languagesActivityClass);
                languagesIntent.putExtra("languages_force_display", true);
                ActivityUtils.startActivityClearTask((Activity) context, languagesIntent);
            }
        } else if (blockAction.equals("FAVORITES")) {
            Intent favoritesIntent = new Intent(context, FavoritesActivity.class);
            context.startActivity(favoritesIntent);
        } else if (blockAction.equals("TOUR_QRCODE")) {
            Intent tourQrCodeIntent = new Intent(context, TourQRCodeActivity.class);
            context.startActivity(tourQrCodeIntent);
        } else if (blockAction.equals("HOME")) {
            String homeActivityClassName = context.getResources().getString(R.string.intent_home_click);
            Class homeActivityClass = ClassUtils.getClassFromClassName(homeActivityClassName);
            if (homeActivityClass != null) {
                Intent settingsIntent = new Intent(context, homeActivityClass);
                ActivityUtils.startActivityClearTask((Activity) context, settingsIntent);
            }
        } else if (blockAction.equals("TOURS")) {
            List<String> tourRefs = TourMLManager.getInstance().getProperties(block, "tour_ref");
            // Several refs open the tour list with the raw ids, without the language suffix.
            // Exactly one ref goes to that tour. An empty list does nothing.
            if (tourRefs.size() > 1) {
                String blockLeftMenuClassName = context.getResources().getString(R.string.intent_tours);
                Class blockLeftMenuClass = ClassUtils.getClassFromClassName(blockLeftMenuClassName);
                if (blockLeftMenuClass != null) {
                    Intent toursIntent = new Intent(context, blockLeftMenuClass);
                    String[] tourRefsArray = tourRefs.toArray(new String[tourRefs.size()]);
                    toursIntent.putExtra("tours", tourRefsArray);
                    context.startActivity(toursIntent);
                }
            } else if (tourRefs.size() == 1) {
                // If no ref exists for the current language, the tap is ignored.
                TourRef tourRef = TourMLManager.getInstance().getTourRef(app, tourRefs.get(0) + "-" + currentLang);
                if (tourRef == null) {
                    return;
                }

                // Si on ne passe pas par le block des infos, et que l'on a pas de block avant la start du tour donc on commence directement le Tour
                if (!TourMLManager.getInstance().isProperty(tourRef, "tour_display_tour_details") && TourMLManager.getInstance().isProperty(block, "open_tour_directly")) {
                    // The direct start only shows the download dialog for this TourRef; it does
                    // not open an activity itself.
                    tourPresenter.startTourDirectly(context, tourRef);
                } else {
                    // Otherwise the tour activity gets the suffixed id, for example "t1-fr", as a
                    // string and not the TourRef object.
                    tourPresenter.startTourActivity(context, tourRefs.get(0) + "-" + currentLang);
                }
            }
        }
    }

    /**
     * Returns false, without touching the view, when the block has no asset ref list or no "image"
     * asset. True only means the load was handed to AssetPresenter, not that a bitmap is already
     * shown.
     */
    public boolean updateImageFromBlock(final Context context, Block block, final ImageView blockImage) {
        if (block.getAssetRefList() == null) {
            return false;
        }

        Application app = TourMLManager.getInstance().getCurrentApplication();
        Asset blockImageAsset = TourMLManager.getInstance().getAsset(app, block, "image");
        if (blockImageAsset == null) {
            return false;
        }

        // A new file-backed persistence is built on each call and passed to the loader together
        // with the asset.
        IDataPersistence persistence = new DataFilesPersistence(context);

        AssetPresenter assetPresenter = AssetPresenter.INSTANCE;
        assetPresenter.loadBitmapInto(context, persistence, blockImageAsset, blockImage);
        return true;
    }
}
