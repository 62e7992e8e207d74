package com.elderex.beacon;

/**
 * Decoding of rotating ("secure") advertisements. The vendor's algorithm and keys are not
 * available, so the advertised major is returned as it is.
 */
public class UBeaconSecurityManager {

    public static int getMajorFromAdvertisement(int major, int minor) {
        return major;
    }

}
