package com.aldenor.orpheodroidui.admin;

import android.app.admin.DeviceAdminReceiver;
import android.content.ComponentName;
import android.content.Context;

/**
 * Device administration receiver, activated by BootActivity for admin (visioguide) tours.
 */
public class DeviceAdmin extends DeviceAdminReceiver {

    public static ComponentName getComponentName(Context context) {
        return new ComponentName(context.getApplicationContext(), DeviceAdmin.class);
    }
}
