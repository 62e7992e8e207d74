package com.aldenor.orpheodroidui.triggering.manager;

import android.location.Location;

import com.aldenor.orpheodroidmodel.triggering.gps.GPSTrigger;

import java.util.List;

/**
 * Short description : Orpheodroid GPS triggering manager: listens to location updates and exposes the GPS triggers.
 * 
 */
public interface IGpsTriggeringManager extends ITriggeringManager {
	/**
	 * Gets the triggers
	 * 
	 * @return a list of triggers
	 */
	List<GPSTrigger> getTriggers();

	void startLocationHighAccuracy();

	void startLocationLowAccuracy();

	/**
	 * Also the LocationListener callback; a Location passed in directly is handled the same way.
	 */
	void onLocationChanged(Location location);
}
