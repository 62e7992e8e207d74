/*
 * Posts a system notification for each triggered stop and removes it when that stop is exited; the
 * trigger's keycode is the notification id, so both methods address the same entry. The
 * application context is held weakly, and when it has been collected or no notification manager is
 * available, both methods return without effect. triggerStop always returns false, so the service
 * keeps notifying the remaining observers.
 */
package com.aldenor.orpheodroidui.triggering.observers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidcontroller.managers.translation.TranslationManager;
import com.aldenor.orpheodroidmodel.triggering.Trigger;
import com.aldenor.orpheodroidui.R;

import java.lang.ref.WeakReference;

public class NotificationTriggeringObserver implements ITriggeringServiceObserver {

	/** reference to current context */
	private WeakReference<Context> contextWeakReference;

	/**
	 * Constructor. Observer do something when a stop is triggered.
	 *
	 */
	public NotificationTriggeringObserver(Context context) {
		this.contextWeakReference = new WeakReference<>(context.getApplicationContext());
	}

	@Override
	public boolean triggerStop(Trigger trigger) {
		Context context = contextWeakReference.get();
		if (context == null) {
			return false;
		}

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (notificationManager == null) {
			return false;
		}

		NotificationCompat.Builder mBuilder;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String channelId = context.getString(R.string.app_name_title_bar);
			// The user-visible name of the channel.
			CharSequence name = context.getString(R.string.app_name_title_bar);
			NotificationChannel mChannel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_DEFAULT);
			// Channel id and name come from the same string the triggering service uses for its
			// foreground notification, so both share one channel; creating an existing channel
			// again does not duplicate it.
			notificationManager.createNotificationChannel(mChannel);
			// Builder with notiffication channel if api >= 26
			mBuilder = new NotificationCompat.Builder(context, channelId);
		} else {
			// Default builder
			mBuilder = new NotificationCompat.Builder(context);
		}

		mBuilder.setContentTitle(TranslationManager
				.getInstance()
				.getTranslationForDefaultLocale(
						context,
						"triggering_popup_title"));
		String propStopKeycode = TourMLManager
				.getInstance()
				.getProperty(
						trigger.stop,
						"poi_display_keycode");
		// The stop's poi_display_keycode property forces the keycode prefix when it equals true in
		// any letter case; null or any other value leaves the prefix off.
		boolean isFullTrigger = false;
		if (propStopKeycode != null
				&& propStopKeycode
						.equalsIgnoreCase("true")) {
			isFullTrigger = true;
		}

		String keycodeString =
				trigger.keycode + "";
		String stopTitle = trigger.stop.getTitle();
		// Either the resource flag or the stop property adds the prefix: keycode 12 and title Hall
		// give 12 - Hall, otherwise just Hall.
		String contentText = context.getResources().getBoolean(R.bool.title_display_keycode_before_title)
				|| isFullTrigger ? keycodeString + " - " + stopTitle : stopTitle; //$NON-NLS-1$
		mBuilder.setContentText(contentText);

		mBuilder.setSmallIcon(R.drawable.icon);

		notificationManager.notify(trigger.keycode, mBuilder.build());

		return false;
	}

	@Override
	public void exitTrigger(Trigger trigger) {
		Context context = contextWeakReference.get();
		if (context == null) {
			return;
		}

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (notificationManager == null) {
			return;
		}

		// Cancels by the same keycode id used in triggerStop, so a stop's notification is removed
		// only when that same keycode exits.
		notificationManager.cancel(trigger.keycode);
	}
}
