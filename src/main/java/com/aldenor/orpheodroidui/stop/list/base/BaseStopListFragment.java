/*
 * Lists the stops that follow the current stop and lets the user walk down through them level by
 * level. onViewCreated builds the adapter, layout manager and spacing from subclass hooks, then
 * sets the background image and color. It then calls updateList, which resolves colors, keycode
 * options and the thumbnail format from the stop and the theme, and hands the stops to the
 * adapter. Each stop listed is pushed onto backStackStops. updateActionBar uses that stack to make
 * back return to the previous level, or to finish the activity when one level remains and the
 * activity is not the task root.
 */
package com.aldenor.orpheodroidui.stop.list.base;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.aldenor.orpheodroidcontroller.download.bg.DownloadAsset;
import com.aldenor.orpheodroidcontroller.download.bg.DownloadAssetHandler;
import com.aldenor.orpheodroidcontroller.download.bg.DownloadManager;
import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager;
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidmodel.tourml.Asset;
import com.aldenor.orpheodroidmodel.tourml.Property;
import com.aldenor.orpheodroidmodel.tourml.PropertySet;
import com.aldenor.orpheodroidmodel.tourml.Source;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.managers.AnalyticsManager;
import com.aldenor.orpheodroidui.menu.IMenuActivity;
import com.aldenor.orpheodroidui.navigation.IBrateriaActionBar;
import com.aldenor.orpheodroidui.presenters.AssetPresenter;
import com.aldenor.orpheodroidui.stop.StopFragment;
import com.aldenor.orpheodroidui.stop.StopLauncher;
import com.aldenor.orpheodroidui.stop.list.ListAdapter;
import com.aldenor.orpheodroidui.stop.list.ListThumbnailFormat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class BaseStopListFragment extends StopFragment {

    protected static final String PROPERTY_ITEM_CENTER_TEXT = "list_item_center_text";
    /**
     * Stops listed in this fragment, oldest first. The last entry is the stop currently shown, and
     * updateList never adds a stop that is already present.
     */
    private List<Stop> backStackStops = new ArrayList<>();

    // Views
    protected RelativeLayout mLayout;
    protected ImageView mBackground;
    protected RecyclerView listView;
    protected ListAdapter listAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.stop_list, container, false);
        mLayout = view.findViewById(R.id.list_layout);
        mBackground = view.findViewById(R.id.list_background_imageview);
        listView = view.findViewById(R.id.list_listview);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter must exist before its listener is set and before it is attached; subclasses
        // supply it through buildAdapter.
        this.listAdapter = buildAdapter();
        this.listAdapter.setOnItemClickListener(this::onListItemClicked);
        this.listView.setLayoutManager(buildLayoutManager());
        this.listView.addItemDecoration(buildMarginItemDecoration());
        this.listView.setAdapter(listAdapter);

        // A stop-specific "list_bg_image" asset takes precedence; the theme image is used only
        // when there is none.
        Asset asset = TourMLManager.getInstance().getAsset(mTour, mStop, "list_bg_image");
        if (asset != null) {

            DownloadManager.getInstance().downloadAsset(getActivity(), asset, dataPersistence, new DownloadAssetHandler() {
                @Override
                public void onDownloadedAsset(final DownloadAsset downloadedAsset) {

                    // Only the first source of the downloaded asset is used. The image load is
                    // posted with runOnUiThread so the view is touched on the UI thread, and it is
                    // skipped once the fragment has no activity.
                    Source s = (Source) downloadedAsset.getAsset().getSourceList().get(0);
                    if (s != null && s.getUri() != null && getActivity() != null) {

                        getActivity().runOnUiThread(() -> updateBackgroundImage(s.getUri()));

                    }
                }
            });

        } else {
            if (ThemeManager.getInstance().getAssetUri("theme_list_bg_image") != null) {
                updateBackgroundImage(ThemeManager.getInstance().getAssetUri("theme_list_bg_image"));
            }
        }

        // Color priority is the stop's list_bg_color, then the theme color, then white.
        Integer backgroundColor = TourMLManager.getInstance().getColorProperty(mStop, "list_bg_color");
        if (backgroundColor == null)
            backgroundColor = ThemeManager.getInstance().getColor("theme_list_bg_color", Color.WHITE);
        mBackground.setBackgroundColor(backgroundColor);

        // Without a tour and stop the list stays empty until updateList is called.
        if (mTour != null && mStop != null) {
            updateList();
        }
    }

    @Override
    public void refresh() {
        updateActionBar();
        if (!isAdded()) return;

        // When this resource flag is set, a layout request is posted to the view's queue instead
        // of being run immediately.
        boolean shouldForceRedraw = getResources().getBoolean(R.bool.menu_force_fragments_redraw_layout);
        if (shouldForceRedraw && mLayout != null) {
            mLayout.postDelayed(() -> mLayout.requestLayout(), 0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.SCREEN_NAME, getResources().getString(R.string.analytics_screen_list));
            params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, getClass().getSimpleName());
            FirebaseAnalytics.getInstance(getActivity()).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
        }
        updateActionBar();
    }

    @Override
    public void pause() {
        // NOTHING
    }

    @Override
    public void clear() {
        // NOTHING
    }

    @Override
    public void resume() {
        // NOTHING
    }

    @Override
    public int preferredScreenOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_FULL_USER;
    }

    @Override
    public void updateActionBar() {
        super.updateActionBar();
        // Only the fragment the menu activity reports as current drives the action bar.
        if (getMenuActivityCallback() == null || !getMenuActivityCallback().isCurrentFragment(this))
            return;

        IBrateriaActionBar actionBar = getMenuActivityCallback().getBrateriaActionBar();
        // Retour
        if (backStackStops.size() > 1) {

            // With two or more levels, back pops one of them. For example, stack [A, B, C] sets
            // mStop to B and removes C; updateList then leaves [A, B], because B is already
            // present.
            actionBar.displayBack(true);
            actionBar.setOnClickBackListener(v -> {

                mStop = backStackStops.get(backStackStops.size() - 2);

                // remove(Object) drops the first equal element. Because updateList keeps out
                // duplicates, that element is the last entry.
                backStackStops.remove(backStackStops.get(backStackStops.size() - 1));

                updateDataMenuFragment();
                updateList();
            });

        } else {
            // At the first level, back closes the activity only when the activity is not the task
            // root; otherwise the back button is hidden.
            if (getActivity() != null && !getActivity().isTaskRoot()) {
                actionBar.displayBack(true);
                actionBar.setOnClickBackListener(v -> getActivity().finish());
            } else
                actionBar.displayBack(false);
        }
    }

    /**
     * Update list.
     */
    public void updateList() {

        // Set default item stop background color.
        int itemBgColor = getResources().getColor(R.color.list_item_bg);

        // Set default item text color;
        int itemTextColor = getResources().getColor(R.color.list_item_text);

        // Back list logic
        if (!backStackStops.contains(mStop)) {
            // Revisiting a stop that is already on the stack does not push it again, so the stack
            // never holds duplicates.
            backStackStops.add(mStop);
        }

        // Override the default text color if one is set ?
        if (TourMLManager.getInstance().getColorProperty(mStop, "list_item_text_color") != null)
            itemTextColor = TourMLManager.getInstance().getColorProperty(mStop, "list_item_text_color");
        else if (TourMLManager.getInstance().getColorProperty(mStop, "list_text_color") != null)
            itemTextColor = TourMLManager.getInstance().getColorProperty(mStop, "list_text_color");
        else if (ThemeManager.getInstance().getProperty("theme_list_item_text_color") != null)
            itemTextColor = ThemeManager.getInstance().getColor("theme_list_item_text_color", itemTextColor);
        else if (ThemeManager.getInstance().getProperty("theme_listitem_text_color") != null) {
            // Text color priority is the stop's list_item_text_color, then its list_text_color,
            // then theme_list_item_text_color, then theme_listitem_text_color, and finally the
            // list_item_text resource.
            itemTextColor = ThemeManager.getInstance().getColor("theme_listitem_text_color", itemTextColor);
        }


        // Default Theme list item Background Color
        if (ThemeManager.getInstance().getProperty("theme_list_item_bg_color") != null)
            itemBgColor = ThemeManager.getInstance().getProperty("theme_list_item_bg_color");
        // theme_listitem_bg_color wins over theme_list_item_bg_color when both exist, and the
        // stop's list_item_bg_color below overrides both.
        if (ThemeManager.getInstance().getProperty("theme_listitem_bg_color") != null) {
            itemBgColor = ThemeManager.getInstance().getProperty("theme_listitem_bg_color");
        }

        // Update defaut item bg color by stop color if it exists property
        if (TourMLManager.getInstance().getColorProperty(mStop, "list_item_bg_color") != null)
            itemBgColor = TourMLManager.getInstance().getColorProperty(mStop, "list_item_bg_color");

        // Both flags default to false and are read, with case-insensitive names, from the stop's
        // own properties. Any value other than "true" in any case parses to false, and if a name
        // repeats, the last one wins.
        boolean itemDisplayKeycode = false;
        boolean sortByKeycode = false;

        PropertySet propertySet = mStop.getPropertySet();
        if (propertySet != null && mStop.getPropertySet().getList() != null) {
            for (Property p : mStop.getPropertySet().getList()) {
                if (p.getName() != null && p.getProperty() != null) {
                    if (p.getName().equalsIgnoreCase("list_display_keycode")) {
                        itemDisplayKeycode = Boolean.parseBoolean(p.getProperty());
                    } else if (p.getName().equalsIgnoreCase("list_sort_by_keycode")) {
                        sortByKeycode = Boolean.parseBoolean(p.getProperty());
                    }
                }
            }
        }

        // Subclasses may change the source list by overriding buildStopList; orderStopByCode sorts
        // this list in place.
        List<Stop> stops = buildStopList();
        if (sortByKeycode) {
            stops = orderStopByCode(stops);
        }

        // Each row slides in from the parent's right edge over 300 ms, and each row starts half a
        // duration (150 ms) after the previous one.
        listView.clearAnimation();

        AnimationSet set = new AnimationSet(true);
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        animation.setDuration(300);
        set.addAnimation(animation);

        LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);
        listView.setLayoutAnimation(controller);

        final String itemCenterText = TourMLManager.getInstance().getProperty(mStop, PROPERTY_ITEM_CENTER_TEXT);
        // Only "true" in any case enables centering; a missing property gives false.
        final boolean centerText = "true".equalsIgnoreCase(itemCenterText);
        // The adapter may still override this default format for individual stops through their
        // own property.
        listAdapter.initWith(stops, itemDisplayKeycode, centerText, itemBgColor, itemTextColor, getThumbnailFormat(mStop));

        updateActionBar();
    }

    public List<Stop> getStops() {
        return listAdapter.getStops();
    }

    protected abstract RecyclerView.ItemDecoration buildMarginItemDecoration();

    protected abstract ListAdapter buildAdapter();

    protected abstract RecyclerView.LayoutManager buildLayoutManager();

    /**
     * By default lists the next stops of the current stop in the tour.
     */
    protected List<Stop> buildStopList() {
        return TourMLManager.getInstance().getNextStops(mTour, mStop);
    }

    /**
     * A menu activity opens the stop itself; any other host launches it through StopLauncher. The
     * selection is then reported to analytics with the list screen name.
     */
    protected void openStop(Stop s) {
        if (s == null || getActivity() == null) return;

        if (getActivity() instanceof IMenuActivity) {
            ((IMenuActivity) getActivity()).openStop(mTour, s, false, false);
        } else {
            StopLauncher.openStop(getActivity(), s, mTour);
        }

        String screenName = getResources().getString(R.string.analytics_screen_list);
        AnalyticsManager.sendSelectPoi(getActivity(), mTour, s, screenName);
    }

    protected void updateBackgroundImage(String backgroundImage) {
        // Without persistence no image is loaded, and only the background color shows.
        if (dataPersistence == null) return;

        AssetPresenter.INSTANCE.loadBitmapInto(dataPersistence, backgroundImage, mBackground);
    }

    /**
     * Sorts the given list in place and returns it. A stop's code comes from the keycode,
     * poi_keycode and poi_code property lookup, and stops without one get -1 and sort first. For
     * example, codes 12, none and 3 sort as none, 3, 12. Collections.sort is stable, so equal
     * codes keep their order, and a non-numeric code throws NumberFormatException from parseInt.
     */
    protected List<Stop> orderStopByCode(List<Stop> stops) {
        Collections.sort(stops, new Comparator<Stop>() {
            @Override
            public int compare(Stop o1, Stop o2) {
                int compareResult1 = getCode(o1);
                int compareResult2 = getCode(o2);
                if (compareResult1 == compareResult2) {
                    return 0;
                } else if (compareResult1 < compareResult2) {
                    return -1;
                } else {
                    return 1;
                }
            }

            private Integer getCode(Stop stop) {
                // Select keycode
                String codeName = TourMLManager.getInstance().getProperty(stop, Arrays.asList("keycode", "poi_keycode", "poi_code"));

                if (codeName != null) return Integer.parseInt(codeName);

                // Stops without a keycode
                return -1;
            }
        });

        return stops;
    }

    protected void onListItemClicked(Stop stop) {
        openStop(stop);
    }

    /**
     * Resolves the thumbnail format from the stop properties, then the theme, defaulting to LeftAlign.
     */
    @NonNull
    protected ListThumbnailFormat getThumbnailFormat(Stop stop) {
        // valueOf needs an exact constant name such as "FullWidthFixedHeight"; any other text
        // throws IllegalArgumentException.
        String listTypeValue = TourMLManager.getInstance().getProperty(stop, Arrays.asList("list_thumbnail_type","list_item_thumbnail_type"));
        if (listTypeValue == null)
            listTypeValue = ThemeManager.getInstance().getPropertyString("theme_list_thumbnail_type");

        if (listTypeValue == null)
            return ListThumbnailFormat.LeftAlign;


        return ListThumbnailFormat.valueOf(listTypeValue);
    }

}
