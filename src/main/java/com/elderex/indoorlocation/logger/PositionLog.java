/*
 * Carries one position record for upload. The full constructor stamps the SDK version, a fresh
 * DeviceInfo and the current UTC time, and toString renders the object as JSON through
 * LoganSquare. The no-argument constructor leaves every field at its default for the JSON mapper
 * to fill.
 */
package com.elderex.indoorlocation.logger;

import com.bluelinelabs.logansquare.LoganSquare;
import com.elderex.indoorlocation.ElderexIndoorLocationSDK;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class PositionLog {
    public static final String TIMEZONE = "UTC";
    /**
     * Shared by all instances. The quoted 'Z' is literal text, so it matches only because the
     * constructor sets the zone to UTC before formatting.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

    public PositionLog() {
    }

    /**
     * Constructs a new position log object
     *
     * @param user_uuid user uuid
     * @param user_name user name
     * @param lat       latitude coordinate of the position
     * @param lon       longitude coordinate of the position
     */
    public PositionLog(String app_namespace, String user_uuid, String user_name, String map_uuid, double lat, double lon, int origin, int[] zones) {
        this.app_namespace = app_namespace;
        this.user_uuid = user_uuid;
        this.user_name = user_name;
        // Joins the version and the version code; for example, version 1.2 with code 12 gives "1.2
        // (12)".
        this.il_sdk_ver = ElderexIndoorLocationSDK.getVersion() + " (" + ElderexIndoorLocationSDK.getVersionCode() + ")";
        this.device_info = new DeviceInfo();
        this.map_uuid = map_uuid;
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone(TIMEZONE));
        this.timestamp = DATE_FORMAT.format(new Date());
        this.lat = lat;
        this.lon = lon;
        this.origin = origin;
        this.zones = zones;
    }

    public String app_namespace;
    public String user_uuid;
    public String user_name;
    public String il_sdk_ver;
    public DeviceInfo device_info;
    public String map_uuid;
    public String timestamp;
    public double lat;
    public double lon;
    public int origin;
    public int[] zones;

    @Override
    public String toString() {
        try {
            return LoganSquare.serialize(this);
        } catch (IOException e) {
            // On a serialization IOException this falls back to Object's class-and-hash string
            // instead of throwing.
            return super.toString();
        }
    }

}
