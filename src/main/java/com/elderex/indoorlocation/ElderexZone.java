package com.elderex.indoorlocation;

import java.util.List;

/**
 * Class containing zone data
 */
public interface ElderexZone {
    /**
     * Unique zone identifier
     * @return id
     */
    int getId();

    /**
     * Zone name
     * @return name
     */
    String getName();

    /**
     * Zone color
     * @return color
     */
    int getColor();

    /**
     * Zone tags
     * @return tags
     */
    List<String> getTags();

    /**
     * List of polygon's coordinates
     * @return coordinates
     */
    List<ElderexPoint> getCoordinates();

    /**
     * Returns distance between this zone and a point
     * @param point that distance is checked to
     * @return distance between zone and point
     */
    double getDistanceToPoint(ElderexPoint point);
}
