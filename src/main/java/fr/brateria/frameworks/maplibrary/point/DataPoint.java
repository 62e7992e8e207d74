package fr.brateria.frameworks.maplibrary.point;

import com.google.gson.JsonObject;

/**
 * This is a meta class of a point.<br>
 * It can contain both the geometric coordinates of the point, and metadata in a json format.
 */
public class DataPoint {

    /**
     * The geometric coordinates of the point.
     */
    Point geometricalPoint;

    /**
     * The metadata for this point.
     */
    JsonObject metadata;

    /**
     * The id for this point.<br>
     * This id is used to identify it, and is needed because of the {@link #equals(Object other)} method.
     */
    String id;

    public DataPoint(Point geometricalPoint, JsonObject metadata, String id) {
        this.geometricalPoint = geometricalPoint;
        this.metadata = metadata;
        this.id = id;
    }

    public DataPoint(double x, double y, JsonObject metadata, String id) {
        this.geometricalPoint = new Point(x, y);
        this.metadata = metadata;
        this.id = id;
    }

    public Point getGeometricalPoint() {
        return geometricalPoint;
    }

    public JsonObject getMetadata() {
        return metadata;
    }

    public void setGeometricalPoint(Point geometricalPoint) {
        this.geometricalPoint = geometricalPoint;
    }

    public void setMetadata(JsonObject metadata) {
        this.metadata = metadata;
    }

    public String getId() {
        return this.id;
    }

    /**
     * Equality uses only the id. Two points with the same id but different coordinates or metadata
     * are equal, and a hash set keeps just one of them.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof DataPoint)) return false;

        DataPoint dataPoint = (DataPoint) obj;
        // The id must not be null, or this comparison throws NullPointerException.
        return this.id.equals(dataPoint.getId());
    }

    /**
     * Kept consistent with equals. The id has no setter, so the hash does not change while the
     * point sits in a hash collection.
     */
    @Override
    public int hashCode() {
        return this.id.hashCode();
    }
}
