/*
 * Turns Android sensor events into motion updates for a listener: a coarse carrying mode from
 * gravity, orientation angles, and acceleration rotated into the world frame. Linear acceleration
 * events are used directly, while plain accelerometer events first have gravity removed by a
 * low-pass filter. Both kinds share one 100 ms throttle through lastSampleTime. Azimuth is written
 * separately by the OrientationCallback that the constructor registers.
 */
package com.elderex.indoorlocation.obfuscated;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

public class OrientationSensorListener implements SensorEventListener
{
    public Sensor accelerometer;
    public Sensor linearAccelSensor;
    public Sensor gravitySensor;
    public RotationProvider rotationProvider;
    public SensorManager sensorManager;
    public int samplePeriodUs;

    private long lastSampleTime;
    MotionMonitorListener listener;
    private String lastMode = "unknown";

    /**
     * Running gravity estimate; because it starts at zero, early linear values stay close to full
     * gravity until the filter settles.
     */
    private float[] gravityEstimate = new float[]{0, 0, 0};
    private float[] linearAccel = new float[]{0, 0, 0};

    double azimuth = 0.0;

    public OrientationSensorListener(Context context, MotionMonitorListener listener)
    {
        this.listener = listener;
        // lastMode also starts as "unknown", and every gravity branch yields a different string,
        // so the first gravity event always reports a change.
        if(listener != null)
        {
            listener.onMotionModeChanged("unknown");
        }

        // 100000 microseconds, so events are accepted at most once every 100 ms.
        samplePeriodUs = 100000;

        sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        linearAccelSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
        gravitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
        if(context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE))
        {
            rotationProvider = new GyroRotationProvider(sensorManager);
        }
        else
        {
            rotationProvider = new AccelRotationProvider(sensorManager);
        }

        OrientationCallback orientationCallback = new OrientationCallback(this);
        SensorListenerRegistrar.register(context, orientationCallback);
    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        if(event.sensor.getType() == Sensor.TYPE_LINEAR_ACCELERATION)
        {
            // An event is taken when none has been yet, or when at least samplePeriodUs/1000 ms
            // have passed; with 100000, an event 80 ms after the last one is dropped.
            if(lastSampleTime == 0 || (SystemClock.elapsedRealtime() - (long)(samplePeriodUs / 1000.) >= lastSampleTime))
            {
                lastSampleTime = SystemClock.elapsedRealtime();
                Vector3Event vectorEvent = new Vector3Event(event.values);
                updateOrientation(event.values);
            }
        }
        else if(event.sensor.getType() == Sensor.TYPE_GRAVITY)
        {
            float[] g = event.values;
            String newMode;
            // Flat on its back or face: z is near full gravity while x and y are both small, e.g.
            // (0.1, 0.2, 9.8).
            if(Math.abs(g[2]) > 9.7 && Math.abs(g[0]) < 0.3 && Math.abs(g[1]) < 0.3)
            {
                newMode = "MODE_ON_TABLE";
            }
            else if(Math.abs(g[0]) > 1.4 && Math.abs(g[0]) < 6f)
            {
                // An x tilt between 1.4 and 6 on either side, e.g. x = -3, counts as swing
                // whatever y is.
                newMode = "MODE_SWING";
            }
            else
            {
                if(g[1] > 8f)
                {
                    newMode = "MODE_POCKET";
                }
                else
                {
                    if(g[1] > 6f)
                    {
                        newMode = "MODE_HOLDING_PORTRAIT";
                    }
                    else
                    {
                        // Only reached when |x| is at most 1.4 or at least 6, so landscape needs x
                        // of 6 or more, or -6 or less; any smaller x falls back to portrait.
                        if(g[0] >= 5f)
                        {
                            newMode = "MODE_HOLDING_LANDSCAPE_X_UP";
                        }
                        else if(g[0] <= -5f)
                        {
                            newMode = "MODE_HOLDING_LANDSCAPE_X_DOWN";
                        }
                        else
                        {
                            newMode = "MODE_HOLDING_PORTRAIT";
                        }
                    }
                }
            }

            // The listener hears only transitions, not every gravity event.
            if(!newMode.equals(lastMode))
            {
                lastMode = newMode;
                MotionModeListener m = this.listener;
                if(m != null)
                {
                    m.onMotionModeChanged(newMode);
                }
            }
        }
        else if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
        {
            if(lastSampleTime == 0 || (SystemClock.elapsedRealtime() - (long)(samplePeriodUs / 1000.) >= lastSampleTime))
            {
                lastSampleTime = SystemClock.elapsedRealtime();

                // Each sample moves the estimate a tenth of the way: starting from zero, a z
                // reading of 9.8 gives an estimate of 0.98 and a linear z of 8.82.
                final float alpha = 0.9f;
                float x0 = event.values[0];
                float y0 = event.values[1];
                float z0 = event.values[2];

                // Low-pass filter estimating gravity
                x0 = alpha * gravityEstimate[0] + (1 - alpha) * x0;
                y0 = alpha * gravityEstimate[1] + (1 - alpha) * y0;
                float oldZ = gravityEstimate[2];
                float newZ = alpha * oldZ + (1 - alpha) * z0;

                gravityEstimate[0] = x0;
                gravityEstimate[1] = y0;
                gravityEstimate[2] = newZ;

                linearAccel[0] = event.values[0] - gravityEstimate[0];
                linearAccel[1] = event.values[1] - gravityEstimate[1];
                linearAccel[2] = event.values[2] - gravityEstimate[2];

                Vector3Event vectorEvent = new Vector3Event(linearAccel);

                updateOrientation(linearAccel);
            }
        }
    }

    private void updateOrientation(float[] values)
    {
        RotationProvider rotationProvider = this.rotationProvider;
        if(rotationProvider != null)
        {
            // The first angle is not passed on; the listener gets the azimuth field plus the
            // second and third angles.
            float[] angles = new float[3];
            rotationProvider.getOrientation(angles);
            MapFetcher orientation = new MapFetcher(angles[0], angles[1], angles[2]);
            listener.onOrientationChanged(azimuth, orientation.componentY, orientation.componentZ);
            RotationMatrix r = new RotationMatrix();
            // The matrix is read with a stride of four, so its upper-left 3x3 block multiplies the
            // acceleration vector.
            this.rotationProvider.getRotationMatrix(r);
            // Rotate the acceleration into the world frame
            float x = r.matrix[0] * values[0] + r.matrix[1] * values[1] + r.matrix[2] * values[2];
            float y = r.matrix[4] * values[0] + r.matrix[5] * values[1] + r.matrix[6] * values[2];
            float z = r.matrix[8] * values[0] + r.matrix[9] * values[1] + r.matrix[10] * values[2];
            float[] val = {x, y, z};
            Vector3Event worldFrameAccel = new Vector3Event(val);
            this.listener.onAcceleration(worldFrameAccel);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }
}
