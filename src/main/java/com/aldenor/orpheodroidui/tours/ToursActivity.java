/*
 * Shows the list of tours available in the current application language, and opens a tour's
 * details directly when only one tour qualifies. On create it reads the theme to decide whether
 * the action bar overlays the content. Then initActivity sets up the drawer, the title and the
 * scan button, filters the tours with getToursToDisplay, and hands them to initUI. initUI sets the
 * background, sorts the tours by their index and calls initListView. initListView builds the
 * adapter and recycler, then updateRecyclerItemSize sizes the items once the recycler has been
 * laid out.
 */
package com.aldenor.orpheodroidui.tours;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager;
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidcontroller.managers.translation.TranslationManager;
import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence;
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler;
import com.aldenor.orpheodroidcontroller.persistence.files.DataFilesPersistence;
import com.aldenor.orpheodroidmodel.SourceDB;
import com.aldenor.orpheodroidmodel.tourml.AssetRef;
import com.aldenor.orpheodroidmodel.tourml.extended.Application;
import com.aldenor.orpheodroidmodel.tourml.extended.TourRef;
import com.aldenor.orpheodroidui.BrateriaApplication;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.managers.VisioguideManager;
import com.aldenor.orpheodroidui.navigation.NavigationViewActivity;
import com.aldenor.orpheodroidui.presenters.AssetPresenter;
import com.aldenor.orpheodroidui.presenters.TourPresenter;
import com.aldenor.orpheodroidutils.ImageFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ToursActivity extends NavigationViewActivity
{

    private static final String THEME_TRANSPARENT_NAVBAR = "theme_tour_transparent_navbar";

    private static final String THEME_TRANSPARENT_NAVBAR_FG_COLOR = "theme_tour_transparent_navbar_txt_color";

    /**
     * Created in initActivity before the logo and background loads that read it.
     */
    protected IDataPersistence dataPersistence;

    protected ImageView background;

    protected RecyclerView recyclerView;

    /**
     * Created in initListView; read later by the layout listener in updateRecyclerItemSize.
     */
    protected BaseTourAdapter tourAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        boolean hasTransparentNavBar = ThemeManager.getInstance().isProperty(THEME_TRANSPARENT_NAVBAR);

        // Window features must be requested before any content view is added, so this check runs
        // ahead of super.onCreate.
        if (hasTransparentNavBar)
        {
            supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        }

        super.onCreate(savedInstanceState);

        if (hasTransparentNavBar)
        {
            actionBar.setTransparentBackground();

            // Text colour priority: theme_tour_transparent_navbar_txt_color, then
            // theme_nav_bar_text_color, then the title_text resource.
            int defaultColor = getResources().getColor(R.color.title_text);
            int navBarFgColor = defaultColor;
            if (ThemeManager.getInstance().getProperty("theme_nav_bar_text_color") != null)
            {
                navBarFgColor = ThemeManager.getInstance().getProperty("theme_nav_bar_text_color");
            }
            navBarFgColor = ThemeManager.getInstance().getColor(THEME_TRANSPARENT_NAVBAR_FG_COLOR, navBarFgColor);
            actionBar.setForegroundColor(navBarFgColor);
        }
    }

    @Override
    protected void initActivity(Application application, Bundle savedInstanceState)
    {
        setContentView(R.layout.tours);

        // Must exist before initUI, which loads the background image through it, and before the
        // logo load below.
        dataPersistence = new DataFilesPersistence(this);

        initNavigationView(R.id.navigation_view, R.id.drawer_layout);

        /*
         * This is only for theme where nav_bar is transparent so image elements are displayed under navbar
         * it resets the padding so the elements aren't hidden by navbar
         */
        if (ThemeManager.getInstance().isProperty(THEME_TRANSPARENT_NAVBAR))
        {
            int navBarHeight = getResources().getDimensionPixelSize(R.dimen.navBarHeight);
            // With an overlaid action bar the drawer content starts at the top of the window, so
            // this top padding keeps its first items below the bar.
            navigationView.setPadding(0, navBarHeight, 0, 0);
        }

        String actionBarLogo = ThemeManager.getInstance().getAssetUri("theme_actionbar_logo");
        // A themed logo replaces the text title; the title is cleared so the two are not shown
        // together.
        if (!TextUtils.isEmpty(actionBarLogo))
        {
            actionBar.setTitle("");
            AssetPresenter.INSTANCE.loadBitmapInto(dataPersistence, actionBarLogo, actionBar.getTitleImageView());
        }
        else
        {
            actionBar.setTitle(TranslationManager.getInstance().getTranslationForDefaultLocale(this, "title_tours"));
        }

        String defaultAppId = TranslationManager.getInstance().getTranslationForDefaultLocale(getApplicationContext(), "application_id");
        String[] defaultServerURIs = getResources().getStringArray(R.array.default_server_uris);

        // Without a default application id or any default server URI, the scan action is shown in
        // the action bar.
        if (defaultAppId == null || defaultAppId.length() == 0 || defaultServerURIs.length == 0)
            actionBar.displayScan(true);

        // An empty or null filter means no id filtering in getToursToDisplay.
        String[] toursFilter = {};
        if (getIntent() != null && getIntent().hasExtra("tours"))
            toursFilter = getIntent().getStringArrayExtra("tours");

        List<TourRef> toursToDisplay = getToursToDisplay(toursFilter);

        // A single remaining tour opens its details when the tours_details_if_only_one flag is
        // set, or when it has an asset with usage "image". The list below is still built
        // afterwards.
        if (toursToDisplay.size() == 1)
        {
            boolean mandatory = false;
            List<AssetRef> assetRefList = toursToDisplay.get(0).getAssetRefList();

            if (assetRefList != null)
            {
                for (AssetRef assetRef : assetRefList)
                {
                    if (assetRef.getUsage().equals("image"))
                    {
                        mandatory = true;
                        break;
                    }
                }
            }

            if (getResources().getBoolean(R.bool.tours_details_if_only_one) || mandatory)
                startTourDetailsActivity(toursToDisplay.get(0));
        }

        initUI(toursToDisplay);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        //Firebase
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, getResources().getString(R.string.analytics_screen_choose_tour));
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, getClass().getSimpleName());

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        if (VisioguideManager.isVisioguide(this))
        {
            if (getResources().getBoolean(R.bool.visio_disable_power_button) && !hasFocus)
            {
                Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                sendBroadcast(closeDialog);
            }
        }
    }

    /**
     * Keeps the tours of the current application in their original order. A tour passes only if
     * its language matches the application's current language, its id is not in
     * tours_skip_tour_ids (exact match), and, when a filter is given, its id contains at least one
     * filter entry. For example, the filter "park" keeps "park_walk_fr". It must also be visible
     * according to TourMLManager, and its tour_hide_from_default_list property must not be "true".
     * That last property applies even when a filter is given.
     */
    protected List<TourRef> getToursToDisplay(String[] toursFilter)
    {
        Application app = TourMLManager.getInstance().getCurrentApplication();
        String[] toursToSkip = getResources().getStringArray(R.array.tours_skip_tour_ids);

        List<TourRef> toursToDisplay = new ArrayList<>();
        for (TourRef tour : app.getTourRefList())
        {
            if (!tour.getLang().equals(((BrateriaApplication) getApplicationContext()).getLanguage().getLang()))
                continue;

            boolean isTourToBeSkip = false;
            for (String aToursToSkip : toursToSkip)
            {
                if (aToursToSkip != null && aToursToSkip.equals(tour.getId()))
                {
                    isTourToBeSkip = true;
                    break;
                }
            }

            if (!isTourToBeSkip)
            {
                // Null entries in the filter are ignored; a tour with no matching entry is
                // dropped.
                if (toursFilter != null && toursFilter.length > 0)
                {
                    boolean shouldHideTour = true;
                    for (String tourId : toursFilter)
                    {
                        if (tourId != null && tour.getId().contains(tourId))
                        {
                            shouldHideTour = false;
                            break;
                        }
                    }
                    if (shouldHideTour)
                    {
                        continue;
                    }
                }

                String tourHideFromDefaultList = TourMLManager.getInstance().getProperty(tour, "tour_hide_from_default_list", "false");
                boolean hideFromDefaultList = tourHideFromDefaultList.equals("true");
                if (TourMLManager.getInstance().isTourVisible(tour) && !hideFromDefaultList)
                    toursToDisplay.add(tour);
            }
        }
        return toursToDisplay;
    }

    /**
     * Finishes this list first, so going back from the details does not return here.
     */
    private void startTourDetailsActivity(TourRef tourRef)
    {
        //Close current activity
        finish();

        boolean isVisioguide = VisioguideManager.isVisioguide(this);

        //Start new activity with intent
        TourPresenter presenter = new TourPresenter();
        presenter.startTourActivity(this, tourRef.getId(), false, isVisioguide);
    }

    /**
     * We update the height (or width depending on orientation) of the items once the recycler
     * view is laid out: up to three items share the whole size, more use the configured percentage
     */
    protected void updateRecyclerItemSize()
    {
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // Removed on the first call so the sizing runs once, after the recycler has real
                // dimensions; before layout both are 0.
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // The larger side is used as the length along the scroll axis, which follows the
                // orientation chosen in initListView.
                float recyclerSize = Math.max(recyclerView.getWidth(), recyclerView.getHeight());

                int itemSize;
                int extraSpace = 0;
                // With no items the full size is used, which also keeps the division below away
                // from zero.
                if (tourAdapter.getItemCount() == 0)
                {
                    itemSize = (int) recyclerSize;
                }
                else if (tourAdapter.getItemCount() <= 3)
                {
                    itemSize = (int) (1.0f / tourAdapter.getItemCount() * recyclerSize);
                    // For example, with 3 items and 1000 px: itemSize = (int)(1000/3) = 333 and
                    // extraSpace = 1000 - 999 = 1 px left over from rounding, which is passed to
                    // the adapter.
                    extraSpace = (int) (recyclerSize - tourAdapter.getItemCount() * itemSize);
                }
                else
                {
                    // tours_item_size is a percentage of the recycler length; for example, 40 on a
                    // 1000 px recycler gives 400 px items.
                    int toursItemSize = getResources().getInteger(R.integer.tours_item_size);
                    itemSize = (int) ((toursItemSize / 100.f) * recyclerSize);
                }

                tourAdapter.updateItemSize(itemSize, extraSpace);
            }
        });
    }

    /**
     * Initialize the UI
     */
    protected void initUI(List<TourRef> toursToDisplay)
    {
        background = (ImageView) findViewById(R.id.tours_background);

        Integer defaultBackgroundColor = ThemeManager.getInstance().getProperty("theme_tour_bg_color");
        if (defaultBackgroundColor != null)
            background.setBackgroundColor(defaultBackgroundColor);
        // The colour is set first, so it shows until the image loads, or stays if no source or
        // bitmap is found.
        if (ThemeManager.getInstance().getAssetUri("theme_tour_bg_image") != null)
        {
            String uri = ThemeManager.getInstance().getAssetUri("theme_tour_bg_image");
            dataPersistence.getSourceByUri(uri, new PersistenceHandler()
            {
                @Override
                public void onSuccessLoadSource(SourceDB source)
                {
                    if (source == null)
                    {
                        return;
                    }

                    Bitmap bgImage = ImageFactory.createBitmapFromFilePath(ToursActivity.this, source.getFilePath());

                    if (bgImage != null)
                        background.setImageBitmap(bgImage);
                }
            });
        }

        // tours are displayed by their sort order
        Collections.sort(toursToDisplay, new Comparator<TourRef>()
        {
            @Override
            public int compare(TourRef t1, TourRef t2)
            {
                // Tours without tour_index default to -1, so they sort before indexed ones.
                // Indexes compare as integers, so "2" comes before "10".
                String index1 = TourMLManager.getInstance().getProperty(t1, "tour_index", "-1");
                String index2 = TourMLManager.getInstance().getProperty(t2, "tour_index", "-1");
                if (index1.equals(index2))
                    return 0;

                return Integer.parseInt(index1) > Integer.parseInt(index2) ? 1 : -1;
            }
        });

        initListView(toursToDisplay);
    }

    /**
     * Initialize the list view
     */
    protected void initListView(List<TourRef> toursToDisplay)
    {
        // Landscape scrolls horizontally and portrait vertically; the adapter gets the same
        // orientation as the layout manager.
        int orientation = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ?
                LinearLayoutManager.HORIZONTAL :
                LinearLayoutManager.VERTICAL;
        tourAdapter = new TourAdapter(toursToDisplay, orientation);

        recyclerView = (RecyclerView) findViewById(R.id.tours_recycler_view);

        recyclerView.setHasFixedSize(true);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, orientation, false);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(tourAdapter);

        // Called after the adapter is set, so getItemCount in the listener counts the tours passed
        // in.
        updateRecyclerItemSize();
    }
}
