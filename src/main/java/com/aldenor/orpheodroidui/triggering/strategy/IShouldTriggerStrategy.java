package com.aldenor.orpheodroidui.triggering.strategy;

import com.aldenor.orpheodroidmodel.triggering.Trigger;

/**
 * Decides per trigger whether it is played; false means it is skipped.
 */
public interface IShouldTriggerStrategy {

    /**
     * Used to know if a trigger should be triggered or not
     * The trigger will be played only if this method return true
     *
     * @param trigger : Trigger to check
     * @return : true if the trigger should be played, false for skipping it.
     */
    boolean shouldTrigger(Trigger trigger);
}
