/*
 * Base for sensor-driven orientation: subclasses fill the sensors list, write rotationMatrix from
 * their events and then call onRotationUpdated(). That method converts the matrix to azimuth,
 * pitch and roll and pushes them to dataListener. start() registers this object for each listed
 * sensor at game rate, and stop() unregisters it from all of them.
 */
package com.elderex.indoorlocation.obfuscated;

import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Device orientation from sensors, kept as a rotation matrix (device to world frame).
 */
public abstract class RotationProvider implements SensorEventListener
{
    protected final SensorManager sensorManager;
    protected final List<Sensor> sensors = new ArrayList<>();
    /**
     * Identity until the first sample, so early reads give angles of zero.
     */
    protected final RotationMatrix rotationMatrix = new RotationMatrix();
    SensorDataListener dataListener;

    public RotationProvider(SensorManager sensorManager)
    {
        this.sensorManager = sensorManager;
    }

    public void start()
    {
        for (Sensor sensor : sensors)
        {
            if (sensor != null)
            {
                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
            }
        }
    }

    public void stop()
    {
        sensorManager.unregisterListener(this);
    }

    public void getOrientation(float[] angles)
    {
        SensorManager.getOrientation(rotationMatrix.matrix, angles);
    }

    public void getRotationMatrix(RotationMatrix out)
    {
        // The caller's matrix must hold at least 16 floats; it receives a copy, so it cannot
        // change this provider's matrix.
        System.arraycopy(rotationMatrix.matrix, 0, out.matrix, 0, 16);
    }

    protected void onRotationUpdated()
    {
        if (dataListener != null)
        {
            // A new array on each update, because the SensorReading keeps the array it is given.
            float[] angles = new float[3];
            getOrientation(angles);
            dataListener.onSensorData(new SensorReading(angles));
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }
}
