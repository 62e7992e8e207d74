package com.aldenor.orpheodroidmodel.triggering;

import com.aldenor.orpheodroidmodel.tourml.Stop;

/*************************
 *
 * Base class to represent either a gps trigger or an infrared trigger
 * These triggers are represented by a stop and are triggered either by a remote control either by a gps position
 *
 */
public class Trigger {
    public Stop stop;
    /**
     * Stays -1 until a key code is assigned.
     */
    public int keycode = -1;

    /**
     * Every new trigger starts untriggered.
     */
    public boolean isAlreadyTriggered = false;
}
