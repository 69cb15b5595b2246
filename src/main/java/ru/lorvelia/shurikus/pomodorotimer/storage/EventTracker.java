/*
 * Sends one analytics event made of a category, action and label. The event is skipped when the
 * tracker is null or the build disables analytics.
 */
package ru.lorvelia.shurikus.pomodorotimer.storage;

import com.google.android.gms.analytics.f;
import com.google.android.gms.analytics.i;

import ru.lorvelia.shurikus.pomodorotimer.BuildConfig;

public class EventTracker {

    public static void sendEvent(i tracker, String category, String action, String label) {
        try {
            if (tracker != null && BuildConfig.ANALYTICS_ENABLED) {
                tracker.a(new f.a_2()
                        .a(category)
                        .b(action)
                        .c(label)
                        .a());
            }
        } catch (Exception e) {
            // Any failure is only reported, never thrown to the caller.
            CrashReporter.logException(e);
        }
    }

}
