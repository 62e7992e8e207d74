/*
 * Lazily creates one shared IBleTriggering by instantiating a class looked up by its name, and
 * keeps it in a static field. getInstance does no locking. The instance getter returns null until
 * getInstance has run.
 */
package com.aldenor.orpheodroidui.menu.trigger.api;

import com.aldenor.orpheodroidutils.ClassUtils;

public class BleTriggeringManager {

    private static IBleTriggering bleTriggering;

    public static IBleTriggering getInstance() {
        if (bleTriggering == null) {
            bleTriggering = (IBleTriggering) ClassUtils.newInstanceFromClassName("com.aldenor.orpheodroidui.menu.trigger.api.BleTriggeringV2");
        }

        return bleTriggering;
    }

    public IBleTriggering getBleTriggering() {
        return bleTriggering;
    }
}
