/*
 * Turns each rotation-vector sample into the base class's rotation matrix, then lets the base
 * class report azimuth, pitch and roll to its listener.
 */
package com.elderex.indoorlocation.obfuscated;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

/**
 * Orientation from the rotation-vector sensor (gyroscope fused by the system).
 */
public class GyroRotationProvider extends RotationProvider
{
    public GyroRotationProvider(SensorManager sensorManager)
    {
        super(sensorManager);
        // Adds null on devices without this sensor; start() skips null entries.
        sensors.add(sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR));
    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR)
        {
            SensorManager.getRotationMatrixFromVector(rotationMatrix.matrix, event.values);
            onRotationUpdated();
        }
    }
}
