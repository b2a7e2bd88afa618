/*
 * Tracks whether any of the app's activities is started by counting start and stop callbacks in a
 * static field that isForeground reads; the other callbacks do nothing.
 */
package com.solvonex.translator.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Registered by App. Counts the app's started activities, so isForeground is true from the first
 * onActivityStarted until the last onActivityStopped.
 */
public class ForegroundAdCallbacks implements Application.ActivityLifecycleCallbacks {
    /**
     * Static, so every registered instance adds to the same count.
     */
    private static int startedCount = 0;

    public static boolean isForeground() {
        return startedCount > 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The guard keeps the count at zero or above when a stop arrives without a counted start.
        if (startedCount > 0) {
            startedCount--;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
