/*
 * Keeps the user's favourite stops in shared preferences as one Gson-serialized Favorites object
 * under the key "favorites". That object maps a tour id to the list of its stop ids. Each method
 * reads and parses the JSON afresh, so there is no in-memory copy to keep in step. Adding and
 * removing then write the whole object back with commit and log a Firebase Analytics event with
 * the tour's language and the stop's analytics title. A null parse result, when nothing has been
 * stored yet, means there are no favourites.
 */
package com.aldenor.orpheodroidui.presenters;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidmodel.tourml.Tour;
import com.aldenor.orpheodroidui.BrateriaApplication;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.favorites.Favorites;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FavoritePresenter {

    public FavoritePresenter() {

    }

    /**
     * Searches every tour's list, so a stop id saved under any tour counts as a favourite. Null
     * lists are skipped.
     */
    public boolean isStopAlreadyInFavorites(Context context, Stop stop) {
        SharedPreferences sharedPref = context.getSharedPreferences(BrateriaApplication.SHARED_PREF_FILE, Context.MODE_PRIVATE);
        String favoritesJson = sharedPref.getString("favorites", null);
        Gson gson = new Gson();

        // Gson returns null for a null string, which is how a missing key reaches the check below.
        Favorites favorites = gson.fromJson(favoritesJson, Favorites.class);

        if (favorites == null) {
            // If user use the app for the first time
            return false;
        }

        for (Map.Entry<String, List<String>> entry : favorites.getStopsByTour().entrySet()) {
            List<String> stopIds = entry.getValue();

            if (stopIds != null) {
                for (String stopId : stopIds) {
                    if (stopId.equals(stop.getId())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Appends the stop id to the list kept under the tour's id. No duplicate check is made here,
     * so a repeated call stores the same id again.
     */
    public void addStopToFavorites(Context context, Tour tour, Stop stop) {
        SharedPreferences sharedPref = context.getSharedPreferences(BrateriaApplication.SHARED_PREF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        String favoritesJson = sharedPref.getString("favorites", null);
        Gson gson = new Gson();

        Favorites favorites = gson.fromJson(favoritesJson, Favorites.class);

        if (favorites == null) {
            // If user use the app for the first time
            HashMap<String, List<String>> stopsByTour = new HashMap<>();
            favorites = new Favorites(stopsByTour);
        }

        List<String> stops = favorites.getStopsByTour().get(tour.getId());
        if (stops == null) {
            stops = new ArrayList<>();
        }
        stops.add(stop.getId());

        // The put matters when the list was just created; for an existing list it reinserts the
        // same reference.
        favorites.getStopsByTour().put(tour.getId(), stops);

        String favoritesModified = gson.toJson(favorites);

        editor.putString("favorites", favoritesModified);
        // commit writes synchronously on the calling thread before the analytics event is logged.
        editor.commit();

        Log.d(getClass().getSimpleName(), "Stop add to favorites");

        Bundle params = new Bundle();
        params.putString(context.getResources().getString(R.string.analytics_parameter_tour_locale), tour.getLang());
        params.putString(context.getResources().getString(R.string.analytics_parameter_poi_title), stop.getGATitle());

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent(context.getResources().getString(R.string.analytics_event_add_poi_to_favorites), params);
    }

    /**
     * Removes the stop id from every tour's list, not only the given tour's, and drops any tour
     * whose list becomes empty. The tour argument is used only for the analytics event.
     */
    public void removeStopFromFavorites(Context context, Tour tour, Stop stop) {
        SharedPreferences sharedPref = context.getSharedPreferences(BrateriaApplication.SHARED_PREF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        String favoritesJson = sharedPref.getString("favorites", null);
        Gson gson = new Gson();

        Favorites favorites = gson.fromJson(favoritesJson, Favorites.class);

        if (favorites == null) {
            // If user use the app for the first time
            return;
        }

        // An explicit iterator lets entries be removed while walking the map without a
        // ConcurrentModificationException.
        Iterator<Map.Entry<String, List<String>>> entryIterator = favorites.getStopsByTour().entrySet().iterator();
        while (entryIterator.hasNext()) {
            Map.Entry<String, List<String>> entry = entryIterator.next();
            List<String> stopIds = entry.getValue();

            if (stopIds != null) {
                // List.remove(Object) drops only the first matching id; for example, [s1, s2, s1]
                // becomes [s2, s1].
                stopIds.remove(stop.getId());

                if (stopIds.size() == 0) {
                    entryIterator.remove();
                } else {
                    entry.setValue(stopIds);
                }
            }
        }

        // Written back even when no id matched, which leaves the stored content equivalent.
        String favoritesModified = gson.toJson(favorites);

        editor.putString("favorites", favoritesModified);
        editor.commit();

        Log.d(getClass().getSimpleName(), "Stop removed from favorites");

        Bundle params = new Bundle();
        params.putString(context.getResources().getString(R.string.analytics_parameter_tour_locale), tour.getLang());
        params.putString(context.getResources().getString(R.string.analytics_parameter_poi_title), stop.getGATitle());

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent(context.getResources().getString(R.string.analytics_event_remove_poi_from_favorites), params);
    }
}
