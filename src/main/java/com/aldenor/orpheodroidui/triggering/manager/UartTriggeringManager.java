/*
 * Turns play, sync and stop commands from a UART command receiver into tour triggers by matching
 * each track number to the stop whose "keycode_ir" property equals it. init must run with the tour
 * first, or no command matches. A matched play or sync triggers the stop through the triggering
 * service, and a sync also stores its time data in SyncManager. Repeated commands for the same
 * stop only restart a five-second timer. When that timer lapses with no new command, the service
 * is told to exit the current trigger and that stop's sync data is dropped.
 */
package com.aldenor.orpheodroidui.triggering.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidmodel.tourml.Tour;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.menu.trigger.InfraredTrigger;
import com.aldenor.orpheodroidui.triggering.service.TriggeringService;

import fr.brateria.uartreceiver.CommandReceiver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UartTriggeringManager extends CommandReceiver.DefaultCommandCallback implements ITriggeringManager {

    private static final Logger LOG = LoggerFactory.getLogger(UartTriggeringManager.class);

    /**
     * Milliseconds with no matched play or sync command after which the current trigger is exited.
     */
    private static final long EXIT_DELAY = 5000L;

    private final List<InfraredTrigger> triggers = new ArrayList<>();
    private final Handler handler = new Handler();
    /**
     * Kept as one instance so removeCallbacks can cancel the exit that is already pending before a
     * new one is posted.
     */
    private final Runnable exitRunnable = this::onExit;

    private final WeakReference<Context> contextWeakReference;
    private final WeakReference<TriggeringService> triggeringServiceReference;

    private final CommandReceiver commandReceiver;

    /**
     * Last trigger passed to triggerInfrared. It is null before the first matched command and
     * again after onExit.
     */
    private InfraredTrigger currentTrigger;

    public UartTriggeringManager(Context context, TriggeringService triggeringService) {
        LOG.debug("UartTriggeringManager()");
        contextWeakReference = new WeakReference<>(context.getApplicationContext());
        triggeringServiceReference = new WeakReference<>(triggeringService);

        commandReceiver = new CommandReceiver(this, contextWeakReference.get().getResources().getBoolean(R.bool.uart_bind_service));
        commandReceiver.start(context);
    }

    /**
     * Grab all the stops of the tour having keycodes (if any) and initialize the corresponding triggers.
     *
     * @param tour The tour.
     */
    @Override
    public void init(Tour tour) {
        // Cleared before the null checks, so a null tour leaves no triggers from an earlier tour.
        triggers.clear();
        if (tour == null || tour.getStopList() == null) return;
        LOG.debug("init(" + tour.getId() + ")");

        for (Stop stop : tour.getStopList()) {
            try {
                // A missing property becomes "-1" and counts as no keycode, while a non-numeric
                // value skips the whole stop. Example: keycode "12" with no keycode_ir gives
                // keycode 12 and keycodeIR -1, and the trigger is still kept. findTrigger never
                // matches such a trigger, because it compares keycodeIR only.
                int keycode = Integer.parseInt(Objects.toString(TourMLManager.getInstance().getProperty(stop, "keycode"), "-1"));
                int keycodeIR = Integer.parseInt(Objects.toString(TourMLManager.getInstance().getProperty(stop, "keycode_ir"), "-1"));

                // Create the trigger only if there is at least one keycode
                if (keycode != -1 || keycodeIR != -1) {
                    InfraredTrigger trigger = new InfraredTrigger();
                    trigger.keycode = keycode;
                    trigger.keycodeIR = keycodeIR;
                    trigger.stop = stop;

                    triggers.add(trigger);
                }
            } catch (NumberFormatException ignored) {
                // Ignore any invalid property.
            }
        }
    }

    @Override
    public List<String> getPermissionsNeeded() {
        return new ArrayList<>();
    }

    @Override
    public void onPermissionsGranted() {
    }

    @Override
    public void onDestroy() {
        LOG.debug("onDestroy()");
        commandReceiver.stop(contextWeakReference.get());
    }

    @Override
    public void onPlay(int group, int trackNumber) {
        LOG.debug("onPlay(" + group + ", " + trackNumber + ")");
        // The group is ignored, and play carries no sync data, so SyncManager is left untouched.
        onCommandReceived(trackNumber, null);
    }

    @Override
    public void onSync(int group, int trackNumber, long timeMs, long timestamp) {
        LOG.debug("onSync(" + group + ", " + trackNumber + ", " + timeMs + ")");
        onCommandReceived(trackNumber, new SyncManager.SyncData(timeMs, timestamp));
    }

    @Override
    public void onStop(int group, int trackNumber) {
        LOG.debug("onStop(" + group + ", " + trackNumber + ")");

        // Broadcast an ended stop event
        Intent intent = new Intent("BROADCAST_ACTION_STOP");
        intent.putExtra("BROADCAST_ACTION_STOP_FINISH", true);
        // Track number 0xffff (65535) skips the lookup, so the broadcast goes out without a stop
        // id.
        if (trackNumber != 0xffff) {
            InfraredTrigger trigger = findTrigger(trackNumber);
            if (trigger != null && trigger.stop != null) {
                intent.putExtra("BROADCAST_EXTRA_STOP_ID", trigger.stop.getId());
            }
        }
        contextWeakReference.get().sendBroadcast(intent);
    }

    private void onCommandReceived(int trackNumber, SyncManager.SyncData syncData) {
        InfraredTrigger trigger = findTrigger(trackNumber);
        // Unknown track numbers are dropped without restarting the exit timer.
        if (trigger == null || trigger.stop == null) return;

        if (syncData != null) {
            SyncManager.getInstance().put(trigger.stop.getId(), syncData);
        }

        // Triggers come from one list, so comparing references is enough. Example: play 7, play 7,
        // then sync 7 triggers the stop once and restarts the timer three times.
        if (trigger != currentTrigger) {
            triggerInfrared(trigger);
            // Set even when shouldTrigger refused, so a refused trigger is not tried again until
            // another track arrives or onExit clears it.
            currentTrigger = trigger;
        }

        handler.removeCallbacks(exitRunnable);
        handler.postDelayed(exitRunnable, EXIT_DELAY);
    }

    private InfraredTrigger findTrigger(int trackNumber) {
        for (InfraredTrigger trigger : triggers) {
            // If two stops share a keycode_ir, the first in tour order always wins.
            if (trigger.keycodeIR == trackNumber) {
                return trigger;
            }
        }
        return null;
    }

    private void triggerInfrared(InfraredTrigger trigger) {
        LOG.debug("triggerInfrared(" + trigger.keycodeIR + ")");
        if (triggeringServiceReference.get().shouldTrigger(trigger)) {
            triggeringServiceReference.get().trigger(trigger);
        }
    }

    private void onExit() {
        LOG.debug("onExit()");
        // Runs on the handler's thread EXIT_DELAY after the last matched command. The stop's sync
        // data is removed without notifying listeners.
        triggeringServiceReference.get().exitTrigger(currentTrigger);
        if (currentTrigger.stop != null) {
            SyncManager.getInstance().remove(currentTrigger.stop.getId());
        }
        currentTrigger = null;
    }
}
