package com.aldenor.orpheodroidui.triggering.manager;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidmodel.tourml.Tour;
import com.aldenor.orpheodroidmodel.triggering.gps.GPSTrigger;
import com.aldenor.orpheodroidui.BrateriaApplication;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.triggering.SimulateOnLocationChangedGPX;
import com.aldenor.orpheodroidui.triggering.service.TriggeringService;
import com.aldenor.orpheodroidutils.GPS;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Turns GPS fixes into enter and exit events for the tour's stop triggers and rebroadcasts each
 * fix. Context and service are held weakly, so this manager does not keep them alive.
 */
public class GpsTriggeringManager implements LocationListener, IGpsTriggeringManager {

	public static final String BROADCAST_ACTION_LOCATION = "location_service";
	public static final String BROADCAST_ACTION_LOCATION_LATITUDE = "location_service_latitude";
	public static final String BROADCAST_ACTION_LOCATION_ALTITUDE = "location_service_altitude";
	public static final String BROADCAST_ACTION_LOCATION_LONGITUDE = "location_service_longitude";
	public static final String BROADCAST_ACTION_LOCATION_ACCURACY = "location_service_accuracy";
	private static final String BROADCAST_ACTION_LOCATION_PROVIDER = "location_service_provider";

	private final Logger LOG = LoggerFactory.getLogger(GpsTriggeringManager.class);
	private final WeakReference<Context> contextWeakReference;
	private final WeakReference<TriggeringService> triggeringServiceReference;
	private final List<String> permissionsNeeded;

	private LocationManager locationManager;

	private List<GPSTrigger> triggers;
	private SimulateOnLocationChangedGPX simulateOnLocationChangedGPXProcess;

	private Location forceLocation;
	private boolean previousGPSStatus = false;


	/**
	 * Constructor stuff. Register gps status broadcast
	 * 
	 * @param contextParam   Context.
	 * @param triggeringServiceParam	 The TriggeringService.
	 * 
	 */
	public GpsTriggeringManager(Context contextParam, TriggeringService triggeringServiceParam) {

		this.contextWeakReference = new WeakReference<>(contextParam.getApplicationContext());
		this.triggeringServiceReference = new WeakReference<>(triggeringServiceParam);
		this.permissionsNeeded = new ArrayList<>();
		this.permissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);

		if (contextParam.getResources().getBoolean(R.bool.gps)) {
			// Registered only when the gps flag is set; onDestroy unregisters under the same flag.
			contextParam.registerReceiver(receiverGPSStatus, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
			startGPS();
		}

		// Forced location for test
		if (contextParam.getResources().getBoolean(R.bool.gps_force_location)) {
			Double lat = Double.parseDouble(contextParam.getResources().getString(R.string.gps_force_latitude));
			Double lon = Double.parseDouble(contextParam.getResources().getString(R.string.gps_force_longitude));
			Double alt = Double.parseDouble(contextParam.getResources().getString(R.string.gps_force_altitude));

			// onLocationChanged copies only latitude and longitude from this location; altitude is
			// replaced by 0.
			forceLocation = new Location("gps_force_location");
			forceLocation.setLatitude(lat);
			forceLocation.setLongitude(lon);
			forceLocation.setAltitude(alt);
		}
	}

	@Override
	public void init(Tour tour) {
		Context context = contextWeakReference.get();
		if (context != null && context.getResources().getBoolean(R.bool.gps_force_use_fake_location_raw_gps)) {
			// Cancel any running simulation so that repeated init calls leave only one running.
			if (simulateOnLocationChangedGPXProcess != null) {
				simulateOnLocationChangedGPXProcess.cancel(true);
			}
			simulateOnLocationChangedGPXProcess = new SimulateOnLocationChangedGPX(context);
			simulateOnLocationChangedGPXProcess.execute();
		}


		initTriggers(tour);

	}

