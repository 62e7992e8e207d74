/*
 * Receives each orientation reading that a RotationProvider produces.
 */
package com.elderex.indoorlocation.obfuscated;

public interface SensorDataListener
{
    void onSensorData(SensorReading reading);
}
