package com.elderex.indoorlocation.implementation.content.resource;

import java.util.List;

/**
 * Value object for storing venue data
 *
 * This implementation relies on the LoganSquare library for JSON mapping.
 **/

public class Venue {
    public String address;
    public String city;
    public String country;
    public String created_at;
    public String ext_id;
    public int id;
    public double lat;
    public double lng;
    public String name;
    public String street;
    public List<Map> u_maps;
    public String updated_at;
    public String url_link;
    public String zip_code;

    /**
     * Sort the maps from newest to oldest.
     */
    protected void onParseComplete() {
        // Sorts the parsed list in place; a null list stays null.
        u_maps = sortMapsNewestFirst(u_maps);
    }

    /**
     * Simple bubble sort by update date, newest first
     *
     * @return the sorted list
     */
    private static List<Map> sortMapsNewestFirst(List<Map> maps) {
        if (maps == null) {
            return null;
        }
        Map tmp;
        // An empty or single-element list skips both loops.
        int maxIndex = maps.size();
        for (int j = 0; j < maxIndex - 1; j++) {
            for (int i = 1; i < maps.size() - j; i++) {
                // Swaps only when the earlier map is strictly older, so equal dates keep their
                // order. After pass j the j+1 oldest sit at the end.
                if (maps.get(i - 1).updatedAt().before(maps.get(i).updatedAt())) {
                    tmp = maps.get(i - 1);
                    maps.set(i - 1, maps.get(i));
                    maps.set(i, tmp);
                }
            }
        }
        return maps;
    }
}
