/*
 * Adapter that passes each mode, orientation and acceleration callback unchanged to the
 * package-private handlers of one MotionMonitor, which then notifies that monitor's own listeners.
 */
package com.elderex.indoorlocation.obfuscated;

/**
 * Forwards the sensor callbacks of OrientationSensorListener to a MotionMonitor.
 */
public class MotionMonitorListener implements MotionModeListener
{
    private final MotionMonitor monitor;

    public MotionMonitorListener(MotionMonitor monitor)
    {
        this.monitor = monitor;
    }

    @Override
    public void onMotionModeChanged(String mode)
    {
        // The mode string reaches the monitor's listeners as a holding mode.
        monitor.onHoldingModeChanged(mode);
    }

    public void onAzimuthChanged(double azimuth)
    {
        monitor.onAzimuthChanged(azimuth);
    }

    public void onOrientationChanged(double azimuth, float pitch, float roll)
    {
        monitor.onOrientationChanged(azimuth, pitch, roll);
    }

    public void onAcceleration(Vector3Event event)
    {
        monitor.onAcceleration(event);
    }
}
