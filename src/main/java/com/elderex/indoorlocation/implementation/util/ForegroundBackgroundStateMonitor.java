/*
 * Counts activities that have started but not yet stopped, using the application's lifecycle
 * callbacks, and tells one listener when that count leaves zero (foreground) or falls to zero or
 * below (background). Only the start and stop callbacks do anything.
 */
package com.elderex.indoorlocation.implementation.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

// Detect the foreground/background transition in an Android application.
public class ForegroundBackgroundStateMonitor implements Application.ActivityLifecycleCallbacks {

    public static final int STATE_FOREGROUND = 0;
    public static final int STATE_BACKGROUND = 1;

    public interface EventListener {
        void onStateChanged(int newState);
    }

    private int activityCount = 0;
    private EventListener listener;

    /**
     * Registers itself only when given the Application; for any other Context this constructor
     * registers nothing, so no callbacks arrive from it.
     */
    public ForegroundBackgroundStateMonitor(Context context, EventListener listener) {
        if (context instanceof Application) {
            ((Application)context).registerActivityLifecycleCallbacks(this);
        }

        this.listener = listener;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Checked before incrementing: with a count of 0 the listener hears foreground, then the
        // count becomes 1, and later starts stay silent.
        if (activityCount <= 0 && null != listener) {
            listener.onStateChanged(STATE_FOREGROUND);
        }

        activityCount ++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Decrement first: stopping the last of two activities takes the count from 2 to 1
        // silently, then from 1 to 0, which reports background.
        activityCount --;

        if (activityCount <= 0 && null != listener) {
            listener.onStateChanged(STATE_BACKGROUND);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
