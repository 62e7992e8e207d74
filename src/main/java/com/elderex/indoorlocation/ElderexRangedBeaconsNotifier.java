package com.elderex.indoorlocation;

import java.util.List;

/**
 * By defining class that implements this interface you can receive ranged beacons.
 */
public interface ElderexRangedBeaconsNotifier {

	/**
	 * Triggered when the beacons are ranged
	 * @param rangedBeacons ranged beacons
	 */
	void didRangeBeacons(List<ILBeacon> rangedBeacons);
}
