/*
 * Counts activities between onActivityStarted and onActivityStopped; the other lifecycle callbacks
 * do nothing. A count above zero means at least one activity is started.
 */
package com.draralio.tech.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tracks the app's activities: how many are started, i.e. whether the app is in the foreground.
 */
public class LifeCircleCallback implements Application.ActivityLifecycleCallbacks {
    private final Application mApplication;
    /**
     * Starts at zero; after two activities start and one stops, it reads 1.
     */
    private int mStartedCount;

    public LifeCircleCallback(Application application) {
        mApplication = application;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        mStartedCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Android pairs every stop with an earlier start, so the count does not go below zero.
        mStartedCount--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
