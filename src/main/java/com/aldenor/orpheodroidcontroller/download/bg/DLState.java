package com.aldenor.orpheodroidcontroller.download.bg;

/**
 * Download state
 */
public enum DLState {

    /**
     * Downloaded state
     */
    DOWNLOADED,

    /**
     * Downloading state
     */
    DOWNLOADING,

    /**
     * Paused state
     */
    PAUSED,

    /**
     * Initial state
     */
    INITIAL,

    /**
     * Waiting in queue state
     */
    WAITING_IN_QUEUE,


    /**
     * Canceled state
     */
    CANCELED
}
