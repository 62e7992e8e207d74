/*
 * Describes the running device for log payloads. The constructor fills every field from
 * android.os.Build and DeviceUtils and fixes system_name to "Android".
 */
package com.elderex.indoorlocation.logger;

import android.os.Build;

import com.elderex.indoorlocation.obfuscated.DeviceUtils;

public class DeviceInfo {

    public String model;
    public int system_api_id;
    public String system_build_number;
    public String system_name;
    public String system_version;

    public DeviceInfo() {
        model = DeviceUtils.getDeviceName();
        system_name = "Android";
        system_version = Build.VERSION.RELEASE;
        system_build_number = Build.ID;
        system_api_id = Build.VERSION.SDK_INT;
    }

}
