package com.aldenor.orpheodroidui.triggering.manager;

import android.content.Context;
import android.content.Intent;

import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager;
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidmodel.tourml.Property;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidmodel.tourml.Tour;
import com.aldenor.orpheodroidui.BrateriaApplication;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.menu.trigger.InfraredTrigger;
import com.aldenor.orpheodroidui.triggering.service.TriggeringService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class InfraredTriggeringManager implements IInfraredTriggeringManager {

    private List<String> permissionsNeeded = new ArrayList<>();

    /** List of available triggers */
    private List<InfraredTrigger> triggers;

    /** Timer to avoid invalid trigger */
    private Timer timerTriggeringPause;

    private boolean triggeringPaused;

    private WeakReference<Context> contextWeakReference;

    private WeakReference<TriggeringService> triggeringServiceReference;

    /**
     * Constructor.
     *
     * @param context The current context.
     */
    public InfraredTriggeringManager(Context context, TriggeringService triggeringService) {
        // The application context is held so this manager never keeps an activity alive. Either
        // weak reference may read null once it is cleared.
        contextWeakReference = new WeakReference<>(context.getApplicationContext());
        triggeringServiceReference = new WeakReference<>(triggeringService);

        // The native library is loaded only when the neo_infrared flag is set. If it is missing,
        // the error is logged and no IR thread runs, but triggers can still be initialised.
        if (context.getResources().getBoolean(R.bool.neo_infrared)) {
            try {
                System.loadLibrary("infrared");
                startIRThread();
            } catch(UnsatisfiedLinkError e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Grab all the stops of the tour having keycodes (if any) and initialize the corresponding triggers.
     *
     * @param tour The tour.
     */
    @Override
    public void init(Tour tour) {
        initTriggers(tour);
    }

    /**
     * Grab all the stops of the tour having keycodes (if any) and initialize the corresponding triggers.
     *
     * @param tour The tour.
     */
    private void initTriggers(Tour tour) {
        // The list is replaced before the null checks, so a null tour or stop list leaves no
        // triggers rather than the previous tour's.
        triggers = new ArrayList<>();

        if (tour == null || tour.getStopList() == null) return;

        for (Stop stop : tour.getStopList()) {
            if (stop.getPropertySet() == null || stop.getPropertySet().getList() == null) continue;

            int keycode = -1;
            int keycodeIR = -1;
            // Find keycodes
            for (Property property : stop.getPropertySet().getList()) {
                // A non-numeric value is logged and leaves that keycode at -1. If a property
                // appears twice, the last value that parses wins.
                try {
                    if (property.getName().equals("keycode")) {
                        keycode = Integer.parseInt(property.getProperty());
                    }
                    if (property.getName().equals("keycode_ir")) {
                        keycodeIR = Integer.parseInt(property.getProperty());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Create the trigger only if there is at least one keycode
            if (keycode != -1 || keycodeIR != -1) {
                InfraredTrigger trigger = new InfraredTrigger();
                trigger.keycode = keycode;
                trigger.keycodeIR = keycodeIR;
                trigger.stop = stop;

                triggers.add(trigger);
            }
        }
    }

    @Override
    public List<String> getPermissionsNeeded() {
        return permissionsNeeded;
    }

    @Override
    public void onPermissionsGranted() {

    }

    /**
     * Checks if the given trigger should be executed.
     */
    private void checkTrigger(InfraredTrigger trigger) {
        Context context = contextWeakReference.get();
        // Nothing happens once the context or the service has been released.
        if (context == null || triggeringServiceReference.get() == null) return;

        // If triggers are currently paused, do not proceed to trigger
        if (isInfraredTriggeringPaused()) {
            if (triggeringServiceReference.get().getTriggeringConfiguration().isDebugModeEnabled()) {
                BrateriaApplication.showToast(context,
                        "Trigger " + trigger.keycode + " but triggering is paused");
            }
            return;
        }

        // Chaining triggering by keycode feature
        if (TourMLManager.getInstance().isProperty(TourMLManager.getInstance().getCurrentTour(), "tour_infrared_chaining_triggering_by_keycode") ||
                ThemeManager.getInstance().isProperty("theme_infrared_chaining_triggering_by_keycode")) {
            // Ignore triggers that are not keycode dependent
            if (trigger.keycode == -1) return;

            // If max keycode already played, trigger only if new keycode is the next one
            if (triggeringServiceReference.get().maxKeycodePlayed() != -1) {
                if (trigger.keycode != (triggeringServiceReference.get().maxKeycodePlayed() + 1)) {
                    // ... else do not trigger
                    if (triggeringServiceReference.get().getTriggeringConfiguration().isDebugModeEnabled()) {
                        BrateriaApplication.showToast(context,
                                "Trigger " + trigger.keycode + " but "
                                        + (trigger.keycode - 1) + " was not the last keycode played");
                    }
                    return;
                }
            }
        }

        triggerInfrared(trigger);
    }

    @Override
    public void onDestroy() {
        // This uses the same flag as the constructor, so stopIRThread is called only when a start
        // was attempted.
        if (contextWeakReference.get().getResources().getBoolean(R.bool.neo_infrared)) {
            try {
                stopIRThread();
            } catch(UnsatisfiedLinkError e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Method called by NDK receiver. on synchro
     *
     * @param poiCode
     */
    public void onNewIRSynchro(int poiCode, int timeCode) {
        // IR events arriving before init are ignored.
        if (triggers == null) return;

        // Several stops may share a keycodeIR, and each matching trigger is checked.
        for (InfraredTrigger trigger : triggers) {
            if (trigger.keycodeIR == poiCode) {
                // Sync data is stored before checkTrigger, so it is recorded even when the trigger
                // is paused or rejected. It is stamped with the reception time.
                SyncManager.getInstance().put(trigger.stop.getId(), new SyncManager.SyncData(timeCode, System.currentTimeMillis()));
                // Checks if the current trigger should be executed
                checkTrigger(trigger);
            }
        }
    }

    /**
     * Method called by NDK receiver. on trigger
     *
     * @param poiCode
     */
    public void onNewIRTrigger(int poiCode) {
        if (triggers == null) return;

        for (InfraredTrigger trigger : triggers) {
            if (trigger.keycodeIR == poiCode) {
                // Checks if the current trigger should be executed
                checkTrigger(trigger);
            }
        }
    }

    /**
     * Method called by NDK receiver. on stop
     *
     * @param poiCode
     */
    public void onNewIRStop(int poiCode) {
        triggerStop(poiCode);
    }

    /**
     * Broadcast the end of the current stop if the given poi code matches it.
     *
     * @param poiCode
     */
    private void triggerStop(int poiCode) {
        // Retrieves the current stop
        Stop stop = TourMLManager.getInstance().getCurrentStop();
        if (stop == null) return;

        // Retrieves the trigger number of the stop
        int infraredPOICode;
        // A current stop without keycode_ir makes parseInt throw, and then no end broadcast is
        // sent.
        try {
            String property = TourMLManager.getInstance().getProperty(stop, "keycode_ir");
            infraredPOICode = Integer.parseInt(property);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return;
        }

        // Checks if the stop should be ended (poiCode is the trigger number or 65535 for any stop)
        if (infraredPOICode != poiCode && poiCode != 65535) return;

        // Broadcast an ended stop event
        Intent intent = new Intent("BROADCAST_ACTION_STOP");
        intent.putExtra("BROADCAST_ACTION_STOP_FINISH", true);
        contextWeakReference.get().sendBroadcast(intent);
    }

    /**
     * Trigger the given stop if the triggering service allows it.
     *
     * @param trigger the trigger information.
     */
    private void triggerInfrared(InfraredTrigger trigger) {
        if (triggeringServiceReference.get().shouldTrigger(trigger)) {
            triggeringServiceReference.get().trigger(trigger);
        }
    }

    /**
     * Checks if infrared triggering is paused.
     *
     * @return True if triggering is paused, false otherwise.
     */
    private boolean isInfraredTriggeringPaused() {
        return triggeringPaused;
    }

    /**
     * Pause the infrared triggering during timeMillis ms.
     *
     * @param timeMillis The pause time.
     */
    @Override
    public void pauseInfraredTriggeringDuring(int timeMillis) {
        // Each call restarts the pause window. For example, pausing 3000 ms and then 1000 ms two
        // seconds later resumes at 3000 ms, not 5000 ms.
        triggeringPaused = true;
        if (timerTriggeringPause != null) {
            timerTriggeringPause.cancel();
        }

        timerTriggeringPause = new Timer();
        timerTriggeringPause.schedule(new TimerTask() {
            @Override
            public void run() {
                triggeringPaused = false;
            }
        }, timeMillis);
    }

    /**
     * These native methods can be called only after System.loadLibrary("infrared") has succeeded;
     * otherwise they throw UnsatisfiedLinkError.
     */
    public native void startIRThread();

    public native void stopIRThread();
}
