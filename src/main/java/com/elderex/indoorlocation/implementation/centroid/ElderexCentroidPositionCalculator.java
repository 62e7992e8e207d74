/*
 * Estimates a position as a weighted centroid of beacon positions. Beacons are ranked by weight,
 * and each weight is divided by its rank so the strongest beacons dominate. The caller's list is
 * sorted in place.
 */
package com.elderex.indoorlocation.implementation.centroid;

import com.elderex.indoorlocation.ElderexPoint;
import com.elderex.indoorlocation.implementation.ILBeacon;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ElderexCentroidPositionCalculator {

    public static synchronized ElderexPoint calculatePosition(List<ILBeacon> inBeaconsList) {
        Collections.sort(inBeaconsList, new Comparator<ILBeacon>() {
            @Override
            public int compare(ILBeacon beacon1, ILBeacon beacon2) {
                // The arguments are reversed so the list sorts by descending weight.
                return Double.valueOf(beacon2.weight).compareTo(beacon1.weight);
            }
        });
        int rank = 1;
        Double x = new Double(0);
        Double y = new Double(0);
        Double weightSum = new Double(0);
        Double rankedWeight = new Double(0);
        for (ILBeacon currentILBeacon : inBeaconsList) {
            // For weights 4 and 2, the ranked weights are 4/1=4 and 2/2=1.
            rankedWeight = currentILBeacon.weight / rank;
            rank++;
            x += currentILBeacon.getPosition().x * rankedWeight;
            y += currentILBeacon.getPosition().y * rankedWeight;
            weightSum += rankedWeight;
        }
        // An empty list leaves weightSum at zero, so both coordinates come out NaN.
        return new ElderexPoint(x/weightSum, y/weightSum);
    }
}
