/*
 * Shows the user's favorited stops as a list and opens the tapped one. initActivity builds the
 * action bar, drawer, list view and adapter and creates the file persistence. Each onResume
 * rebuilds the items from a JSON record in shared preferences and then logs a screen view. Each
 * favorite loads its tour through the persistence handler, resolves the stop and its thumbnail,
 * and becomes a FavoritesItem. A click maps the list position back into favoritesItems, so that
 * list and the adapter must hold the same items in the same order.
 */
package com.aldenor.orpheodroidui.favorites;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidcontroller.managers.translation.TranslationManager;
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler;
import com.aldenor.orpheodroidcontroller.persistence.files.DataFilesPersistence;
import com.aldenor.orpheodroidmodel.tourml.Asset;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidmodel.tourml.Tour;
import com.aldenor.orpheodroidmodel.tourml.extended.Application;
import com.aldenor.orpheodroidui.BrateriaApplication;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.managers.AnalyticsManager;
import com.aldenor.orpheodroidui.navigation.NavigationViewActivity;
import com.aldenor.orpheodroidui.presenters.AssetPresenter;
import com.aldenor.orpheodroidui.stop.StopFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FavoritesActivity extends NavigationViewActivity {

    /**
     * Assigned at the end of initActivity and used by updateFavoriteItems, so it must be set
     * before the first onResume reaches that method.
     */
    private DataFilesPersistence dataPersistence;

    /**
     * Replaced with a new list on every rebuild. onItemClicked indexes it by row position.
     */
    private List<FavoritesItem> favoritesItems;
    private FavoritesAdapter favoriteAdapter;

    @Override
    protected void initActivity(Application application, Bundle savedInstanceState) {
        setContentView(R.layout.favorites);

        this.actionBar.displayHome(false);
        this.actionBar.setTitle(TranslationManager.getInstance().getTranslationForDefaultLocale(this, "title_favorites"));

        initNavigationView(R.id.navigation_view, R.id.drawer_layout);

        favoriteAdapter = new FavoritesAdapter(this);

        ListView lv = (ListView) findViewById(R.id.favorites_list);
        lv.setAdapter(favoriteAdapter);
        lv.setOnItemClickListener((parent, view, position, id) -> onItemClicked(parent, view, position, id));

        this.dataPersistence = new DataFilesPersistence(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilt on every resume, so favorites added or removed on other screens show up when the
        // user comes back.
        updateFavoriteItems();

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, getResources().getString(R.string.analytics_screen_favorites));
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, getClass().getSimpleName());
        FirebaseAnalytics.getInstance(this).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    private void updateFavoriteItems() {
        // The early returns below exit before the adapter is cleared. In that case the adapter
        // keeps whatever rows it already held, while this list stays empty.
        favoritesItems = new ArrayList<>();
        SharedPreferences sharedpreferences = getSharedPreferences(BrateriaApplication.SHARED_PREF_FILE, Context.MODE_PRIVATE);

        // With no saved key this is null, and Gson's fromJson returns null for null input, which
        // the check below catches.
        final String favorites = sharedpreferences.getString("favorites", null);

        Favorites favoritesLocal = new Gson().fromJson(favorites, Favorites.class);
        if (favoritesLocal == null) {
            return;
        }

        HashMap<String, List<String>> stopsByTour = favoritesLocal.getStopsByTour();
        if (stopsByTour == null) {
            return;
        }

        // One getTourById call is made per favorited stop, not per tour. For example, a tour with
        // three favorites is requested three times.
        for (Map.Entry<String, List<String>> entry : stopsByTour.entrySet()) {
            List<String> stops = entry.getValue();
            if (stops == null) {
                continue;
            }
            for (String stopId : stops) {
                // stopId and entry are captured by the handler, which looks up that one stop in
                // the loaded tour.
                dataPersistence.getTourById(entry.getKey(), new PersistenceHandler() {
                    @Override
                    public void onSuccessLoadTour(final Tour tour) {

                        List<String> keys = new ArrayList<>();
                        keys.add("poi_thumbnail");
                        keys.add("list_item_image");

                        Stop stop = TourMLManager.getInstance().getStopById(tour, stopId);
                        // Ids whose stop no longer exists in the loaded tour are skipped without
                        // adding a row.
                        if (stop == null) {
                            return;
                        }

                        FavoritesItem item = new FavoritesItem();
                        item.title = stop.getTitle();
                        item.artiste = TourMLManager.getInstance().getProperty(stop, "cartel_author");
                        item.date = TourMLManager.getInstance().getProperty(stop, "cartel_date");
                        item.tour = tour;
                        item.stop = stop;

                        Asset poiThumbnailAsset = TourMLManager.getInstance().getAsset(tour, stop, keys);
                        // The bitmap is written to the item from a callback. A row shows it only
                        // if it is bound after that write, because nothing here refreshes the
                        // adapter.
                        AssetPresenter.INSTANCE.loadBitmap(dataPersistence, FavoritesActivity.this, poiThumbnailAsset,
                            bitmap -> item.image = bitmap);

                        favoritesItems.add(item);
                    }
                });
            }
        }

        // Only items the handlers have added by this point reach the adapter. notifyDataSetChanged
        // then redraws the list.
        favoriteAdapter.clear();
        favoriteAdapter.addAll(favoritesItems);
        favoriteAdapter.notifyDataSetChanged();
    }

    /**
     * The position is used directly as an index into favoritesItems.
     */
    private void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
        FavoritesItem fvi = favoritesItems.get(position);

        // The tour that was current before the switch is read first. Its id goes into the extra so
        // the stop screen receives it; an empty string is sent when there was none.
        Tour currentTour = TourMLManager.getInstance().getCurrentTour();
        TourMLManager.getInstance().setCurrentTour(fvi.tour, this);

        Stop stop = fvi.stop;
        Intent intent = StopFactory.stopActivityIntent(this, stop);
        intent.putExtra("NavigationViewActivity.EXTRA_RESTORE_TOUR_ID", (currentTour != null) ? currentTour.getId() : "");
        startActivity(intent);

        // Analytics
        String analyticsScreenName = getResources().getString(R.string.analytics_screen_list);
        // The selection is reported with the favorite's own tour, which by now is also the current
        // tour.
        AnalyticsManager.sendSelectPoi(this, fvi.tour, stop, analyticsScreenName);
    }

}
