/*
 * Callback that receives a new mode string, which MotionMonitorListener forwards to a
 * MotionMonitor.
 */
package com.elderex.indoorlocation.obfuscated;

public interface MotionModeListener
{
    void onMotionModeChanged(String mode);
}
