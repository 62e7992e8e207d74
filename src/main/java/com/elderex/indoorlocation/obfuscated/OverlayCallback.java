/*
 * Relays per-map results from ApplicationOverlayLoader to the server fetch's MapLoadCallback; each
 * onMapFetched becomes onSuccess only until the first failure clears the active flag.
 */
package com.elderex.indoorlocation.obfuscated;

final class OverlayCallback implements MapDownloader.FetchHandler.MapFetchCallback {
    private MapLoadCallback listener;
    private boolean active;

    OverlayCallback(MapLoadCallback listener) {
        this.listener = listener;
        this.active = true;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public void onMapFetched(String uuid) {
        if(active) {
            listener.onSuccess();
        }
    }

    @Override
    public void onMapFetchFailed(String uuid, String reason) {
        active = false;
        listener.onError(reason);
    }
}
