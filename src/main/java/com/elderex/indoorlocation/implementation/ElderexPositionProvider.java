/*
 * Turns BLE beacon sightings, GPS fixes and detected steps into position updates on an indoor map
 * for the manager's delegate. Each ranging batch runs a BeaconRangingTask on a single-thread
 * executor. That task merges sightings into the shared beaconList, expires old ones and may switch
 * maps. Its onPostExecute then queues a PositionComputeTask or, in attractor mode, an
 * AttractorTask. Either can end in updatePosition, which snaps the point to the navigation graph,
 * filtering and jump-checking it where enabled, and posts delegate callbacks on the handler. GPS
 * is started by periodicCheck or weak beacons and stopped when beacon positioning succeeds; an
 * accepted GPS fix drops the current map.
 */
package com.elderex.indoorlocation.implementation;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.elderex.beacon.Region;
import com.elderex.beacon.UBeacon;
import com.elderex.beacon.UBeaconSecurityManager;
import com.elderex.beacon.monitor.EventListener;
import com.elderex.beacon.monitor.UBeaconMonitor;
import com.elderex.indoorlocation.Configuration;
import com.elderex.indoorlocation.ModeStableConfiguration;
import com.elderex.indoorlocation.ElderexCompassListener;
import com.elderex.indoorlocation.ElderexCoordinates2D;
import com.elderex.indoorlocation.ElderexIndoorLocationDelegate;
import com.elderex.indoorlocation.ElderexMotionMonitorListener;
import com.elderex.indoorlocation.ElderexParticleFilterListener;
import com.elderex.indoorlocation.ElderexPoint;
import com.elderex.indoorlocation.ElderexPosition;
import com.elderex.indoorlocation.ElderexPositionUpdate;
import com.elderex.indoorlocation.ElderexStep;
import com.elderex.indoorlocation.implementation.centroid.ElderexCentroidPositionCalculator;
import com.elderex.indoorlocation.implementation.content.resource.BeaconLookUpTableEntry;
import com.elderex.indoorlocation.implementation.map.ElderexMap;
import com.elderex.indoorlocation.implementation.particle.ElderexParticle;
import com.elderex.indoorlocation.implementation.util.ForegroundBackgroundStateMonitor;
import com.elderex.indoorlocation.logger.Logger;
import com.elderex.indoorlocation.logger.PositionLog;
import com.elderex.indoorlocation.obfuscated.GpsListener;
import com.elderex.indoorlocation.obfuscated.BeaconMatcher;
import com.elderex.indoorlocation.obfuscated.BeaconSelection;
import com.elderex.indoorlocation.obfuscated.FuzzyController;
import com.elderex.indoorlocation.obfuscated.GeoMath;
import com.elderex.indoorlocation.obfuscated.MotionMonitor;
import com.elderex.indoorlocation.obfuscated.ParticleFilter;
import com.elderex.indoorlocation.obfuscated.PathNode;
import com.elderex.indoorlocation.obfuscated.PositionLogger;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class ElderexPositionProvider implements EventListener, ElderexMotionMonitorListener,
		GpsListener.ScannerListener {

	static final String logTag = ElderexPositionProvider.class.getName();

	/**
	 * Watchdog that decides when to fall back to GPS. While the decision is "not yet" it re-posts
	 * itself every 5 s. Once it posts a GpsListenerStarter, or finds the listener already
	 * listening, it stops rescheduling. The paths that stop GPS re-arm it, and so does
	 * restartPeriodicCheck.
	 */
	Runnable periodicCheck = new Runnable() {
		@Override
		public void run() {
			// Because && binds tighter than ||, the 45 s age and the Bluetooth check form one
			// alternative. Example: last BLE update 30 s ago, map present and not switchable to
			// outdoor, Bluetooth on: 30 < 45, so GPS is not started and the check reschedules.
			if (lastBleUpdateTime < System.currentTimeMillis() - 5000 &&
					(map == null || map.isSwitchableToOutdoor() ||
							lastBleUpdateTime < System.currentTimeMillis() - 45000
									&& BluetoothAdapter.getDefaultAdapter() != null && BluetoothAdapter.getDefaultAdapter().isEnabled())) {
				if (gpsListener == null) {
					gpsListener = new GpsListener(context, ElderexPositionProvider.this);
				}
				if (!gpsListener.listening) {
					handler.post(new GpsListenerStarter(ElderexPositionProvider.this));
				}
			} else {
				handler.postDelayed(this, 5000);
			}
		}
	};
	/**
	 * When non-null and non-empty, each ranging batch posts a BeaconRangingNotifier carrying deep
	 * copies of beaconList.
	 */
	ArrayList beaconListeners;
	Context context;
	Configuration configuration;
	ElderexMotionMonitorListener motionListener;
	ElderexCompassListener compassListener;
	ElderexParticleFilterListener particleFilterListener;
	private FuzzyController fuzzyController;

	UBeaconMonitor beaconMonitor;
	Handler handler;
	ElderexIndoorLocationManager locationManager;
	ElderexPositionUpdate lastUpdate;
	Logger logger;
	Region monitoredRegion;
	private final ForegroundBackgroundStateMonitor foregroundMonitor;
	ElderexMap map;
	String selectedMapUuid;
	ParticleFilter particleFilter;
	GpsListener gpsListener;
	public MotionMonitor stepDetector;

	private ElderexPoint lastPoint;
	private ElderexPoint lastFittedPoint;
	private PositionLogger analyticsLogger;
	/**
	 * Counts consecutive improbable jumps in fitToNavigablePoint. While below the configured
	 * maximum the fitted point only slides one node along the path; reaching it resets to 0 and
	 * accepts the new position.
	 */
	private int holdOffCounter = 0;
	/**
	 * Consecutive particle-filter runs with no pending steps; more than 10 in a row reseeds the
	 * filter at lastPoint.
	 */
	private int emptyScanCounter = 0;

	/**
	 * Budget of GPS fixes to skip while beacon positions exist. Good fixes count up to 4 and are
	 * dropped; bad fixes spend the budget down. Example: with lastPoint set and the counter at 0,
	 * the first four good fixes are discarded and the fifth is used.
	 */
	private int gpsWarmupCounter = 0;
	/**
	 * Consecutive beacon computations whose strongest valid beacon is weaker than -75; past 5 it
	 * lets GPS start on maps switchable to outdoor.
	 */
	private int weakSignalCounter = 0;
	/**
	 * Last speed from the motion monitor. It widens the particle resampling radius: movementScale
	 * * speed + movementOffset metres.
	 */
	private float currentSpeed = 0;
	/**
	 * Set when no usable beacon is left after validation or outlier removal. It lets
	 * onStepDetected dead-reckon at once instead of waiting 2 s without a beacon fix.
	 */
	private boolean beaconsMissing = false;

	boolean particleFilterEnabled = true;
	boolean stepFollowing = true;
	boolean gpsActive = false;
	boolean outdoorMode = false;
	private boolean loggingEnabled = false;
	boolean movementActive = false;
	/**
	 * Time of the last published beacon position. It stays 0 until the first one, and several GPS
	 * decisions treat 0 as "no beacon fix yet".
	 */
	private long lastBleUpdateTime = 0;
	private long lastGpsTime = 0;
	private ExecutorService executor;

	private final BeaconMatcher beaconMatcher = new BeaconMatcher();
	/**
	 * Shared by the ranging task, the computation tasks and the delegate snapshots; writers and
	 * the copy-makers lock on the list itself.
	 */
	private final ArrayList beaconList = new ArrayList();
	/**
	 * The last three fitted positions, oldest first. createPositionUpdate averages them, and
	 * isInTransitionZone inspects the oldest.
	 */
	private ArrayList<ElderexPosition> recentPositions;
	int sameBeaconLimit = 5;
	private int sameBeaconCount = 0;
	/**
	 * Consecutive attractor runs with the same strongest beacon needed before a position is
	 * published. See AttractorTask for a trace.
	 */
	int attractorThreshold = 2;
	int attractorRssiDifferenceThreshold = 5;
	/**
	 * Random jitter applied per particle in moveParticles: up to plus or minus this many radians
	 * of heading, and plus or minus particleSpreadDistance metres of step length. With both at 0,
	 * every particle shifts exactly by the step.
	 */
	double particleSpreadAngle = 0;
	double particleSpreadDistance = 0;
	/**
	 * ANDed with isInTransitionZone and passed to the map matcher for floor switching.
	 */
	boolean transitionZonesFloorSwitchingEnabled = true;
	private String lastBeaconAddress = null;

	/**
	 * Accuracy of the latest GPS fix. It starts at 100 and is reset to 100 when ranging stops GPS,
	 * so a stale good value cannot keep suppressing beacon positioning.
	 */
	private float gpsAccuracy = 100;
	private ArrayList beaconBuffer = new ArrayList();

	/**
	 * new Handler() binds to the constructing thread's Looper, so delegate callbacks and GPS
	 * starts run on that thread; it must have a Looper.
	 */
	ElderexPositionProvider(ElderexIndoorLocationManager locationManager, ModeStableConfiguration config) {
		this.locationManager = locationManager;
		context = locationManager.context;
		configuration = config;

		fuzzyController = new FuzzyController();
		recentPositions = new ArrayList<ElderexPosition>();

		beaconMonitor = UBeaconMonitor.getInstance(context);
		handler = new Handler();
		stepDetector = new MotionMonitor(context);
		loggingEnabled = ElderexIndoorLocationManager.getPersistedFlag("loggingPositionsForAnalyticsEnabled");

		foregroundMonitor = new ForegroundBackgroundStateMonitor(context,
				new ForegroundBackgroundStateMonitor.EventListener() {
					@Override
					public void onStateChanged(final int newState) {
						switch (newState) {
							case ForegroundBackgroundStateMonitor.STATE_FOREGROUND:
								// On return to the foreground the filter is reseeded at the last
								// raw point. lastFittedPoint is cleared so the next fit is not
								// jump-checked against a pre-background position. If map is null
								// the reset logs and does nothing.
								resetParticleFilter(lastPoint);
								lastFittedPoint = null;
								break;
							case ForegroundBackgroundStateMonitor.STATE_BACKGROUND:

								break;
						}
					}
				});
	}

	/**
	 * Clears all per-map state before a map switch. The particle filter is dropped only when
	 * filtering is enabled; the next resetParticleFilter then builds a new one for the new map's
	 * pixel scale.
	 */
	void reset() {
		lastPoint = null;
		lastFittedPoint = null;
		holdOffCounter = 0;
		sameBeaconCount = 0;
		lastBeaconAddress = null;
		synchronized(beaconList) {
			beaconList.clear();
		}
		recentPositions.clear();
		if(particleFilterEnabled) {
			if (particleFilter != null) {
				particleFilter = null;
			}
		}
		map = null;
	}


	/**
	 * Maps an RSSI to a beacon weight through the shared static fuzzy engine. Inputs stronger than
	 * -35 are clamped to -35, so -20 is treated as -35. When the engine yields NaN, the output's
	 * maximum is returned instead.
	 */
	private double defuzzifyRssi(double rssi) {
		if(fuzzyController != null) {
			double cappedRssi = rssi > -35 ? -35 : rssi;
			FuzzyController.inputVariable.setValue(Double.valueOf(cappedRssi));

			FuzzyController.fuzzyEngine.process();
			Double resultFromNaN = Double.valueOf(FuzzyController.outputVariable.getValue());
			if(resultFromNaN.isNaN())
				return Double.valueOf(FuzzyController.outputVariable.getMaximum());
			return FuzzyController.outputVariable.getValue();
		} else {
			return 0d;
		}
	}

	/*
	 EventListener
	 */
	@Override
	public void rangedBeacons(final Region region, final List<UBeacon> beacons) {
		// Only batches for the monitored region are handled. They queue on one lazily created
		// single-thread executor, so batches are processed one at a time and in arrival order.
		if(region.getUniqueId().equals(monitoredRegion.getUniqueId())) {
			BeaconRangingTask rangingTask = new BeaconRangingTask();
			if(executor == null ) {
				executor = Executors.newSingleThreadExecutor();
			}
			rangingTask.executeOnExecutor(executor, new List[]{beacons});
		}
	}

	@Override
	public void enteredRegion(Region region) {
	}

	@Override
	public void exitedRegion(Region region) {
	}

	@Override
	public void onMonitorReady() {
	}

	/**
	 * A null or empty uuid announces "no map" with level 0. An unknown uuid leaves map unchanged
	 * and sends no notification. After reset() that means the provider stays without a map.
	 */
	final void switchMap(String mapUuid) {
		if (mapUuid == null || mapUuid.equals("")) {
			handler.post(new MapChangeNotifier(this, null, 0));
			return;
		}

		this.map = findMap(mapUuid);

		if (this.map != null) {
			this.map.setUuid(mapUuid);
			int level = map.getLevel();
			handler.post(new MapChangeNotifier(this, mapUuid, level));
		}
	}

	/**
	 * Replaces the map directly, without notifying the delegate or resetting filter state.
	 */
	final void reloadMap(String mapUuid) {
		map = BeaconMatcher.loadMap(context, mapUuid);
	}

	/**
	 * Uses a linear search of the manager's cache when one exists. Otherwise it loads the map
	 * synchronously and also starts a MapsLoader thread. Each call made while the cache is still
	 * null starts another thread.
	 */
	private ElderexMap findMap(String mapUuid) {
		ElderexMap matchedMap = null;

		// look the map up in the manager's map cache when it is available
		if(locationManager.maps != null) {
			for (ElderexMap cachedMap : locationManager.maps) {
				if (cachedMap.getUuid().equals(mapUuid)) {
					matchedMap = cachedMap;
					break;
				}
			}
		}
		// otherwise load the map directly and start the manager's background task
		else
		{
			matchedMap = BeaconMatcher.loadMap(context, mapUuid);
			Thread thread = new Thread(new MapsLoader(locationManager));
			thread.start();
		}

		return matchedMap;
	}

	/**
	 * Builds the update from three positions. The first is the raw estimate. The second is the
	 * fitted point, which goes through filter and jump checks. The third is the closest navigable
	 * point to the mean of up to three recent fitted points. A null fit, or a map that vanishes
	 * midway and raises a NullPointerException, yields no update.
	 */
	private ElderexPositionUpdate createPositionUpdate(ElderexPosition estimatedPosition, int origin, List<ILBeacon> beacons) {
		ElderexPosition closestNavigablePosition = null;
		ElderexZone closestZone = null;
		ILBeacon closestBeacon = null;
		List<com.elderex.indoorlocation.ElderexZone> zones = null;
		ElderexPoint closestNavigablePoint = null;

		try {
			ElderexPoint fittedPoint = fitToNavigablePoint(estimatedPosition.getCartesianCoordinates(), origin,
					beacons != null ? beacons.size() : 0);
			if(fittedPoint == null) {
				return null;
			}
			ElderexCoordinates2D geographicalCoordinates = map.getGeoCoordinates(fittedPoint);
			int level = map.getLevel();
			String id = map.getExternalLevelId();
			ElderexPosition fittedPosition = new ElderexPosition(fittedPoint, geographicalCoordinates,
					level, id);
			addRecentPosition(fittedPosition);

			// Averages the coordinates of the recent fitted positions. Example: (0,0), (2,0) and
			// (4,3) average to (2,1), which is then snapped to the graph.
			ElderexMap map = this.map;
			ElderexPoint p = null;
			if(recentPositions.size() > 0) {
				Double x = 0.0;
				Double y = 0.0;
				for(int i = 0; i < recentPositions.size(); i++) {
					x += recentPositions.get(i).getCartesianCoordinates().x;
					y += recentPositions.get(i).getCartesianCoordinates().y;
				}
				x = x / (recentPositions.size());
				y = y / (recentPositions.size());

				p = new ElderexPoint(x, y);
			}
			closestNavigablePoint = map.getClosestNavigablePointFromPosition(p);
			geographicalCoordinates = this.map.getGeoCoordinates(closestNavigablePoint);
			level = this.map.getLevel();
			id = this.map.getExternalLevelId();
			closestNavigablePosition = new ElderexPosition(closestNavigablePoint, geographicalCoordinates,
					level, id);

			closestZone = this.map.closestZone(fittedPoint);
			closestBeacon = findClosestBeacon(fittedPoint, new ArrayList<ILBeacon>(this.beaconList));
			zones = this.map.getZonesForPosition(fittedPosition.getCartesianCoordinates());
			Date timestamp = new Date();

			// Accuracy is graded from the strongest RSSI in the whole beaconList, not just the
			// beacons passed in. It starts at 0.1 when the list is empty or every beacon is at or
			// below -75.
			double accuracy = 0.1;
			if( beaconList.size() > 0 ) {
				double rssi = ((ILBeacon)BeaconMatcher.sortByRssi(
						new ArrayList<ILBeacon>(beaconList)).get(0)).getRssi();

				// Each band is exclusive at its lower edge. Examples: -38 gives 1, -52 gives 0.5,
				// -70 gives 0.1 because the test is "> -70" and fails, and -80 keeps the default
				// 0.1.
				if (rssi > -40)
					accuracy = 1;
				else if(rssi > -50)
					accuracy = 0.8;
				else if(rssi > -55)
					accuracy = 0.5;
				else if(rssi > -60)
					accuracy = 0.4;
				else if(rssi > -65)
					accuracy = 0.3;
				else if(rssi > -70)
					accuracy = 0.2;
				else if(rssi > -75)
					accuracy = 0.1;
			}

			// The last argument is 2 / accuracy, so the reported figure runs from 2 for the
			// strongest signal to 20 for the weakest. Example: RSSI -52 gives 2 / 0.5 = 4.
			ElderexPositionUpdate positionUpdate = new ElderexPositionUpdate(estimatedPosition, closestNavigablePosition, fittedPosition,
					closestBeacon, closestZone, zones, timestamp, origin,
					2 / accuracy);
			return positionUpdate;
		} catch (NullPointerException exc) {
			Log.e(logTag, "Position update creation faiuled: ElderexMap instance became null");
		}

		return null;
	}

	/**
	 * Marks every beacon's validation flag and keeps valid ones in input order, cut to the first
	 * four. When the input is sorted by RSSI first, as in PositionComputeTask, this keeps the four
	 * strongest valid beacons.
	 */
	private static ArrayList limitBeacons(List beaconsToLimit) {
		ArrayList limitedBeacons = new ArrayList();
		Iterator beaconsIterator = beaconsToLimit.iterator();
		while (beaconsIterator.hasNext()) {
			ILBeacon beacon = (ILBeacon) beaconsIterator.next();
			if (ILBeacon.isBeaconValidForPositionCalculation(beacon)) {
				beacon.isValidatedForPositionCalculation(true);
				limitedBeacons.add(beacon);
			} else {
				beacon.isValidatedForPositionCalculation(false);
			}
		}
		while (limitedBeacons.size() > 4) {
			limitedBeacons.remove(limitedBeacons.size() - 1);
		}
		return limitedBeacons;
	}

	/**
	 * One filter cycle for measurement point. The filter is created on first use. Pending steps
	 * move the particles first. The particles are then weighted by the measurement, resampled with
	 * a speed-dependent radius and pushed out of non-walkable zones. The estimate is pushed out
	 * too and stored back for the next moveParticles. A NullPointerException from a missing map
	 * returns the measurement unfiltered.
	 */
	private ElderexPoint applyParticleFilter(ElderexPoint point) throws NullPointerException {

		try {
			if(particleFilter == null) {
				resetParticleFilter(point);
			}
			ArrayList stepList = new ArrayList(this.stepDetector.getPendingSteps());
			if (stepList.size() > 0) {
				emptyScanCounter = 0;
				moveParticles(stepList);
				stepList.clear();
			} else {
				emptyScanCounter++;
				// After 11 scans in a row with no step, the filter is reseeded at lastPoint and
				// that point is returned without filtering.
				if (emptyScanCounter > 10) {
					lastFittedPoint = null;
					resetParticleFilter(lastPoint);
					return lastPoint;
				}
			}

			keepParticlesWalkable();
			particleFilter.update(point);
			// The resampling radius follows speed. Example: 1.5 m/s gives 0.3 * 1.5 + 0.15 = 0.6
			// m; at rest it is 0.15 m, converted to map pixels.
			particleFilter.resample(map.convertMetersDistanceToPixels(movementScale * currentSpeed + movementOffset));
			keepParticlesWalkable();

			ElderexPoint filteredPoint = map.movePointOutsideNonWalkableZones(particleFilter.getEstimate());
			particleFilter.estimate = filteredPoint;
			return filteredPoint;
		} catch (NullPointerException exc) {
			Log.e(logTag, "Particle filtering failed: ElderexMap instance became null");
		}

		return point;
	}

	/**
	 * Chains the steps from the filter estimate. Each step is projected by length and azimuth and
	 * pushed out of non-walkable zones. Its displacement is then applied to every particle with
	 * independent jitter. A step whose projection fails is skipped without advancing
	 * previousPoint.
	 */
	private void moveParticles(ArrayList<ElderexStep> stepList) {
		ElderexPoint previousPoint = particleFilter.estimate;

		for (ElderexStep step : stepList) {
			ElderexPoint point = moveByBearing(previousPoint, step.length, step.azimuth);
			if (point != null) {
				point = map.movePointOutsideNonWalkableZones(point);
				ParticleFilter filter = particleFilter;
				double dx = point.x - previousPoint.x;
				double dy = point.y - previousPoint.y;
				// shift every particle by the step's displacement
				double spread = map.convertMetersDistanceToPixels(particleSpreadDistance);
				synchronized (filter.particles) {
					Iterator particleIterator = filter.particles.iterator();
					while (particleIterator.hasNext()) {
						// Each particle gets its own random length and heading offset drawn
						// uniformly from plus or minus the spread values, so the cloud diffuses
						// along the walking direction.
						double length = Math.hypot(dx, dy) + (2 * Math.random() - 1) * spread;
						double heading = Math.atan2(dy, dx) + (2 * Math.random() - 1) * particleSpreadAngle;
						((ElderexParticle) particleIterator.next()).point.move(length * Math.cos(heading), length * Math.sin(heading));
					}
					previousPoint = point;
				}
			}
		}
	}

	/**
	 * Linear scan over the snapshot passed in. It ignores beacons without a map position and
	 * returns null when none has one. The lock is on the provider, not on beaconList.
	 */
	private synchronized ILBeacon findClosestBeacon(ElderexPoint rawPoint, ArrayList beaconList) {
		double minDistance = Double.POSITIVE_INFINITY;
		ILBeacon closestBeacon = null;
		Iterator beaconIterator = beaconList.iterator();
		while (beaconIterator.hasNext()) {
			ILBeacon beacon = (ILBeacon) beaconIterator.next();
			if (beacon.getPosition() != null) {
				double distance = GeoMath.distance(rawPoint, beacon.getPosition());
				if (distance < minDistance) {
					closestBeacon = beacon;
					minDistance = distance;
				}
			}
		}
		return closestBeacon;
	}

	/**
	 * Returns null when the map has no navigation graph. Attractor mode returns the snapped point
	 * directly, with no filtering and no jump check. Otherwise beacon updates may be
	 * particle-filtered. Any update whose path from the previous fitted point is longer than the
	 * improbable-jump distance is held back by sliding along that path. The chosen point becomes
	 * lastFittedPoint and the particles go to the listener.
	 */
	private ElderexPoint fitToNavigablePoint(ElderexPoint point, int updateOrigin, int beaconCount) {
		ElderexPoint fittedPoint;

		try {
			if (this.map.navGraph() != null) {
				fittedPoint = this.map.getClosestNavigablePointFromPosition(point);

				if(configuration.getAttractorModeFlag()) {
					return fittedPoint;
				}

				if (particleFilterEnabled && updateOrigin == ElderexPositionUpdate.UPDATE_ORIGIN_BEACONS) {
					if (this.stepDetector.enabled) {
						fittedPoint = applyParticleFilter(point);
						fittedPoint = this.map.getClosestNavigablePointFromPosition(fittedPoint);
						// For beacon updates computePosition has already stored this scan's
						// unsmoothed centroid in lastPoint. If the filtered point drifts further
						// than the configured distance from the measurement, the fit falls back to
						// that raw centroid snapped to the graph, and the filter is reseeded
						// there.
						if (this.map != null && this.map.isRectified() && beaconCount > 1 && GeoMath.haversineDistance(this.map.getGeoCoordinates(fittedPoint).toRadians(), this.map.getGeoCoordinates(point).toRadians()) > this.configuration.getImprobableDistanceBetweenFilteredUpdateAndBleUpdate()) {
							fittedPoint = this.map.getClosestNavigablePointFromPosition(this.lastPoint);
							resetParticleFilter(fittedPoint);
							this.holdOffCounter = 0;
							this.lastFittedPoint = fittedPoint;
							return fittedPoint;
						}
					} else {
						// Without step detection the particles are just reseeded at each snapped
						// measurement, so the filter does not lag behind.
						if(particleFilterEnabled)
							resetParticleFilter(fittedPoint);
					}
				}

				// Path length is summed as haversine distance between consecutive nodes. Example:
				// nodes 4 m and 6 m apart give 10 m. If the improbable jump is 8 m, the update is
				// held off.
				if(fittedPoint != null && map.isRectified()) {
					if (lastFittedPoint != null && !lastFittedPoint.equals(fittedPoint)) {
						List<ElderexPoint> path = this.map.getPathForPoints(lastFittedPoint, fittedPoint);
						if (path != null) {
							double pathLength = 0;

							for (int i = 0; i < path.size() - 1; i++) {
								ElderexPoint point1 = path.get(i);
								if (i + 1 <= path.size()) {
									ElderexPoint point2 = path.get(i + 1);
									pathLength += GeoMath.haversineDistance(map.getGeoCoordinates(point1).toRadians(),
											map.getGeoCoordinates(point2).toRadians());
								}
							}
							if (pathLength > configuration.getImprobableJump()) {
								holdOffCounter++;
								// With a configured maximum of 3, the first two improbable jumps
								// slide one node from lastFittedPoint toward the target. The third
								// resets the counter and snaps to lastPoint. In every case the
								// filter is reseeded at the result.
								if (holdOffCounter < configuration.getHoldOffCounterMax()) {
									if(path.size() > 1) {
										fittedPoint = path.get(1); // slide alongside the specified path
									} else {
										fittedPoint = path.get(0);
									}
								}
								else {
									holdOffCounter = 0;
									fittedPoint = map.getClosestNavigablePointFromPosition(lastPoint);
								}
								resetParticleFilter(fittedPoint);
							}
							else {
								holdOffCounter = 0;
							}
						} else {
							holdOffCounter = 0;
						}
					}
				}

				// Stored even after a hold-off, so the next path is measured from the node the
				// point slid to.
				lastFittedPoint = fittedPoint;

				// prepare particles for the listener
				if(particleFilterListener != null) {
					List<com.elderex.indoorlocation.ElderexParticle> particles = new ArrayList<com.elderex.indoorlocation.ElderexParticle>();
					for(Object p : particleFilter.particles) {
						particles.add((ElderexParticle) p);
					}
					particleFilterListener.didUpdateParticles(particles);
				}
				return fittedPoint;

			}
		} catch (NullPointerException exc) {
			Log.e(logTag, "Fitting to navigable point failed: ElderexMap became null");
		}
		return null;
	}


	/**
	 * Resampling radius in metres is movementScale * speed + movementOffset. Example: 1 m/s gives
	 * 0.45 m.
	 */
	double movementScale = 0.3;
	double movementOffset = 0.15;
	/**
	 * Creates the filter on first use or reseeds it around point. Either way the empty-scan
	 * counter is cleared and particles are pushed out of non-walkable zones. Without a map it logs
	 * and leaves the filter as it was.
	 */
	private void resetParticleFilter(ElderexPoint point) {
		emptyScanCounter = 0;
		try {
			if(particleFilter == null)
				particleFilter = new ParticleFilter(point, map.convertMetersDistanceToPixels(movementScale * currentSpeed + movementOffset));
			else
				particleFilter.reset(point, map.convertMetersDistanceToPixels(movementScale * currentSpeed + movementOffset));
			keepParticlesWalkable();
		} catch (NullPointerException exc) {
			Log.e(logTag, "Resetting particle filter failed: ElderexMap instance became null");
		}
	}

	/**
	 * Only particles that fall inside a non-walkable zone are moved; the rest keep their
	 * positions.
	 */
	private void keepParticlesWalkable() {
		for (ElderexParticle particle : (ArrayList<ElderexParticle>) particleFilter.particles) {
			ElderexPoint point = particle.getPoint();
			if (this.map.isInsideNonWalkableZone(point)) {
				particle.point = this.map.movePointOutsideNonWalkableZones(particle.getPoint());
			}
		}
	}

	/**
	 * Damps jumps while step detection is on and a previous point exists. Callers pass
	 * provider.lastPoint, which holds the previous raw centroid, so smoothing is anchored on the
	 * last measurement rather than the last output. The jump distance is only computed on
	 * rectified maps; elsewhere it stays -1.
	 */
	private ElderexPoint smoothPoint(ElderexPoint newPoint, ElderexPoint oldPoint) {

		if (lastPoint != null && stepDetector.enabled) {
			Double pll = -1d;
			try {
				if(map != null && map.isRectified()) {
					pll = GeoMath.haversineDistance(map.getGeoCoordinates(oldPoint).toRadians(), map.getGeoCoordinates(newPoint).toRadians());
					if (pll == null) {
						pll = -1d;
					}
				}
			} catch (NullPointerException exc) { }
			// Standing still moves only 0.2 * 0.6 = 12 % of the way. Example: from (0,0) toward
			// (10,5) yields (1.2,0.6). While moving, an improbable jump moves 20 %, giving (2,1).
			// Any other case passes the new point through.
			if(!stepDetector.moving) {
				double stepLimit = 0.2;
				double smoothingFactor = 0.6;

				newPoint = new ElderexPoint(
						oldPoint.x + ((newPoint.x - oldPoint.x) * stepLimit * smoothingFactor),
						oldPoint.y + ((newPoint.y - oldPoint.y) * stepLimit * smoothingFactor));
			} else if(Math.abs(pll) > configuration.getImprobableJump()){
				double smoothingFactor = 0.2;

				newPoint = new ElderexPoint(
						oldPoint.x + ((newPoint.x - oldPoint.x) * smoothingFactor),
						oldPoint.y + ((newPoint.y - oldPoint.y) * smoothingFactor));
			}
		}
		return newPoint;
	}

	/**
	 * Drops a fix that is not more accurate than the configured maximum once a beacon fix has
	 * happened. Such a fix spends a warm-up credit or clears gpsActive. With lastPoint set, good
	 * fixes are also skipped until the warm-up count reaches 4. An accepted fix is filtered on
	 * rectified maps, published with gpsAccuracy, and then makes the provider leave the current
	 * map.
	 */
	@Override
	public final void onLocationUpdated(Location location) {
		if(location == null) return;
		gpsAccuracy = location.getAccuracy();
		if (!(location.getAccuracy() < configuration.getMaxGpsError()) && lastBleUpdateTime != 0) {
			if (gpsWarmupCounter > 0) {
				gpsWarmupCounter--;
				return;
			}
			gpsActive = false;
			return;
		}
		if (gpsWarmupCounter < 4 && lastPoint != null) {
			gpsWarmupCounter++;
			return;
		}
		// Without any beacon point there is nothing to keep, so warm-up is marked complete and
		// this and later good fixes pass immediately.
		if (lastPoint == null)
			gpsWarmupCounter = 4;
		ElderexCoordinates2D positionCoordinates = new ElderexCoordinates2D(
				location.getLatitude(), location.getLongitude(), false);
		if (!gpsActive && lastBleUpdateTime != 0 ||
				!gpsActive && location.getAccuracy() < configuration.getMaxGpsError()) {
			gpsActive = true;
		}
		// On a rectified map the fix goes through the particle filter. If the filtered point lies
		// further from the fix than the configured improbable distance, the raw fix wins and the
		// filter is reseeded there.
		if (map != null && map.isRectified()) {
			ElderexPoint positionPoint = map.getCartesianCoordinates(positionCoordinates.toRadians());
			lastPoint = applyParticleFilter(positionPoint);
			if (GeoMath.haversineDistance(map.getGeoCoordinates(lastPoint).toRadians(), positionCoordinates.toRadians()) >
					configuration.getImprobableDistanceBetweenFilteredUpdateAndBleUpdate()) {
				lastPoint = positionPoint;
				resetParticleFilter(positionPoint);
			}
			positionCoordinates = map.getGeoCoordinates(lastPoint);
		}
		final ElderexCoordinates2D coordinates = positionCoordinates;
		handler.post(new Runnable() {
			@Override
			public void run() {
				ElderexPosition position = new ElderexPosition(null, coordinates, 0, null);
				// log
				logPosition(GeoMath.roundTo(position.getGeographicalCoordinates().getLatitude(), 6),
						GeoMath.roundTo(position.getGeographicalCoordinates().getLongitude(), 6),
						ElderexPositionUpdate.UPDATE_ORIGIN_GPS, new int[0]);
				ElderexPositionUpdate positionUpdate = new ElderexPositionUpdate(position, position, position,
						null, null, new ArrayList<com.elderex.indoorlocation.ElderexZone>(), new Date(), ElderexPositionUpdate.UPDATE_ORIGIN_GPS,
						gpsAccuracy);
				if (positionUpdate != null) {
					ElderexIndoorLocationDelegate locationDelegate = locationManager.delegate;
					if (locationDelegate != null) {
						if (positionUpdate.getEstimatedPosition().getCartesianCoordinates() != null ||
								positionUpdate.getEstimatedPosition().getGeographicalCoordinates() != null) {
							// Coordinates are compared by reference here, so any new point object
							// counts as a change.
							if (lastUpdate == null || lastUpdate.getClosestNavigablePoint().getCartesianCoordinates() == null ||
									positionUpdate.getEstimatedPosition().getCartesianCoordinates() !=
											lastUpdate.getClosestNavigablePoint().getCartesianCoordinates()) {
								locationDelegate.positionChanged(positionUpdate);
							}
						}
						if ((positionUpdate.getClosestNavigablePoint() != null && (lastUpdate == null || lastUpdate.getClosestNavigablePoint() == null)) || positionUpdate.getClosestNavigablePoint() != lastUpdate.getClosestNavigablePoint()) {
							locationDelegate.closestNavigablePointChanged(positionUpdate);
						}
						List<com.elderex.indoorlocation.ElderexZone> zones = positionUpdate.getZones();
						if (lastUpdate == null || lastUpdate.getZones() == null) {
							if (zones != null) {
								locationDelegate.zonesChanged(zones);
							}
						} else {
							List<com.elderex.indoorlocation.ElderexZone> oldZones = lastUpdate.getZones();
							if (zones != null && !zones.equals(oldZones)) {
								locationDelegate.zonesChanged(zones);
							}
						}
						if (positionUpdate.getClosestZone() != null && (lastUpdate == null || lastUpdate.getClosestZone() == null ||
								!positionUpdate.getClosestZone().equals(lastUpdate.getClosestZone()))) {
							locationDelegate.closestZoneChanged(positionUpdate);
						}
						if (positionUpdate.getClosestBeacon() != null && (lastUpdate == null || lastUpdate.getClosestBeacon() == null ||
								!positionUpdate.getClosestBeacon().equals(lastUpdate.getClosestBeacon()))) {
							locationDelegate.closestBeaconChanged(positionUpdate);
						}
						lastUpdate = positionUpdate;
					}
				}
				// A GPS fix ends indoor positioning. Matcher counters and provider state are
				// reset, map is cleared with a "no map" notification, and pending analytics logs
				// are uploaded when logging is on.
				if (map != null) {
					beaconMatcher.pendingSwitchCount = 0;
					beaconMatcher.matchCount = 0;
					reset();
					switchMap(null);
					if (loggingEnabled) {
						getAnalyticsLogger().uploadPendingLogs();
						Logger logger = ElderexPositionProvider.this.logger;
						if (logger != null && logger instanceof PositionLogger) {
							((PositionLogger) logger).uploadPendingLogs();
						}
					}
				}
			}

		});
		// Read by the ranging post-step, which treats GPS as stale after 10 s (stop GPS while
		// moving) or 15 s (allow beacon computation).
		this.lastGpsTime = System.currentTimeMillis();
	}

	/**
	 * Persists the flag that the constructor reads back on the next start.
	 */
	final void setLoggingEnabled(boolean enabled) {
		loggingEnabled = enabled;
		ElderexIndoorLocationManager.setPersistedFlag("loggingPositionsForAnalyticsEnabled", enabled);
	}

	/**
	 * Static, so it applies to every provider in the process.
	 */
	static void setMinAcceptableBeaconAccuracy(int accuracy) {
		ILBeacon.MIN_ACCEPTABLE_BEACON_ACCURACY = accuracy;
	}

	static void setMinAcceptableBeaconRssi(int rssi) {
		ILBeacon.MIN_ACCEPTABLE_BEACON_RSSI = rssi;
	}

	/**
	 * Keeps a three-entry FIFO. Example: after positions A, B, C, adding D drops A.
	 */
	private void addRecentPosition(ElderexPosition position) {
		synchronized(recentPositions) {
			this.recentPositions.add(position);
			if (this.recentPositions.size() > 3) {
				this.recentPositions.remove(0);
			}
		}
	}

	@Override
	public final void onStatusUpdated(int state) {
		if (state == 1) {
			fetchLastLocation();
		}
	}

	/**
	 * Seeds a position from the best last known location only before any beacon fix and only with
	 * fine-location permission. A null location is ignored by onLocationUpdated.
	 */
	final void fetchLastLocation() {
		if(lastBleUpdateTime == 0 &&
				ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			onLocationUpdated(PathNode.bestLastKnownLocation(context));
		}
	}

	/**
	 * Checks only the first zone of the oldest recent position for the "transition" tag. A missing
	 * map counts as not in a transition zone.
	 */
	private boolean isInTransitionZone() {
		if(recentPositions != null && recentPositions.size() > 0) {
			boolean isIn = false;
			try {
				// only the first zone of the oldest recent position is checked
				Iterator<com.elderex.indoorlocation.ElderexZone> zonesIterator =
						map.getZonesForPosition(recentPositions.get(0).getCartesianCoordinates()).iterator();
				if (zonesIterator.hasNext() && zonesIterator.next().getTags().contains("transition")) {
					isIn = true;
				}
			} catch (NullPointerException exc) {}

			return isIn;
		}

		return false;
	}

	/**
	 * Offsets the point geographically by length along azimuth, converted from degrees to radians
	 * (90 becomes pi/2). Returns null without a map or geographic coordinates.
	 */
	private ElderexPoint moveByBearing(ElderexPoint point, double length, double azimuth) {
		try {
			ElderexCoordinates2D angularCoordinates = map.getGeoCoordinates(point);
			if (angularCoordinates != null) {
				angularCoordinates = GeoMath.offsetCoordinates(angularCoordinates.toRadians(), length,
						(azimuth * Math.PI) / 180.0d);
				return map.getCartesianCoordinates(angularCoordinates);
			}
		} catch (NullPointerException exc) { }

		return null;
	}

	/**
	 * Every step is forwarded to the motion listener. Dead reckoning happens only when beacons are
	 * missing or silent for 2 s, the last update was not from GPS, attractor mode is off, step
	 * following is on and lastPoint exists. The step then moves lastPoint, is published as a
	 * motion update and reseeds the filter. lastFittedPoint is cleared so the next beacon fit is
	 * not jump-checked against the old point.
	 */
	@Override
	public void onStepDetected(final ElderexStep step) {
		if (this.motionListener != null) {
			this.motionListener.onStepDetected(step);
		}
		if((beaconsMissing || lastBleUpdateTime < System.currentTimeMillis()-2000) && lastUpdate != null &&
				lastUpdate.getUpdateOrigin() != ElderexPositionUpdate.UPDATE_ORIGIN_GPS &&
				!configuration.getAttractorModeFlag() && stepFollowing && lastPoint != null) {
			ElderexPoint point = moveByBearing(lastPoint, step.length, step.azimuth);
			if (point != null) {
				this.updatePosition(point, ElderexPositionUpdate.UPDATE_ORIGIN_MOTION, null);
				lastPoint = point;
				this.resetParticleFilter(point);
				lastFittedPoint = null;
			}
		}
	}

	@Override
	public void onOrientationUpdated(double heading, double pitch, double roll) {
		if(this.motionListener != null) {
			// The motion monitor reports radians; listeners receive degrees, so pi/2 becomes 90.
			this.motionListener.onOrientationUpdated(heading * 180d / Math.PI, pitch * 180d / Math.PI, roll * 180d / Math.PI);
		}
	}

	@Override
	public void onHoldingModeChanged(final String mode) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if(motionListener != null)
					motionListener.onHoldingModeChanged(mode);
			}
		});
	}

	@Override
	public void onSpeedChanged(final float speed) {
		// Stored before the hop to the handler so the next filter resample uses the new speed at
		// once.
		currentSpeed = speed;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if(motionListener != null)
					motionListener.onSpeedChanged(speed);
			}
		});
	}

	@Override
	public void onCourseChanged(double heading) {
		// Converted to degrees once and sent to both the compass and the motion listener.
		float trueHeading = (float) (heading * 180 / Math.PI);
		if(this.compassListener != null) {
			this.compassListener.onAzimuthUpdated(trueHeading);
		}

		if(this.motionListener != null) {
			this.motionListener.onCourseChanged(trueHeading);
		}
	}

	@Override
	public void onMovementChanged(final boolean moving) {
		// Recorded immediately; only the delegate notification waits for the handler thread.
		movementActive = moving;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (locationManager.delegate != null)
					locationManager.delegate.movementChanged(moving);
			}
		});
	}

	@Override
	public void onVerticalAccelerationUpdate(float verticalAcceleration) {
		if (this.motionListener != null) {
			this.motionListener.onVerticalAccelerationUpdate(verticalAcceleration);
		}
	}

	/**
	 * Computes one beacon position from a snapshot of the map's beacons, then reports the snapshot
	 * to the delegate on the UI thread. The list is copied in the constructor, so ranging can keep
	 * changing beaconList.
	 */
	final class PositionComputeTask extends AsyncTask {
		private ArrayList beacons;
		private ElderexPositionProvider provider;

		PositionComputeTask(List<ILBeacon> beacons) {
			this.provider = ElderexPositionProvider.this;
			this.beacons = new ArrayList(beacons);
		}

		@Override
		protected final Object doInBackground(Object[] params) {
			return computePosition();
		}

		/**
		 * Steps: sort by RSSI, keep up to four valid beacons and track weak-signal streaks. It
		 * stops GPS if it is listening and computes a centroid. It drops beacons whose own
		 * distance estimate disagrees with their distance to the centroid by more than 20 m and
		 * recomputes. It smooths against the previous raw point and publishes unless GPS is
		 * active. Returns whether a position was published.
		 */
		private Boolean computePosition() {
			if (beacons.size() == 0) {
				return false;
			}
			BeaconMatcher.sortByRssi(beacons);
			ArrayList beaconBuffer = limitBeacons(beacons);
			if(beaconBuffer.size() == 0) {
				provider.beaconsMissing = true;
				return false;
			} else {
				// Weak-signal streak: counting from 0, the counter reaches 6 on the sixth scan
				// below -75. The seventh such scan starts GPS if the map allows switching to
				// outdoor. Any stronger scan resets the streak.
				if( ((ILBeacon)beaconBuffer.get(0)).getRssi() < -75 )  {
					if( weakSignalCounter > 5 ) {
						if( provider.map != null && provider.map.isSwitchableToOutdoor() ) {
							if (provider.gpsListener == null) {
								provider.gpsListener = new GpsListener(provider.context, provider);
							}
							if (!provider.gpsListener.listening) {
								provider.handler.post(new GpsListenerStarter(provider));
							}
						}
					} else {
						weakSignalCounter++;
					}
				} else {
					weakSignalCounter = 0;
				}
			}

			provider.beaconsMissing = false;
			if (provider.map == null) {
				return false;
			}

			// A usable beacon set on a known map stops GPS listening. It also re-arms
			// periodicCheck so the fallback is watched again.
			if (provider.gpsListener == null) {
				provider.gpsListener = new GpsListener(provider.context, provider);
			}
			if (provider.gpsListener.listening) {
				provider.gpsActive = false;
				if (provider.gpsListener == null) {
					provider.gpsListener = new GpsListener(provider.context, provider);
				}
				provider.gpsListener.stopListening();
				provider.handler.removeCallbacks(provider.periodicCheck);
				provider.handler.postDelayed(provider.periodicCheck, 5000);
			}

			ElderexPoint rawPosition = ElderexCentroidPositionCalculator.calculatePosition(beaconBuffer);
			Iterator iterator;
			boolean sanitized = false;
			try  {
				iterator = beaconBuffer.iterator();
				while (iterator.hasNext()) {
					ILBeacon beacon = (ILBeacon) iterator.next();
					Double distanceBetweenEstimatedAndReal = GeoMath.haversineDistance(provider.map.getGeoCoordinates(rawPosition).toRadians(), beacon.getGeographicalPosition().toRadians());
					Double distanceDiscrepancy = Math.abs(distanceBetweenEstimatedAndReal - beacon.getDistance());
					// Example: a beacon estimated at 3 m but 30 m from the centroid gives a
					// discrepancy of 27 > 20. It is unmarked in both lists and removed from the
					// buffer.
					if (distanceDiscrepancy > 20) {
						beacon.isValidatedForPositionCalculation(false);
						beacon.usedForPositionComputation = false;
						((ILBeacon) beacons.get(beacons.indexOf(beacon))).usedForPositionComputation = false;
						iterator.remove();
						sanitized = true;
					}
				}
			} catch (NullPointerException exc) {
				Log.e(logTag, "Error while calculating centroid position: ElderexMap instance became null");
				return false;
			}

			if(beaconBuffer.size() == 0) {
				provider.beaconsMissing = true;
				return false;
			} else {
				if(sanitized) rawPosition = ElderexCentroidPositionCalculator.calculatePosition(beaconBuffer);
			}

			ElderexPoint point = provider.smoothPoint(rawPosition, provider.lastPoint);
			// The unsmoothed centroid, not the smoothed point, becomes lastPoint.
			// fitToNavigablePoint and the next smoothing call both rely on that.
			provider.lastPoint = rawPosition;

			if (point != null) {
				if(!provider.gpsActive) {
					// Stops GPS again here only outside a weak-signal streak, so a streak that
					// just started GPS keeps it running.
					if (weakSignalCounter <= 5) {
						if (provider.gpsListener == null) {
							provider.gpsListener = new GpsListener(provider.context, provider);
						}
						if (provider.gpsListener.listening) {
							provider.gpsActive = false;
							if (provider.gpsListener == null) {
								provider.gpsListener = new GpsListener(provider.context, provider);
							}
							provider.gpsListener.stopListening();
							provider.handler.removeCallbacks(provider.periodicCheck);
							provider.handler.postDelayed(provider.periodicCheck, 5000);
						}
					}

					provider.lastBleUpdateTime = System.currentTimeMillis();
					Iterator beaconsIterator = beaconBuffer.iterator();
					while( beaconsIterator.hasNext() ) {
						ILBeacon beacon = ((ILBeacon)beaconsIterator.next());
						beacon.usedForPositionComputation = true;
						((ILBeacon) beacons.get(beacons.indexOf(beacon))).usedForPositionComputation = true;
					}
					provider.updatePosition(point, ElderexPositionUpdate.UPDATE_ORIGIN_BEACONS, beaconBuffer);
					return true;
				}
			}
			return false;
		}

		@Override
		protected final void onPostExecute(Object result) {
			if(beacons != null && locationManager.delegate != null) {
				locationManager.delegate.beaconsUpdated(new ArrayList<>(beacons));
			}
		}
	}

	/**
	 * Filters a locked snapshot of beaconList to the given map; an empty list without a map.
	 */
	private List<ILBeacon> getBeaconsForMap(ElderexMap map) {
		if(map != null) {
			synchronized (beaconList) {
				return map.getBeaconsMatchingMap(new ArrayList<ILBeacon>(beaconList));
			}
		} else {
			return new ArrayList<ILBeacon>();
		}
	}


	/**
	 * Wraps the point with the map's level and external id and builds the update. It logs the
	 * closest navigable point rounded to 6 decimal places with its zone ids. Delegate callbacks
	 * are posted on the handler thread, so this may be called from a background task. A map that
	 * becomes null midway is caught and logged.
	 */
	private void updatePosition(ElderexPoint newPoint, int origin, List<ILBeacon> beacons) {
		try {
			ElderexCoordinates2D geographicalCoordinates = map.getGeoCoordinates(newPoint);
			int level = map.getLevel();
			String id = map.getExternalLevelId();
			ElderexPosition position = new ElderexPosition(newPoint, geographicalCoordinates, level, id);
			final ElderexPositionUpdate positionUpdate = createPositionUpdate(position, origin, beacons);
			if (positionUpdate == null) {
				return;
			}

			double latitude = GeoMath.roundTo(positionUpdate.getClosestNavigablePoint().getGeographicalCoordinates().getLatitude(), 6);
			double longitude = GeoMath.roundTo(positionUpdate.getClosestNavigablePoint().getGeographicalCoordinates().getLongitude(), 6);
			int updateOrigin = positionUpdate.getUpdateOrigin();
			ElderexMap map = this.map;
			int[] ids = ElderexZone.getListOfIds(map.getZonesForPosition(positionUpdate.getClosestNavigablePoint().getCartesianCoordinates()));
			logPosition(latitude, longitude, updateOrigin, ids);
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (positionUpdate != null) {
						ElderexIndoorLocationDelegate locationDelegate = locationManager.delegate;
						if (locationDelegate != null) {
							if (positionUpdate.getEstimatedPosition().getCartesianCoordinates() != null ||
									positionUpdate.getEstimatedPosition().getGeographicalCoordinates() != null) {
								// Each delegate callback fires only when its part differs from
								// lastUpdate. lastUpdate is replaced only while a delegate is set.
								if (lastUpdate == null || lastUpdate.getClosestNavigablePoint().getCartesianCoordinates() == null ||
										positionUpdate.getEstimatedPosition().getCartesianCoordinates() !=
												lastUpdate.getClosestNavigablePoint().getCartesianCoordinates()) {
									locationDelegate.positionChanged(positionUpdate);
								}
							}
							if ((positionUpdate.getClosestNavigablePoint() != null && (lastUpdate == null || lastUpdate.getClosestNavigablePoint() == null)) || positionUpdate.getClosestNavigablePoint() != lastUpdate.getClosestNavigablePoint()) {
								locationDelegate.closestNavigablePointChanged(positionUpdate);
							}
							List<com.elderex.indoorlocation.ElderexZone> zones = positionUpdate.getZones();
							if (lastUpdate == null || lastUpdate.getZones() == null) {
								if (zones != null) {
									locationDelegate.zonesChanged(zones);
								}
							} else {
								List<com.elderex.indoorlocation.ElderexZone> oldZones = lastUpdate.getZones();
								if (zones != null && !zones.equals(oldZones)) {
									locationDelegate.zonesChanged(zones);
								}
							}
							if (positionUpdate.getClosestZone() != null && (lastUpdate == null || lastUpdate.getClosestZone() == null ||
									!positionUpdate.getClosestZone().equals(lastUpdate.getClosestZone()))) {
								locationDelegate.closestZoneChanged(positionUpdate);
							}
							if (positionUpdate.getClosestBeacon() != null && (lastUpdate == null || lastUpdate.getClosestBeacon() == null ||
									!positionUpdate.getClosestBeacon().equals(lastUpdate.getClosestBeacon()))) {
								locationDelegate.closestBeaconChanged(positionUpdate);
							}
							lastUpdate = positionUpdate;
						}
					}
				}
			});
		}
		catch (NullPointerException exc) {
			Log.e(logTag, "Cannot update position: ElderexMap instance became null");
		}
	}

	/**
	 * The external user id comes from the "ext_id" field of the stored user JSON; a parse failure
	 * leaves it null. The same record goes to the provider's logger if one is set. It also goes to
	 * the analytics logger while logging is enabled.
	 */
	private void logPosition(double latitude, double longitude, int origin, int[] ids) {
		String mapUuid = map != null ? map.getUuid() : null;
		String externalUserId = null;
		try {
			String userJsonDataAsString = ElderexIndoorLocationSDK.getInstanceFor(context).preferences.getString("user.data", "");
			JSONObject user = new JSONObject(userJsonDataAsString);
			externalUserId = user.getString("ext_id");
		} catch (JSONException exc) {
			exc.printStackTrace();
		}
		if (logger != null) {
			logger.log(new PositionLog(ElderexIndoorLocationSDK.getInstanceFor(context).preferences.getString("namespace",""),
					ElderexIndoorLocationSDK.getInstanceFor(context).getOrCreateUuid(),
					externalUserId, mapUuid, latitude, longitude, origin, ids));
		}
		// analytics logging, switched by setLoggingEnabled
		if (loggingEnabled) {
			getAnalyticsLogger().log(new PositionLog(ElderexIndoorLocationSDK.getInstanceFor(context).preferences.getString("namespace",""),
					ElderexIndoorLocationSDK.getInstanceFor(context).getOrCreateUuid(),
					externalUserId, mapUuid, latitude, longitude, origin, ids));
		}
	}

	/**
	 * Created lazily on first use and reused afterwards.
	 */
	private PositionLogger getAnalyticsLogger() {
		if (analyticsLogger == null) {
			analyticsLogger = new PositionLogger(context, "https://logs.example/applications/il_log_multi");
		}
		return analyticsLogger;
	}

	/**
	 * Removing before posting leaves at most one pending instance of the check.
	 */
	static void restartPeriodicCheck(ElderexPositionProvider provider) {
		provider.handler.removeCallbacks(provider.periodicCheck);
		provider.handler.postDelayed(provider.periodicCheck, 5000);
	}

	static void notifyBeaconsUpdated(ElderexPositionProvider provider, List beacons) {
		if (provider.locationManager.delegate != null) {
			provider.locationManager.delegate.beaconsUpdated(new ArrayList<>(beacons));
		}
	}

	static GpsListener getOrCreateGpsListener(ElderexPositionProvider provider) {
		if (provider.gpsListener == null) {
			provider.gpsListener = new GpsListener(provider.context, provider);
		}
		return provider.gpsListener;
	}

	/**
	 * Runs off the UI thread. It merges a ranging batch into beaconList, expires beacons not seen
	 * within the configured timeout, and notifies beacon listeners. Unless GPS is active, it then
	 * asks BeaconMatcher whether to switch maps. onPostExecute runs on the UI thread and decides
	 * whether to stop GPS and which computation to queue.
	 */
	final class BeaconRangingTask extends AsyncTask {
		final ElderexPositionProvider provider = ElderexPositionProvider.this;

		@Override
		protected final Object doInBackground(Object[] beacons) {
			return processBeacons((List[]) beacons);
		}

		@SafeVarargs
		private Void processBeacons(List<UBeacon>... beacons) {
			ElderexPositionProvider provider = ElderexPositionProvider.this;
			List<UBeacon> recentBeacons = beacons[0];
			if (recentBeacons.size() > 0) {
				Iterator recentBeaconsIterator;
				if (recentBeacons != null) {
					recentBeaconsIterator = recentBeacons.iterator();
					while (recentBeaconsIterator.hasNext()) {
						UBeacon recentBeacon = (UBeacon) recentBeaconsIterator.next();

						// With rotating advertisements the broadcast major is first decoded from
						// major and minor. Lookup then matches on major alone; otherwise it needs
						// both major and minor. In both cases the entry's rectified flag must
						// match the manager's setting.
						if(ElderexIndoorLocationSDK.isRotatingAdvertisement()) {
							recentBeacon.setMajor(
									UBeaconSecurityManager.getMajorFromAdvertisement(
											recentBeacon.getMajor(), recentBeacon.getMinor()));
						}

						BeaconLookUpTableEntry entry = null;
						ElderexIndoorLocationManager locationManager = provider.locationManager;
						if (locationManager != null) {
							int major = recentBeacon.getMajor();
							int minor = recentBeacon.getMinor();

							if (locationManager.beaconLookUpTable != null) {
								for (String mapUuid : locationManager.beaconLookUpTable.keySet()) {
									List<BeaconLookUpTableEntry> entries = locationManager.beaconLookUpTable.get(mapUuid);
									if (entries != null) {
										for (BeaconLookUpTableEntry beacon : entries) {
											if(ElderexIndoorLocationSDK.isRotatingAdvertisement()) {
												if(beacon.major == major &&
														beacon.isRectified == locationManager.useRectifiedMaps) {
													entry = beacon;
													break;
												}
											}
											else {
												if (beacon.major == major && beacon.minor == minor &&
														beacon.isRectified == locationManager.useRectifiedMaps) {
													entry = beacon;
													break;
												}
											}
										}
										// The first matching entry across all maps wins, and the
										// search stops there.
										if (entry != null) break;
									}
								}
							}
						}

						synchronized (provider.beaconList) {
						// Known beacons take the table's major and minor and are merged into an
						// existing ILBeacon when one matches. Otherwise they are added as new
						// ones. Each then gets its map uuid, a fuzzy weight and, when the current
						// map holds it, map data. Unknown beacons are merged or added without map
						// information.
						if (entry != null) {
							recentBeacon.setMajor(entry.major);
							recentBeacon.setMinor(entry.minor);
							boolean duplicateFound = false;
							ILBeacon duplicate = null;
							for (ILBeacon iLBeacon : (ArrayList<ILBeacon>) provider.beaconList) {
								if (iLBeacon.matchesUBeacon(recentBeacon)) {
									duplicateFound = true;
									duplicate = iLBeacon;
									duplicate.setUBeacon(recentBeacon);
									break;
								}
							}

							if (!duplicateFound) {
								duplicate = new ILBeacon(recentBeacon);
								provider.beaconList.add(duplicate);
							}

							duplicate.setMapUuid(entry.map_uuid);
							duplicate.weight = defuzzifyRssi(duplicate.getRssi());
							if (map != null) {
								map.tryToFillBeaconWithMapDataIfMatching(duplicate);
							}
						} else {
							boolean duplicateFound = false;
							Iterator beaconsListIterator = provider.beaconList.iterator();
							while (true) {
								if (beaconsListIterator.hasNext()) {
									ILBeacon iLBeacon = (ILBeacon) beaconsListIterator.next();
									if (iLBeacon.matchesUBeacon(recentBeacon)) {
										duplicateFound = true;
										iLBeacon.setUBeacon(recentBeacon);
										break;
									}
								} else {
									break;
								}
							}

							if (!duplicateFound) {
								ILBeacon iLBeacon = new ILBeacon(recentBeacon);
								provider.beaconList.add(iLBeacon);
							}
						}
						}
					}
				}
			}

			// Clears every used flag before a new computation and removes beacons whose last
			// sighting is older than the timeout.
			synchronized (provider.beaconList) {
				Iterator iterator = provider.beaconList.iterator();
				while (iterator.hasNext()) {
					ILBeacon bea = (ILBeacon) iterator.next();
					bea.usedForPositionComputation = false;
					if (bea.getLastSeen().getTime() < System.currentTimeMillis() - configuration.getBeaconTimeout()) {
						iterator.remove();
					}
				}
			}

			if (beaconListeners != null && beaconListeners.size() > 0) {
				ArrayList beaconsCopy = new ArrayList();
				synchronized(provider.beaconList) {
					Iterator beaconsIterator = provider.beaconList.iterator();
					while (beaconsIterator.hasNext()) {
						beaconsCopy.add(new ILBeacon((ILBeacon) beaconsIterator.next()));
					}
				}
				handler.post(new BeaconRangingNotifier(provider, beaconsCopy));
			}

			// skip map matching while GPS positioning is active
			if(gpsActive) {
				return null;
			}

			if (recentBeacons.size() > 0) {
				List beaconList;
				synchronized (provider.beaconList) {
					beaconList = BeaconMatcher.sortByRssi(new ArrayList<ILBeacon>(provider.beaconList));
				}

				String mapUuid = provider.beaconMatcher.matchMap(beaconList,
						map, selectedMapUuid,
						outdoorMode,
						transitionZonesFloorSwitchingEnabled && isInTransitionZone());

				// Any non-null result resets the provider and calls switchMap. With no current map
				// the candidate is first validated. Its beacons are filled with the candidate's
				// data and a centroid of up to four valid beacons is computed. The switch is
				// refused if that centroid falls in a zone tagged "outdoor_border_zone".
				if(mapUuid != null) {
					if (map == null && mapUuid != null) {
						boolean isMapValid = true;

						ElderexMap matchedMap = findMap(mapUuid);
						if(matchedMap != null) {
							synchronized (provider.beaconList) {
							for(ILBeacon beacon : (ArrayList<ILBeacon>) provider.beaconList) {
								matchedMap.tryToFillBeaconWithMapDataIfMatching(beacon);
								beacon.weight = defuzzifyRssi(beacon.getRssi());
							}
							}
							// refuse the switch when the estimated position on the new map lies in an outdoor border zone
							List<ILBeacon> mapBeacons = getBeaconsForMap(matchedMap);
							ArrayList limitedBeacons = limitBeacons(mapBeacons);
							ElderexPoint estimatedPosition = ElderexCentroidPositionCalculator.calculatePosition(limitedBeacons);
							List<com.elderex.indoorlocation.ElderexZone> zones = matchedMap.getZonesForPosition(estimatedPosition);
							for(com.elderex.indoorlocation.ElderexZone zone : zones) {
								if(zone.getTags().contains("outdoor_border_zone")) {
									isMapValid = false;
									break;
								}
							}
						}
						if(!isMapValid) return null;
					}

					provider.beaconMatcher.pendingSwitchCount = 0;
					provider.beaconMatcher.matchCount = 0;
					provider.reset();
					provider.switchMap(mapUuid);
					if (provider.loggingEnabled) {
						provider.getAnalyticsLogger().uploadPendingLogs();
						Logger logger = provider.logger;
						if (logger != null && logger instanceof PositionLogger) {
							((PositionLogger) logger).uploadPendingLogs();
						}
					}

					synchronized (provider.beaconList) {
					Iterator beaconsListIterator = provider.beaconList.iterator();
					while (beaconsListIterator.hasNext()) {
						ILBeacon iLBeacon = (ILBeacon) beaconsListIterator.next();
						// After the switch, beacons are filled with data from the new map so the
						// following computation can place them.
						if (map != null) {
							map.tryToFillBeaconWithMapDataIfMatching(iLBeacon);
						}
					}
					}
				}
			}
			return null;
		}

		@Override
		public final void onPostExecute(Object result) {
			ElderexPositionProvider provider = ElderexPositionProvider.this;
			List beacons = getBeaconsForMap(provider.map);
			// GPS is stopped when a fix is older than 10 s while the user moves. It is also
			// stopped when beacons exist, there has been no beacon fix yet and GPS accuracy is
			// worse than allowed. If the listener was listening, gpsActive is now false, so the
			// check below queues a beacon computation in the same pass.
			if(provider.gpsActive &&
					(System.currentTimeMillis() - lastGpsTime > 10000) && stepDetector.moving ||
					(provider.beaconList.size() > 0 && lastBleUpdateTime == 0 &&
							provider.gpsAccuracy > configuration.getMaxGpsError())) {
				provider.gpsWarmupCounter = 0;
				provider.gpsAccuracy = 100;
				if (provider.gpsListener == null) {
					provider.gpsListener = new GpsListener(provider.context, provider);
				}
				if (provider.gpsListener.listening) {
					provider.gpsActive = false;
					if (provider.gpsListener == null) {
						provider.gpsListener = new GpsListener(provider.context, provider);
					}
					provider.gpsListener.stopListening();
					provider.handler.removeCallbacks(provider.periodicCheck);
					provider.handler.postDelayed(provider.periodicCheck, 5000);
				}
			}

			// A position is computed only with beacons and a map, and when GPS is inactive or its
			// last fix is over 15 s old and too inaccurate. Otherwise the map's beacons are just
			// reported, and only once a point exists.
			if (provider.beaconList.size() > 0 && provider.map != null &&
					(provider.gpsActive == false ||
							(System.currentTimeMillis() - lastGpsTime > 15000 && provider.gpsAccuracy > configuration.getMaxGpsError()))) {

				if(configuration.getAttractorModeFlag()) {
					if (executor == null) {
						executor = Executors.newSingleThreadExecutor();
					}
					new AttractorTask().executeOnExecutor(executor,
							new BeaconSelection[]{new RangingDataSource(this, beacons)});
				} else {
					if (executor == null) {
						executor = Executors.newSingleThreadExecutor();
					}
					new PositionComputeTask(beacons).executeOnExecutor(executor, new Void[0]);
				}
			} else {
				if(provider.lastPoint != null) {
					if (beacons != null) {
						if (locationManager.delegate != null) {
							locationManager.delegate.beaconsUpdated(new ArrayList<>(beacons));
						}
					}
				}
			}
		}
	}

	/**
	 * Places the user at the strongest beacon. With two or more beacons, it must beat the second
	 * by at least the selection's threshold. Example: -60 against -66 with threshold 5 gives 6 >=
	 * 5, so the first beacon's position is chosen. A single valid beacon is used directly. Success
	 * stops GPS, and the position is published only after repeated agreement.
	 */
	final class AttractorTask extends AsyncTask {
		final ElderexPositionProvider provider = ElderexPositionProvider.this;

		@Override
		protected final Object doInBackground(Object[] params) {
			BeaconSelection beaconSelection = ((BeaconSelection[]) params)[0];
			ArrayList beacons = limitBeacons(beaconSelection.getBeacons());
			int beaconAttractionThreshold = beaconSelection.getThreshold();

			ArrayList selectedBeaconList = new ArrayList();
			ElderexPoint point = null;
			if (beacons.size() >= 2) {
				List beaconList = BeaconMatcher.sortByRssi(beacons);
				ILBeacon beacon1 = (ILBeacon) beaconList.get(0);
				ILBeacon beacon2 = (ILBeacon) beaconList.get(1);
				if (beacon1.getRssi() - beacon2.getRssi() >= beaconAttractionThreshold) {
					point = beacon1.getPosition();
					beacon1.usedForPositionComputation = true;
					beacon2.usedForPositionComputation = true;
					selectedBeaconList.add(beacon1);
					selectedBeaconList.add(beacon2);
				}
			} else if (beacons.size() == 1) {
				ILBeacon beacon = (ILBeacon) beacons.get(0);
				point = beacon.getPosition();
				beacon.usedForPositionComputation = true;
				selectedBeaconList.add(beacon);
			}
			if (selectedBeaconList.size() > 0) {
				ElderexPositionProvider provider = ElderexPositionProvider.this;
				if (provider.gpsListener == null) {
					provider.gpsListener = new GpsListener(provider.context, provider);
				}
				if (provider.gpsListener.listening) {
					provider.gpsActive = false;
					if (provider.gpsListener == null) {
						provider.gpsListener = new GpsListener(provider.context, provider);
					}
					provider.gpsListener.stopListening();
					provider.handler.removeCallbacks(provider.periodicCheck);
					provider.handler.postDelayed(provider.periodicCheck, 5000);
				}
				lastBleUpdateTime = System.currentTimeMillis();
				// Debounce: a new strongest beacon sets the count to 1. With attractorThreshold 2
				// the same beacon then publishes on the next run and resets to 0, so it publishes
				// every second run after that. Without lastPoint the second run publishes
				// regardless.
				if (lastBeaconAddress == null || !lastBeaconAddress.equals(((ILBeacon) selectedBeaconList.get(0)).getBluetoothDevice().getAddress())) {
					sameBeaconCount = 1;
					lastBeaconAddress = ((ILBeacon) selectedBeaconList.get(0)).getBluetoothDevice().getAddress();
				} else {
					sameBeaconCount++;
					if (sameBeaconCount >= attractorThreshold || lastPoint == null) {
						sameBeaconCount = 0;
						lastPoint = point;
						lastBleUpdateTime = System.currentTimeMillis();
						updatePosition(point, ElderexPositionUpdate.UPDATE_ORIGIN_BEACONS_ATTRACTOR, selectedBeaconList);
					}
				}
			}

			List<ILBeacon> selectionBeacons = beaconSelection.getBeacons();
			// The selection's beacons are reported on the handler thread whether or not a position
			// was published.
			handler.post(new BeaconsUpdater(this, selectionBeacons));
			return null;
		}
	}
}
