/*
 * Gathers static helpers that read saved content from the app-private FOLDER: the beacon lookup
 * tables, the map JSON and the map image url. It also keeps per-instance state that decides when
 * to switch maps. matchMap lets the strongest beacons vote for a map uuid. An explicit selection
 * wins at once, but moving away from the current map needs the same candidate to win over several
 * calls. Callers should therefore pass beacons sorted by sortByRssi and keep one instance across
 * scans.
 */
package com.elderex.indoorlocation.obfuscated;

import android.content.Context;

import com.bluelinelabs.logansquare.LoganSquare;
import com.elderex.indoorlocation.implementation.ElderexIndoorLocationSDK;
import com.elderex.indoorlocation.implementation.ILBeacon;
import com.elderex.indoorlocation.implementation.content.resource.BeaconLookUpTableEntriesList;
import com.elderex.indoorlocation.implementation.content.resource.BeaconLookUpTableEntry;
import com.elderex.indoorlocation.implementation.map.ElderexMap;
import com.elderex.indoorlocation.implementation.map.ElderexMapApi3;
import com.elderex.indoorlocation.implementation.map.ElderexMapApi4;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the saved maps and beacon lookup tables, and picks the map of the strongest ranged beacons.
 */
public final class BeaconMatcher {
    /**
     * Directory name given to Context.getDir. It holds map-<uuid>.json and beacons-*.json files.
     */
    private static final String FOLDER = "elderex_indoor_location";
    /**
     * Only the first three beacons that carry a map uuid vote; beacons without one are not
     * counted.
     */
    private static final int VOTING_BEACONS = 3;
    /**
     * Number of calls a candidate must win before a switch, or 2 while in a transition zone. It is
     * also the number of confirmations of the current map that clears the pending progress.
     */
    private static final int SWITCH_SCANS = 3;
    private static final int TRANSITION_ZONE_SWITCH_SCANS = 2;

    /**
     * pendingSwitchCount counts the wins of pendingMapUuid since it became the candidate.
     * matchCount counts consecutive wins of the current map.
     */
    public int pendingSwitchCount;
    public int matchCount;
    private String pendingMapUuid;

