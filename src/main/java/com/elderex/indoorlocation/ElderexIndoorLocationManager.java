/*
 * Declares the control surface of the indoor positioning engine. A caller picks a map by uuid,
 * tunes the thresholds and filter settings, and attaches listeners for positions, motion,
 * particles, compass and ranged beacons. It then calls start with a callback, and later calls
 * stop. getLastPositionUpdate, isStarted and isMoving expose the current state between those
 * calls.
 */
package com.elderex.indoorlocation;

import com.elderex.beacon.ScanningStrategy;
import com.elderex.indoorlocation.logger.Logger;

import java.io.InputStream;

/**
 * Indoor location manager: map selection, positioning start/stop and its settings.
 */
public interface ElderexIndoorLocationManager {
    ElderexMap getMapWithUuid(String uuid);

    void setAccuracyThreshold(int thresholdInMeters);

    void setRssiThreshold(int thresholdInRssi);

    void setModeOfOperation(int mode);

    void setLogger(Logger logger);

    void setParticleFilterSpread(double angleInRadians, double movementDistance);

    void setAttractorRssiDifferenceThreshold(int rssiDifference);

    void setAttractorChecks(int checks);

    void setIndoorLocationDelegate(ElderexIndoorLocationDelegate indoorLocationDelegate);

    ElderexMap getMap();

    ElderexPositionUpdate getLastPositionUpdate();

    boolean isStarted();

    /**
     * Takes only the uuid, the same key that getMapWithUuid looks up and that ElderexMap.getUuid
     * returns.
     */
    void setMap(String uuid);

    /**
     * Takes a callback instead of returning a result, so a caller that needs the outcome must wait
     * for that callback.
     */
    void start(ElderexStartCallback callback);

    void stop();

    void setBeaconScanningStrategy(ScanningStrategy scanningStrategy);

    void setCompassListener(ElderexCompassListener compassListener);

    void setLoggingPositionsForAnalyticsEnabled(boolean enabled);

    void setRangedBeaconsNotifier(ElderexRangedBeaconsNotifier rangedBeaconsNotifier);

    boolean removeRangedBeaconsNotifier(ElderexRangedBeaconsNotifier rangedBeaconsNotifier);

    InputStream getCurrentMapOverlayInputStream();

    void setTransitionZonesFloorSwitchingEnabled(boolean enabled);

    void setUseRectifiedMaps(boolean enabled);

    void setMotionListener(ElderexMotionMonitorListener motionMonitorListener);

    void setParticleFilterListener(ElderexParticleFilterListener particleFilterListener);

    void setParticleFilteringEnabled(boolean enabled);

    void setPedestrianDeadReckoningEnabled(boolean enabled);

    boolean isMoving();
}
