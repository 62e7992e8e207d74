/*
 * Identifies one beacon by its major and minor numbers, together with the map it belongs to and
 * its rectified flag.
 */
package com.elderex.indoorlocation.implementation.content.resource;

public class BeaconLookUpTableEntry {
    public int major;
    public int minor;
    public String map_uuid;
    public boolean isRectified;

    public BeaconLookUpTableEntry(int major, int minor, String map_uuid, boolean isRectified) {
        this.major = major;
        this.minor = minor;
        this.map_uuid = map_uuid;
        this.isRectified = isRectified;
    }
    /**
     * Needed because the mapper creates an empty instance before filling its fields.
     */
    public BeaconLookUpTableEntry() {

    }
}
