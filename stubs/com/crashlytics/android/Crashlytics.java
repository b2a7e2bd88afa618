// Stand-in for Crashlytics crash reporting: the exception is written to the log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    public static void logException(Exception e) {
        Log.e("Crashlytics", "logException", e);
    }
}
