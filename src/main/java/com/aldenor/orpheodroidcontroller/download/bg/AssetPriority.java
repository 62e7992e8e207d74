/*
 * Six download priority levels, declared from DEFAULT to REQUIRED.
 */
package com.aldenor.orpheodroidcontroller.download.bg;

public enum AssetPriority {
    DEFAULT,
    APPLICATION,
    VIDEO,
    AUDIO,
    IMAGE,
    REQUIRED
}
