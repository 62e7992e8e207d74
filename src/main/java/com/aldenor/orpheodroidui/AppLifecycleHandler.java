/*
 * Receives activity lifecycle and component callbacks once registered with an Application, and
 * logs each at debug level with no other effect. isApplicationVisible asks the process-wide
 * lifecycle instead of counting activities here.
 */
package com.aldenor.orpheodroidui;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppLifecycleHandler implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {
    private Logger LOG = LoggerFactory.getLogger(AppLifecycleHandler.class);

    /**
     * True when the process lifecycle is STARTED or RESUMED, so at least one activity is visible.
     */
    boolean isApplicationVisible() {
        return ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        LOG.debug("onActivityCreated");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        LOG.debug("onActivityStarted");
    }

    @Override
    public void onActivityResumed(Activity activity) {
        LOG.debug("onActivityResumed");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        LOG.debug("onActivityPaused");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        LOG.debug("onActivityStopped");
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        LOG.debug("onActivitySaveInstanceState");
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        LOG.debug("onActivityDestroyed");
    }

    /**
     * The logged level is the trim level passed in by the system, unchanged.
     */
    @Override
    public void onTrimMemory(int level) {
        LOG.debug("onTrimMemory level: " + level);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LOG.debug("onConfigurationChanged");
    }

    @Override
    public void onLowMemory() {
        LOG.debug("onLowMemory");
    }
}