	/**
	 * Convenient method to init triggers for the given tour.
	 *
	 * @param tour
	 *            The tour where are the stop informations.
	 */
	private void initTriggers(Tour tour) {

		// Reset first, so a null tour or a tour without stops leaves an empty list rather than the
		// previous tour's triggers.
		triggers = new ArrayList<>();

		if (tour != null && tour.getStopList() != null) {
			// Get default radius from resources
			double innerRadius = contextWeakReference.get().getResources().getInteger(R.integer.gps_inner_radius);
			double outerRadius = contextWeakReference.get().getResources().getInteger(R.integer.gps_outer_radius);

			// Get default radius from tour
			String tourDefaultOuterRadius = TourMLManager.getInstance().getProperty(tour, "tour_gps_default_outer_radius");
			String tourDefaultInnerRadius = TourMLManager.getInstance().getProperty(tour, "tour_gps_default_inner_radius");

			// A tour radius overrides the resource default only when it parses as a number;
			// otherwise the default stays.
			if (tourDefaultInnerRadius != null) {
				try {
					innerRadius = Double.parseDouble(tourDefaultInnerRadius);
				} catch (NumberFormatException ignored) {
				}
			}
			if (tourDefaultOuterRadius != null) {
				try {
					outerRadius = Double.parseDouble(tourDefaultOuterRadius);
				} catch (NumberFormatException ignored) {
				}
			}

			triggers = TriggerUtils.INSTANCE.stopsToGpsTrigger(tour.getStopList(), innerRadius, outerRadius);
		}
	}

	@Override
	public List<String> getPermissionsNeeded() {
		return permissionsNeeded;
	}

	/**
	 * Gets triggers already triggered or which are possible to trigger
	 * 
	 * @param location
	 *            The last location known, so to define good triggers to be triggered
	 * @return a table of triggers
	 */
	private List<GPSTrigger> getTriggers(Location location) {
		List<GPSTrigger> triggers = new ArrayList<>();

		if (this.triggers == null) {
			return triggers;
		}

		GPSTrigger trigger;
		double d;
		Iterator<GPSTrigger> iter = this.triggers.iterator();

		while (iter.hasNext()) {
			trigger = iter.next();

			// get distance between gps trigger and last location
			d = GPS.gps2m(trigger.position.getLatitude(), trigger.position.getLongitude(), location.getLatitude(), location.getLongitude());

			// Inner and outer radius form a hysteresis band. With inner 20 m and outer 50 m: a fix
			// at 15 m enters, fixes at 30 m change nothing, and a fix at 55 m resets the trigger
			// and reports an exit.
			if (trigger.isAlreadyTriggered && d >= trigger.outerRadius) { // If already triggered and trigger distance is at least outer radius
				// Consider user have left the trigger : reinitializes his trigger
				trigger.isAlreadyTriggered = false;
				trigger.isEntering = false;
				triggers.add(trigger);
			} else if (!trigger.isAlreadyTriggered && d <= trigger.innerRadius) {
				trigger.isEntering = true;
				triggers.add(trigger);
			}
		}
		return triggers;
	}

	@Override
	public void onDestroy() {
		Context context = contextWeakReference.get();
		if (context != null && context.getResources().getBoolean(R.bool.gps)) {
			// Unregistering a receiver that is not registered throws IllegalArgumentException,
			// which is ignored here.
			try {
				context.unregisterReceiver(receiverGPSStatus);
			} catch (IllegalArgumentException ignored) {
			}

			stopLocation();
			if (simulateOnLocationChangedGPXProcess != null) {
				simulateOnLocationChangedGPXProcess.cancel(true);
			}
		}
	}

	@Override
	public void onPermissionsGranted() {
		startGPS();
	}

