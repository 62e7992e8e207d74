/*
 * Keeps each tour's scenario progress in the default SharedPreferences: visited stop ids, score,
 * and two bag lists (objects and clues). Each is stored under a prefix plus "_" plus the tour id,
 * and the lists are JSON arrays written with Gson. visitStop is the main write path. On a first
 * visit to a stop that is not a bag item, it records the stop, adds the stop's score, and collects
 * the bag items connected to it. New score and items are announced through BubbleManager. Other
 * helpers read this state, find stops by their view type, style the chaining button and restart a
 * tour.
 */
package com.aldenor.orpheodroidui.scenarios;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager;
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidcontroller.managers.translation.TranslationManager;
import com.aldenor.orpheodroidcontroller.persistence.files.DataFilesPersistence;
import com.aldenor.orpheodroidmodel.tourml.Asset;
import com.aldenor.orpheodroidmodel.tourml.Connection;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidmodel.tourml.Tour;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.presenters.AssetPresenter;
import com.aldenor.orpheodroidui.presenters.TourPresenter;
import com.aldenor.orpheodroidui.scenarios.score.ScoreActivity;
import com.aldenor.orpheodroidui.stop.StopFactory;
import com.aldenor.orpheodroidui.stop.map.Marker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class ScenarioManager {
	/**
	 * Intent extra marking a stop activity opened from a bubble as stacked.
	 */
	public static final String EXTRA_STACK = "stack";
	public static final String EXTRA_NOT_VISITED = "EXTRA_NOT_VISITED";
	private static final String LOG_TAG = "ScenarioManager";

	/**
	 * Preference key prefixes; the tour id is appended so each tour's progress stays separate.
	 */
	private static final String PREF_VISITED_STOPS = "visited_stops";
	private static final String PREF_BAG_OBJECTS = "bag_objects";
	private static final String PREF_BAG_INDICES = "bag_indices";
	private static final String PREF_SCORE = "score";

	/**
	 * Returns the marker of the most recently visited stop, falling back to the introduction marker.
	 *
	 * @return the matching marker. Might be null if no marker matches.
	 */
	public static Marker findLatestVisited(Context context, Tour tour, Collection<Marker> markers) {
		// The visited list is in visit order, so a larger index means a more recent visit.
		List<String> visited = getVisistedStopIds(context, tour.getId());
		Marker result = null;
		int index = -1;

		for (Marker marker : markers) {
			if (marker.stop == null) {
				continue;
			}
			// The intro marker is taken only while nothing is chosen yet, with index -1 if
			// unvisited. Any visited marker can then replace it. With visited [A, B] and markers
			// intro, A, B, the intro is picked first, then A (index 0), then B (index 1). If
			// nothing is visited, only the intro can be returned.
			if (result == null && isIntro(tour, marker.stop.getId())) {
				index = visited.indexOf(marker.stop.getId());
				result = marker;
			}
			if (visited.indexOf(marker.stop.getId()) > index) {
				index = visited.indexOf(marker.stop.getId());
				result = marker;
			}
		}

		return result;
	}

	/**
	 * The stop counts as the intro when its keycode equals the tour's intro keycode; two missing
	 * values also compare equal.
	 */
	public static boolean isIntro(Tour tour, String stopId) {
		String introKeycode = TourMLManager.getInstance().getProperty(tour, "tour_poi_introduction_keycode");
		Stop stop = TourMLManager.getInstance().getStopById(tour, stopId);
		return Objects.equals(introKeycode, TourMLManager.getInstance().getProperty(stop, "keycode"));
	}

	/**
	 * Recomputes from stored preferences on every call.
	 */
	public static boolean isLatestVisited(Context context, Tour tour, String stopId, Collection<Marker> markers) {
		Marker marker = findLatestVisited(context, tour, markers);
		return marker != null && marker.stop != null && stopId.equals(marker.stop.getId());
	}

	public static void visitStop(Context context, final Tour tour, final Stop exploredStop) {
		String tourId = tour.getId();
		String stopId = exploredStop.getId();
		Log.d(LOG_TAG, "visitStop(" + tourId + ", " + stopId + ")");
		// This early return credits score and bag items only once per stop. Bag item stops never
		// count as visits.
		if (fetchList(context, getVisitedStopsKey(tourId)).contains(stopId) || isBagItem(exploredStop)) {
			return;
		}

		// The visit is recorded before the score and items are added.
		addToVisited(context, tourId, stopId);
		addToScore(context, tour, getStopScore(exploredStop));
		addToBagObjects(context, tour, getStopItems(tour, exploredStop, "objet"));
		addToBagIndices(context, tour, getStopItems(tour, exploredStop, "indice"));
	}

	public static List<String> getVisistedStopIds(Context context, String tourId) {
		return fetchList(context, getVisitedStopsKey(tourId));
	}

	public static boolean isVisited(Context context, String tourId, String stopId) {
		return getVisistedStopIds(context, tourId).contains(stopId);
	}

	private static void addToVisited(Context context, String tourId, final String stopId) {
		addToList(context, getVisitedStopsKey(tourId), Collections.singleton(stopId));
	}

	/**
	 * An empty collection skips the write. Items are appended without de-duplication, so callers
	 * remove existing entries first.
	 */
	private static void addToList(Context context, String key, Collection<String> items) {
		if (items.size() > 0) {
			List<String> current = fetchList(context, key);
			current.addAll(items);

			saveList(context, key, current);
		}
	}

	/**
	 * Overwrites each key with an empty value instead of removing it.
	 */
	public static void resetTour(Context context, String tourId) {
		Log.d(LOG_TAG, "resetTour(" + tourId + ")");
		saveList(context, getVisitedStopsKey(tourId), new ArrayList<>());
		setScore(context, tourId, 0);
		saveList(context, getBagObjectsKey(tourId), new ArrayList<>());
		saveList(context, getBagIndicesKey(tourId), new ArrayList<>());
	}

	/**
	 * Returns true if the tour provides a property <code>tour_poi_chaining</code> set to "true".
	 */
	public static boolean hasChaining(Tour tour) {
		String value = TourMLManager.getInstance().getProperty(tour, "tour_poi_chaining");
		return "true".equals(value);
	}

	/**
	 * A tour with no stored score reads as 0.
	 */
	public static int getScore(Context context, String tourId) {
		return getPrefs(context).getInt(getScoreKey(tourId), 0);
	}

	/**
	 * Each colour is the first non-zero candidate, with a missing property read as 0. If the stop
	 * has no chaining_bg_color and the theme has none, the default resource colour is used. A
	 * colour stored as 0 is also skipped.
	 */
	public static void styleChainingButton(Context context, Tour tour, Stop stop, TextView button) {
		Integer themeBg = ThemeManager.getInstance().getProperty("theme_tour_bg_color");
		int bg = getFirstAvailableColor(
				getColor(TourMLManager.getInstance().getProperty(stop, "chaining_bg_color")),
				themeBg != null ? themeBg : 0,
				context.getResources().getColor(R.color.background_default));
		// On Lollipop and later the existing background drawable is tinted; older versions replace
		// it with a flat colour.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			button.setBackgroundTintList(ColorStateList.valueOf(bg));
		} else {
			button.setBackgroundColor(bg);
		}

		int fg = getFirstAvailableColor(
				getColor(TourMLManager.getInstance().getProperty(stop, "chaining_fg_color")),
				getColor(TourMLManager.getInstance().getProperty(stop, "poi_color")),
				getColor(TourMLManager.getInstance().getProperty(tour, "tour_color")),
				context.getResources().getColor(R.color.app_default_text_color));
		button.setTextColor(fg);
	}

	/**
	 * Returns true if the map stop of the tour has a marker referencing the given <code>Stop</code>.
	 */
	public static boolean hasMapMarker(Tour tour, Stop stop) {
		// Only "marker" assets of the map stop are checked, matched through their poi_reference
		// property.
		Stop mapStop = findMapStop(tour);
		if (mapStop != null) {
			Collection<Asset> assets = TourMLManager.getInstance().getAssets(tour, mapStop, "marker");
			for (Asset asset : assets) {
				String stopId = TourMLManager.getInstance().getProperty(asset, "poi_reference");
				if (stop.getId().equals(stopId)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * A "map" stop is preferred; a "mapbox" stop is the fallback.
	 */
	private static Stop findMapStop(Tour tour) {
		Stop result = findStopByType(tour, "map");
		if (result == null) {
			result = findStopByType(tour, "mapbox");
		}
		return result;
	}

	public static Stop findScoreStop(Tour tour) {
		return findStopByType(tour, "score");
	}

	public static Stop findBagStop(Tour tour) {
		return findStopByType(tour, "bag");
	}

	public static List<String> getBagObjects(Context context, String tourId) {
		return fetchList(context, getBagObjectsKey(tourId));
	}

	public static List<String> getBagIndices(Context context, String tourId) {
		return fetchList(context, getBagIndicesKey(tourId));
	}

	/**
	 * Requires more than one visited stop, so a single visit does not count as started.
	 */
	public static boolean isTourStarted(Context context, String tourId) {
		return fetchList(context, getVisitedStopsKey(tourId)).size() > 1;
	}

	/**
	 * The last entry is the most recent visit, because addToList appends.
	 */
	public static String getLastVisitedStopId(Context context, String tourId) {
		List<String> visited = fetchList(context, getVisitedStopsKey(tourId));
		if (visited.size() > 0) {
			return visited.get(visited.size() - 1);
		}
		return null;
	}

	private static void setScore(Context context, String tourId, int score) {
		Log.d(LOG_TAG, "setScore(" + tourId + ", " + score + ")");
		// apply() writes asynchronously, but the in-memory preferences are updated at once, so an
		// immediate getScore sees the new value.
		getPrefs(context).edit()
				.putInt(getScoreKey(tourId), score)
				.apply();
	}

	public static void addToScore(Context context, final Tour tour, final int score) {
		String tourId = tour.getId();
		Log.d(LOG_TAG, "addToScore(" + tourId + ", " + score + ")");
		// A zero increment stores nothing and shows no bubble.
		if (score == 0) {
			return;
		}

		int current = getScore(context, tourId);
		// The score is saved before looking for a score stop, so it is kept even when the tour has
		// none.
		setScore(context, tourId, current + score);

		Drawable bubbleImage = ContextCompat.getDrawable(context, R.drawable.bubble_score);
		Stop scoreStop = findScoreStop(tour);
		if (scoreStop == null) {
			return;
		}
		Intent intent = ScoreActivity.createIntent(context, scoreStop.getId());
		// The bubble shows the increment, not the new total, and opens the score stop.
		BubbleManager.instance.push(context, formatScore(scoreStop, score), bubbleImage, intent);
	}

	public static boolean isBagItem(Stop stop) {
		return !TextUtils.isEmpty(TourMLManager.getInstance().getProperty(stop, "poi_bag_type"));
	}

	public static void confirmRestartTour(Context context, Tour tour) {
		// Only the positive button resets progress; dismissing changes nothing.
		new AlertDialog.Builder(context)
				.setMessage(TranslationManager.getInstance().getTranslationForDefaultLocale(context, "chaining_restart"))
				.setNegativeButton(R.string.ui_no, (dialogInterface, i) -> dialogInterface.dismiss())
				.setPositiveButton(R.string.ui_yes, (dialogInterface, i) -> restartTour(context, tour))
				.show();
	}

	/**
	 * Progress is cleared before the tour starts again, so the new run begins with score 0 and
	 * empty lists.
	 */
	private static void restartTour(Context context, Tour tour) {
		resetTour(context, tour.getId());

		TourPresenter presenter = new TourPresenter();
		// A ScoreActivity context is finished so it does not remain under the restarted tour.
		if (context instanceof ScoreActivity) {
			((ScoreActivity) context).finish();
		}
		presenter.startTourDirectly(context, tour, true);
	}

	private static void addToBagObjects(Context context, Tour tour, List<String> items) {
		// skip objects already collected
		items.removeAll(getBagObjects(context, tour.getId()));

		addToList(context, getBagObjectsKey(tour.getId()), items);

		Drawable bubbleImage = ContextCompat.getDrawable(context, R.drawable.title_bag);
		pushBubbles(context, tour, items, bubbleImage);
	}

	private static void addToBagIndices(Context context, Tour tour, List<String> items) {
		// skip indices already collected
		items.removeAll(getBagIndices(context, tour.getId()));

		addToList(context, getBagIndicesKey(tour.getId()), items);

		Drawable bubbleImage = ContextCompat.getDrawable(context, R.drawable.title_clue);
		pushBubbles(context, tour, items, bubbleImage);
	}

	/**
	 * Only items with an "image" asset get a bubble, pushed from the loadBitmap callback. The
	 * bubble uses the generic image passed in, not the loaded bitmap. The context must be an
	 * Activity for the intent to be built.
	 */
	private static void pushBubbles(Context context, Tour tour, List<String> stopIds, Drawable bubbleImage) {
		for (String stopId : stopIds) {
			final Stop stop = TourMLManager.getInstance().getStopById(tour, stopId);
			final Asset asset = TourMLManager.getInstance().getAsset(tour, stop, "image");
			if (asset != null) {
				AssetPresenter.INSTANCE.loadBitmap(new DataFilesPersistence(context), context, asset, bitmap -> {
					Intent intent = StopFactory.stopActivityIntent((Activity) context, stop);
					// Marks the stop activity opened from this bubble as stacked.
					intent.putExtra(EXTRA_STACK, true);
					BubbleManager.instance.push(context, stop.getTitle(), bubbleImage, intent);
				});
			}
		}
	}

	/**
	 * A missing or non-numeric poi_score gives 0, which addToScore then ignores. Negative values
	 * parse and lower the score.
	 */
	private static int getStopScore(Stop stop) {
		final String value = TourMLManager.getInstance().getProperty(stop, "poi_score");
		if (value != null) {
			try {
				return Integer.parseInt(value);
			} catch (NumberFormatException e) {
				Log.w(LOG_TAG, "Failed to parse score", e);
			}
		}
		return 0;
	}

	/**
	 * Follows connections whose source id matches the stop, ignoring case. Destinations whose
	 * poi_bag_type equals the requested type are kept without duplicates, in connection order.
	 */
	private static List<String> getStopItems(Tour tour, Stop stop, final String type) {
		TourMLManager manager = TourMLManager.getInstance();
		List<String> result = new ArrayList<>();
		for (Connection conn : tour.getConnectionList()) {
			if (conn.getSrcId().equalsIgnoreCase(stop.getId())) {
				Stop item = manager.getStopById(tour, conn.getDestId());
				if (item != null && TextUtils.equals(manager.getProperty(item, "poi_bag_type"), type) && !result.contains(item.getId())) {
					result.add(item.getId());
				}
			}
		}
		return result;
	}

	/**
	 * A score of 1 or less uses the singular unit. A larger score uses the plural unit, or the
	 * singular unit plus "s". With unit "point" and no plural, 1 gives "1 point" and 3 gives "3
	 * points"; with no units, 3 gives "3 ".
	 */
	public static String formatScore(Stop scoreStop, int score) {
		TourMLManager tourMLManager = TourMLManager.getInstance();
		String singularUnit = tourMLManager.getProperty(scoreStop, "score_unit");
		String pluralUnit = tourMLManager.getProperty(scoreStop, "score_unit_plural");
		String formattedUnit;
		if (score <= 1) {
			formattedUnit = singularUnit != null ? singularUnit : "";
		} else {
			formattedUnit = pluralUnit != null ? pluralUnit : (singularUnit != null ? singularUnit + "s" : "");
		}

		return String.format("%d %s", score, formattedUnit);
	}

	/**
	 * Returns the first stop whose view matches, ignoring case, or null if none does.
	 */
	private static Stop findStopByType(Tour tour, final String type) {
		for (Stop stop : tour.getStopList()) {
			if (stop.getView().equalsIgnoreCase(type)) {
				return stop;
			}
		}
		return null;
	}

	/**
	 * A missing key gives a null string, which Gson turns into null, so callers always get a list
	 * they can modify.
	 */
	private static List<String> fetchList(Context context, String key) {
		String value = getPrefs(context).getString(key, null);
		List<String> result = new Gson().fromJson(value, List.class);
		return result != null ? result : new ArrayList<>();
	}

	private static void saveList(Context context, String key, final List<String> entries) {
		String value = new Gson().toJson(entries);
		getPrefs(context).edit().putString(key, value).apply();
	}

	private static SharedPreferences getPrefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	private static String getVisitedStopsKey(String tourId) {
		return PREF_VISITED_STOPS + "_" + tourId;
	}

	private static String getScoreKey(String tourId) {
		return PREF_SCORE + "_" + tourId;
	}

	private static String getBagObjectsKey(String tourId) {
		return PREF_BAG_OBJECTS + "_" + tourId;
	}

	private static String getBagIndicesKey(String tourId) {
		return PREF_BAG_INDICES + "_" + tourId;
	}

	/**
	 * Expects a decimal integer string; a non-numeric value throws NumberFormatException.
	 */
	private static int getColor(String value) {
		return value == null ? 0 : Integer.parseInt(value);
	}

	/**
	 * Returns 0 when every candidate is 0.
	 */
	private static int getFirstAvailableColor(int... values) {
		for (int value : values) {
			if (value != 0) {
				return value;
			}
		}
		return 0;
	}
}
