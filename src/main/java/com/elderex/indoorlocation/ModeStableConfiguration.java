package com.elderex.indoorlocation;

/**
 * Mode 0, stable: a smooth position that resists beacon noise; uses the Configuration defaults.
 */
public class ModeStableConfiguration extends Configuration {
}
