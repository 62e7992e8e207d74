/*
 * Turns a stream of acceleration samples into step events: a step is counted when the third
 * component peaks above a threshold at least 300 ms after the previous step. Each step is stamped
 * with the latest azimuth and queued for getPendingSteps() to drain. Every listener is told of
 * each step, a speed estimate, and changes between moving and stopped. Orientation and mode
 * callbacks are only relayed to the listeners. Only the step queue is synchronized; the azimuth,
 * the last samples and the last step time are plain fields written by the sensor callbacks.
 */
package com.elderex.indoorlocation.obfuscated;

import android.content.Context;

import com.elderex.indoorlocation.ElderexMotionMonitorListener;
import com.elderex.indoorlocation.ElderexStep;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Pedestrian dead reckoning: detects steps as peaks of the vertical (world frame) acceleration
 * and buffers them, with the current azimuth, until the position provider drains them.
 */
public class MotionMonitor
{
    /**
     * Peak height the vertical value must exceed, in the units of event.values[2].
     */
    private static final float STEP_THRESHOLD = 1.2f;
    /**
     * Milliseconds, since Vector3Event timestamps come from System.currentTimeMillis(); closer
     * peaks are ignored, which caps detection near 3.3 steps per second.
     */
    private static final long MIN_STEP_INTERVAL = 300L;
    /**
     * After this many ms without a step the user counts as stopped; it is also the longest step
     * interval that still yields a speed.
     */
    private static final long MOVEMENT_TIMEOUT = 2000L;
    /**
     * When a 21st step arrives before draining, the oldest queued step is dropped.
     */
    private static final int MAX_PENDING_STEPS = 20;

    public Context context;
    public List<ElderexMotionMonitorListener> listeners = new CopyOnWriteArrayList<>();
    public boolean started;
    public OrientationSensorListener sensorListener;
    /**
     * Set by the first acceleration sample and never cleared in this class.
     */
    public boolean enabled;
    public boolean moving;

    private final LinkedList<ElderexStep> pendingSteps = new LinkedList<>();
    /**
     * Radians from onAzimuthChanged; each step stores it converted to degrees.
     */
    private double azimuth;
    /**
     * The two samples before the current one; the peak test treats lastAcceleration as the middle
     * of three.
     */
    private float previousAcceleration;
    private float lastAcceleration;
    /**
     * Starts at 0, so the first peak always passes the interval check, and that step's interval
     * exceeds MOVEMENT_TIMEOUT, so no speed is sent for it.
     */
    private long lastStepTime;

    public MotionMonitor(Context context)
    {
        this.context = context;
    }

    /**
     * Copies and empties the queue under one lock, so each step is handed out once; gives an empty
     * list when none are waiting.
     */
    public Collection<ElderexStep> getPendingSteps()
    {
        synchronized (pendingSteps)
        {
            List<ElderexStep> steps = new ArrayList<>(pendingSteps);
            pendingSteps.clear();
            return steps;
        }
    }

    void onHoldingModeChanged(String mode)
    {
        for (ElderexMotionMonitorListener listener : listeners)
        {
            listener.onHoldingModeChanged(mode);
        }
    }

    void onAzimuthChanged(double azimuth)
    {
        this.azimuth = azimuth;
        for (ElderexMotionMonitorListener listener : listeners)
        {
            listener.onCourseChanged(azimuth);
        }
    }

    void onOrientationChanged(double azimuth, float pitch, float roll)
    {
        for (ElderexMotionMonitorListener listener : listeners)
        {
            listener.onOrientationUpdated(azimuth, pitch, roll);
        }
    }

    void onAcceleration(Vector3Event event)
    {
        enabled = true;
        float vertical = event.values[2];
        for (ElderexMotionMonitorListener listener : listeners)
        {
            listener.onVerticalAccelerationUpdate(vertical);
        }

        // The peak is the previous sample: it must exceed the threshold, be at least its
        // predecessor and be above the new sample. With samples 0.8, 1.5, 1.1, the value 1.5 is a
        // peak, detected when 1.1 arrives and stamped with that event's time.
        if (lastAcceleration > STEP_THRESHOLD && lastAcceleration >= previousAcceleration && lastAcceleration > vertical
                && event.timestamp - lastStepTime >= MIN_STEP_INTERVAL)
        {
            onStep(event.timestamp);
        }
        else if (moving && event.timestamp - lastStepTime > MOVEMENT_TIMEOUT)
        {
            moving = false;
            for (ElderexMotionMonitorListener listener : listeners)
            {
                listener.onSpeedChanged(0f);
                listener.onMovementChanged(false);
            }
        }
        // The window shifts only after the peak test, which needs the old values.
        previousAcceleration = lastAcceleration;
        lastAcceleration = vertical;
    }

    private void onStep(long time)
    {
        ElderexStep step = new ElderexStep(new Date(time), (float) Math.toDegrees(azimuth), ElderexStep.STEP_LENGTH);
        synchronized (pendingSteps)
        {
            pendingSteps.add(step);
            if (pendingSteps.size() > MAX_PENDING_STEPS)
            {
                pendingSteps.removeFirst();
            }
        }
        // Taken before lastStepTime is overwritten; the caller's check guarantees at least
        // MIN_STEP_INTERVAL.
        long interval = time - lastStepTime;
        lastStepTime = time;

        for (ElderexMotionMonitorListener listener : listeners)
        {
            listener.onStepDetected(step);
            // Speed is step lengths per second: a 500 ms interval gives STEP_LENGTH * 1000 / 500,
            // that is two step lengths per second.
            if (interval <= MOVEMENT_TIMEOUT)
            {
                listener.onSpeedChanged((float) (ElderexStep.STEP_LENGTH * 1000d / interval));
            }
        }
        // moving turns true on the first step after a stop, so listeners hear of it once.
        if (!moving)
        {
            moving = true;
            for (ElderexMotionMonitorListener listener : listeners)
            {
                listener.onMovementChanged(true);
            }
        }
    }
}
