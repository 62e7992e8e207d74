package com.elderex.indoorlocation;

/**
 * Reports whether a start attempt succeeded or failed.
 */
public interface ElderexStartCallback {
    void onSuccess();
    void onFailure();

    /**
     * Triggered when a restart happened after content was automatically updated.
     */
    void onRestartedAfterContentAutoUpdated();
}
