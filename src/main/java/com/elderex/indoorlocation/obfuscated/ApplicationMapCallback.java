/*
 * Relays per-map results from ApplicationMapSaver to the asset fetch task's MapLoadCallback: each
 * onMapFetched becomes onSuccess until the first failure clears the active flag.
 */
package com.elderex.indoorlocation.obfuscated;

final class ApplicationMapCallback implements MapDownloader.FetchHandler.MapFetchCallback {
    private AssetApplicationFetchTask task;
    private boolean active;

    ApplicationMapCallback(AssetApplicationFetchTask task) {
        this.task = task;
        this.active = true;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public void onMapFetched(String uuid) {
        if(active) {
            task.callback.onSuccess();
        }
    }

    @Override
    public void onMapFetchFailed(String uuid, String reason) {
        // Cleared before reporting, so later successes are dropped; each failure still reaches
        // onError.
        active = false;
        task.callback.onError(reason);
    }
}
