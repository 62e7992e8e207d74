package com.elderex.indoorlocation;

/**
 * Positioning parameters of a mode of operation; the defaults suit a museum venue (rooms of 5 to 15 m, walking visitors).
 */
public abstract class Configuration {
    // only the attractor mode snaps the position to the strongest beacon
    protected boolean attractorModeFlag = false;
    // metres between filtered and raw BLE positions beyond which the particle filter is reset (about one room)
    protected double improbableDistanceBetweenFilteredUpdateAndBleUpdate = 10.0;
    // metres of path between two consecutive positions held off as a jump (a visitor walks about 1.5 m per scan)
    protected double improbableJump = 5.0;
    // consecutive held-off jumps after which the new position is accepted
    protected int holdOffCounterMax = 3;
    // metres of GPS accuracy under which a GPS fix is used (only good outdoor fixes beat the beacons)
    protected float maxGpsError = 10.0f;
    // milliseconds after which a beacon that is no longer ranged is dropped (several 1.1 s scan cycles)
    protected long beaconTimeout = 5000L;

    public boolean getAttractorModeFlag() {
        return attractorModeFlag;
    }

    public double getImprobableDistanceBetweenFilteredUpdateAndBleUpdate() {
        return improbableDistanceBetweenFilteredUpdateAndBleUpdate;
    }

    public double getImprobableJump() {
        return improbableJump;
    }

    public int getHoldOffCounterMax() {
        return holdOffCounterMax;
    }

    public float getMaxGpsError() {
        return maxGpsError;
    }

    public long getBeaconTimeout() {
        return beaconTimeout;
    }
}
