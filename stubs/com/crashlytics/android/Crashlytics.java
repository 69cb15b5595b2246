// Stand-in for the crash-reporting SDK, which no registry serves: reported exceptions are logged.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    public static void logException(Throwable throwable) {
        Log.w("Crashlytics", "reported", throwable);
    }
}
