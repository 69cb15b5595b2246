/*
 * Forwards a throwable to Crashlytics only when the build's CRASH_REPORTING_ENABLED flag is set;
 * otherwise it does nothing.
 */
package ru.lorvelia.shurikus.pomodorotimer.storage;

import com.crashlytics.android.Crashlytics;

import ru.lorvelia.shurikus.pomodorotimer.BuildConfig;

public class CrashReporter {

    public static void logException(Throwable t) {
        if (BuildConfig.CRASH_REPORTING_ENABLED) {
            Crashlytics.logException(t);
        }
    }
}
