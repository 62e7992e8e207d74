package com.elderex.indoorlocation.obfuscated;

/**
 * A 3-axis sensor sample (copied values) with its time in milliseconds.
 */
public class Vector3Event
{
    public final float[] values;
    public final long timestamp;

    public Vector3Event(float[] values)
    {
        this.values = values.clone();
        this.timestamp = System.currentTimeMillis();
    }
}