    public static List<BeaconLookUpTableEntry> getBeaconLookUpTableEntries(Context context) {
        List<BeaconLookUpTableEntry> entries = new ArrayList<>();
        // getDir creates the folder when it is missing. listFiles gives null on an I/O error, and
        // then the list is empty.
        File[] files = context.getDir(FOLDER, Context.MODE_PRIVATE).listFiles();
        if (files == null) {
            return entries;
        }
        for (File file : files) {
            String name = file.getName();
            // Entries from every matching file are concatenated in listFiles order, which is
            // unspecified. Duplicates across files are kept.
            if (name.startsWith("beacons-") && name.endsWith(".json")) {
                try {
                    String json = FileStorage.readStreamToString(FileStorage.openFile(context, name, FOLDER));
                    BeaconLookUpTableEntriesList list = json != null ? LoganSquare.parse(json, BeaconLookUpTableEntriesList.class) : null;
                    if (list != null && list.beaconLookUpTableEntriesList != null) {
                        entries.addAll(list.beaconLookUpTableEntriesList);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return entries;
    }

    public static ElderexMap loadMap(Context context, String uuid) {
        try {
            String json = FileStorage.readStreamToString(FileStorage.openFile(context, "map-" + uuid + ".json", FOLDER));
            // Returns null when the file cannot be read or parsed. The uuid argument, not the file
            // content, names the map.
            return json != null ? parseMap(new JSONObject(json), uuid) : null;
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static ElderexMap parseMap(JSONObject json, String uuid) throws IOException, JSONException {
        JSONObject graph = json.optJSONObject("navigation_graph");
        JSONArray vertices = graph != null ? graph.optJSONArray("vertices") : null;
        // Format detection: the map is Api4 when the first item of navigation_graph.vertices is
        // itself an array, for example [[...]]. A missing graph, missing vertices, an empty list
        // or object items select Api3.
        boolean api4 = vertices != null && vertices.length() > 0 && vertices.get(0) instanceof JSONArray;
        ElderexMap map = api4 ? LoganSquare.parse(json.toString(), ElderexMapApi4.class)
                : LoganSquare.parse(json.toString(), ElderexMapApi3.class);
        // The uuid argument is set on the parsed map after parsing.
        map.setUuid(uuid);
        return map;
    }

    public static List<ILBeacon> sortByRssi(List<ILBeacon> beacons) {
        // Sorts the caller's list in place, strongest first; for example an rssi of -60 comes
        // before -75. The sort is stable, so beacons with equal rssi keep their order. The same
        // list is returned.
        Collections.sort(beacons, (a, b) -> Double.compare(b.getRssi(), a.getRssi()));
        return beacons;
    }

    public static String overlayUrl(String mapId) {
        // Returns null until the SDK instance exists, since its context is needed to open the
        // file.
        ElderexIndoorLocationSDK sdk = ElderexIndoorLocationSDK.getInstance();
        if (sdk == null) {
            return null;
        }
        try {
            String json = FileStorage.readStreamToString(FileStorage.openFile(sdk.context, "map-" + mapId + ".json", FOLDER));
            if (json == null) {
                return null;
            }
            JSONObject map = new JSONObject(json);
            // isNull is true both for a missing key and for a JSON null, and either way gives
            // null.
            return map.isNull("map_original_url") ? null : map.getString("map_original_url");
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the uuid of the map to switch to, or null to stay on the current map.
     */
    public String matchMap(List<ILBeacon> sortedBeacons, ElderexMap currentMap, String selectedMapUuid, boolean outdoorMode, boolean inTransitionZone) {
        String currentUuid = currentMap != null ? currentMap.getUuid() : null;
        // A non-empty selection bypasses voting. It is returned unless it is already current, and
        // the counters are left untouched.
        if (selectedMapUuid != null && !selectedMapUuid.isEmpty()) {
            return selectedMapUuid.equals(currentUuid) ? null : selectedMapUuid;
        }

        HashMap<String, Integer> votes = new HashMap<>();
        String candidate = null;
        int bestVotes = 0;
        int counted = 0;
        // The first uuid to reach a new top count wins, because the comparison is strict. Maps A,
        // B, A give A two votes and B one, so A wins. Maps A, B, C give A.
        for (ILBeacon beacon : sortedBeacons) {
            String uuid = beacon.getMapUuid();
            if (uuid == null) {
                continue;
            }
            int count = votes.containsKey(uuid) ? votes.get(uuid) + 1 : 1;
            votes.put(uuid, count);
            if (count > bestVotes) {
                bestVotes = count;
                candidate = uuid;
            }
            if (++counted == VOTING_BEACONS) {
                break;
            }
        }

        if (candidate == null) {
            return null;
        }
        // With no current map the candidate is taken at once, except in outdoor mode, which goes
        // through the streak logic.
        if (currentUuid == null && !outdoorMode) {
            return candidate;
        }
        // After three consecutive confirmations of the current map, the progress of a pending
        // switch is cleared. pendingMapUuid itself is kept.
        if (candidate.equals(currentUuid)) {
            if (++matchCount >= SWITCH_SCANS) {
                pendingSwitchCount = 0;
            }
            return null;
        }
        // Another map winning breaks the current map's streak. A candidate that differs from the
        // pending one restarts the count.
        matchCount = 0;
        if (!candidate.equals(pendingMapUuid)) {
            pendingMapUuid = candidate;
            pendingSwitchCount = 0;
        }
        // Trace with current map A: the wins B, A, B, B give pendingSwitchCount 1, 1, 2, 3, so B
        // is returned on the fourth call, because one A win does not clear the count. The counters
        // are not reset when a switch is returned.
        if (++pendingSwitchCount >= (inTransitionZone ? TRANSITION_ZONE_SWITCH_SCANS : SWITCH_SCANS)) {
            return candidate;
        }
        return null;
    }
}
