package com.elderex.indoorlocation;

/**
 * Class containing user position data
 */
public class ElderexPosition {
    /**
     * Set only by the constructor and never reassigned.
     */
    private ElderexPoint cartesianCoordinates;
    private ElderexCoordinates2D geographicalCoordinates;
    private int level;
    private String externalLevelId;

    /**
     * Stores the arguments as given, with no null checks and no copies.
     */
    public ElderexPosition(ElderexPoint cartesianCoordinates, ElderexCoordinates2D geographicalCoordinates, int level, String externalLevelId) {
        this.cartesianCoordinates = cartesianCoordinates;
        this.geographicalCoordinates = geographicalCoordinates;
        this.level = level;
        this.externalLevelId = externalLevelId;
    }

    /**
     * Cartesian coordinates of the position
     * @return cartesianCoordinates
     */
    public ElderexPoint getCartesianCoordinates() { return cartesianCoordinates; }

    /**
     * Geographical coordinates of the position
     * @return geographicalCoordinates
     */
    public ElderexCoordinates2D getGeographicalCoordinates() { return geographicalCoordinates; }

    /**
     * Information about current level in building
     * @return level
     */
    public int getLevel() { return level; }

    /**
     * Information about current level ID in building
     * @return externalLevelId
     */
    public String getExternalLevelId() { return externalLevelId; }
}
