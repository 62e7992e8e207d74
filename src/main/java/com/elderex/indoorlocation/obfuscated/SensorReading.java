package com.elderex.indoorlocation.obfuscated;

/**
 * Orientation reading: azimuth, pitch and roll in radians.
 */
public class SensorReading
{
    public final float[] values;

    public SensorReading(float[] values)
    {
        this.values = values;
    }
}
