package com.elderex.indoorlocation.implementation;

final class MapChangeNotifier implements Runnable {
    private ElderexPositionProvider provider;
    private String mapName;
    private int mapFloorNumber;

    MapChangeNotifier(ElderexPositionProvider provider, String mapName, int mapFloorNumber) {
        this.provider = provider;
        this.mapName = mapName;
        this.mapFloorNumber = mapFloorNumber;
    }

    @Override
    public void run() {
        if(provider.locationManager.delegate != null)
            provider.locationManager.delegate.mapChanged(mapName, mapFloorNumber);
    }
}
