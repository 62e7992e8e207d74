package com.aldenor.orpheodroidui.triggering;

import android.util.SparseArray;

import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager;
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidmodel.tourml.Tour;

import java.util.ArrayList;
import java.util.List;

/**
 * Short description : Loads configuration for the theme and applies properties for the given tour.
 * The goal is to give to triggering manager and service all the triggering configuration, like chaining configuration, debug mode...
 * The given tour is used to check if the properties are set into the TourML to override theme properties.
 * 
 */
public class TriggeringConfiguration {

	// Global chaining configuration (could be overridden for a specific tour by its tourml)
	private static final String PROP_THEME_CHAINING_KEYCODE = "theme_gps_chaining_triggering_by_keycode";
	private static final String PROP_THEME_CHAINING_MAX_FIRST_TRIGGER = "theme_gps_chaining_max_keycode_value_first_trigger";
	// tour chaining configuration (override the theme configuration)
	private static final String PROP_TOUR_CHAINING_KEYCODE = "tour_gps_chaining_triggering_by_keycode";
	private static final String PROP_TOUR_CHAINING_SKIP_UPPER_KEYCODE = "tour_gps_chaining_triggering_skip_upper_keycodes";
	private static final String PROP_TOUR_CHAINING_MAX_FIRST_TRIGGER = "tour_gps_chaining_max_keycode_value_first_trigger";
	private static final String PROP_TOUR_CHAINING_OVERRIDE = "tour_gps_chaining_override_default_chaining";

	/**
	 * True when either the theme or the tour enables chaining; a tour property cannot turn off
	 * chaining that the theme enables.
	 */
	private boolean isChainingEnabled;
	/**
	 * Maps a keycode to the keycodes allowed next. Never null; stays empty when chaining is off or
	 * the tour has no override property.
	 */
	private SparseArray<List<Integer>> chainingNextAllowedKeycodes;
	private Integer maxFirstKeycode;
	private boolean debugModeEnabled;
	private String skipUpperKeycodes;

	/**
	 * Constructor
	 * 
	 * @param tour        The Tour to get triggering configuration from
	 */
	public TriggeringConfiguration(Tour tour) {
		// init chaining configuration
		isChainingEnabled = ThemeManager.getInstance().isProperty(PROP_THEME_CHAINING_KEYCODE)
				|| TourMLManager.getInstance().isProperty(tour, PROP_TOUR_CHAINING_KEYCODE);
		skipUpperKeycodes = TourMLManager.getInstance().getProperty(tour, PROP_TOUR_CHAINING_SKIP_UPPER_KEYCODE);
		chainingNextAllowedKeycodes = new SparseArray<>();

		// get sequential exceptions from TourML props ("keycode:next1,next2" per line)
		if (isChainingEnabled) {
			String exceptions = TourMLManager.getInstance().getProperty(tour, PROP_TOUR_CHAINING_OVERRIDE);

			if (exceptions != null) {
				// Spaces are dropped and runs of newlines are split on, so blank lines vanish.
				// Example: "12: 13,14\n\n20:21" gives 12→[13,14] and 20→[21].
				String[] exceptionsWithoutSpace = exceptions.replace(" ", "").split("\n+");

				for (String exception : exceptionsWithoutSpace) {
					String[] exceptionSplit = exception.split(":");
					// Lines without exactly one colon are skipped. A repeated keycode replaces the
					// list from its earlier line.
					if (exceptionSplit.length == 2) {
						int keycode = Integer.parseInt(exceptionSplit[0]);
						chainingNextAllowedKeycodes.put(keycode, new ArrayList<Integer>());

						String[] keycodeNext = exceptionSplit[1].split(",");
						for (String keycodeNextStr : keycodeNext) {
							int k = Integer.parseInt(keycodeNextStr);
							chainingNextAllowedKeycodes.get(keycode).add(k);
						}
					}
				}
			}
		}

		// check the max first keycode for the first trigger, the tour value overrides the theme one
		maxFirstKeycode = ThemeManager.getInstance().getProperty(PROP_THEME_CHAINING_MAX_FIRST_TRIGGER);
		// The theme value stays when the tour property is absent or is not an integer.
		String tmpMaxFirstKeycode = TourMLManager.getInstance().getProperty(tour, PROP_TOUR_CHAINING_MAX_FIRST_TRIGGER);
		if (tmpMaxFirstKeycode != null) {
			try {
				maxFirstKeycode = Integer.parseInt(tmpMaxFirstKeycode);
			} catch (NumberFormatException ignored) {
			}
		}
	}

	public Integer getMaxFirstKeycode() {
		return maxFirstKeycode;
	}

	public SparseArray<List<Integer>> getChainingNextAllowedKeycodes() {
		return chainingNextAllowedKeycodes;
	}

	// getter & setter
	public boolean isDebugModeEnabled() {
		return debugModeEnabled;
	}

	public void setDebugModeEnabled(boolean debugModeEnabled) {
		this.debugModeEnabled = debugModeEnabled;
	}

	public boolean isChainingEnabled() {
		return isChainingEnabled;
	}

	public String getSkipUpperKeycodes() {
		return skipUpperKeycodes;
	}

}
