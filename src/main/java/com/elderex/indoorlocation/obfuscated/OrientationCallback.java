/*
 * Copies the first value of each sensor reading into the tracker's azimuth and passes it to the
 * tracker's listener.
 */
package com.elderex.indoorlocation.obfuscated;

public final class OrientationCallback implements SensorDataListener
{
    private OrientationSensorListener tracker;

    OrientationCallback(OrientationSensorListener tracker)
    {
        this.tracker = tracker;
    }

    @Override
    public final void onSensorData(SensorReading result)
    {
        tracker.azimuth = result.values[0];
        this.tracker.listener.onAzimuthChanged(this.tracker.azimuth);
    }
}
