package com.elderex.indoorlocation;

/**
 * Receives the device azimuth in degrees.
 */
public interface ElderexCompassListener {
    void onAzimuthUpdated(float azimuth);
}
