package com.aldenor.orpheodroidui.stop.map.mapbox.helper;

import com.mapbox.geojson.Point;
import com.mapbox.geojson.Polygon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TurfTransformation {

  private static final int DEFAULT_STEPS = 64;
  /**
   * Each value is the size of one radian of arc in that unit (the earth's radius in it), so
   * distance divided by it gives the central angle. Keys are lowercase and matched exactly.
   */
  private static final Map<String, Double> FACTORS = new HashMap<>();
  static {
    // Add known metrics to the Map to allow measurement
    FACTORS.put("miles", 3960d);
    FACTORS.put("nauticalmiles", 3441.145);
    FACTORS.put("degrees", 57.2957795);
    FACTORS.put("radians", 1d);
    FACTORS.put("inches", 250905600d);
    FACTORS.put("yards", 6969600d);
    FACTORS.put("meters", 6373000d);
    FACTORS.put("metres", 6373000d);
    FACTORS.put("centimeters", 637300000d);
    FACTORS.put("centimetres", 637300000d);
    FACTORS.put("kilometers", 6373d);
    FACTORS.put("kilometres", 6373d);
    FACTORS.put("feet", 20908792.65);
  }

  private TurfTransformation() {
    // Empty constructor
  }

  /**
   * Takes a {@link Point} and calculates the circle polygon given a radius in kilometers and steps
   * for precision. The circle radius uses kilometers as the default measurement of unit.
   *
   * @param center origin point of the circle
   * @param radius distance around the center given by a measurement unit
   * @return {@link Polygon} containing the list of Points that build the radius
   */
  public static Polygon circle(Point center, double radius) {
    return circle(center, radius, DEFAULT_STEPS, "kilometers");
  }

  /**
   * Takes a {@link Point} and calculates the circle polygon given a radius and steps for
   * precision.<br> Measurement available are Kilometers, Miles, Degrees, Radians, Inches, Yards,
   * Meters, Centimeters, Kilometres, Feet, Metres and Centimetres.
   *
   * @param center origin point of the circle
   * @param radius distance around the center given by a measurement unit
   * @param unit   Measurement unit to use
   * @return {@link Polygon} containing the list of Points that build the radius
   */
  public static Polygon circle(Point center, double radius, String unit) {
    return circle(center, radius, DEFAULT_STEPS, unit);
  }

  /**
   * Takes a {@link Point} and calculates the circle polygon given a radius and steps for
   * precision.<br> Measurement available are Kilometers, Miles, Degrees, Radians, Inches, Yards,
   * Meters, Centimeters, Kilometres, Feet, Metres and Centimetres.
   *
   * @param center origin point of the circle
   * @param radius distance around the center given by a measurement unit
   * @param steps  number of steps to use to calculate circle radius
   * @param unit   Measurement unit to use
   * @return {@link Polygon} containing the list of Points that build the radius
   */
  public static Polygon circle(Point center, double radius, int steps, String unit) {
    List<Point> coordinates = new ArrayList<>();
    for (int i = 0; i < steps; i++) {
      // Bearings are spread evenly over 360 degrees; with 64 steps they are 5.625 degrees apart.
      // The double literal keeps the division from being integer.
      coordinates.add(destination(center, radius, 360d * i / steps, unit));
    }
    // Repeating the first point closes the ring, as a GeoJSON polygon ring must. With steps of
    // zero or less the ring stays empty.
    if (coordinates.size() > 0) {
      coordinates.add(coordinates.get(0));
    }
    List<List<Point>> polygonPoints = new ArrayList<>();
    polygonPoints.add(coordinates);
    return Polygon.fromLngLats(polygonPoints);
  }

  /**
   * Takes a {@link Point} and calculates the location of a destination point given a distance in
   * degrees, radians, miles, or kilometers and bearing in degrees. This uses the Haversine
   * formula to account for global curvature.
   *
   * @param startPoint start point
   * @param distance   distance from the point. The unit argument must be a string (one of:
   *                   degrees, radians, miles, kilometers)
   * @param bearing    ranging from -180 to 180
   * @param unit       Measurement unit to use
   * @return destination point as {@link Point}
   */
  public static Point destination(Point startPoint, double distance, double bearing, String unit) {
    double longitude1 = degreesToRadians(startPoint.longitude());
    double latitude1 = degreesToRadians(startPoint.latitude());
    double bearingRad = degreesToRadians(bearing);

    // Example: 10 kilometers / 6373 is about 0.00157 radians. A unit missing from FACTORS yields
    // null, and unboxing it throws NullPointerException.
    double radians = distance / FACTORS.get(unit);

    double latitude2 = Math.asin(Math.sin(latitude1) * Math.cos(radians)
      + Math.cos(latitude1) * Math.sin(radians) * Math.cos(bearingRad));
    double longitude2 = longitude1 + Math.atan2(Math.sin(bearingRad) * Math.sin(radians)
        * Math.cos(latitude1),
      Math.cos(radians) - Math.sin(latitude1) * Math.sin(latitude2));
    return Point.fromLngLat(radiansToDegrees(longitude2), radiansToDegrees(latitude2));
  }

  /**
   * Converts degrees to radians.
   *
   * @param degrees value in degrees
   * @return value in radians
   */
  public static double degreesToRadians(double degrees) {
    // The remainder keeps the sign, so -450 becomes -90 before conversion.
    double radians = degrees % 360;
    return radians * Math.PI / 180;
  }

  /**
   * Converts radians to degrees.
   *
   * @param radians value in radians
   * @return value in degrees
   */
  public static double radiansToDegrees(double radians) {
    // Only whole turns are removed and the sign is kept: 3.5 stays 3.5 (about 200.5 degrees), and
    // -7 becomes about -0.72.
    double degrees = radians % (2 * Math.PI);
    return degrees * 180 / Math.PI;
  }
}
