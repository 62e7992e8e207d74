/*
 * Runs as a foreground service that hosts the triggering managers and passes triggers to
 * observers. onCreate builds the configuration and adds the default vibrate, notification and
 * optional popup observers. It then asks a factory, whose class name comes from a resource, for
 * the managers and the should-trigger strategy, and stops itself when there are no managers. The
 * factory receives this service; shouldTrigger, trigger and exitTrigger are its public entry
 * points, sharing the triggered-stop set and the observer list. Bound clients get
 * TriggeringBinder, which registers observers, forwards permission grants and resets the managers
 * for a new tour.
 */
package com.aldenor.orpheodroidui.triggering.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidmodel.tourml.Tour;
import com.aldenor.orpheodroidmodel.triggering.Trigger;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.StopKeycodeComparator;
import com.aldenor.orpheodroidui.triggering.TriggeringConfiguration;
import com.aldenor.orpheodroidui.triggering.factory.ITriggeringServiceFactory;
import com.aldenor.orpheodroidui.triggering.manager.ITriggeringManager;
import com.aldenor.orpheodroidui.triggering.observers.ITriggeringServiceObserver;
import com.aldenor.orpheodroidui.triggering.observers.NotificationTriggeringObserver;
import com.aldenor.orpheodroidui.triggering.observers.PopupTriggeringObserver;
import com.aldenor.orpheodroidui.triggering.observers.VibrateTriggeringObserver;
import com.aldenor.orpheodroidui.triggering.strategy.IShouldTriggerStrategy;
import com.aldenor.orpheodroidutils.ClassUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TriggeringService extends Service {

	/**
	 * Extra put on the notification's stop action intent; onStartCommand reads it to tell a stop
	 * request from a start request.
	 */
	private static final String EXTRA_STOP_SELF = "EXTRA_STOP_SELF";
	
	public static final String MANAGER_TYPE_GPS = "MANAGER_TYPE_GPS";
	public static final String MANAGER_TYPE_BLE = "MANAGER_TYPE_BLE";
	public static final String MANAGER_TYPE_UART = "MANAGER_TYPE_UART";
	public static final String MANAGER_TYPE_INFRARED = "MANAGER_TYPE_INFRARED";
	
	/** The logger */
	private final Logger LOG = LoggerFactory.getLogger(TriggeringService.class);

	/**
	 * Replaced by a fresh instance on every initTriggeringConfiguration call, with a null tour at
	 * creation and the binder's tour on resetTour.
	 */
	private TriggeringConfiguration triggeringConfiguration;

	/** last stop triggered */
	private final TreeSet<Stop> triggeredStops = new TreeSet<>(
			new StopKeycodeComparator());
	
	/** strategy to know if we should trigger a stop **/
	private IShouldTriggerStrategy shouldTriggerStrategy;
	
	/** managers triggering **/
	private HashMap<String, ITriggeringManager> triggeringManagers = new HashMap<>();

	/** list of observers on trigger **/
	private final List<ITriggeringServiceObserver> triggeringObservers = new ArrayList<>();

	private TriggeringBinder triggeringBinder;

	@Override
	public void onCreate() {
		super.onCreate();
		LOG.debug("Service created");

		// Show the foreground service notification
		startForeground(666, createServiceNotification());

		triggeringBinder = new TriggeringBinder();

		// initialize triggering configuration
		initTriggeringConfiguration(null);
		
		// create default triggering observers
		triggeringObservers.add(new VibrateTriggeringObserver(this));
		// Observers are called in reverse order of this list on trigger, so with the popup enabled
		// the order is popup, notification, vibrate. Any observer registered later through the
		// binder comes before all three.
		triggeringObservers.add(new NotificationTriggeringObserver(this));
		if (getResources().getBoolean(R.bool.trigger_display_popup)) {
			triggeringObservers.add(new PopupTriggeringObserver(this));
		}

		// Create the services that the service should use
		ITriggeringServiceFactory factory =
				(ITriggeringServiceFactory) ClassUtils.newInstanceFromClassName(getResources().getString(R.string.trigger_service_factory_class));

		// When no factory is obtained, the managers stay the initial empty map and the check below
		// stops the service.
		if (factory != null) {
			// create managers triggering
			triggeringManagers = factory.createTriggeringManagers(getApplicationContext(), this);
			shouldTriggerStrategy = factory.createShouldTriggerStrategy(getApplicationContext(), this);

		} else {
			LOG.error("Triggering manager factory cannot be created");
		}

		// Also catches a factory that returns null or an empty map; stopForeground(true) removes
		// the notification just shown before stopSelf.
		if(triggeringManagers ==  null || triggeringManagers.isEmpty()) {
			LOG.debug("Service creation canceled because their is no triggering configured");
			stopForeground(true);
			stopSelf();

		} else {
			// Registered only when the service keeps running; it listens on the local broadcast
			// manager, so only in-process senders reach it.
			LocalBroadcastManager.getInstance(this).registerReceiver(onStopOpenedReceiver, new IntentFilter("BROADCAST_ON_STOP_OPENED"));
		}
	}

	/** broadcast receiver on stop opened */
	private final BroadcastReceiver onStopOpenedReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A stop opened without the EXTRA_IS_TRIGGERED flag counts as played only when
			// trigger_add_played_stop_to_triggers_stop is set, so maxKeycodePlayed then also
			// reflects stops opened without a trigger.
			boolean isTriggered =
					intent.getBooleanExtra("EXTRA_IS_TRIGGERED", false);
			if (getResources().getBoolean(R.bool.trigger_add_played_stop_to_triggers_stop) && !isTriggered) {
				String stopId = intent.getStringExtra("EXTRA_STOP_ID");
				if (stopId == null) {
					return;
				}
				Stop stop = TourMLManager.getInstance().getStopById(TourMLManager.getInstance().getCurrentTour(), stopId);
				triggeredStops.add(stop);
			}
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// If we want to stop foreground service
		if(intent != null && intent.getBooleanExtra(EXTRA_STOP_SELF, false)) {
			// Reached from the stop action on the foreground notification built in
			// createServiceNotification.
			LOG.debug("Command 'stop self' received");
			stopForeground(true);
			stopSelf();

		} else { // If we want to start the foreground service
			LOG.debug("Service started");
			// Show the foreground service notification
			startForeground(666, createServiceNotification());

			// onStartCommand follows onCreate for the same start, so it shows the notification
			// again and must repeat the stop for an empty manager map.
			if(triggeringManagers ==  null || triggeringManagers.isEmpty()) {
				LOG.debug("Service creation canceled because their is no triggering configured");
				stopForeground(true);
				stopSelf();
			}
		}

		// The base implementation's default result is START_STICKY; under it, a restart delivers a
		// null intent, which the check above treats as a start request.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		LOG.debug("Service bound");
		return triggeringBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		LOG.debug("Service unbound");
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LOG.debug("Service destroyed");
		LocalBroadcastManager.getInstance(this).unregisterReceiver(onStopOpenedReceiver);

		for (ITriggeringManager manager : triggeringManagers.values()) {
			manager.onDestroy();
		}
		triggeringManagers = null;
		triggeringBinder = null;
	}
	
	public TriggeringConfiguration getTriggeringConfiguration() {
		return triggeringConfiguration;
	}
	
	public TreeSet<Stop> getTriggeredStops() {
		return triggeredStops;
	}

	/**
	 * Returns the keycode property of the last stop in comparator order. It returns -1 when no
	 * stop has been triggered or when that stop has no integer keycode property.
	 */
	public int maxKeycodePlayed() {
		if (triggeredStops.isEmpty()) {
			return -1;
		} else {
			Stop iBeaconStop = triggeredStops.last();
			Integer keycodeValue = TourMLManager
					.getInstance()
					.getIntProperty(iBeaconStop,
							"keycode");

			return keycodeValue != null ? keycodeValue.intValue() : -1;
		}
	}

	/**
	 * Init triggering configuration with a tour.
	 *
	 * @param tour the tour
	 */
	private void initTriggeringConfiguration(Tour tour) {
		// Clearing first means a tour reset forgets every triggered and played stop, so
		// maxKeycodePlayed returns -1 until the next trigger.
		triggeredStops.clear();
		
		this.triggeringConfiguration = new TriggeringConfiguration(tour);
		triggeringConfiguration.setDebugModeEnabled(this.getResources()
				.getBoolean(R.bool.trigger_debug));
	}

	public boolean shouldTrigger(Trigger trigger) {
		// A missing current tour or a null trigger answers false without reaching the strategy.
		if (TourMLManager.getInstance().getCurrentTour() == null
				|| trigger == null) {
			return false;
		}

		LOG.debug("Should trigger stop " + trigger.keycode + " ?");
		return shouldTriggerStrategy.shouldTrigger(trigger);
	}
	
	public void trigger(Trigger trigger) {
		LOG.debug("Triggering stop keycode " + trigger.keycode);
		// Stored before notifying, so an observer already sees the stop in getTriggeredStops; a
		// stop that compares equal to one already stored is not added twice.
		triggeredStops.add(trigger.stop);

		// Notify observers from the last registered one, stop when one consumes the trigger
		for(int i=triggeringObservers.size()-1; i >= 0; i--) {
			// An observer returning true consumes the trigger and hides it from observers
			// registered before it; the three default observers all return false.
			if(triggeringObservers.get(i).triggerStop(trigger)) {
				break;
			}
		}
	}

	public void exitTrigger(Trigger trigger) {
		LOG.debug("Exiting trigger stop keycode " + trigger.keycode);

		// Unlike trigger, exit reaches every observer in registration order, and none can stop the
		// loop.
		for (ITriggeringServiceObserver observer : triggeringObservers) {
			observer.exitTrigger(trigger);
		}
	}

	private Notification createServiceNotification() {

		NotificationCompat.Builder mBuilder;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Same channel id and name as NotificationTriggeringObserver uses, so this
			// notification and the stop notifications share one channel.
			String channelId = getString(R.string.app_name_title_bar);
			// The user-visible name of the channel.
			CharSequence name = getString(R.string.app_name_title_bar);
			NotificationChannel mChannel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_DEFAULT);

			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			if (notificationManager == null) {
				return null;
			}

			notificationManager.createNotificationChannel(mChannel);
			// Builder with notiffication channel if api >= 26
			mBuilder = new NotificationCompat.Builder(this, channelId);
		} else {
			// Default builder
			mBuilder = new NotificationCompat.Builder(this);
		}

		// Add a stop button action to the notification
		Intent stopIntent = new Intent(this, TriggeringService.class);
		stopIntent.putExtra(EXTRA_STOP_SELF, true);
		// FLAG_CANCEL_CURRENT replaces any earlier pending intent for the same request code;
		// FLAG_IMMUTABLE is added only from API 23, where the flag exists.
		PendingIntent pendingIntent = PendingIntent.getService(this, 0, stopIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_CANCEL_CURRENT);
		// Icon 0 gives the action no icon; tapping it sends EXTRA_STOP_SELF to onStartCommand.
		mBuilder.addAction(0, getString(R.string.dialog_stop), pendingIntent);

		mBuilder.setContentTitle(getString(R.string.trigger_notification_message, getString(R.string.app_name_under_icon)));
		mBuilder.setSmallIcon(R.drawable.ic_notification);
		mBuilder.setColor(ContextCompat.getColor(this, R.color.triggering_service_notification_color));
		return mBuilder.build();
	}

	// Inner class which extends from Binder
	public class TriggeringBinder extends Binder {

		/**
		 * @return the permissions needed for the service to run
		 */
		public Set<String> getPermissionsNeeded() {
			// Union over all managers, so a permission needed by several managers appears once.
			Set<String> permissionsNeeded = new HashSet<>();

			for (ITriggeringManager manager : triggeringManagers.values()) {
				permissionsNeeded.addAll(manager.getPermissionsNeeded());
			}

			return permissionsNeeded;
		}

		/**
		 * Called by activity when permissions are granted for bluetooth and
		 * location
		 */
		public void onPermissionGranted() {
			for (ITriggeringManager manager : triggeringManagers.values()) {
				manager.onPermissionsGranted();
			}
		}

		/**
		 *
		 * @return the manager configured for the given type (can return null)
		 */
		public ITriggeringManager getTriggeringManager(String type) {
			return triggeringManagers.get(type);
		}
		/**
		 * Register an observer on triggering service.
		 * 
		 * @param observer
		 *            a observer of type {@link ITriggeringServiceObserver}
		 */
		public void registerObserver(ITriggeringServiceObserver observer) {
			// Null is ignored, but duplicates are not checked, so registering the same observer
			// twice gives two calls per trigger.
			if (observer == null) {
				return;
			}
			// Appended last, so it is notified first by trigger and can consume the trigger before
			// the default observers run.
			triggeringObservers.add(observer);
		}
		
		/**
		 * Unregister an observer on triggering service.
		 * 
		 * @param observer
		 *            a observer of type {@link ITriggeringServiceObserver}
		 */
		public void unRegisterObserver(ITriggeringServiceObserver observer) {
			if (observer == null) {
				return;
			}
			triggeringObservers.remove(observer);
		}
		
		public void resetTour(Tour tour) {
			// A null tour is allowed here and is passed as is to the configuration and to every
			// manager.
			String tourId = tour == null ? "null" : tour.getId();
			LOG.debug("Service init managers with tour " + tourId);

			// init triggering settings and status
			initTriggeringConfiguration(tour);

			// init all managers
			for (ITriggeringManager manager : triggeringManagers.values()) {
				manager.init(tour);
			}
		}
		
		public TreeSet<Stop> getTriggeredStops() {
			 return TriggeringService.this.getTriggeredStops();
		}

	}


}
