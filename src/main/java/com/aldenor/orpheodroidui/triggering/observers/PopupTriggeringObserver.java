/*
 * Opens the trigger popup activity for a triggered stop unless the stop carries the
 * poi_no_triggering_popup property, and can first broadcast a pause request to players. It holds
 * the application context weakly and returns false on every path, so the service still notifies
 * the other observers.
 */
package com.aldenor.orpheodroidui.triggering.observers;

import android.content.Context;
import android.content.Intent;

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidmodel.triggering.Trigger;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.triggering.TriggerPopupActivity;

import java.lang.ref.WeakReference;

/**
 * Open popup when the service trigger a stop
 */
public class PopupTriggeringObserver implements ITriggeringServiceObserver {
        /** reference to current context */
    private final WeakReference<Context> contextWeakReference;

    /**
     * Constructor. Observer do something when a stop is triggered.
     */
    public PopupTriggeringObserver(Context context) {
        this.contextWeakReference = new WeakReference<>(context.getApplicationContext());
    }

    @Override
    public boolean triggerStop(Trigger trigger) {
        Context context = contextWeakReference.get();
        if (context == null) {
            return false;
        }

        if (TourMLManager.getInstance().isProperty(trigger.stop, "poi_no_triggering_popup")) {
            return false;
        }

        if (context.getResources().getBoolean(R.bool.trigger_popup_pause_players)) {
            // Sent as a system-wide broadcast rather than through LocalBroadcastManager, and only
            // when the trigger_popup_pause_players flag is set.
            Intent intent = new Intent("BROADCAST_ACTION_STOP");
            intent.putExtra("BROADCAST_ACTION_STOP_PAUSE", true);
            context.sendBroadcast(intent);
        }

        Intent intent = TriggerPopupActivity.newInstance(context, TourMLManager.getInstance().getCurrentTour(), trigger.stop);
        // Required because the activity is started from the application context, which has no task
        // of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

        return false;
    }

    @Override
    public void exitTrigger(Trigger trigger) {

    }
}
