/*
 * Adds to Trigger a GPS position, an entering flag, and radii defaulting to 50 and 80.
 */
package com.aldenor.orpheodroidmodel.triggering.gps;

import com.aldenor.orpheodroidmodel.triggering.Trigger;

public class GPSTrigger extends Trigger {
    public GPSPosition position;
    public boolean isEntering;
    public double innerRadius  = 50;
    public double outerRadius  = 80;

}
