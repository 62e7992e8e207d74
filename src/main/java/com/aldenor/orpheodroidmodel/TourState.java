package com.aldenor.orpheodroidmodel;

/**
 * Enumeration of all different states a tour can take.
 */
public enum TourState {
    /**
     * Declaration order fixes ordinal values; reordering changes ordinal() and compareTo results.
     */
    LOADING, FAILURE, DOWNLOADING, DOWNLOADED, PARTIAL_UPDATE_NEEDED, UPDATE_NEEDED, PAUSED, QRCODE_LOCKED, PURCHASE_NEEDED
}
