/*
 * Runnable that tells the location manager's delegate about a new map uuid and level, and does
 * nothing when no delegate is set.
 */
package com.elderex.indoorlocation.implementation;

final class MapChangeNotifier implements Runnable {
    private ElderexPositionProvider provider;
    private String mapUuid;
    private int level;

    MapChangeNotifier(ElderexPositionProvider provider, String mapUuid, int level) {
        this.provider = provider;
        this.mapUuid = mapUuid;
        this.level = level;
    }

    @Override
    public void run() {
        if(provider.locationManager.delegate != null)
            provider.locationManager.delegate.mapChanged(mapUuid, level);
    }
}
