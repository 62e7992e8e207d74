/*
 * Wrapper that gives the entry list a single named JSON field.
 */
package com.elderex.indoorlocation.implementation.content.resource;

import java.util.List;

public class BeaconLookUpTableEntriesList {
    public List<BeaconLookUpTableEntry> beaconLookUpTableEntriesList;
}
