// Stand-in for io.ticofab.androidgpxparser (not served by any registry): one GPX point.
package io.ticofab.androidgpxparser.parser.domain;

public class WayPoint {

    private final Double latitude;
    private final Double longitude;

    public WayPoint(Double latitude, Double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }
}
