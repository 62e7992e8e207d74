package com.aldenor.orpheodroidui.triggering.strategy;

import android.content.Context;
import android.widget.Toast;

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidmodel.tourml.Tour;
import com.aldenor.orpheodroidmodel.triggering.Trigger;
import com.aldenor.orpheodroidui.BrateriaApplication;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.scenarios.ScenarioManager;
import com.aldenor.orpheodroidui.triggering.TriggeringConfiguration;
import com.aldenor.orpheodroidui.triggering.service.TriggeringService;

import java.lang.ref.WeakReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Check if the trigger should be launched...
 */
public class DefaultShouldTriggerStrategy implements IShouldTriggerStrategy {

    private final Logger LOG = LoggerFactory.getLogger(DefaultShouldTriggerStrategy.class);

    private final WeakReference<Context> contextWeakReference;
    private final WeakReference<TriggeringService> triggeringServiceReference;

    public DefaultShouldTriggerStrategy(TriggeringService triggeringService, Context context) {
        // Only the application context is kept, so holding this strategy never keeps an activity
        // alive.
        this.contextWeakReference = new WeakReference<>(context.getApplicationContext());
        this.triggeringServiceReference = new WeakReference<>(triggeringService);
    }

    /**
     * Used to know if a trigger should be triggered or not
     * The trigger will be played only if this method return true
     *
     * @param trigger : Trigger to check
     * @return : true if the trigger should be played, false for skipping it.
     */
    @Override
    public boolean shouldTrigger(Trigger trigger) {
        // Both references are weak; once either target has been collected, every trigger is
        // skipped.
        Context context = this.contextWeakReference.get();
        if (context == null) {
            return false;
        }

        TriggeringService triggeringService = this.triggeringServiceReference.get();
        if (triggeringService == null) {
            return false;
        }

        TriggeringConfiguration triggeringConfiguration = triggeringService.getTriggeringConfiguration();

        // May be null; the scenario check below then lets the trigger through.
        Tour currentTour = TourMLManager.getInstance().getCurrentTour();

        // si scénario et point d'intéret pas bon -> false
        // scénario tour -> si le poi de satellite n'est pas le dernier découvert, on ignore
        if (!shouldTriggerScenarioStop(currentTour, trigger)) {
            return false;
        }

        // Check if this trigger has a stop attached
        boolean triggerEvenIfStopIsNull = context.getResources().getBoolean(R.bool.trigger_even_if_stop_null);
        // When the resource flag allows stop-less triggers, they go on to the keycode, chaining
        // and background checks.
        if (!triggerEvenIfStopIsNull && trigger.stop == null) {
            LOG.debug("Skip trigger because trigger's stop is null");
            //skip trigger without attached stop
            return false;
        }
        if (trigger.stop != null) {
            // An alarm stop returns true here and bypasses every later check, including keycode,
            // chaining, background, already-played and currently-playing.
            if (trigger.stop.getView().equalsIgnoreCase("Poi ALARM")) {
                LOG.debug("Stop triggered because it's a Poi ALARM");
                return true;
            } else {
                boolean stopTrigger = TourMLManager.getInstance().isProperty(trigger.stop, "poi_no_triggering");
                if (stopTrigger) {
                    LOG.debug("Skip trigger because poi_no_trigger is true");
                    return false;
                }
            }
        }


        // ################################################################ //
        //   Ignore triggers with keycode upper than configuration value
        // ################################################################ //
        if (triggeringConfiguration.getSkipUpperKeycodes() != null) {
            // The limit is stored as text, and a non-numeric value throws NumberFormatException
            // out of this method. With "20", keycode 21 is skipped and 20 passes.
            int skipUpperKeycode = Integer.parseInt(triggeringConfiguration.getSkipUpperKeycodes());
            if (trigger.keycode > skipUpperKeycode) {
                String msg = "Skip trigger because trigger keycode " + trigger.keycode + " > " + skipUpperKeycode;
                if (triggeringConfiguration.isDebugModeEnabled()) {
                    Toast.makeText(contextWeakReference.get(), msg, Toast.LENGTH_SHORT).show();
                }
                LOG.debug(msg);
                return false;
            }
        }

        // ################################################################ //
        //        Chaining : next tour point can only be played 
        //            If it is an allowed next keycode 
        //            Or if it is maxKeycodePlayed + 1 
        // ################################################################ //
        if (!triggeringConfiguration.isChainingEnabled() || trigger.keycode == -1) {
            // skip chaining verification 
        } else {
            // If it is the first keycode where it has been triggered was the first keycode or higher defined in the max-first-keycode configuration
            if (triggeringService.maxKeycodePlayed() == -1 && triggeringConfiguration.getMaxFirstKeycode() != null && trigger.keycode > triggeringConfiguration.getMaxFirstKeycode()) {

                // Only applies before anything has played (maxKeycodePlayed is -1). With max first
                // keycode 3, keycode 5 is skipped and keycode 2 passes.
                String msg = "Skip trigger because keycode " + trigger.keycode + " > Max first keycode";

                if (triggeringConfiguration.isDebugModeEnabled()) {
                    Toast.makeText(contextWeakReference.get(), msg, Toast.LENGTH_SHORT).show();
                }

                LOG.debug(msg);
                return false;
            }

            // When an allowed-next list exists for the highest played keycode, only its entries
            // pass and the +1 rule is not used. With max played 4 and no list, only 5 passes. With
            // list [7, 9], 7 or 9 pass but 5 does not.
            boolean triggerAllowed = false;


            // The map is keyed by maxKeycodePlayed, so a -1 entry is also looked up before the
            // first play.
            if (triggeringConfiguration.getChainingNextAllowedKeycodes().get(triggeringService.maxKeycodePlayed()) != null) {
                for (Integer nextAllowedKeycode : triggeringConfiguration.getChainingNextAllowedKeycodes().get(triggeringService.maxKeycodePlayed())) {
                    if (nextAllowedKeycode != null && nextAllowedKeycode.intValue() == trigger.keycode) {
                        triggerAllowed = true;
                        break;
                    }
                }
            }
            else if (triggeringService.maxKeycodePlayed() == trigger.keycode - 1) {
                triggerAllowed = true;
            }

            // If it is not the first keycode (still no trigger played) And it is not allowed
            if (triggeringService.maxKeycodePlayed() != -1 && !triggerAllowed) {
                String msg = "Skip trigger " + trigger.keycode + ": Not allowed";
                if (triggeringConfiguration.isDebugModeEnabled()) {
                    Toast.makeText(contextWeakReference.get(), msg, Toast.LENGTH_SHORT).show();
                }
                LOG.debug(msg);
                return false;
            }

        }
        // ################################################################ //
        //          Exclude the trigger if the application is in background
        //              and trigger_even_in_background is false
        // ################################################################ //
        BrateriaApplication application = (BrateriaApplication) context.getApplicationContext();
        boolean isApplicationVisible = application != null && application.isApplicationVisible();

        // The resource flag is inverted: false means background triggers are skipped.
        boolean skipIfBackground = !context.getResources().getBoolean(R.bool.trigger_even_in_background);

        if (!isApplicationVisible && skipIfBackground) {
            if (trigger.stop != null) {
                LOG.debug("Stop " + trigger.stop.getId() + " skipped because trigger_even_in_background == false");
                if (triggeringConfiguration.isDebugModeEnabled()) {
                    BrateriaApplication.showToast(context, "Ble triggering : " + trigger.stop.getTitle() + " -> skip because trigger_even_in_background = false");
                }
            } else {
                LOG.debug("Stop skipped because trigger_even_in_background == false");
                if (triggeringConfiguration.isDebugModeEnabled()) {
                    BrateriaApplication.showToast(context, "Ble triggering : Unknown Stop -> skip because trigger_even_in_background = false");

                }
            }
            return false;
        }
        // ################################################################ //
        //                Exclude the trigger if the stop has already been
        //                Triggered and trigger_skip_already_played_stop = "true"
        //                OR if tour_trigger_only_once = true
        // ################################################################ //
        if (trigger.stop != null && (TourMLManager.getInstance().isProperty(currentTour, "tour_trigger_only_once") || context.getResources().getBoolean(R.bool.trigger_skip_already_played_stop))) {
            // Membership relies on Stop equality, so already played means equal to a stored stop.
            if (triggeringService.getTriggeredStops().contains(trigger.stop)) {
                if (triggeringConfiguration.isDebugModeEnabled()) {
                    BrateriaApplication.showToast(context, "Ble triggering : " + trigger.stop.getTitle() + " -> skip because already triggered");
                }
                LOG.debug("Stop " + trigger.stop.getId() + " skipped because already triggered");
                return false;
            }
        }
        // ################################################################ //
        //                Exclude the trigger if a stop is playing
        //              && trigger_even_if_a_poi_is_playing = "false" && if it is the same stop
        //              OR if tour_trigger_even_if_a_poi_is_playing is false
        // ################################################################ //
        Stop currentStop = TourMLManager.getInstance().getCurrentStop();
        // These checks run only while a stop is playing and the trigger has a stop. They apply in
        // order. First, the tour property counts only when present and false; an absent property
        // falls through to the resource flag. Next, the resource flag is checked. Last, a trigger
        // for the stop already playing, matched by id, is skipped even when both flags allow
        // playing over another stop.
        if (currentStop != null && trigger.stop != null) {

            // for scenario
            if ((TourMLManager.getInstance().getProperty(currentTour, "tour_trigger_even_if_a_poi_is_playing") != null && !TourMLManager.getInstance().isProperty(currentTour, "tour_trigger_even_if_a_poi_is_playing"))) {
                if (triggeringConfiguration.isDebugModeEnabled()) {
                    BrateriaApplication.showToast(context, "Ble triggering : " + trigger.stop.getTitle() + " -> skip because tour_trigger_even_if_a_poi_is_playing = false");
                }
                LOG.debug("Stop " + trigger.stop.getId() + " skipped because tour_trigger_even_if_a_poi_is_playing = false");
                return false;
            }

            // for standard
            if (!context.getResources().getBoolean(R.bool.trigger_even_if_a_poi_is_playing)) {
                if (triggeringConfiguration.isDebugModeEnabled()) {
                    BrateriaApplication.showToast(context, "Ble triggering : " + trigger.stop.getTitle() + " -> skip because trigger_even_if_a_poi_is_playing = false");
                }
                LOG.debug("Stop " + trigger.stop.getId() + " skipped because trigger_even_if_a_poi_is_playing = false");
                return false;
            }
            // for scenario and standard
            else if (currentStop.getId().equals(trigger.stop.getId())) {
                if (triggeringConfiguration.isDebugModeEnabled()) {
                    BrateriaApplication.showToast(context, "Ble triggering : " + trigger.stop.getTitle() + " -> skip because same poi is playing");
                }
                LOG.debug("Stop " + trigger.stop.getId() + " skipped because same poi is playing");
                return false;
            }
        }


        // Every exclusion rule above passed.
        return true;

    }