	/**
	 * Check the GPS permissions
	 * 
	 * @return true if gps permission is granted, false otherwise
	 */
	private boolean isPermissionsGranted() {
		// Every listed permission must be granted.
		for (String permission : this.permissionsNeeded) {
			if (ContextCompat.checkSelfPermission(contextWeakReference.get(), permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Starts listening GPS with listeners.
	 */
	private void startGPS() {
		Context context = contextWeakReference.get();
		if (context == null) {
			return;
		}
		if (!context.getResources().getBoolean(R.bool.gps)) {
			return;
		}
		if (!isPermissionsGranted()) {
			return;
		}

		locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);

		if (isGPSEnabled()) {
			startLocationHighAccuracy();
			// An empty Location is enough, because onLocationChanged overwrites its coordinates
			// with the forced ones. The Handler posts to the calling thread's looper.
			if (context.getResources().getBoolean(R.bool.gps_force_location)) {
				//Force location with 3 sec delay
				new Handler().postDelayed(() -> onLocationChanged(new Location("")), 3000);
			}
		}
	}

	@Override
	public void startLocationHighAccuracy() {
		if (!isGPSEnabled()) {
			return;
		}
		Context context = contextWeakReference.get();
		if (locationManager != null && context != null) {
			try {
				// Switching accuracy registers this listener again with the other minimum time and
				// distance from resources.
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
						context.getResources().getInteger(R.integer.gps_min_time_high_accuracy),
						context.getResources().getInteger(R.integer.gps_min_distance_high_accuracy), this);
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
		
	}

	@Override
	public void startLocationLowAccuracy() {
		if (!isGPSEnabled()) {
			return;
		}
		Context context = contextWeakReference.get();
		if (locationManager != null && context != null) {
			try {
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
						context.getResources().getInteger(R.integer.gps_min_time_low_accuracy),
						context.getResources().getInteger(R.integer.gps_min_distance_low_accuracy), this);
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
	}

	private void stopLocation() {
		if (locationManager == null) {
			return;
		}
		locationManager.removeUpdates(this);
	}

	@Override
	public List<GPSTrigger> getTriggers() {
		return this.triggers;
	}

	/**
	 * Tries to trigger a content from GPS trigger
	 * 
	 * @param trigger
	 *            The GPS trigger possible to be triggered
	 */
	private void triggerGPS(GPSTrigger trigger) {
		if (!trigger.isEntering) {
			LOG.debug("Exiting trigger "+ trigger.keycode);
			// getTriggers has already cleared isAlreadyTriggered, so the trigger can fire again on
			// the next entry.
			triggeringServiceReference.get().exitTrigger(trigger);
		} else {
			// isAlreadyTriggered is set only after the service accepts, so a refused trigger is
			// checked again on the next fix.
			if (!triggeringServiceReference.get().shouldTrigger(trigger)) {
				return;
			}
			triggeringServiceReference.get().trigger(trigger);
			trigger.isAlreadyTriggered = true;
		}
	}

	/**
	 * Check if the GPS is enable.
	 * 
	 * @return true if the GPS is enable, false otherwise.
	 */
	private boolean isGPSEnabled() {
		if (locationManager == null) {
			return false;
		}
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	@Override
	public void onLocationChanged(Location location) {
		if (forceLocation != null) {
			location.setLatitude(forceLocation.getLatitude());
			location.setLongitude(forceLocation.getLongitude());
			location.setAltitude(0);
		}

		// location warehouse
		((BrateriaApplication)contextWeakReference.get().getApplicationContext()).setLocation(location);

		// Order: store the fix on the application, fire enter and exit events, then broadcast the
		// fix and show the debug toast.
		List<GPSTrigger> listT = getTriggers(location);
		for (GPSTrigger t : listT) {
			triggerGPS(t);
		}

		Context context = contextWeakReference.get();
		if (context == null) {
			return;
		}
		// Receivers read the fix from these extras; accuracy is a float and the coordinates are
		// doubles.
		Intent intent = new Intent(BROADCAST_ACTION_LOCATION);
		intent.putExtra(BROADCAST_ACTION_LOCATION_LATITUDE, location.getLatitude());
		intent.putExtra(BROADCAST_ACTION_LOCATION_ALTITUDE, location.getAltitude());
		intent.putExtra(BROADCAST_ACTION_LOCATION_LONGITUDE, location.getLongitude());
		intent.putExtra(BROADCAST_ACTION_LOCATION_ACCURACY, location.getAccuracy());
		intent.putExtra(BROADCAST_ACTION_LOCATION_PROVIDER, location.getProvider());
		context.sendBroadcast(intent);


		if (triggeringServiceReference.get().getTriggeringConfiguration().isDebugModeEnabled()) {
			Toast.makeText(context, "OnLocationChanged lat: " + location.getLatitude() + " / long: " + location.getLongitude(),
					Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/**
	 * GPS Status Receiver, this receiver determinate if the GPS is ON or not If GPS is ON request location updates Get Location Listener
	 */
	private final BroadcastReceiver receiverGPSStatus = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent launchedIntent) {

			boolean isGPSEnabled = isGPSEnabled();

			// PROVIDERS_CHANGED_ACTION fires for any provider change, so an unchanged GPS state is
			// ignored. previousGPSStatus starts false, so the first enabled state acts.
			if (previousGPSStatus == isGPSEnabled) {
				return;
			}
			previousGPSStatus = isGPSEnabled;

			LOG.debug("Gps status changed to: " + (isGPSEnabled ? "enabled" : "disabled"));

			if (contextWeakReference.get().getResources().getBoolean(R.bool.gps)) {
				// Only the change to enabled acts; a change to disabled just records the state.
				if (isGPSEnabled) {
					// try get location
					LOG.debug("GPS is set, request location");
					startLocationHighAccuracy();
					if (contextWeakReference.get().getResources().getBoolean(R.bool.gps_force_location)) {
						//Force location with 3 sec delay
						new Handler().postDelayed(() -> onLocationChanged(new Location("")), 3000);
					}
				}
			}
		}
	};
}
