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
                return Double.valueOf(beacon2.weight).compareTo(beacon1.weight);
            }
        });
        int weightFromMinorOrder = 1;
        Double x = new Double(0);
        Double y = new Double(0);
        Double weightSum = new Double(0);
        Double weightFromMinor = new Double(0);
        for (ILBeacon currentILBeacon : inBeaconsList) {
            weightFromMinor = currentILBeacon.weight / weightFromMinorOrder;
            weightFromMinorOrder++;
            x += currentILBeacon.getPosition().x * weightFromMinor;
            y += currentILBeacon.getPosition().y * weightFromMinor;
            weightSum += weightFromMinor;
        }
        ElderexPoint CALCULATED_POSITION = new ElderexPoint(x/weightSum, y/weightSum);
        return CALCULATED_POSITION;
    }
}
