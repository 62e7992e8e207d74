package com.elderex.indoorlocation;

import java.util.Collection;
import java.util.Map;

public interface ElderexUser {
    /**
     * Expected values for getGender, compared as strings.
     */
    public static final String GENDER_MALE = "MALE";
    public static final String GENDER_FEMALE = "FEMALE";
    public static final String GENDER_UNKNOWN = "UNKNOWN";

    /**
     * A shared constant. The interface itself does not apply it to getHeight.
     */
    public static final double DEFAULT_USER_HEIGHT = 1.77;

    /**
     * Unique user identifier
     * @return user Id
     */
    String getId();

    /**
     * User height
     * @return height
     */
    double getHeight();

    /**
     * User gender
     * @return gender
     */
    String getGender();

    /**
     * All user properties
     * @return properties
     */
    Map<String, String> getProperties();

    /**
     * All user tags
     * @return tags
     */
    Collection<String> getTags();
}
