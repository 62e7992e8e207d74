/*
 * Orientation source that combines accelerometer and magnetometer readings. Each event copies the
 * latest three values of its sensor into gravity or geomagnetic. Once both sensors have reported
 * at least once, SensorManager.getRotationMatrix fills the inherited rotation matrix in place and
 * onRotationUpdated is called. From then on, each further event from either sensor recomputes the
 * matrix from the newest pair.
 */
package com.elderex.indoorlocation.obfuscated;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

/**
 * Orientation from the accelerometer and the magnetometer.
 */
public class AccelRotationProvider extends RotationProvider
{
    private final float[] gravity = new float[3];
    private final float[] geomagnetic = new float[3];
    private boolean hasGravity;
    private boolean hasGeomagnetic;

    public AccelRotationProvider(SensorManager sensorManager)
    {
        super(sensorManager);
        // getDefaultSensor returns null when the device lacks that sensor type.
        sensors.add(sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
        sensors.add(sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD));
    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
        {
            System.arraycopy(event.values, 0, gravity, 0, 3);
            hasGravity = true;
        }
        else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
        {
            System.arraycopy(event.values, 0, geomagnetic, 0, 3);
            hasGeomagnetic = true;
        }
        // getRotationMatrix returns false on failure, for instance in free fall, and then no
        // update is sent. Passing null skips the inclination matrix.
        if (hasGravity && hasGeomagnetic && SensorManager.getRotationMatrix(rotationMatrix.matrix, null, gravity, geomagnetic))
        {
            onRotationUpdated();
        }
    }
}
