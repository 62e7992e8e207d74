/*
 * Runnable that starts region monitoring for a provider. It builds a region named
 * IndoorLocationRegion from regionId with the other two values null, stores it in monitoredRegion,
 * starts monitoring it, registers the listener for events and restarts the provider's periodic
 * check.
 */
package com.elderex.indoorlocation.implementation;

import com.elderex.beacon.Region;

final class RegionMonitorStarter implements Runnable {
    private ElderexPositionProvider provider;
    private String regionId;
    private ElderexPositionProvider listener;

    RegionMonitorStarter(ElderexPositionProvider provider, String regionId, ElderexPositionProvider listener) {
        this.provider = provider;
        this.regionId = regionId;
        this.listener = listener;
    }

    @Override
    public void run() {
        provider.monitoredRegion = new Region("IndoorLocationRegion", regionId, null, null);
        provider.beaconMonitor.startMonitoring(provider.monitoredRegion);
        provider.beaconMonitor.addEventListener(listener);
        ElderexPositionProvider.restartPeriodicCheck(provider);
    }
}
