/*
 * Groups many positions taken on one map into a single uploadable record with user, app, SDK
 * version, device details and a creation timestamp. The full constructor fills these once and
 * starts an empty history, and addPositionToHistory appends SinglePosition entries in call order.
 * The no-argument constructors leave fields at their defaults for the JSON mapper to fill.
 */
package com.elderex.indoorlocation.logger;

import com.elderex.indoorlocation.ElderexIndoorLocationSDK;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class PositionLogBatch {
    public static final String TIMEZONE = "UTC";
    /**
     * One formatter is shared by all batches. The constructor sets it to UTC before each use so
     * that the literal 'Z' matches the zone.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

    public static class SinglePosition {

        public SinglePosition() {
        }

        /**
         * Constructs a position object
         *
         * @param lat    latitude coordinate of the position
         * @param lng    longitude coordinate of the position
         * @param origin origin of the position
         */
        public SinglePosition(double lat, double lng, int origin, int[] zones) {
            this.lat = lat;
            this.lng = lng;
            this.origin = origin;
            this.zones = zones;
        }

        public double lat;
        public double lng;
        public int origin;
        public int[] zones;
        /**
         * The constructor does not set this; setOffset assigns it, and otherwise it stays 0.
         */
        public long time_offset;

        public void setOffset(long timeOffset) {
            this.time_offset = timeOffset;
        }
    }

    public PositionLogBatch() {
    }

    /**
     * Constructs a new batch of position logs
     *
     * @param app_namespace application namespace
     * @param user_uuid     user uuid
     * @param map_uuid      map uuid
     */
    public PositionLogBatch(String app_namespace, String user_uuid, String map_uuid) {
        this.app_namespace = app_namespace;
        this.user_uuid = user_uuid;
        this.il_sdk_ver = ElderexIndoorLocationSDK.getVersion() + " (" + ElderexIndoorLocationSDK.getVersionCode() + ")";
        this.device_info = new DeviceInfo();
        this.map_uuid = map_uuid;
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone(TIMEZONE));
        this.timestamp = DATE_FORMAT.format(new Date());
        this.position_history = new ArrayList<>();
    }

    public void addPositionToHistory(SinglePosition position) {
        // A batch built with the no-argument constructor, or parsed with position_history null,
        // has no list yet, so one is created on the first add.
        if (position_history == null) {
            position_history = new ArrayList<>();
        }
        position_history.add(position);
    }

    public String app_namespace;
    public String user_uuid;
    public String il_sdk_ver;
    public DeviceInfo device_info;
    public String map_uuid;
    public String timestamp;
    public List<SinglePosition> position_history;

}
