// Stand-in for io.ticofab.androidgpxparser (not served by any registry): the parsed GPX file.
package io.ticofab.androidgpxparser.parser.domain;

import java.util.List;

public class Gpx {

    private final List<WayPoint> wayPoints;

    public Gpx(List<WayPoint> wayPoints) {
        this.wayPoints = wayPoints;
    }

    public List<WayPoint> getWayPoints() {
        return wayPoints;
    }
}
