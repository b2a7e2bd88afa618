package com.solvonex.translator;

import android.content.Context;
import android.util.Log;

/**
 * Usage events: a category, an action and an optional label. Every form ends in the three-argument
 * logEvent, which writes the event to the log under the tag "EventTracker".
 */
public class EventTracker {
    private static final String TAG = "EventTracker";
    private static EventTracker instance;

    private EventTracker() {
    }

    /**
     * The context is not kept; one tracker serves the whole process.
     */
    public static synchronized EventTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EventTracker();
        }
        return instance;
    }

    public void logEvent(String category, String action, String label) {
        Log.i(TAG, category + " | " + action + (label == null ? "" : " | " + label));
    }

    public void logEvent(String category, String action) {
        logEvent(category, action, null);
    }

    public void logEvent(String category, String action, long value) {
        logEvent(category, action, String.valueOf(value));
    }
}
