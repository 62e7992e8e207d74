package com.elderex.indoorlocation;

/**
 * Receives the motion monitor events: steps, orientation, holding mode, speed, course and movement.
 */
public interface ElderexMotionMonitorListener {
    void onStepDetected(ElderexStep step);

    void onOrientationUpdated(double heading, double pitch, double roll);

    void onHoldingModeChanged(String mode);

    void onSpeedChanged(float speed);

    void onCourseChanged(double heading);

    void onMovementChanged(boolean moving);

    void onVerticalAccelerationUpdate(float verticalAcceleration);
}