    /**
     * shouldTriggerScenarioStop
     * Vérifie si le scénario est bien le dernier poi satellite visité du tour
     *
     * @param currentTour : Tour du scénario
     * @param trigger     : Trigger concerné
     * @return True si tout est bon pour déclencher le trigger, false sinon
     */
    private boolean shouldTriggerScenarioStop(Tour currentTour, Trigger trigger) {
        // Without a stop or a current tour, the scenario rule does not apply.
        if (trigger.stop == null || currentTour == null) {
            return true;
        }

        if (!ScenarioManager.hasChaining(currentTour)) {
            return true;
        }

        TriggeringService triggeringService = this.triggeringServiceReference.get();
        if (triggeringService == null) {
            // Unlike the two pass-through cases above, a collected service blocks the trigger.
            return false;
        }

        // The id match ignores case. If no stop has been visited yet (null), every stop-bearing
        // trigger in a chaining tour is skipped.
        String latestOnScenarioStopId = ScenarioManager.getLastVisitedStopId(triggeringService.getApplicationContext(), currentTour.getId());
        boolean shouldTrigger = latestOnScenarioStopId != null && latestOnScenarioStopId.equalsIgnoreCase(trigger.stop.getId());

        if (!shouldTrigger) {
            LOG.debug("Scenario tour: Skip trigger because we should only trigger latest visited stop");
        }

        return shouldTrigger;
    }
}
