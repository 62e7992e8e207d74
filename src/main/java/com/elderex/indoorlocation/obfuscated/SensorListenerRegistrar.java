/*
 * Keeps one process-wide RotationProvider. Each register() call stops the previous provider and
 * starts a new one for the given listener. It uses GyroRotationProvider when the device has a
 * rotation-vector sensor and AccelRotationProvider otherwise.
 */
package com.elderex.indoorlocation.obfuscated;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

/**
 * Delivers the device orientation (azimuth, pitch, roll in radians) to one listener at a time.
 */
public final class SensorListenerRegistrar
{
    private static RotationProvider provider;

    public static synchronized void register(Context context, SensorDataListener listener)
    {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Stopping first means the earlier listener gets no more readings.
        if (provider != null)
        {
            provider.stop();
        }
        if (sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) != null)
        {
            provider = new GyroRotationProvider(sensorManager);
        }
        else
        {
            provider = new AccelRotationProvider(sensorManager);
        }
        provider.dataListener = listener;
        provider.start();
    }
}
