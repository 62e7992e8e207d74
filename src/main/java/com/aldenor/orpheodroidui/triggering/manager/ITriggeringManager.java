package com.aldenor.orpheodroidui.triggering.manager;

import com.aldenor.orpheodroidmodel.tourml.Tour;

import java.util.List;

/**
 * This interface provides contract of all triggering manager used by TriggeringService.
 * Triggering manager are created by the ITriggeringServiceFactory.
 * 
 */

public interface ITriggeringManager {

	/**
	 * Returns the permissions needed for the current triggering manager
	 * 
	 * @return the names of the needed permissions
	 */
	List<String> getPermissionsNeeded();

	/**
	 * Initialize the manager, registers listener and create triggers.
	 * 
	 * @param tour
	 *            the tour to triggers stops from.
	 */
	void init(Tour tour);

	/**
	 * Called when the triggering service is destroyed
	 */
	void onDestroy();

	/**
	 * Method called when all permissions of the manager are granted
	 */
	void onPermissionsGranted();

}
