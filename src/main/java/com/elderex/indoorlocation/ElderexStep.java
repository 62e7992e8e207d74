/*
 * Records one detected step as a timestamp, an azimuth and a length. STEP_LENGTH is a public,
 * non-final static holding 0.75 that any code can change. Equality compares azimuth and length
 * through GeoMath.almostEqual and compares timestamps exactly.
 */
package com.elderex.indoorlocation;

import com.elderex.indoorlocation.obfuscated.GeoMath;

import java.util.Date;

public class ElderexStep {

    public static double STEP_LENGTH = 0.75;

    public final Date timeStamp;

    /**
     * Azimuth of the step
     */
    public final float azimuth;

    /**
     * Step length
     */
    public final double length;

    public ElderexStep(Date timeStamp, float azimuth, double length) {
        this.timeStamp = timeStamp;
        this.azimuth = azimuth;
        this.length = length;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ElderexStep other = (ElderexStep) obj;
        // Azimuth and length go through GeoMath.almostEqual with the argument 8 instead of ==,
        // while the timestamp must match exactly. A null timeStamp on this object throws here.
        return GeoMath.almostEqual(this.azimuth, other.azimuth, 8) &&
                GeoMath.almostEqual(this.length, other.length, 8) &&
                this.timeStamp.equals(other.timeStamp);
    }
}
