package com.aldenor.blesdk.model;

/**
 * A zone of the site; zones nest through their parent.
 */
public class Zone {
    private String id;
    private String idParent;
    private String title;

    public String getId() {
        return id;
    }

    public String getIdParent() {
        return idParent;
    }

    public String getTitle() {
        return title;
    }
}
