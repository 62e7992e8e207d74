package com.elderex.indoorlocation.implementation.coordinates;

/**
 * Collection for storing a pair of ElderexGeoAnchors.
 *
 * This implementation relies on the LoganSquare library for JSON mapping.
 **/

public class ElderexGeoAnchorPair {

    public ElderexGeoAnchorPair(){

    }

    /**
     * Stores the given anchors as they are, without copying.
     */
    public ElderexGeoAnchorPair(ElderexGeoAnchor from, ElderexGeoAnchor to){
        this.fromAnchor = from;
        this.toAnchor = to;
    }

    public ElderexGeoAnchor fromAnchor(){
        return fromAnchor;
    }

    public ElderexGeoAnchor toAnchor(){
        return toAnchor;
    }

    // Mapped to "topLeft" in JSON
    public ElderexGeoAnchor fromAnchor;
    // Mapped to "bottomRight" in JSON
    public ElderexGeoAnchor toAnchor;

    @Override
    public String toString() {
        // Both anchors must be non-null, and each must have coordinates and point set.
        return "from: " + fromAnchor.toString() + "\n to: " + toAnchor.toString();
    }
}
