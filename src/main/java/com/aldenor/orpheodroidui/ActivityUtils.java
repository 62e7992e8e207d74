/*
 * Restarts an activity as the root of a fresh task, leaving lock task mode first when configured
 * and re-entering it afterwards.
 */
package com.aldenor.orpheodroidui;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ActivityUtils {
    public static void startActivityClearTask(Activity activity, Intent intent){

        boolean unpinOnClearTask = activity.getResources().getBoolean(R.bool.unpin_activity_on_clear_task);
        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        boolean unpinned = false;
        // Lock task is only left when the resource flag is true and the system reports lock task
        // mode.
        if (activityManager != null && unpinOnClearTask) {
            unpinned = activityManager.isInLockTaskMode();
            // unpinned stays true even if stopLockTask throws, so lock task is still requested
            // afterwards.
            if (unpinned) {
                try {
                    activity.stopLockTask();
                } catch (SecurityException error) {
                    Log.e("ActivityUtils", error.getMessage());
                }
            }
        }
        // NEW_TASK with CLEAR_TASK removes the existing activities of the task before the target
        // starts.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        // Runs on the calling activity after startActivity, and only when lock task was active
        // before.
        if (unpinned){
            try {
                activity.startLockTask();
            } catch (Exception e) {
                Log.e("ActivityUtils", e.getMessage());
            }
        }
    }
}
